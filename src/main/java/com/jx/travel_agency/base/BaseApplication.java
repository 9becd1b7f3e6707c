package com.jx.travel_agency.base;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jx.travel_agency.common.SpFile;

import org.xutils.x;

/**
 * The app's Application: sets up xUtils and the SpFile preferences, and holds the print switch
 * and the scan routing flag that the screens share.
 */
public class BaseApplication extends Application {
    private static BaseApplication appContext;
    /**
     * "1" routes a LANDI scan result to the sale screen, "2" to the check and pickup screens.
     */
    public String qrWitch = "";

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        x.Ext.init(this);
        SpFile.initSpFile(this, "travel_agency");
    }

    public static BaseApplication getAppContext() {
        return appContext;
    }

    public boolean isPrintOn() {
        return SpFile.getBoolean("printOn");
    }

    public void setPrintOn(boolean printOn) {
        SpFile.putBoolean("printOn", printOn);
    }

    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
