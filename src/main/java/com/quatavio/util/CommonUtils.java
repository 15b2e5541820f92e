/*
 * Static helpers for an Android app, grouped by task: local and network-checked time strings and
 * time differences, regex extraction, clipboard, asset, file and URL reading and writing, hex and
 * URL encoding, package and meta-data lookups, launching, sharing and simple input checks. The one
 * piece of shared state is checkNetworkTime, which getNetworkTimeString reads and clears.
 * getNetworkTimeString relies on formatTime, formatNow and millisBetween, all of which use the
 * "yyyy-MM-dd HH:mm:ss" layout. hasChannel depends on getMetaDataString, and hexEncode and
 * hexDecode pass HEX_CHARS to the *With variants. Most methods catch their own exceptions, print
 * them and return "", -1, 0 or false instead of throwing.
 */
package com.quatavio.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.IBinder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用工具方法
 */
public class CommonUtils {
    /**
     * Starts true. getNetworkTimeString clears it once the server's Date header and the local
     * clock agree within 10 seconds. Nothing sets it back, so every later call uses only the local
     * clock and makes no request.
     */
    private static boolean checkNetworkTime = true;

    /**
     * Integer division truncates toward zero, so 119999 ms gives 1 minute. The result is negative
     * when oldTime is later than currentTime.
     */
    public static long minutesBetween(long currentTime, long oldTime) {
        long ms = currentTime - oldTime;
        return ms / 60000;
    }

    /**
     * Returns the time as "yyyy-MM-dd HH:mm:ss". It comes from the HTTP Date header of a request
     * while checkNetworkTime is set, and from the local clock after that.
     */
    public static String getNetworkTimeString() {
        String now;
        if (!CommonUtils.checkNetworkTime) {
            now = CommonUtils.formatNow("yyyy-MM-dd HH:mm:ss");
        } else {
            try {
                URL url = new URL("http://www.baidu.com");
                URLConnection uc = url.openConnection();// 生成连接对象
                // TIMEOUT_MS (10 s) caps both connecting and reading, so an unreachable server
                // delays the caller by at most about that much per phase.
                uc.setConnectTimeout(TIMEOUT_MS);
                uc.setReadTimeout(TIMEOUT_MS);
                // Opening the input stream sends the request so that the response headers,
                // including Date, are available. The body itself is never read, and the stream is
                // closed at once so the connection is let go.
                uc.getInputStream().close();
                // getDate gives the Date header in milliseconds since the epoch, or 0 when the
                // header is missing.
                long ld = uc.getDate();
                now = CommonUtils.formatTime(ld, "yyyy-MM-dd HH:mm:ss");

                // 判断本地时间是否已同步正确
                if (Math.abs(CommonUtils.millisBetween(now, CommonUtils.formatNow("yyyy-MM-dd HH:mm:ss"))) < 10000) {
                    // Both strings have one-second resolution. For example, a server time of
                    // 12:00:03 against a local 12:00:00 gives 3000 ms, which is under the 10000 ms
                    // limit, so the flag is cleared.
                    CommonUtils.checkNetworkTime = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // On any failure, such as no network or a timeout, the local time is returned and
                // the flag stays set, so the next call tries the network again.
                now = CommonUtils.formatNow("yyyy-MM-dd HH:mm:ss");
            }
        }
        return now;
    }

    /**
     * 正则表达式
     */
    public static String regexGroup(String content, String regx, int group) {
        // The pattern is compiled again on each call. Only the first match is used, and "" is
        // returned when nothing matches. Matcher.group returns null when the requested group took
        // no part in the match, and an index above the group count throws.
        Pattern pattern = Pattern.compile(regx);
        Matcher matcher = pattern.matcher(content);

        if (matcher.find()) {
            return matcher.group(group);
        }

        return "";
    }

    /**
     * 格式化时间
     *
     * @param ld      时间的长整形表示
     * @param pattern 时间格式结构
     * @return 格式化后的时间字符串
     */
    public static String formatTime(long ld, String pattern) {
        String timeString;
        Date temp = new Date(ld);
        // Locale.CHINA fixes the month and day names and the digits no matter what the device
        // locale is. formatNow uses the device's default locale instead.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.CHINA);
        timeString = formatter.format(temp);
        return timeString;
    }

    public static String formatNow(String pattern) {
        Date now = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        return formatter.format(now);
    }

    /**
     * Only the first item of the primary clip is read. The result is "" when the clipboard is
     * empty or that item carries no text, for example a URI-only item.
     */
    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        String resultString = "";
        if (clipboard.hasPrimaryClip()) {
            CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
            if (text != null)
                resultString = text.toString();
        }
        return resultString;
    }

