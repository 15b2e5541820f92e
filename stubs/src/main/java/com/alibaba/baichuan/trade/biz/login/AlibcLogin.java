// Stand-in for the Alibaba Baichuan Taobao sign-in (AlibcLogin): only the members this app calls.
// Sign-in is not rebuilt: showLogin signs in one local account, kept until logout; no real auth.
package com.alibaba.baichuan.trade.biz.login;

import android.os.Handler;
import android.os.Looper;

import com.ali.auth.third.core.model.Session;

public class AlibcLogin {
    public static final String LOCAL_NICK = "本地用户";
    public static final String LOCAL_USER_ID = "1000001";

    private static final AlibcLogin INSTANCE = new AlibcLogin();
    private Session session;

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        return session != null;
    }

    /** The signed-in session, or null when signed out. */
    public Session getSession() {
        return session;
    }

    public void showLogin(final AlibcLoginCallback callback) {
        Session s = new Session();
        s.nick = LOCAL_NICK;
        s.avatarUrl = "https://wwc.alicdn.com/avatar/getAvatar.do?userId=" + LOCAL_USER_ID + "&width=80&height=80";
        session = s;
        answer(callback);
    }

    public void logout(AlibcLoginCallback callback) {
        session = null;
        answer(callback);
    }

    private static void answer(final AlibcLoginCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(0);
            }
        });
    }
}
