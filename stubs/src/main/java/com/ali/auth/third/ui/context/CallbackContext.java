// Stand-in for the Alibaba auth activity-result hook (CallbackContext). The local sign-in opens no
// screen, so there is no result to take.
package com.ali.auth.third.ui.context;

import android.content.Intent;

public class CallbackContext {
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
