// Stand-in for the UMeng share media base BaseMediaObject (obfuscated com.umeng.socialize.media.a_2):
// a() = description, c() = address, f() = title.
package com.umeng.socialize.media;

public abstract class a_2 {
    protected String description;
    protected String url;
    protected String title;

    public String a() {
        return description;
    }

    public String c() {
        return url;
    }

    public String f() {
        return title;
    }
}
