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
     * Compares display fields only; id is ignored. Both names and imageUrls must be non-null.
     */
    public static boolean isSame(ItemState a, ItemState b) {
        return a.enabled == b.enabled && a.visible == b.visible && a.checked == b.checked && a.hidden == b.hidden
                && a.name.equals(b.name) && a.imageUrl.equals(b.imageUrl);
    }
}
