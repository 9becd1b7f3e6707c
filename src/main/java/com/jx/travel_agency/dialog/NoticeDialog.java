/*
 * Shows a centred confirmation dialog with a message and cancel and confirm buttons. The
 * constructor stores the text and activity in static fields and then builds the dialog. Cancel
 * only dismisses; confirm dismisses and then calls the callback. Because all state is static,
 * showNoticeDialog uses whatever content and activity the last constructor stored, and each new
 * instance replaces the previous dialog reference.
 */
package com.jx.travel_agency.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jx.travel_agency.R;

public class NoticeDialog {

	private static String content;
	private static Dialog mWaitingDialog;
	private static TextView text;
	private static TextView cancle;
	private static TextView sure;
	private static Activity activity;

	/**
	 * 弹出提示框
	 */
	public NoticeDialog( String content,Activity activity,
			final onHttpCallBack callBack) {
		super();
		NoticeDialog.content = content;
		NoticeDialog.activity = activity;
		showNoticeDialog(callBack);
	}

	public static void showNoticeDialog(final onHttpCallBack callBack) {

		// activity must already be set, which the constructor does before calling this.
		mWaitingDialog = new Dialog(activity, R.style.progress_dialog);
		View view = activity.getLayoutInflater().inflate(
				R.layout.dialog_notice, null);// 得到加载view
		text = view.findViewById(R.id.dialog_notice_content);
		cancle = view.findViewById(R.id.dialog_notice_cancle);
		sure = view.findViewById(R.id.dialog_notice_sure);
		text.setText(content);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWaitingDialog.dismiss();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWaitingDialog.dismiss();
				callBack.onClick();
			}
		});
		mWaitingDialog.setContentView(view);// 设置布局
		Window window = mWaitingDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		Display display = activity.getWindowManager().getDefaultDisplay();
		params.gravity = Gravity.CENTER;
		// Width comes from the default display; for example, a display 1080 pixels wide gives 864.
		params.width = (int) (display.getWidth() * 0.80);// 宽度为屏幕宽度的80%
		window.setAttributes(params);
		window.setBackgroundDrawableResource(R.color.transparent);
		// Touches outside do not close the dialog, but the back key still does.
		mWaitingDialog.setCanceledOnTouchOutside(false);
		mWaitingDialog.setCancelable(true);
		if (!mWaitingDialog.isShowing()) {
			mWaitingDialog.show();
		}
	}

	// 接口回调 用于通知确认按钮点击
	public interface onHttpCallBack {
		public void onClick();
	}
}
