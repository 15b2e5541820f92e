// Stand-in for the UMeng share board item SnsPlatform (obfuscated com.umeng.socialize.shareboard.e):
// b = show word, c_3 = icon drawable name, f = platform.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.b.c;

public class e {
    public String b;
    public String c_3;
    public c f;
}
