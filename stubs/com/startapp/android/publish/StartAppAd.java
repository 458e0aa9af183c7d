// Stand-in for the StartApp ad SDK's StartAppAd: it follows the activity's onResume and onPause and
// shows nothing.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
