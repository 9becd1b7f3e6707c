/*
 * Downloads an update in the background and hands the saved APK to the system installer; the
 * service stops itself when the download ends, whether it succeeded or failed.
 */
package com.jx.travel_agency.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import com.jx.travel_agency.common.ToastUtil;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Downloads the new version from the "updatepath" extra into the app's files, then opens the
 * system installer on it.
 */
public class UpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both extras must be present: updatepath is the download address and app_name names the
        // file, so "app" saves app.apk in getFilesDir().
        RequestParams params = new RequestParams(intent.getStringExtra("updatepath"));
        params.setSaveFilePath(new File(getFilesDir(), intent.getStringExtra("app_name") + ".apk").getPath());
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File file) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                // A file in the private files directory needs a FileProvider content URI, and the
                // authority built here must match a declared provider.
                install.setDataAndType(FileProvider.getUriForFile(UpdateService.this, getPackageName() + ".fileprovider", file),
                        "application/vnd.android.package-archive");
                // NEW_TASK is needed because a service has no task of its own, and the read grant
                // lets the installer open the URI.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(install);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showMessage("下载失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                stopSelf();
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
