package com.quatavio.model;

import java.io.Serializable;

public class ItemState implements Serializable {
    public int id;
    public String name;
    public String imageUrl;
    public boolean enabled;
    public boolean visible;
    public boolean hidden;
    public boolean checked;

    /**
     * Compares the filter fields; id is ignored. Both names and imageUrls must be non-null.
     */
    public static boolean isSame(ItemState a, ItemState b) {
        return a.enabled == b.enabled && a.visible == b.visible && a.hidden == b.hidden && a.checked == b.checked
                && a.name.equals(b.name) && a.imageUrl.equals(b.imageUrl);
    }
}
