/*
 * Callback for a change in a row's checked state, given the row's position.
 */
package com.quatavio.f;

public interface OnItemCheckedListener {
    /**
     * 选择状态改变
     */
    void onCheckedChanged(int position, boolean isChecked);
}
