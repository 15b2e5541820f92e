// Stand-in for the Alibaba Baichuan trade SDK entry (AlibcTradeSDK): only the members this app calls.
// The trade service is not rebuilt; init always succeeds and the switches are only kept.
package com.alibaba.baichuan.android.trade;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.mtl.log.a_2;

public class AlibcTradeSDK {
    public static boolean initialized;
    public static boolean shouldUseAlipay;
    public static boolean syncForTaoke;
    public static boolean forceH5;

    /** Hands the Application to the bundled log module, then answers onSuccess on the main looper. */
    public static void asyncInit(Application application, final AlibcTradeInitCallback callback) {
        a_2.setContext(application);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                callback.onSuccess();
            }
        });
    }

    public static void setShouldUseAlipay(boolean use) {
        shouldUseAlipay = use;
    }

    public static void setSyncForTaoke(boolean sync) {
        syncForTaoke = sync;
    }

    public static void setForceH5(boolean force) {
        forceH5 = force;
    }

    public static void destory() {
        initialized = false;
    }
}
