// Stand-in for the UMeng share image UMImage (obfuscated com.umeng.socialize.media.i): a bitmap, an
// image address or a drawable id; h = compress style.
package com.umeng.socialize.media;

import android.app.Activity;
import android.graphics.Bitmap;

public class i extends a_2 {
    /** CompressStyle. */
    public enum c {
        SCALE
    }

    public c h;
    public final Bitmap bitmap;
    public final int resId;

    public i(Activity activity, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.resId = 0;
    }

    public i(Activity activity, String imageUrl) {
        this.bitmap = null;
        this.resId = 0;
        this.url = imageUrl;
    }

    public i(Activity activity, int resId) {
        this.bitmap = null;
        this.resId = resId;
    }
}
