/*
 * Pair of callbacks, called when an ItemState is selected or deselected.
 */
package com.quatavio.f;

import com.quatavio.model.ItemState;

/**
 * 选择监听
 *
 */
public interface OnSelectionListener {
    void onSelect(ItemState item);

    void onDeselect(ItemState item);
}
