// Stand-in for the StartApp ad SDK (com.startapp.android.publish), which is not served here. Nothing is shown.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String developerId, String appId, boolean returnAds) {
    }
}
