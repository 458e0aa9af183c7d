// Stand-in for the StartApp ad SDK: init does nothing, as no ad server is asked.
package com.startapp.android.publish;

import android.content.Context;

public final class StartAppSDK {
    public static void init(Context context, String developerId, String appId, boolean returnAds) {
    }
}
