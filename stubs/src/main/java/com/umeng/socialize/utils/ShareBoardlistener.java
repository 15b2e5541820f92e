// Stand-in for the UMeng share board listener (ShareBoardlistener): a(e, c) = onclick(SnsPlatform, SHARE_MEDIA).
package com.umeng.socialize.utils;

import com.umeng.socialize.b.c;
import com.umeng.socialize.shareboard.e;

public interface ShareBoardlistener {
    void a(e snsPlatform, c platform);
}
