/*
 * Reports and clears the app's cache. getCacheSizeText sums the byte sizes of the internal cache
 * directory, adds the external cache directory when external storage is mounted, and formats the
 * total with formatSize. clearCache deletes the same two directories through deleteFile. Both size
 * and delete walk the directory tree depth-first by recursion.
 */
package com.quatavio.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtil {

    /**
     * Takes a byte count and steps up one 1024 unit at a time until the value is below 1024,
     * rounding half up to two decimals; anything under 1024 bytes gives "0KB". Example: 5242880
     * bytes is 5120 KB, which is not below 1024, so it becomes 5 and returns "5.00MB"; 1536 bytes
     * gives "1.50KB".
     */
    public static String formatSize(double size) {
        size = size / 1024;

        if (size < 1)
            return "0KB";

        if (size / 1024 < 1)
            return new BigDecimal(Double.toString(size)).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        else {
            size = size / 1024;
        }
        if (size / 1024 < 1) {
            return new BigDecimal(Double.toString(size)).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        } else {
            //大于1GB
            size = size / 1024;
        }
        if (size / 1024 < 1) {
            return new BigDecimal(Double.toString(size)).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        } else {
            size = size / 1024;// 转换单位为TB
            return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                    + "TB";
        }
    }

    public static String getCacheSizeText(Context context) {
        long cacheSize = getFileSize(context.getCacheDir());

        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getFileSize(context.getExternalCacheDir());
        }
        return formatSize(cacheSize);
    }

    public static void clearCache(Context context) {
        // 清除缓存的路径
        File firstDir = context.getCacheDir();
        // 清除缓存数据
        deleteFile(firstDir);
        // 如果有SD卡就清除SD卡
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File secondDir = context.getExternalCacheDir();
            deleteFile(secondDir);
        }
    }

    /**
     * Deletes children first because File.delete only removes empty directories, and stops with
     * false at the first child that fails. The given directory itself is removed too, so
     * clearCache removes the cache folders, not just what they hold.
     */
    public static boolean deleteFile(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteFile(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir != null && dir.delete();
    }

    /**
     * Sums file lengths recursively; any exception, a null dir included, is printed and the sum
     * gathered so far is returned.
     */
    public static long getFileSize(File dir) {
        long size = 0;
        try {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    size += getFileSize(files[i]);
                } else {
                    size += files[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
}
