/*
 * Shows a settings screen for the terminal with the stored terminal name and installed version,
 * and lets the user toggle printing, open system settings, check for an update and log out.
 * onCreateView wires the rows to onClick and sets the print icons from the shared BaseApplication
 * flag, which onClick later flips together with those icons. An update check goes through
 * RequestData.checkVersionCallback. A response that asks for an update reaches alertUserDown, and
 * its confirm button passes the download path on to UpdateService.
 */
package com.jx.travel_agency.fragment;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.travel_agency.R;
import com.jx.travel_agency.base.BaseApplication;
import com.jx.travel_agency.common.ShareCookie;
import com.jx.travel_agency.common.SpFile;
import com.jx.travel_agency.http.RequestData;
import com.jx.travel_agency.ui.UpdateService;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class SettingFragment extends Fragment implements View.OnClickListener{
    private ImageView ivBack,settingPrintOff,settingPrintOn;
    private RelativeLayout printOnOff,settingNetWork,checkVersion,setting_camera;
    private Button loginOut;
    private TextView settingVersionText,posName;
    private int cameraId = 0;
    private BaseApplication appContext;
    private ImageView setting_camera_on;
    /**
     * Filled by checkUpdate from the package versionName; if the lookup fails it keeps its
     * previous value, which is empty before the first successful check.
     */
    String localVersion = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_fragement, null);
        settingPrintOn = view.findViewById(R.id.setting_print_on);
        settingPrintOff = view.findViewById(R.id.setting_print_off);
        printOnOff = view.findViewById(R.id.setting_print_on_off);
        settingNetWork= view.findViewById(R.id.setting_network);
        checkVersion= view.findViewById(R.id.setting_check_version);
        loginOut= view.findViewById(R.id.btn_loginout);
        settingVersionText=view.findViewById(R.id.setting_version_text);
        posName=view.findViewById(R.id.tv_posName);
        // The terminal name comes from the SpFile key posName and is placed inside the fixed label
        // text.
        posName.setText("终端名称（" + SpFile.getString("posName") + "）");
        printOnOff.setOnClickListener(this);
        settingNetWork.setOnClickListener(this);
        checkVersion.setOnClickListener(this);
        loginOut.setOnClickListener(this);
        // The application object must be fetched here, before the print flag is read below and
        // before onClick toggles it.
        appContext = BaseApplication.getAppContext();
        // Exactly one of the two print icons is visible, so the icons mirror the stored flag;
        // onClick relies on this pairing to decide which way to toggle.
        if(appContext.isPrintOn()) {
            settingPrintOff.setVisibility(View.GONE);
            settingPrintOn.setVisibility(View.VISIBLE);
        }else{
            settingPrintOff.setVisibility(View.VISIBLE);
            settingPrintOn.setVisibility(View.GONE);

        }
        try {
             PackageInfo packageInfo = appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), 0);
            // This local is separate from the field of the same name, and only the label uses it;
            // checkUpdate looks the version up again for itself.
            String localVersion = packageInfo.versionName;
            settingVersionText.setText("检查新版本("+localVersion+")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }

        setting_camera_on=view.findViewById(R.id.setting_camera_on);
        setting_camera=view.findViewById(R.id.setting_camera);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.setting_print_on_off:
                // Printing is turned off only when the "on" icon is showing and the "off" icon is
                // hidden; any other combination of icon states turns printing on.
                if(View.GONE==settingPrintOff.getVisibility()&&settingPrintOn.getVisibility()==View.VISIBLE){
                    settingPrintOff.setVisibility(View.VISIBLE);
                    settingPrintOn.setVisibility(View.GONE);
                    appContext.setPrintOn(false);
                }else{
                    settingPrintOff.setVisibility(View.GONE);
                    settingPrintOn.setVisibility(View.VISIBLE);
                    appContext.setPrintOn(true);
                }
                // The toast reads the flag back after it was written, so it reports the new state,
                // not the old one.
                Toast.makeText(getActivity(),"打印:"+(appContext.isPrintOn()?"开":"关"),Toast.LENGTH_SHORT).show();
                break;
            case R.id.setting_network:
                // API 11 and later open the general settings screen through ACTION_SETTINGS from
                // this fragment with request code 1. Older releases name the Settings activity by
                // component and start it from the host activity with code 0, so any result arrives
                // at a different onActivityResult.
                if (Build.VERSION.SDK_INT > 10) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent();
                    ComponentName comp = new ComponentName(
                            "com.android.settings",
                            "com.android.settings.Settings");
                    intent.setComponent(comp);
                    intent.setAction("android.intent.action.VIEW");
                    getActivity().startActivityForResult(intent, 0);
                }
                break;
            case R.id.setting_check_version:
                checkUpdate();
                break;
            case R.id.btn_loginout:
                Toast.makeText(getActivity(),"退出成功",Toast.LENGTH_SHORT).show();
                // The login flag is cleared before the activity finishes, so the next launch does
                // not treat the terminal as logged in.
                ShareCookie.isLogin(false);
                getActivity().finish();
                break;
            default:
                break;
        }
    }


    /**
     * 检查更新
     */
    public void checkUpdate() {
        // The installed versionName is read first because the server compares it with the latest
        // release; on failure the request still goes out with whatever localVersion already held.
        try {
            PackageManager pm = getActivity().getApplicationContext()
                    .getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getActivity()
                    .getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        RequestData.checkVersionCallback(localVersion,new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The server answers with a bare code or a JSON object. "3", "2" and "0" all lead
                // to no action here, and anything else is parsed as JSON.
                if (result != null) {
                    if (result.equals("3")) {
                    } else if (result.equals("2")) {
                    } else {
                        JSONObject jnewdata;
                        try {
                            if (result.equals("0")) {
                            } else {
                                jnewdata = new JSONObject(result);
                                // 是否更新
                                if (jnewdata.get("IsUpdate").toString().equals("1")) {
                                    // AppUpdateInfo is shown as HTML text. DownPath is trimmed so
                                    // stray whitespace does not end up in the download address.
                                    alertUserDown(""+jnewdata.get("AppUpdateInfo"),jnewdata.get("DownPath").toString().trim());
                                }
                            }
                        } catch (JSONException e) {
                            // A body that is neither one of the known codes nor valid JSON ends
                            // here with only a printed stack trace.
                            e.printStackTrace();
                        }
                    }
                }
            }
            @Override
            public boolean onCache(String result) {
                // Returning false tells xUtils not to accept a cached body, so onSuccess only ever
                // sees the network response.
                return false;
            }
            // Network errors and cancellation produce no message to the user; the settings screen
            // simply stays as it was.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }




    public void alertUserDown(String text, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog is created before its content view is built and is held in a final local, so
        // both button listeners can dismiss it.
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.z_system_of_dialog_page, null);
        TextView tvTitle = view
                .findViewById(R.id.z_system_dialog_tv_dialog_title);
        TextView view1 = view
                .findViewById(R.id.z_genxing_dialog_line2);
        tvTitle.setText("系统更新");
        WebView tvDescription = view
                .findViewById(R.id.z_system_dialog_tv_dialog_description);
           // The update notes are rendered as HTML with no base URL, so relative links inside them
           // have nothing to resolve against.
           tvDescription.loadDataWithBaseURL(null,  text, "text/html", "utf-8", null);
        WebSettings webSettings = tvDescription.getSettings();
        webSettings.setJavaScriptEnabled(true);

        Button btnCancel = view
                .findViewById(R.id.z_system_dialog_btn_dialog_cancel);
        Button btnSure = view
                .findViewById(R.id.z_system_dialog_btn_dialog_sure);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Confirming hands the app name and the download path to UpdateService as intent extras,
        // then closes the dialog. The download itself happens outside this fragment.
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent updateIntent = new Intent(getActivity(), UpdateService.class);
                updateIntent.putExtra("app_name", getResources().getString(R.string.app_name));
                updateIntent.putExtra("updatepath",url);
                getActivity().startService(updateIntent);
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }

}
