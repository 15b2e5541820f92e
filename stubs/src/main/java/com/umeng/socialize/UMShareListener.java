// Stand-in for the UMeng share listener (UMShareListener); c is SHARE_MEDIA.
package com.umeng.socialize;

import com.umeng.socialize.b.c;

public interface UMShareListener {
    void onStart(c platform);

    void onResult(c platform);

    void onError(c platform, Throwable t);

    void onCancel(c platform);
}
