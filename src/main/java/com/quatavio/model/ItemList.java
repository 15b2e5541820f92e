/*
 * Wraps a goods list with a selected index and reports its own type to an ItemTypeResolver through
 * visit.
 */
package com.quatavio.model;

import com.quatavio.f.ContentVisitor;
import com.quatavio.f.ItemTypeResolver;

import java.util.ArrayList;
import java.util.List;

public class ItemList implements ContentVisitor {
    public List<GoodsInfo> items;
    public int selectedIndex;

    public ItemList(List<GoodsInfo> items) {
        // A null argument is replaced by an empty list, so items is never null right after
        // construction.
        this.items = items;
        if (items == null) {
            this.items = new ArrayList<>();
        }
    }

    @Override
    public int visit(ItemTypeResolver visitor) {
        return visitor.typeOf(this);
    }
}
