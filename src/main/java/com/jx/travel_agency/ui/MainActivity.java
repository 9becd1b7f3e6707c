/*
 * Runs the terminal's main screen, a row of radio buttons that swap fragments in one content area.
 * On creation it starts the USB thermal printer on a worker thread and sends a login request keyed
 * by the device id. A successful reply is saved to preferences and decides which module buttons
 * become visible; only then is the tab listener wired and the first available fragment shown. Any
 * other reply, or a network error, closes the screen. Scan results arriving in onActivityResult
 * are passed to the fragments currently held by the fragment manager, chosen by a flag on the
 * application object.
 */
package com.jx.travel_agency.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.jx.travel_agency.R;
import com.jx.travel_agency.base.BaseActivity;
import com.jx.travel_agency.base.BaseApplication;
import com.jx.travel_agency.common.PhoneUtils;
import com.jx.travel_agency.common.SpFile;
import com.jx.travel_agency.common.ToastUtil;
import com.jx.travel_agency.fragment.BackMoneyFragment;
import com.jx.travel_agency.fragment.CheckFragment2;
import com.jx.travel_agency.fragment.GetTicketFragment;
import com.jx.travel_agency.fragment.SaleFragment;
import com.jx.travel_agency.fragment.SettingFragment;
import com.jx.travel_agency.http.RequestData;
import com.telpo.tps550.api.TelpoException;
import com.telpo.tps550.api.printer.UsbThermalPrinter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback.CacheCallback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout comes from this annotation and the annotated fields are injected by xUtils, so there
 * is no setContentView call here.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {
	@ViewInject(R.id.rg_main)
	private RadioGroup radioGroup;
	/**
	 * Button visibility is the only record of which modules the login reply enabled; initView
	 * reads it back to pick the first tab.
	 */
	@ViewInject(R.id.rb_sale)
	private RadioButton rbSale;
	@ViewInject(R.id.rb_check)
	private RadioButton rb_check;
	@ViewInject(R.id.rb_getTicket)
	private RadioButton rb_getTicket;
	@ViewInject(R.id.rb_backmoney)
	private RadioButton rb_backmoney;
	/**
	 * The settings button's visibility is never changed by the login reply, so it is the fallback
	 * tab when no module button is visible.
	 */
	@ViewInject(R.id.rb_set)
	private RadioButton rb_set;

	/**
	 * Assigned only in initView, which runs after a successful login.
	 */
	private FragmentManager fragmentManager;
	/**
	 * Built with the activity as context at field initialisation; it is started on a worker thread
	 * in onCreate.
	 */
	private UsbThermalPrinter mUsbThermalPrinter = new UsbThermalPrinter(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Start, reset and version query run off the UI thread, and a printer failure is only
		// logged, so the screen still loads without a printer.
		new Thread(new Runnable()
		{

			@Override
			public void run() {
				try
				{
					mUsbThermalPrinter.start(0);
					mUsbThermalPrinter.reset();
					mUsbThermalPrinter.getVersion();
				}catch (TelpoException e)
				{
					e.printStackTrace();
				}

			}
		}).start();
		// Login is sent right after the printer thread is launched, without waiting for it to
		// finish.
		getLoginInfo();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the USB printer that onCreate started.
		mUsbThermalPrinter.stop();
	}
	/**
	 * Module list from the login reply; it stays null until a successful reply and initView reads
	 * it to choose the first tab.
	 */
	JSONArray ja  = null;
	private void getLoginInfo(){
		showWaittingDialog("正在获取配置信息..",this);
		// The device id is stored under pos first because the login call reads it straight back
		// from preferences as its terminal argument.
		SpFile.putString("pos", PhoneUtils.getPhoneDeviceId(this));
		RequestData.POSLogin("admin", "PASSWORD_PLACEHOLDER", SpFile.getString("pos"), new CacheCallback<String>()
		{
			@Override
			public boolean onCache(String s) {
				return false;
			}

			@Override
			public void onSuccess(String result) {
				dissmissWaittingDialog();
				try {
					JSONObject json = new JSONObject(result);
					// Only errcode 00000 counts as success; any other code shows the reply's data
					// field as a message and closes the activity.
					if (json.getString("errcode").equals("00000")) {
						// Terminal id, payment class, ticket-admin flag and terminal name are kept
						// in preferences under short keys.
						SpFile.putString("posId", json.getJSONObject("data").getString("LoginTerminalId"));
						SpFile.putString("pay",json.getJSONObject("data").getString("PosPayClass"));
						SpFile.putString("isH",json.getJSONObject("data").getString("IsTicketAdmin"));
						SpFile.putString("posName",json.getJSONObject("data").getString("TerminalName"));
						ja = json.getJSONObject("data").getJSONArray("PosModule");
						// Module ids 1 to 4 each reveal one tab: 1 sale, 2 check, 3 refund, 4
						// ticket pickup. Unknown ids are skipped and a repeated id shows the same
						// button again. For example, ids 2 and 4 show the check and ticket pickup
						// tabs.
						for(int i=0;i<ja.length();i++){
							if(ja.getJSONObject(i).getString("id").equals("1")){
								rbSale.setVisibility(View.VISIBLE);
							}
							else if(ja.getJSONObject(i).getString("id").equals("2")){
								rb_check.setVisibility(View.VISIBLE);
							}else if(ja.getJSONObject(i).getString("id").equals("3")){
								rb_backmoney.setVisibility(View.VISIBLE);
							}else if(ja.getJSONObject(i).getString("id").equals("4")){
								rb_getTicket.setVisibility(View.VISIBLE);
							}
						}


						// The tab listener and the first fragment are set up only after a
						// successful login. A failure, an unreadable reply or no answer shows a
						// message and closes the activity.
						initView();

					} else {
						ToastUtil.showMessage(json.getString("data"));
						finish();
					}

				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showMessage("获取配置信息失败");
					finish();
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

				dissmissWaittingDialog();
				ToastUtil.showMessage("网络连接失败，请检查网络设置");
				finish();
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
				// This dismissal runs in addition to the ones in onSuccess and onError, which
				// close the dialog before their toast or finish.
				dissmissWaittingDialog();
			}
		});
	}


	/**
	 * Registers the tab listener, then opens the first visible tab in the order sale, ticket
	 * pickup, check, refund, and finally settings.
	 */
	private void initView() {

		fragmentManager = getSupportFragmentManager();
		// Each change of checked button builds a new fragment and replaces the content area, so a
		// fragment's state is not kept across tab switches.
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				Fragment fragment = null;
				switch (checkedId) {
				case R.id.rb_sale:
					fragment = new SaleFragment();
					break;
				case R.id.rb_getTicket:
					fragment = new GetTicketFragment();
					break;
				case R.id.rb_check:
					fragment = new CheckFragment2();
					break;
				case R.id.rb_backmoney://退款
					fragment = new BackMoneyFragment();
					break;
				case R.id.rb_set:
					fragment = new SettingFragment();
					break;

				// Any unmatched id falls back to the sale fragment.
				default:
					fragment = new SaleFragment();
					break;
				}
				fragmentTransaction.replace(R.id.fl_content, fragment);
				fragmentTransaction.commit();
			}
		});
		try
		{
		// Example: a reply with ids 2 and 3 leaves sale and ticket pickup hidden, so check is
		// chosen. An empty module list goes straight to settings.
		if (ja!=null&&ja.length()>0) {
			if(rbSale.getVisibility()==View.VISIBLE){
				// setChecked also fires the listener registered above, which commits its own
				// replace before the transaction below replaces the content again.
				rbSale.setChecked(true);
				FragmentTransaction fragmentTransaction = fragmentManager
	                    .beginTransaction();
				Fragment fragment = new SaleFragment();
	            fragmentTransaction.replace(R.id.fl_content, fragment);
	            fragmentTransaction.commit();
			}else if(rb_getTicket.getVisibility()==View.VISIBLE){
				rb_getTicket.setChecked(true);
				FragmentTransaction fragmentTransaction = fragmentManager
	                    .beginTransaction();
				Fragment fragment = new GetTicketFragment();
	            fragmentTransaction.replace(R.id.fl_content, fragment);
	            fragmentTransaction.commit();
			}else if(rb_check.getVisibility()==View.VISIBLE){
				rb_check.setChecked(true);
				FragmentTransaction fragmentTransaction = fragmentManager
	                    .beginTransaction();
				Fragment fragment = new CheckFragment2();
	            fragmentTransaction.replace(R.id.fl_content, fragment);
	            fragmentTransaction.commit();
			}else if(rb_backmoney.getVisibility()==View.VISIBLE){
				rb_backmoney.setChecked(true);
				FragmentTransaction fragmentTransaction = fragmentManager
	                    .beginTransaction();
				Fragment fragment = new BackMoneyFragment();
	            fragmentTransaction.replace(R.id.fl_content, fragment);
	            fragmentTransaction.commit();
			}else{
				rb_set.setChecked(true);
				FragmentTransaction fragmentTransaction = fragmentManager
	                    .beginTransaction();
				Fragment fragment = new SettingFragment();
	            fragmentTransaction.replace(R.id.fl_content, fragment);
	            fragmentTransaction.commit();
			}
		}else{
			rb_set.setChecked(true);
			FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
			Fragment fragment = new SettingFragment();
            fragmentTransaction.replace(R.id.fl_content, fragment);
            fragmentTransaction.commit();
		}
		}catch (Exception e) {
			// Any failure while choosing the first tab is only logged, leaving the content area as
			// it was.
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1001 is the QR scan. qrWitch "1" routes the result to SaleFragment, anything
		// else to the CheckFragment2 or GetTicketFragment shown. RESULT_OK passes 0 and RESULT_CANCELED passes 1. Other result
		// codes are ignored.
		switch (requestCode) {
		case 1001://扫描二维码
			BaseApplication application = BaseApplication.getAppContext();
			 if (resultCode == RESULT_OK) {
	                // The result goes to every matching fragment the manager currently holds, not
	                // only the one on screen.
	                List<Fragment> list = fragmentManager.getFragments();
	                for (int i = 0; i < list.size(); i++) {
	            // When qrWitch is 1 only SaleFragment receives the result; otherwise both
	            // CheckFragment2 and GetTicketFragment are notified if present.
	            if (application.qrWitch.equals("1")) {
	            	if (list.get(i) instanceof SaleFragment) {
	            		((SaleFragment) list.get(i)).onactivityResultOk(0);
	                }
	            } else {
	            	if (list.get(i) instanceof CheckFragment2) {
	            		((CheckFragment2) list.get(i)).onactivityResultOk(0);
	                }
	            	if (list.get(i) instanceof GetTicketFragment) {
	            		((GetTicketFragment) list.get(i)).onactivityResultOk(0);
	                }
	            }
	        }
	            } 
			 else if (resultCode == RESULT_CANCELED) {
	                List<Fragment> list =  fragmentManager.getFragments();
	        for (int i = 0; i < list.size(); i++) {
	            if (application.qrWitch.equals("1")) {
	              if (list.get(i) instanceof SaleFragment) {
	            	  ((SaleFragment) list.get(i)).onactivityResultOk(1);
	                }
	            } else {
	              if (list.get(i) instanceof CheckFragment2) {
	            	  ((CheckFragment2) list.get(i)).onactivityResultOk(1);
	                }
	              if (list.get(i) instanceof GetTicketFragment) {
	            	  ((GetTicketFragment) list.get(i)).onactivityResultOk(1);
	                }
	            }
	        }
	            }
		break;
		default:
			break;
		}
	}

}
