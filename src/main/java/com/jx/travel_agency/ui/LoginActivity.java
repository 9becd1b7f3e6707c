/*
 * Login screen that restores the last user name, lets the user set the server address through a
 * dialog, and sends the user name, the MD5 of the password and the device id to the server. An
 * errcode of "00000" saves the name, sets the stored login flag and opens MainActivity. Any other
 * reply shows the server's data text. If the login flag is already set when the screen is created,
 * MainActivity opens at once. This screen is not finished, so it stays beneath MainActivity.
 */
package com.jx.travel_agency.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jx.travel_agency.R;
import com.jx.travel_agency.base.BaseActivity;
import com.jx.travel_agency.base.BaseApplication;
import com.jx.travel_agency.common.MD5Utils;
import com.jx.travel_agency.common.PhoneUtils;
import com.jx.travel_agency.common.ShareCookie;
import com.jx.travel_agency.common.SpFile;
import com.jx.travel_agency.common.StringUtils;
import com.jx.travel_agency.common.ToastUtil;
import com.jx.travel_agency.dialog.SettingIpDialog;
import com.jx.travel_agency.http.RequestData;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Button btnLogin;
	private EditText loginUserName;
	private EditText loginPassword;
	private ProgressDialog loginProgressDialog;
	private BaseApplication appContext;
	private ImageView iv_setting_ip;
	private String account;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		btnLogin = findViewById(R.id.btn_login);
		loginUserName = findViewById(R.id.login_username);
		loginPassword = findViewById(R.id.login_password);
		iv_setting_ip = findViewById(R.id.iv_setting_ip);
		iv_setting_ip.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		// Fills in the user name saved by the last successful login.
		loginUserName.setText(SpFile.getString("userName"));
		if (ShareCookie.getLogin()) {
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_login:
				// Both fields are trimmed. If either is empty, the tap does nothing and shows no
				// message.
				account = loginUserName.getText().toString().trim();
				String pwd = loginPassword.getText().toString().trim();
				if (!StringUtils.isEmpty(account) && !StringUtils.isEmpty(pwd)) {
					// A server address must be set first; without one, the tap only shows a toast.
					if (ShareCookie.getIP().equals("")) {
						ToastUtil.showMessage("请设置地址");
					} else {
						// The MD5 hash is passed as the password argument, and the plain text is
						// passed as the third argument.
						getAPPID(account, MD5Utils.MD5(pwd), pwd);
					}
				}
				break;
			case R.id.iv_setting_ip:
				// Opens the dialog with the current address; the text the user confirms replaces
				// the stored address.
				new SettingIpDialog(this, new SettingIpDialog.onHttpCallBack() {
					@Override
					public void onClick(String content) {
						ShareCookie.setIP(content);
					}
				}, "请输入地址", ShareCookie.getIP());
				break;
		}

	}

	/**
	 * A good login: the user name is kept for the next start, the login flag set and the main
	 * screen opened.
	 */
	private void login(String account, String pwd, String pwd2) {
		SpFile.putString("userName", account);
		ShareCookie.isLogin(true);
		startActivity(new Intent(LoginActivity.this, MainActivity.class));
	}

	private void getAPPID(final String Username, final String Password, final String password) {
		// Shown before the request is sent; only onFinished dismisses it, and onError adds no
		// message of its own.
		loginProgressDialog = ProgressDialog.show(this, null, "正在登录...");
		RequestData.POSLogin(Username, Password, PhoneUtils.getPhoneDeviceId(this), new Callback.CacheCallback<String>() {
			@Override
			public boolean onCache(String result) {
				return false;
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// Only this errcode counts as success; any other value shows the server's data
					// field as a toast.
					if (json.getString("errcode").equals("00000")) {
						login(Username, Password, password);
					} else {
						ToastUtil.showMessage(json.getString("data"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				loginProgressDialog.dismiss();
			}
		});
	}
}
