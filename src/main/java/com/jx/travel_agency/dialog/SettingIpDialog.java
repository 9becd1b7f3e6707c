/*
 * Shows a centered dialog that collects one text entry and hands the trimmed text to a callback.
 * The constructor stores the activity in a static field and then calls showNoticeDialog, which
 * reads that field. So calling showNoticeDialog directly uses whichever activity was stored last.
 * All views and the dialog are static and shared, so each new dialog replaces the references held
 * by the previous one. The first field is prefilled with ip and hinted with hint. The second field
 * is filled from ShareCookie.getIP(). Only the first field's text reaches the callback.
 */
package com.jx.travel_agency.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jx.travel_agency.R;
import com.jx.travel_agency.common.ShareCookie;
import com.jx.travel_agency.common.ToastUtil;

public class SettingIpDialog {
	private static Dialog mWaitingDialog;
	private static Activity activity;
	private static String content;
	private static TextView text, cancle, sure;
	private static EditText etContent,etAppid;

	public interface onHttpCallBack {
		void onClick(String content);
	}

	public SettingIpDialog(Activity activity, onHttpCallBack callBack, String hint,String ip) {
		SettingIpDialog.activity = activity;
		showNoticeDialog(callBack,hint,ip);
	}

	public static void showNoticeDialog(final onHttpCallBack callBack,final String hint,String ip) {
		// The activity must already be set. A null activity fails here, before any view is built.
		mWaitingDialog = new Dialog(activity, R.style.progress_dialog);
		View v = activity.getLayoutInflater().inflate(R.layout.dialog_setting,
				null);
		text = v.findViewById(R.id.dialog_notice_content);
		cancle = v.findViewById(R.id.dialog_notice_cancle);
		sure = v.findViewById(R.id.dialog_notice_sure);
		etContent = v.findViewById(R.id.dialog_search_content);
		etContent.setHint(hint);
		etAppid= v.findViewById(R.id.dialog_search_appid);
		etContent.setText(ip);
		etAppid.setText(ShareCookie.getIP());
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mWaitingDialog.dismiss();

			}
		});
		// hint must not be null, or equals throws. When the hint is the order-number prompt, the
		// first field switches to a numeric keyboard.
		if(hint.equals("请输入订单号")){
			etContent.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		etContent.setFocusable(true);
		etContent.setFocusableInTouchMode(true);
		etContent.requestFocus();
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The text is trimmed first, so whitespace-only input counts as empty and shows
				// the hint as a toast. The dialog is dismissed before the callback runs.
				if(!"".equals(etContent.getText().toString().trim())){
					mWaitingDialog.dismiss();
					callBack.onClick(etContent.getText().toString().trim());
				}else{
					ToastUtil.showMessage(hint);
				}
			}
		});
		mWaitingDialog.setContentView(v);
		Window window = mWaitingDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		Display d = activity.getWindowManager().getDefaultDisplay();
		lp.gravity = Gravity.CENTER;
		// The width is 80% of the display width and is truncated: a 1080-pixel display gives 864.
		lp.width = (int) (d.getWidth() * 0.80);
		window.setAttributes(lp);
		window.setBackgroundDrawableResource(R.color.transparent);
		// A touch outside the dialog does not close it, but the back key still cancels it, because
		// the next line keeps it cancelable.
		mWaitingDialog.setCanceledOnTouchOutside(false);
		mWaitingDialog.setCancelable(true);
		if (!mWaitingDialog.isShowing()) {
			mWaitingDialog.show();
		}
	}

}
