/*
 * Shows a centred order-search dialog, built like the member search but from another layout and
 * with its own prompt. The typed text, trimmed, goes to onClickPhone only when it is not empty;
 * otherwise a toast asks for a phone number, order number or transaction number and the dialog
 * stays open. Scan dismisses and calls onClickSanner without reading the input, and cancel only
 * dismisses. All state is static, so the constructor must set activity before showNoticeDialog
 * runs.
 */
package com.jx.travel_agency.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jx.travel_agency.R;
import com.jx.travel_agency.common.ToastUtil;

public class SearchOrderDialog {

	private static Dialog mWaitingDialog;
	private static TextView phone;
	private static TextView cancle;
	private static Activity activity;
	private static TextView sanner;
	private static EditText etContent;

	/**
	 * 弹出订单搜索框
	 */
	public SearchOrderDialog(Activity activity,
			final onHttpCallBack callBack) {
		super();
		SearchOrderDialog.activity = activity;
		showNoticeDialog(callBack);
	}

	public static void showNoticeDialog(final onHttpCallBack callBack) {

		mWaitingDialog = new Dialog(activity, R.style.progress_dialog);
		View view = activity.getLayoutInflater().inflate(
				R.layout.dialog_check_search, null);// 得到加载view
		etContent = view.findViewById(R.id.dialog_search_content);
		sanner = view.findViewById(R.id.dialog_search_sanner);
		phone = view.findViewById(R.id.dialog_search_phone);
		cancle = view.findViewById(R.id.dialog_search_cancle);
		// Focus goes to the input field as soon as the dialog is built.
		etContent.setFocusable(true);
		etContent.setFocusableInTouchMode(true);
		etContent.requestFocus();
		
		phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input is trimmed for both the check and the value passed on, so input made
				// only of spaces counts as empty.
				if (!"".equals(etContent.getText().toString().trim())) {
					mWaitingDialog.dismiss();
					callBack.onClickPhone(etContent.getText().toString().trim());
				}else {
					ToastUtil.showMessage("请输入手机号码或订单号或交易号");
				}
			}
		});
		sanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first, then calls the callback.
				mWaitingDialog.dismiss();
				callBack.onClickSanner();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWaitingDialog.dismiss();
			}
		});
		mWaitingDialog.setContentView(view);// 设置布局
		Window window = mWaitingDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		Display display = activity.getWindowManager().getDefaultDisplay();
		params.gravity = Gravity.CENTER;
		params.width = (int) (display.getWidth() * 0.80);// 宽度为屏幕宽度的80%
		window.setAttributes(params);
		window.setBackgroundDrawableResource(R.color.transparent);
		// Touches outside do not close the dialog, but the back key does, without calling the
		// callback.
		mWaitingDialog.setCanceledOnTouchOutside(false);
		mWaitingDialog.setCancelable(true);
		if (!mWaitingDialog.isShowing()) {
			mWaitingDialog.show();
		}
	}

	// 接口回调 用于通知输入的查询内容或扫码操作
	public interface onHttpCallBack {
		public void onClickPhone(String phone);
		public void onClickSanner();
	}
}
