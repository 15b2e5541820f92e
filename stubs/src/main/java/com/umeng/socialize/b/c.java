// Stand-in for the UMeng share platform list SHARE_MEDIA (obfuscated com.umeng.socialize.b.c): the
// platforms this app names. a() = toSnsPlatform: show word and icon drawable name (stubs/src/main/res).
package com.umeng.socialize.b;

import com.umeng.socialize.shareboard.e;

public enum c {
    WEIXIN("微信", "umeng_socialize_wechat"),
    WEIXIN_CIRCLE("朋友圈", "umeng_socialize_wxcircle"),
    WEIXIN_FAVORITE("微信收藏", "umeng_socialize_fav"),
    QQ("QQ", "umeng_socialize_qq"),
    QZONE("QQ空间", "umeng_socialize_qzone"),
    SINA("新浪微博", "umeng_socialize_sina"),
    MORE("更多", "umeng_socialize_more");

    private final String showWord;
    private final String icon;

    c(String showWord, String icon) {
        this.showWord = showWord;
        this.icon = icon;
    }

    public e a() {
        e platform = new e();
        platform.b = showWord;
        platform.c_3 = icon;
        platform.f = this;
        return platform;
    }
}
