/*
 * Keeps key-value settings as one string of <key>value</key> entries, held in content and loaded
 * at construction from a per-name file under the app's files directory. Every getter and putter
 * goes through readContent, which serves the in-memory copy once loaded, so puts change only
 * memory until saveInBackground writes content out. After setKey with a 16-character key, content
 * holds the hex-encoded form and readContent decodes it. setKey must come before any put, since
 * text stored before it stays plain and is later decoded as if encoded.
 */
package com.quatavio.util;

import android.content.Context;

import java.io.File;

/**
 * just like SharedPreferences
 */

public class PreferenceStore {
    private String fileName;
    private String content;
    private String filePath;
    private String secretKey;
    private boolean encrypted;
    private Context context;

    public PreferenceStore(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
        initialize();
    }

    public static PreferenceStore of(Context context, String fileName){
        return new PreferenceStore(context, fileName);
    }

    /**
     * Example: fileName "user" in package p gives <filesDir>/FileHandlerUtil/p_user.gfp.
     */
    private String buildFilePath(Context context) {
        String path = context.getFilesDir() + File.separator
                + "FileHandlerUtil" + File.separator
                + context.getPackageName() + "_" + fileName +
                ".gfp";
        return path;
    }

    private void initialize() {

        filePath = buildFilePath(context);
        readContent();
    }

    /**
     * Takes plain text; it is stored encoded only once encrypted is set.
     */
    private void setContent(String value) {

        if (encrypted)
            content = CommonUtils.hexEncodeWith(value, secretKey);
        else
            content = value;
    }

    /**
     * Uses the in-memory copy once it is loaded, even when it is empty, and otherwise reads the
     * file. With encryption on, content holds the encoded form and callers get decoded text.
     */
    private String readContent() {

        String fileData = null;
        if (content != null) {
            if (encrypted)
                fileData = CommonUtils.hexDecodeWith(content, secretKey);
            else
                fileData = content;
        } else {

            fileData = CommonUtils.readFileText(filePath);
            content = fileData;

            if (encrypted) {
                fileData = CommonUtils.hexDecodeWith(fileData, secretKey);
                content = CommonUtils.hexEncodeWith(fileData, secretKey);
            }
        }
        return fileData;
    }

    /**
     * Writes the stored form, encoded when encryption is on, on a new thread for each call, so two
     * quick saves may finish in either order.
     */
    public void saveInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.writeFileText(filePath, content);
            }
        }).start();
    }

    /**
     * Removes every <key>...</key> pair; the key goes into the regex as it is.
     */
    public void removeValue(String key) {
        String content = readContent();
        content = content.replaceAll("<" + key + ">(.*?)</" + key + ">", "");
        setContent(content);
    }

    public void putFloat(String key, float value) {
        String content = readContent();
        // contains(key) is a plain substring test, so a key that appears inside another key or a
        // value also triggers removeValue, which removes only exact <key> pairs.
        if (content.contains(key))
            removeValue(key);
        putValue(key, value);
    }

    public void putInt(String key, int value) {
        String content = readContent();
        if (content.contains(key))
            removeValue(key);
        putValue(key, value);
    }

    public void putValue(String key, Object value) {

        // Appends without checking for an existing entry; the typed put methods remove it first.
        // Newlines become /// so that extractValue can turn them back, and a literal /// in a
        // value also comes back as a newline.
        String kv = "<" + key + ">" + value + "</" + key + ">";
        kv = kv.replace("\n", "///");
        //put to cache
        setContent(readContent() + kv);
    }

    public void putString(String key, String value) {
        String content = readContent();
        if (content.contains(key))
            removeValue(key);
        putValue(key, value);
    }

    public void putBoolean(String key, boolean value) {
        String content = readContent();
        if (content.contains(key))
            removeValue(key);
        putValue(key, value);
    }

    public float getFloat(String key, float defValue) {
        float value = defValue;
        String content = readContent();
        // A missing tag and a value that fails to parse both give defValue.
        if (content.contains("<" + key + ">")) {
            String valueStr = extractValue(content, key);
            try {
                value = Float.valueOf(valueStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public int getInt(String key, int defValue) {
        int value = defValue;
        String content = readContent();
        if (content.contains("<" + key + ">")) {
            String valueStr = extractValue(content, key);
            try {
                value = Integer.valueOf(valueStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public String getString(String key, String defValue) {
        String value = defValue;
        String content = readContent();
        if (content.contains("<" + key + ">")) {
            value = extractValue(content, key);
        }
        return value;
    }

    public void deleteFile() {
        File file = new File(filePath);
        file.delete();
    }

    /**
     * Only a non-null key of exactly 16 characters turns encryption on; any other key is stored
     * but leaves the flag as it was, and no call turns it off.
     */
    public void setKey(String keyStr) {
        this.secretKey = keyStr;
        if (keyStr != null && keyStr.length() == 16)
            encrypted = true;
    }

    public String extractValue(String content, String key) {
        String value = CommonUtils.regexGroup(content, "<" + key + ">(.*?)</" + key + ">", 1);
        value = value.replace("///", "\n");
        return value;
    }

    public boolean getBoolean(String key, boolean defValue) {
        boolean value = defValue;
        String content = readContent();
        if (content.contains("<" + key + ">")) {
            String valueStr = extractValue(content, key);
            try {
                // Boolean.valueOf never throws, and any text other than true, ignoring case, gives
                // false.
                value = Boolean.valueOf(valueStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }
}
