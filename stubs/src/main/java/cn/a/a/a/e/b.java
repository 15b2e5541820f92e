// Stand-in for the skin loader library (obfuscated cn.a.a.a): only the members this app calls.
package cn.a.a.a.e;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * The skin manager. A skin file is a java.util.Properties text file (UTF-8) of colours, e.g.
 * {@code name=father} and {@code colorPrimary=#3F51B5}. The path of the loaded skin is kept in
 * SharedPreferences "skin_loader" so h() loads it again at the next start; g() goes back to the
 * default skin (no colours). getSkinColor gives the loaded skin's colour for a key.
 */
public class b {
    private static final b INSTANCE = new b();
    private static final String KEY_PATH = "skin_path";

    private Context context;
    private Properties skin;

    /** The single manager. */
    public static b d() {
        return INSTANCE;
    }

    /** Must come before the other calls. */
    public void a(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("skin_loader", Context.MODE_PRIVATE);
    }

    /** Loads the skin saved by the last successful load, if any. */
    public void h() {
        String path = prefs().getString(KEY_PATH, null);
        if (path != null) {
            a(path, null);
        }
    }

    /** Back to the default skin, also at the next start. */
    public void g() {
        skin = null;
        prefs().edit().remove(KEY_PATH).apply();
    }

    /** Loads the skin file at path and remembers it; listener may be null. */
    public void a(String path, cn.a.a.a.d.c listener) {
        if (listener != null) {
            listener.a();
        }
        Properties loaded = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
            loaded.load(reader);
        } catch (IOException e) {
            if (listener != null) {
                listener.c();
            }
            return;
        }
        skin = loaded;
        prefs().edit().putString(KEY_PATH, path).apply();
        if (listener != null) {
            listener.b();
        }
    }

    /** The loaded skin's colour for key (e.g. "colorPrimary"), or defaultColor when no skin has it. */
    public int getSkinColor(String key, int defaultColor) {
        String value = skin == null ? null : skin.getProperty(key);
        return value == null ? defaultColor : Color.parseColor(value.trim());
    }
}