    /**
     * readStreamBytes closes the asset stream. The bytes are decoded with the platform default
     * charset, and any failure, including a missing asset, yields "".
     */
    public static String readAssetText(Context context, String path) {
        String result;
        try {
            InputStream is = context.getAssets().open(path);
            byte[] bs = readStreamBytes(is);
            result = new String(bs);
        } catch (Exception e) {
            result = "";
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns "" when the path is missing, is a directory, or cannot be read. Otherwise the whole
     * file is read in 1024-byte chunks and decoded with the default charset.
     */
    public static String readFileText(String pathFile) {
        String sText = "";
        FileInputStream fin;
        try {
            File file = new File(pathFile);
            if (file.isFile()) {
                fin = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                int len;
                while ((len = fin.read(buffer)) != -1) {
                    bout.write(buffer, 0, len);
                }

                byte[] bs = bout.toByteArray();
                sText = new String(bs);

                fin.close();
                bout.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sText;
    }

    /**
     * A new Random is made on each call. Random.nextInt(0) throws IllegalArgumentException, so an
     * empty array fails here rather than returning null.
     */
    public static String randomElement(String[] items) {
        Random random = new Random();
        int length = items.length;
        int index = random.nextInt(length);
        return items[index];
    }

    /**
     * Keeps the first occurrence of each value in its original order, so [a, b, a, c] becomes [a,
     * b, c]. The input list is changed in place and the same instance is returned, so the list
     * must be mutable.
     */
    public static List<String> removeDuplicates(List<String> sourceItems) {
        Set<String> set = new HashSet<>();
        List<String> newList = new ArrayList<>();
        for (String element : sourceItems) {
            if (set.add(element)) {
                newList.add(element);
            }
        }
        sourceItems.clear();
        sourceItems.addAll(newList);

        return sourceItems;
    }

    /**
     * Does nothing when no view has focus or the focused view is not attached to a window and so
     * has no token.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = activity.getCurrentFocus();
        if (view != null) {
            IBinder token = view.getWindowToken();
            if (token != null) {
                imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public static void shareContent(Context context, String dialogTitle,
                                    String subject, String content, String localImagePath) {
        Intent share = new Intent(Intent.ACTION_SEND);

        if (localImagePath == null || localImagePath.equals("")) {
            share.setType("text/plain");
        } else {
            File file = new File(localImagePath);

            if (file != null && file.exists() && file.isFile()) {
                share.setType("image/*");
                Uri uri = Uri.fromFile(file);
                share.putExtra(Intent.EXTRA_STREAM, uri);
            }
        }

        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, content);
        share.putExtra("Kdescription", content);

        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as an application context,
        // start the chooser.
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(share, dialogTitle));
    }

    /**
     * Uses reflection to read PopupMenu's private "mPopup" field and force icons to show on its
     * MenuPopupHelper. If the field is absent or holds another type, the exception is printed and
     * the menu is left as it was.
     */
    public static void forceShowMenuIcons(PopupMenu popupMenu) {
        try {
            Field mPopup = popupMenu.getClass().getDeclaredField("mPopup");
            mPopup.setAccessible(true);
            MenuPopupHelper mMenuPopupHelper = (MenuPopupHelper) mPopup.get(popupMenu);
            mMenuPopupHelper.setForceShowIcon(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates any missing parent directories and then replaces the whole file with sContent,
     * encoded in the default charset. An IOException is only printed.
     */
    public static void writeFileText(String pathFile, String sContent) {
        FileOutputStream fos;
        try {
            File file = new File(pathFile);
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }

            file.createNewFile();

            fos = new FileOutputStream(file);
            fos.write(sContent.getBytes());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String hashToString(String s) {
        // Math.abs leaves Integer.MIN_VALUE unchanged, so that single hash value yields
        // "-2147483648". Every other hash gives digits only.
        return String.valueOf(Math.abs(s.hashCode()));
    }

    /**
     * Returns true when the UMENG_CHANNEL meta-data value contains any of the given names as a
     * substring. For example, channel "store_a1" matches "a1". A null or empty name list returns
     * false before any lookup.
     */
    public static boolean hasChannel(Context pContext, String... channelNames) {
        boolean result = false;
        if (channelNames == null || channelNames.length == 0) {
            return false;
        }

        String channel = getMetaDataString(pContext, "UMENG_CHANNEL");
        int len = channelNames.length;
        for (int i = 0; i < len; i++) {
            if (channel.contains(channelNames[i])) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 从一个输入流中读取字节数组
     *
     * @throws IOException
     */
    public static byte[] readStreamBytes(InputStream is) throws IOException {
        // Reads until end of stream in 1024-byte chunks and then closes the stream it was given,
        // so callers must not use the stream afterwards.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        is.close();
        outStream.close();
        return data;
    }

    /**
     * Same as the two-argument form, decoding the body as UTF-8.
     */
    public static String getUrlText(String url) {
        return getUrlText(url, "UTF-8");
    }

    /**
     * 以GET方式读取网页内容
     */
    public static String getUrlText(String url, String encoding) {
        // Makes a GET request with 30 s connect and read timeouts and decodes the whole body with
        // the given encoding. Any IOException yields "", including the one
        // HttpURLConnection.getInputStream throws for an error status and an unsupported encoding
        // name.
        String result;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            InputStream inputStream = conn.getInputStream();
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            result = new String(outStream.toByteArray(), encoding);
            try {
                outStream.flush();
                outStream.close();
                inputStream.close();
                conn.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Collects the given group of every non-overlapping match, in order. The result is an empty
     * list when nothing matches.
     */
    public static List<String> regexFindAll(String content, String regx, int group) {
        List<String> result = new ArrayList<>();
        Pattern pattern = Pattern.compile(regx);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            result.add(matcher.group(group));
        }
        return result;
    }

    /**
     * Both arguments must be "yyyy-MM-dd HH:mm:ss" strings. The result is positive when latest is
     * later; for example, 10:00:05 against 10:00:00 on the same day gives 5000. It is 0 when old
     * is empty or either string fails to parse.
     */
    public static long millisBetween(String latest, String old) {
        long millis = 0;
        if (old.length() != 0) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                Date now = formatter.parse(latest);
                Date date = formatter.parse(old);
                millis = now.getTime() - date.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return millis;
    }


    public static long daysBetween(String now, String returnDate) {
        long ms = millisBetween(now, returnDate);

        // Truncates toward zero, so a gap of 47 hours gives 1 day.
        return ms / (24 * 60 * 60 * 1000);
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard for whatever view currently has focus in the activity.
        imm.showSoftInput(activity.getCurrentFocus(),
                InputMethodManager.SHOW_FORCED);
    }

    public static void openMarketPage(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void copyToClipboard(Context context, String str) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The first argument of newPlainText is the clip's label, not its MIME type.
        ClipData clip = ClipData.newPlainText("text/plain", str);
        clipboard.setPrimaryClip(clip);
    }

    public static int getVersionCode(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        int returnVal = -1;
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            // Stays -1 when the package is not installed.
            returnVal = pi.versionCode;
        } catch (NameNotFoundException e) {
            // do nothing
        }
        return returnVal;
    }

    public static String getVersionName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        String returnVal = "";
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            // Stays "" when the package is not installed.
            returnVal = pi.versionName;
        } catch (NameNotFoundException e) {
            // do nothing
        }
        return returnVal;
    }

    /**
     * Starts the package's default launch intent. It does nothing when the package is not
     * installed or has no launcher entry.
     */
    public static void launchApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Looks up the package, asks PackageManager for its MAIN/LAUNCHER activities and starts the
     * first one found. It does nothing when the package is missing or has no such activity.
     */
    public static void startLauncherActivity(Context context, String packageName) {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pi != null) {
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);

            PackageManager pManager = context.getPackageManager();
            List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent,
                    0);

            // When the package declares more than one launcher activity, the first one in the
            // query result is used.
            ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
            if (ri != null) {
                String pName = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);

                ComponentName cn = new ComponentName(pName, className);

                // NEW_TASK lets any context start it in the package's own task; REORDER_TO_FRONT
                // brings an existing instance of the activity forward instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.setComponent(cn);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Streams the response body into filename, replacing any file already there. Connection and
     * read errors reach the caller as IOException, while errors during closing are only printed.
     */
    public static void downloadFile(String urlString, String filename)
            throws IOException {
        URL url = new URL(urlString);
        URLConnection conn = url.openConnection();
        conn.connect();

        InputStream is = conn.getInputStream();
        int fileSize = conn.getContentLength();

        FileOutputStream out = new FileOutputStream(filename);
        byte[] buf = new byte[1024];
        int l;
        do {
            l = is.read(buf);
            if (l == -1)
                break;
            out.write(buf, 0, l);
        } while (true);
        try {
            is.close();
            out.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 返回文件名 带有后缀
     *
     * @param URL <br>
     *            http://localhost:8080/test/index.jsp <br>
     *            返回index.jsp
     * @return String
     */
    public static String fileNameFromUrl(String URL) {
        // Returns the text after the last '/', so "a/b/c.txt" gives "c.txt" and "a/b/" gives "".
        // With no '/' at all, lastIndexOf returns -1 and the whole string is returned.
        return URL.substring(URL.lastIndexOf("/") + 1,
                URL.length());
    }

    /**
     * The digit alphabet for hexEncode and hexDecode. The index of each character is the value of
     * the 4-bit nibble it stands for.
     */
    public static String HEX_CHARS = "0123456789ABCDEF";

    /**
     * Encodes the string's UTF-8 bytes as two characters each, high nibble first, using chars as
     * the alphabet. For example, "A" (0x41) becomes "41" and "é" (0xC3 0xA9) becomes "C3A9". chars
     * needs at least 16 characters; failures yield "".
     */
    public static String hexEncodeWith(String args, String chars) {
        String encodeString = "";
        try {
            byte[] bytes = args.getBytes("UTF-8");
            StringBuilder sbResult = new StringBuilder(bytes.length * 2);

            for (int i = 0; i < bytes.length; i++) {
                sbResult.append(chars.charAt((bytes[i] & 0xf0) >> 4));
                sbResult.append(chars.charAt((bytes[i] & 0xf) >> 0));
            }
            encodeString = sbResult.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return encodeString;
    }

    public static String getMetaDataString(Context pContext, String key) {
        String result = "";
        try {
            ApplicationInfo info = pContext.getPackageManager()
                    .getApplicationInfo(pContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Bundle.getString returns null for a key that is not present, so the result can be
            // null as well as "".
            result = info.metaData.getString(key);
        } catch (NameNotFoundException e) {
            // do nothing
        }

        return result;
    }

    public static int getMetaDataInt(Context pContext, String key) {
        int result = 0;
        try {
            ApplicationInfo info = pContext.getPackageManager()
                    .getApplicationInfo(pContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 for a key that is missing or not stored as an int.
            result = info.metaData.getInt(key);
        } catch (NameNotFoundException e) {
            // do nothing
        }

        return result;
    }

    public final static String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; WOW64; rv:44.0) Gecko/20100101 Firefox/44.0";
    /**
     * The connect and read timeout used by getNetworkTimeString.
     */
    public static final int TIMEOUT_MS = 10000;

    public static String hexEncode(String args) {
        return CommonUtils.hexEncodeWith(args, HEX_CHARS);
    }

    /**
     * Null becomes "". Otherwise "%XX" UTF-8 escapes are decoded and '+' becomes a space, so
     * "a%20b+c" gives "a b c".
     */
    public static String urlDecode(String args) {
        String result = args;
        if (args == null) {
            result = "";
        } else {
            try {
                result = URLDecoder.decode(args, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Null becomes "". URLEncoder turns spaces into '+' and reserved characters into %XX, so "a
     * b&c" gives "a+b%26c".
     */
    public static String urlEncode(String args) {
        String result;
        if (args == null) {
            result = "";
        } else {
            try {
                result = URLEncoder.encode(args, "utf-8");
            } catch (UnsupportedEncodingException e) {
                result = args;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 解析十六进制字符串
     */
    public static String hexDecodeWith(String args, String chars) {
        // Reads the text two characters at a time, each character's index in chars giving one
        // nibble, and decodes the bytes as UTF-8. For example, "41" gives "A". With an odd length
        // the last charAt(i + 1) throws, and the catch returns "".
        String decodeStr;
        try {
            int nLen = args.length();
            ByteArrayOutputStream out = new ByteArrayOutputStream(nLen / 2);

            for (int i = 0; i < nLen; i += 2) {
                int b = (chars.indexOf(args.charAt(i)) << 4)
                        | (chars.indexOf(args.charAt(i + 1)));
                out.write(b);
            }
            byte[] b = out.toByteArray();
            decodeStr = new String(b, "UTF-8");
        } catch (Exception e) {
            decodeStr = "";
            e.printStackTrace();
        }
        return decodeStr;
    }

    public static String hexDecode(String args) {
        return CommonUtils.hexDecodeWith(args, HEX_CHARS);
    }

    public static boolean isPhoneNumber(String mobiles) {
        Pattern p = Pattern
                .compile("^(((13[0-9]{1})|(15[0-9]{1})|(18[0-9]{1})|(17[0-9]{1}))+\\d{8})?$");
        if (mobiles.length() == 11) {
            return p.matcher(mobiles).matches();
        } else {
            return false;
        }
    }

    public static boolean isEmail(String email) {
        Pattern p = Pattern
                .compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        return p.matcher(email).matches();
    }

    /**
     * 是不是0到9之间的数字
     */
    public static boolean isAllDigits(String word) {
        // Null or empty input gives false. Character.isDigit also accepts non-ASCII digits such as
        // full-width '１', not only 0 to 9.
        boolean result = false;
        if (word != null && word.length() != 0) {
            for (int i = 0; i < word.length(); i++) {
                if (!Character.isDigit(word.charAt(i))) { // 字符串中只要有一个不是数字，循环终止，匹配失败
                    return false;
                }
            }
            result = true;
        }
        return result;
    }

    public static String unescapeHtml(String original) {
        // Replaces only this fixed set of named entities, in this order. Numeric references such
        // as "&#39;" are left unchanged.
        String result = original;
        // "&nbsp;" must be replaced before "&nbsp", or a stray ';' would be left behind.
        result = result.replace("&nbsp;", " ");
        result = result.replace("&nbsp", " ");
        result = result.replace("&lt;", "<");
        result = result.replace("&gt;", ">");
        result = result.replace("&middot;", "·");
        result = result.replace("&quot;", "\"");
        result = result.replace("&apos;", "'");
        result = result.replace("&mdash;", "—");
        // &amp; is replaced last, so "&amp;lt;" or "&amp;quot;" becomes "&lt;" or "&quot;", not
        // "<" or '"'.
        result = result.replace("&amp;", "&");
        return result;
    }
}
