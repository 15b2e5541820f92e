// Stand-in for UMeng analytics MobclickAgent (obfuscated com.umeng.b.c_2): only the members this app
// calls. Nothing is sent; it keeps what it is told for tests to read.
package com.umeng.b;

import android.content.Context;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class c_2 {
    /** Scenario type (EScenarioType). */
    public enum a_2 {
        E_UM_NORMAL
    }

    /** Every onEvent as (event id, copy of its map), oldest first. */
    public static final List<Map.Entry<String, Map<String, String>>> events =
            new CopyOnWriteArrayList<Map.Entry<String, Map<String, String>>>();
    public static int resumeCount;
    public static int pauseCount;
    public static boolean debugMode;
    public static a_2 scenario;
    public static boolean killed;

    /** onEvent(context, eventId, map). */
    public static void a(Context context, String eventId, Map<String, String> map) {
        events.add(new AbstractMap.SimpleEntry<String, Map<String, String>>(eventId,
                new HashMap<String, String>(map)));
    }

    /** onPause. */
    public static void a(Context context) {
        pauseCount++;
    }

    /** onResume. */
    public static void b(Context context) {
        resumeCount++;
    }

    /** onKillProcess. */
    public static void c(Context context) {
        killed = true;
    }

    /** setDebugMode. */
    public static void a(boolean debug) {
        debugMode = debug;
    }

    /** setScenarioType. */
    public static void a(Context context, a_2 type) {
        scenario = type;
    }
}
