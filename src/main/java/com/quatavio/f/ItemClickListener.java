package com.quatavio.f;

import com.quatavio.model.UserInfo;

/**
 * Login or logout result: success passes the SDK code and the user, failure the code and message.
 */
public interface ItemClickListener {
    void onSuccess(int code, UserInfo userInfo);
    void onFailure(int code, String message);
}
