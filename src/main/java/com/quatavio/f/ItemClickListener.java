package com.quatavio.f;

import com.quatavio.model.UserInfo;

/**
 * A row click passes the row's user, and a text click passes the tapped text.
 */
public interface ItemClickListener {
    void onItemClick(int position, UserInfo userInfo);
    void onTextClick(int position, String string);
}
