/*
 * Keeps simple tag records in files in the app's internal files directory. Each record is the line
 * "#begin#<fileName>=<tag>#end#". addRecord appends a record only if it is absent, hasRecord
 * checks for it with a substring match, and purgeExpiredRecord deletes the whole file once it is
 * more than 15 minutes older than its last write. Reading and writing go through
 * CommonUtils.readFileText and writeFileText.
 */
package com.quatavio.util;

import android.content.Context;

import java.io.File;

public class MessageRecordUtils {
    public static final String MESSAGE_RECORD_FILE = "_message_info_record.wr";
    public static final String INFO_RECORD_SUFFIX = "_information_record";
    private static String BEGIN_MARK = "#begin#";
    private static String END_MARK = "#end#";

    private static String buildRecordEntry(String tag, String fileName) {
        // For example, tag "42" in file "msg" gives "#begin#msg=42#end#".
        return BEGIN_MARK + fileName + "=" + tag + END_MARK;
    }

    public static void purgeExpiredRecord(Context context, String fileName) {
        String sPathFile = recordFilePath(context, fileName);
        File file = new File(sPathFile);
        // lastModified returns 0 for a missing file, so the age comes out huge and delete() on the
        // missing file does nothing.
        long lastTime = file.lastModified();

        long passed = CommonUtils.minutesBetween(System.currentTimeMillis(), lastTime);
        // Deleting drops every tag in the file at once. Because addRecord rewrites the file, each
        // new tag pushes the expiry back.
        if (passed > 15) {
            file.delete();
        }
    }

    public static boolean hasRecord(Context context, String tag, String fileName) {
        String pathFile = recordFilePath(context, fileName);
        String sContent = CommonUtils.readFileText(pathFile);

        String tagEntry = buildRecordEntry(tag, fileName);
        // A missing file reads as "", so the result is false.
        return sContent.contains(tagEntry);
    }

    private static String recordFilePath(Context context, String fileName) {
        return context.getFilesDir() + File.separator + fileName;
    }

    public static void addRecord(Context context, String tag, String fileName) {
        String pathFile = recordFilePath(context, fileName);
        String sContent = CommonUtils.readFileText(pathFile);
        String tagEntry = buildRecordEntry(tag, fileName);
        if (!sContent.contains(tagEntry)) {
            // The whole file is read and written back with the new line appended, which also
            // updates its modification time.
            sContent += tagEntry + "\n";
            CommonUtils.writeFileText(pathFile, sContent);
        }
    }
}
