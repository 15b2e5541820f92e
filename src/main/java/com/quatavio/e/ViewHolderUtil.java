/*
 * Child view cache kept in the parent view's tag, for list rows that reuse convertView without a
 * holder class.
 */
package com.quatavio.e;

import android.util.SparseArray;
import android.view.View;

/**
 * ViewHolder的实现
 *
 */
public class ViewHolderUtil {


    public static <T extends View> T findView(View view, int id) {
        // The tag must be unused or this same SparseArray; anything else fails the cast.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }

        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }

        return (T) childView;

    }
}
