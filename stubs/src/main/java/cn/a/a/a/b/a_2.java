// Stand-in for the skin loader library (obfuscated cn.a.a.a): only the members this app calls.
package cn.a.a.a.b;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies skin files out of the app's assets. */
public class a_2 {

    /** Copies assets/skin/fileName to destDir/fileName, making destDir if needed. */
    public static void a(Context context, String fileName, String destDir) throws IOException {
        new File(destDir).mkdirs();
        try (InputStream in = context.getAssets().open("skin/" + fileName);
             OutputStream out = new FileOutputStream(new File(destDir, fileName))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
