/*
 * Stores the device's ANDROID_ID in DeviceInfo, then initializes Vitamio. The constructor exists
 * only to run that same static step for an Activity.
 */
package com.ralvonor.asatv.libter;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.ralvonor.asatv.totallibs.DeviceInfo;

import io.vov.vitamio.Vitamio;

public class LibraryInitializer {

    public LibraryInitializer(Activity activity) {
        initialize(activity);
    }

    /**
     * Reads the device id and initializes the player library.
     */
    public static void initialize(Context context) {
        DeviceInfo.androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Vitamio.initialize(context);
    }
}
