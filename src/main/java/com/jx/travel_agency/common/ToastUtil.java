/*
 * Shows a short toast on the application context, which BaseApplication.onCreate must have set.
 */
package com.jx.travel_agency.common;

import android.widget.Toast;

import com.jx.travel_agency.base.BaseApplication;

public class ToastUtil {

    public static void showMessage(String message) {
        Toast.makeText(BaseApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }
}
