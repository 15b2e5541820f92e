// Stand-in for the Alibaba UT/mtl log module bundled with Baichuan (obfuscated com.alibaba.mtl.log.a_2):
// holds the app Context. AlibcTradeSDK.asyncInit hands it the Application.
package com.alibaba.mtl.log;

import android.content.Context;

public class a_2 {
    private static Context context;

    public static void setContext(Context c) {
        context = c;
    }

    /** The Context given by AlibcTradeSDK.asyncInit, or null before it. */
    public static Context getContext() {
        return context;
    }
}
