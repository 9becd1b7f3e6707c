/*
 * Shows a centred payment-method dialog whose rows are revealed from a JSON array stored in SpFile
 * under "pay". The "id" of each element decides which row becomes visible and which label is added
 * to the scan row's title. Tapping either of two text views calls the matching callback method and
 * then dismisses. As in the other dialogs, the activity and views are static, so the constructor
 * sets activity before showNoticeDialog runs.
 */
package com.jx.travel_agency.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx.travel_agency.R;
import com.jx.travel_agency.common.SpFile;

import org.json.JSONArray;

public class PayDialog {

	private static Dialog mWaitingDialog;
	private static TextView WX;
	private static TextView WXIN;
	private static Activity activity;
	private static LinearLayout ll_main_saoma;
	private static LinearLayout ll_main_card;
	private static LinearLayout ll_main_saoma_in;
	private static TextView tv_pay_sao;

	/**
	 * 弹出支付方式选择框
	 */
	public PayDialog(Activity activity,
			final onHttpCallBack callBack) {
		super();
		PayDialog.activity = activity;
		showNoticeDialog(callBack);
	}

	public static void showNoticeDialog(final onHttpCallBack callBack) {

		mWaitingDialog = new Dialog(activity, R.style.progress_dialog);
		View view = activity.getLayoutInflater().inflate(
				R.layout.layout_pay, null);// 得到加载view
		// WX and tv_pay_sao look up the same view id, so the clickable view is the one whose text
		// is set below.
		WX = view.findViewById(R.id.tv_pay_sao);
		ll_main_saoma = view.findViewById(R.id.ll_main_saoma);
		ll_main_card = view.findViewById(R.id.ll_main_card);
		ll_main_saoma_in = view.findViewById(R.id.ll_main_saoma_in);
		WXIN = view.findViewById(R.id.tv_pay_sao_in);
		tv_pay_sao = view.findViewById(R.id.tv_pay_sao);
		

		// If "pay" was never stored, SpFile returns an empty string, which JSONArray rejects; the
		// exception is logged, no row is revealed and the title keeps its inflated text.
		try{
			String pay =SpFile.getString("pay");
			JSONArray ja = new JSONArray(pay);
			String name="";
			// Each element is checked against the ids in order and only its first matching branch
			// runs; for example, ids "2" and "4" reveal the scan row with one label and the second
			// scan row.
			for (int j = 0; j < ja.length(); j++) {
				if (ja.getJSONObject(j).getString("id").equals("111")) {
					ll_main_card.setVisibility(View.VISIBLE);
				}else if (ja.getJSONObject(j).getString("id").equals("2")) {
					ll_main_saoma.setVisibility(View.VISIBLE);
					name+="微信";
				}else if (ja.getJSONObject(j).getString("id").equals("111")) {
					ll_main_saoma.setVisibility(View.VISIBLE);
					name+="支付宝";
				}else if (ja.getJSONObject(j).getString("id").equals("4")){
					ll_main_saoma_in.setVisibility(View.VISIBLE);
				}
			}
			// Joins every matched label and adds a fixed suffix; this runs only when parsing
			// succeeds, since an exception skips it.
			tv_pay_sao.setText(name+"支付");
		}catch (Exception e){
			e.printStackTrace();
		}

		WX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before the dismiss.
				callBack.onClickWX();
				mWaitingDialog.dismiss();
			}
		});
		WXIN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.onClickWXIN();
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
		mWaitingDialog.setCanceledOnTouchOutside(false);
		mWaitingDialog.setCancelable(true);
		if (!mWaitingDialog.isShowing()) {
			mWaitingDialog.show();
		}
	}

	// 接口回调 用于通知所选的支付方式
	public interface onHttpCallBack {
		public void onClickWX();
		public void onClickWXIN();
	}
}
