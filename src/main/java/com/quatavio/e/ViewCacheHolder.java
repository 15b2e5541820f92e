/*
 * Holder that caches child view lookups in a SparseArray keyed by id, and searches the item view
 * only on a miss.
 */
package com.quatavio.e;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class ViewCacheHolder extends RecyclerView.ViewHolder {

    // 将全部的view存入sparsearray 内存中
    private SparseArray<View> views = new SparseArray<>();
    public ViewCacheHolder(View itemView) {
        super(itemView);
    }

    // 泛型的有效用途，减少类型转换书写
    // 尖括号  View类型的定义
    // 为什么 尖括号定义为 T extends view 看源码，是因为 view只是一个基类
    public <T extends View> T findView(int id) {
        View v = views.get(id);
        if (v == null) {
            v = itemView.findViewById(id);
            views.put(id, v);
        }

        // Unchecked cast: a wrong T fails with ClassCastException at the caller's assignment.
        return (T) v;
    }
}
