/*
 * Maps each row item class to a view type, with one typeOf overload per class, and builds the
 * holder for a given type.
 */
package com.quatavio.f;

import android.view.View;

import com.quatavio.e.BaseViewHolder;
import com.quatavio.model.ItemList;
import com.quatavio.model.SubjectInfo;

/**
 *
 * 类型自动识别
 *
 */
public interface ItemTypeResolver {

    /**
     * item 分支
     */
    int typeOf(SubjectInfo subjectInfo);

    int typeOf(ItemList itemList);

    BaseViewHolder createHolder(View view, int type);

}
