package com.jx.travel_agency.common;

import android.content.Context;
import android.provider.Settings;

public class PhoneUtils {

    /**
     * The device's id, which the backend takes as the terminal's name.
     */
    public static String getPhoneDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
