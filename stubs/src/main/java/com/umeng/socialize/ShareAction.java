// Stand-in for the UMeng share action (ShareAction): only the members this app calls. It cannot
// reach WeChat/QQ/Weibo: share() records the media and platform, then answers onStart and onResult.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.b.c;
import com.umeng.socialize.media.a_2;
import com.umeng.socialize.media.i;
import com.umeng.socialize.media.l;

public class ShareAction {
    /** The media and platform of the last share(), or null. */
    public static a_2 lastMedia;
    public static c lastPlatform;

    private c platform;
    private UMShareListener listener;
    private a_2 media;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(c platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withMedia(l web) {
        media = web;
        return this;
    }

    public ShareAction withMedia(i image) {
        media = image;
        return this;
    }

    public void share() {
        lastMedia = media;
        lastPlatform = platform;
        if (listener != null) {
            listener.onStart(platform);
            listener.onResult(platform);
        }
    }
}
