/*
 * Checks that loadCachedOrRemoteResult returns "{}" when the config address fails and nothing has
 * been fetched yet. After one successful fetch, the same call with the failing address returns
 * that fetched text, and so does getCachedResult.
 */
package com.quatavio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quatavio.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void configFallsBackToTheLastAnswerThenToAnEmptyObject() {
        Application app = TestHost.app();
        String unreachable = "http://localhost:1/config.jsp";
        // This call runs before any successful fetch, so there is nothing to fall back on; moving
        // it below the fetch would change what it returns.
        assertEquals("{}", AppConfig.loadCachedOrRemoteResult(app, unreachable));

        String fresh = AppConfig.loadCachedOrRemoteResult(app, ApiClient.buildBaseUrl(AppConfig.getConfigUrl()));
        assertTrue(fresh.contains("versionCode"));
        assertEquals(fresh, AppConfig.loadCachedOrRemoteResult(app, unreachable));
        assertEquals(fresh, AppConfig.getCachedResult(app));
    }
}
