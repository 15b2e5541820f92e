/*
 * Sets up process-wide state at application start: debug logging and rebate hiding from the
 * channel, share platform keys, skin files copied from assets on a background thread, and API
 * client setup. The static fields hold image display options, the image cache and skin
 * directories, and flags that other classes read and write, such as appReady, which BaseActivity
 * also sets. Image loading and the trade SDK are set up through the static initImages and
 * initTradeSdk, which onCreate does not call. scheduleLaunch runs a launch callback either at once
 * or after a five-minute timeout that does nothing when appReady is true.
 */
package com.quatavio.apps;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Message;

import cn.a.a.a.e.b;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.quatavio.f.CompletionListener;
import com.quatavio.model.AppInfo;
import com.quatavio.model.UserInfo;
import com.quatavio.util.ApiClient;
import com.quatavio.util.CommonUtils;
import com.quatavio.util.Logger;
import com.quatavio.util.TaobaoHelper;
import com.quatavio.shoppingguide.R;

import java.io.File;
import java.io.IOException;

public class YXApplication extends Application {
    public static YXApplication instance;
    public static AppInfo appInfo;

    public static DisplayImageOptions picOptions;
    public static DisplayImageOptions pureOptions;
    public static DisplayImageOptions bigPicOptions;

    public static File picCacheDir = null;

    public static boolean initReportPending; // report an alibc init failure only once
    public static boolean appReady;
    public static boolean hideRebate; // hide rebate function if true

    /**
     * Set by each scheduleLaunch call and run by notifyLaunchCallback, either at once or from
     * timeoutTask.
     */
    private static CompletionListener launchCallback;

    public static String skinDir = null;

