/*
 * Holds the device id that NetUtils sends; it is null until initialize runs.
 */
package com.ralvonor.asatv.totallibs;

public class DeviceInfo {
    /** Settings.Secure.ANDROID_ID, set by LibraryInitializer.initialize. */
    public static String androidId;
}
