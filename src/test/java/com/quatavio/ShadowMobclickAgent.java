package com.quatavio;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * UMeng analytics under the tests (robolectric.properties): the calls the app makes run none of the
 * SDK's own code, so nothing is sent; the events the app tells are kept for the tests to read.
 */
@Implements(MobclickAgent.class)
public class ShadowMobclickAgent {
    /** Every onEvent as (event id, copy of its map), oldest first. */
    public static final List<Map.Entry<String, Map<String, String>>> events =
            new CopyOnWriteArrayList<Map.Entry<String, Map<String, String>>>();

    @Implementation
    protected static void onEvent(Context context, String eventId, Map<String, String> map) {
        events.add(new AbstractMap.SimpleEntry<String, Map<String, String>>(eventId,
                new HashMap<String, String>(map)));
    }

    @Implementation
    protected static void onResume(Context context) {
    }

    @Implementation
    protected static void onPause(Context context) {
    }

    @Implementation
    protected static void onKillProcess(Context context) {
    }

    @Implementation
    protected static void setDebugMode(boolean debug) {
    }

    @Implementation
    protected static void setScenarioType(Context context, MobclickAgent.EScenarioType type) {
    }
}
