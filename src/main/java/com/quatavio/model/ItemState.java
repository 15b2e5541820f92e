package com.quatavio.model;

import java.io.Serializable;

public class ItemState implements Serializable {
    public int sortType;
    public String startPrice;
    public String endPrice;
    public boolean couponOnly;
    public boolean taobaoSelected;
    public boolean hidden;
    public boolean tmallSelected;

    /**
     * Compares the filter fields; sortType is ignored. Both startPrices and endPrices must be non-null.
     */
    public static boolean isSame(ItemState a, ItemState b) {
        return a.couponOnly == b.couponOnly && a.taobaoSelected == b.taobaoSelected && a.hidden == b.hidden && a.tmallSelected == b.tmallSelected
                && a.startPrice.equals(b.startPrice) && a.endPrice.equals(b.endPrice);
    }
}