    /**
     * Created during static initialization, so it handles messages on the looper of the thread
     * that loads this class. copySkinAssets sends it message 0 once copying is done, so the
     * following step runs there rather than on the copy thread.
     */
    private static android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            b.d().a(instance);
            b.d().h();
        }
    };


    /**
     * Builds one option set from three drawables: one shown while loading, one for an empty URI
     * and one on failure. Images are cached in memory and on disk and EXIF orientation is applied.
     * RGB_565 uses 2 bytes per pixel instead of 4, so an 800x800 bitmap takes 1,280,000 bytes
     * rather than 2,560,000.
     */
    private static DisplayImageOptions buildImageOptions(int defaultPicId, int failPicId, int errorPicId) {
        DisplayImageOptions.Builder imageBuilder =
                new DisplayImageOptions.Builder().showImageOnLoading(defaultPicId).showImageForEmptyUri(failPicId).showImageOnFail(errorPicId);

        imageBuilder
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(20));

        // The builder keeps a single displayer, so this 200 ms fade-in is the one used by images
        // with these options.
        imageBuilder.displayer(new FadeInBitmapDisplayer(200));

        return imageBuilder.build();
    }

    /**
     * 初始化阿里百川SDK
     */
    public static void initTradeSdk(final Application application) {

        // asyncInit reports back through this callback. Every failure schedules a new attempt 1000
        // ms later with no limit, so attempts continue until one succeeds.
        AlibcTradeSDK.asyncInit(application, new AlibcTradeInitCallback() {
            @Override
            public void onFailure(final int code, final String msg) {
                // 万一init失败，1秒后重新调用
                final android.os.Handler handler = new android.os.Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initTradeSdk(application);
                    }
                }, 1000);

                Logger.logPrint("初始化阿里百川SDK------->初始化失败,错误码="
                        + code + " / 错误消息=" + msg);

                // just once
                if (initReportPending) {
                    // onCreate sets the flag and this line clears it, so at most one failure is
                    // reported per process while the retries keep running.
                    initReportPending = false;
                    boolean installTaobao = TaobaoHelper.isTaobaoInstalled(application);
                    String version = CommonUtils.getVersionName(application, application.getPackageName());
                    String content = version + "->初始化成功->isTaoBao=" + installTaobao +
                            " 初始化失败,错误码=" + code + " / 错误消息=" + msg;

                    ApiClient.reportAlibcInit(application, "onFailure", content);
                }
            }

            @Override
            public void onSuccess() {
                Logger.logPrint("初始化阿里百川SDK------->onSuccess");

                boolean installTaobao = TaobaoHelper.isTaobaoInstalled(application);
                String version = CommonUtils.getVersionName(application, application.getPackageName());
                String content = version + "->初始化成功->isTaoBao=" + installTaobao;

                // Every success is reported, unlike failures, and the trade settings below are
                // then applied.
                ApiClient.reportAlibcInit(application, "onSuccess", content);

                // 设置支持采用支付宝支付来完成淘客订单支付
                AlibcTradeSDK.setShouldUseAlipay(true);

                // 设置使用taoke同收藏夹同步功能
                AlibcTradeSDK.setSyncForTaoke(true);

                // 设置h5页面全部使用普通h5打开
                AlibcTradeSDK.setForceH5(true);
            }
        });
    }

    public static void initImages(Context context) {
        // ImageLoader ignores init on an instance that is already initialized, so it is destroyed
        // first to let the new configuration take effect.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();

        picOptions = buildImageOptions(
                R.drawable.loading_pic, R.drawable.load_pic_fail, R.drawable.load_pic_fail);

        pureOptions = buildImageOptions(
                R.drawable.loading_pic_pure, R.drawable.load_pic_fail, R.drawable.load_pic_fail);

        bigPicOptions = buildImageOptions(
                R.mipmap.loading_pic_big, R.mipmap.load_pic_fail_big, R.mipmap.load_pic_fail_big);

        // Runs after the three option sets are built, because initImageLoader uses pureOptions as
        // the default display options.
        initImageLoader(context);
    }

    /**
     * Any timeout still pending from an earlier call is removed, so only one can fire. With
     * enabled true, UserInfo.enabled is cleared and the callback runs after 5 * 60 * 1000 =
     * 300,000 ms unless appReady is true by then. With enabled false it runs at once on the
     * calling thread.
     */
    public static void scheduleLaunch(boolean enabled, CompletionListener completionListener) {
        launchCallback = completionListener;

        handler.removeCallbacks(timeoutTask); // avoid duplicated tasks

        if (enabled) {
            // delay at most 5 minutes
            UserInfo.enabled = false;
            handler.postDelayed(timeoutTask, 5 * 60 * 1000);
        } else {
            notifyLaunchCallback();
        }
    }

    private static void initImageLoader(Context context) {
        // StorageUtils places this relative directory on external storage when it can and
        // otherwise in the app's cache directory.
        picCacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(context, "YXApps/Pic/Cache");
        // The memory cache is limited to 50 * 1024 * 1024 = 52,428,800 bytes and keeps one decoded
        // size per image. LIFO starts the most recently requested images first. Downloads time out
        // after 5 s to connect and 30 s to read.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(800, 800)
                .threadPoolSize(2)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache(50 * 1024 * 1024))
                .memoryCacheSize(50 * 1024 * 1024)
                .diskCacheSize(500*1024*1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileCount(10 * 1000)
                .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(picCacheDir))
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)
                .defaultDisplayImageOptions(pureOptions);

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    private static void loadHideRebateChannels(Context context) {
        // hideRebate takes the result of CommonUtils.hasChannel for the hideRebateChannelList
        // string array, and other classes read it through the public static field.
        String[] channels = context.getResources().getStringArray(R.array.hideRebateChannelList);

        // 是否隐藏返利功能和相关信息
        hideRebate = CommonUtils.hasChannel(context, channels);
    }

    /**
     * 微信，QQ，微博初始化
     */
    private void initShareSdk(){
        // Registers each share platform's keys and then obtains the share API for this
        // application.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "http://sns.whalecloud.com");
        UMShareAPI.get(this);
    }

    private void initSkin(){
        copySkinAssets();
    }

    /**
     * 将assets里面的皮肤包复制到内部存储，
     * 这里检查一下版本，版本不同则重新复制
     */
    private void copySkinAssets() {
        // The skin folder sits in the app's data directory next to files: when getFilesDir is
        // <data>/files, skinDir is <data>/skin.
        skinDir = getFilesDir().getParent() + File.separator + "skin";

        new Thread(new Runnable() {
            @Override
            public void run() {
                // 先把assets目录下皮肤包文件拷贝到指定目录下，如果有就不用拷贝了
                try {
                    // First pass: only asset files missing from skinDir are copied, so files
                    // already there are left untouched, even outdated ones.
                    String[] fileNames = getAssets().list("skin");
                    for (String fileName : fileNames) {
                        File skinCacheFile = new File(skinDir, fileName);
                        if (!skinCacheFile.exists()) {
                            // 从asset目录下复制指定皮肤资源
                            cn.a.a.a.b.a_2.a(YXApplication.this, fileName, skinDir);
                        }
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                // 这里检查一下版本，版本不同则重新复制
                try {
                    // Second pass: if the cached skin.version differs from the one in assets,
                    // every asset skin file is copied again. Each pass catches IOException on its
                    // own, so a failure in the first pass still lets the version check run.
                    File skinInfo = new File(skinDir, "skin.version");
                    String inCacheVersionCode = CommonUtils.readFileText(skinInfo.getAbsolutePath());
                    String inAssetsVersionCode = CommonUtils.readAssetText(
                            YXApplication.this.getApplicationContext(), "skin/" + "skin.version");
                    if (!inCacheVersionCode.equals(inAssetsVersionCode)) {
                        String[] fileNames = getAssets().list("skin");
                        for (String fileName : fileNames) {
                            // 从asset目录下复制指定皮肤资源
                            cn.a.a.a.b.a_2.a(YXApplication.this, fileName, skinDir);
                        }
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                // Sent whether or not the copies succeeded, so the handler step always follows the
                // copy attempt.
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    private void initChannelConfig(){
        // A channel value containing "debug", for example "store_debug", turns logging on; any
        // other value turns it off.
        String channel = CommonUtils.getMetaDataString(this, "UMENG_CHANNEL");
        // 设备调试模式和发布不同
        Logger.enabled = channel.contains("debug");

        loadHideRebateChannels(this); // 加载'不显示返利'版本
    }

    private static void notifyLaunchCallback() {
        // Runs on the caller's thread on the immediate path and on the handler's thread when
        // timeoutTask calls it.
        launchCallback.onComplete();
    }

    private static Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // The delayed call does nothing once a screen has started again (appReady is true).
            if (launchCallback != null && !appReady) {
                notifyLaunchCallback();
            }
        }
    };

    /**
     * 将Resources的Configuration重新设置成默认的Configuration
     */
    @Override
    public Resources getResources() {
        // Every call resets the shared Resources to a default Configuration, for example a font
        // scale of 1. As a result, system settings such as a larger font size do not change this
        // app's resources.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because handleMessage on the static handler passes instance along.
        instance = this;
        initChannelConfig();
        initShareSdk();
        initSkin();
        appReady = true;
        ApiClient.init(instance);
        // Arms the single failure report that initTradeSdk sends.
        initReportPending = true;
    }
}
