/*
 * Lists refundable orders in a pull-to-refresh list, fetched 8 at a time through
 * RequestData.getOrder. The user can refund an order after confirming, or print a receipt for it.
 * onPullRefresh resets to page 1 and clears the shared list, and onPullLoadMore moves to the next
 * page. In both cases getOrder appends the parsed rows and turns load-more on or off. A successful
 * refund starts a fresh refresh. A print tap builds the receipt text into printContent, and a
 * background thread sends it to the USB thermal printer. That thread reports paper and other
 * errors through MyHandler, which shows toasts.
 */
package com.jx.travel_agency.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.travel_agency.R;
import com.jx.travel_agency.adapter.BackMoneyAdapter;
import com.jx.travel_agency.base.BaseApplication;
import com.jx.travel_agency.bean.OrderBean2;
import com.jx.travel_agency.common.CommUtil;
import com.jx.travel_agency.common.ToastUtil;
import com.jx.travel_agency.dialog.NoticeDialog;
import com.jx.travel_agency.http.RequestData;
import com.jx.travel_agency.ui.RecordActivity;
import com.jx.travel_agency.view.PullListView;
import com.telpo.tps550.api.printer.UsbThermalPrinter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback.CacheCallback;
import org.xutils.common.Callback.CancelledException;

public class BackMoneyFragment extends Fragment implements PullListView.PullListViewListener {
	private View view;
	private PullListView listView;
	private BackMoneyAdapter adapter;
	private ArrayList<OrderBean2> list = new ArrayList<OrderBean2>();
	private TextView tv_recodeall;
	/**
	 * pageIndex is the page last asked for. pageSize also decides whether load-more stays on.
	 */
	private int pageIndex = 1, pageSize = 8;
	private UsbThermalPrinter mUsbThermalPrinter = new UsbThermalPrinter(BaseApplication.getAppContext());
	/**
	 * This flag is shared with the print thread: its catch block sets it, and its finally block
	 * reads and clears it.
	 */
	private Boolean nopaper = false;
	private String printContent = "";
	@SuppressLint("HandlerLeak")
	MyHandler handler = new MyHandler();
	private final int NOPAPER = 3;
	private final int PRINTERROR = 4;
	private ProgressDialog loginProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_back_money, null);
		listView = view.findViewById(R.id.lv_backmoney);
		tv_recodeall = view.findViewById(R.id.tv_recodeall);
		listView.setPullListener(this);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		// The list is reassigned before the adapter is built, so the adapter and getOrder work on
		// the same list object.
		list = new ArrayList<OrderBean2>();
		adapter = new BackMoneyAdapter(list, getActivity(),
				new BackMoneyAdapter.Onclick() {

					@Override
					public void data(final OrderBean2 order) {
						// The refund runs only when the user confirms. The dialog shows the
						// order's transaction number.
						new NoticeDialog("订单号："+order.getTSS_Transaction()+"\n是否确认退款？", getActivity(),
								new NoticeDialog.onHttpCallBack() {
									@Override
									public void onClick() {
										try{
											backMoney(order);
										}catch(Exception e){
											e.printStackTrace();
										}
									}
								});
					}

					@Override
					public void print(OrderBean2 order) {
						try {
							String printText = "";
							String content = "姓    名：" + order.getUM_Name()
									+ "\n" + "手机号：" + order.getUM_Phone()
									+ "\n" + "会员号：" + order.getUM_MerberNO()
									+ "\n" + "订单号：" + order.getTSP_RefundCode()
									+ "\n" + "交易号：" +order.getTSS_Transaction()
									+ "\n\n";
							printText += content;
							// PList holds a JSON array string. Each element adds a product-name
							// line and a count line. A parse error is caught below, and then
							// nothing is printed.
							JSONArray ja=new JSONArray(order.getPList());
							for(int i=0;i<ja.length();i++){
								printText +="商品名称："+ja.getJSONObject(i).getString("TSP_ProductsName")+"\n"
										+"购买数量："+ja.getJSONObject(i).getString("TSST_COUNT") + "\n";
							}
							printText += "\n付款方式：微信";
							printText += "\n打印日期："+ CommUtil.SetTimeType(System.currentTimeMillis()+"",	"yyyy-MM-dd HH:mm:ss")+"\n";
							// Nothing prints unless printing is switched on. printContent is a
							// field that the print thread copies when it is made, so it must be
							// filled before the thread is made.
							if(BaseApplication.getAppContext().isPrintOn()){
								printContent = "                 电子票务凭证\n"
										+ "---------------------------\n\n"
										+ printText
										+ "---------------------------\n        备注:请妥善保管打印凭证\n" ;
								new contentPrintThread().start();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		listView.setAdapter(adapter);
		listView.startOnRefresh();
		tv_recodeall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),RecordActivity.class));
			}
		});
		return view;
	}

	/** 获取列表 */
	private void getOrder(int pageindex, int pagesize) {
		// A new progress dialog is made for each request, and the callbacks dismiss the most
		// recent one.
		showWaittingDialog();
		RequestData.getOrder(pageindex, pagesize,
				new CacheCallback<String>() {
					@Override
					public boolean onCache(String result) {
						return false;
					}

					@Override
					public void onCancelled(CancelledException cex) {

					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						// The progress dialog is dismissed on error, on success and again in
						// onFinished. The refresh or load-more ends, and a page that didn't load
						// is asked for again next time.
						loginProgressDialog.dismiss();
						listView.onRefreshFinish();
						if (pageIndex > 1) {
							pageIndex--;
						}
					}

					@Override
					public void onFinished() {
						loginProgressDialog.dismiss();
					}

					@Override
					public void onSuccess(String result) {
						loginProgressDialog.dismiss();
						try {
							listView.onRefreshFinish();
							JSONObject json = new JSONObject(result);
							// The errcode value "00000" marks success. For any other code, "data"
							// carries a message that is shown as a toast, and the list is emptied.
							if (json.getString("errcode").equals("00000")) {
								JSONArray ja = json.getJSONArray("data");
								// A full page means more may follow. With 8 rows, load-more is
								// enabled. With 5 rows, this is the last page and load-more is
								// disabled.
								if (ja.length() < pageSize) {
									listView.setPullLoadEnable(false);
								} else {
									listView.setPullLoadEnable(true);
								}
								// Each field is read with getString, so a missing key throws a
								// JSONException. It is caught below, and notifyDataSetChanged is
								// then skipped.
								for (int i = 0; i < ja.length(); i++) {
									OrderBean2 bean = new OrderBean2();
									bean.setTSS_Transaction(ja.getJSONObject(i).getString("TSS_Transaction"));
									bean.setTSP_RefundCode(ja.getJSONObject(i).getString("TSP_RefundCode"));
									bean.setUM_Name(ja.getJSONObject(i).getString("UM_Name"));
									bean.setUM_MerberNO(ja.getJSONObject(i).getString("UM_MerberNO"));
									bean.setUM_Phone(ja.getJSONObject(i).getString("UM_Phone"));
									bean.setTSP_Money(ja.getJSONObject(i).getString("TSP_Money"));
									bean.setTSS_CheckoutTime(ja.getJSONObject(i).getString("TSS_CheckoutTime"));
									bean.setTSP_PaymentID(ja.getJSONObject(i).getString("TSP_PaymentID"));
									bean.setTSS_Customer(ja.getJSONObject(i).getString("TSS_Customer"));
									bean.setTSS_USER(ja.getJSONObject(i).getString("TSS_USER"));
									bean.setTSS_State(ja.getJSONObject(i).getString("TSS_State"));
									bean.setPList(ja.getJSONObject(i).getString("PList"));
									list.add(bean);
								}
								adapter.notifyDataSetChanged();
							} else {
								list.clear();
								adapter.notifyDataSetChanged();
								ToastUtil.showMessage(json.getString("data"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}

	/** 退款 */
	private void backMoney(OrderBean2 bean) {
		showWaittingDialog();
		// The refund request carries the order's customer, transaction, user and payment id.
		RequestData.backMoney(bean.getTSS_Customer(),
				bean.getTSS_Transaction(), bean.getTSS_USER(),bean.getTSP_PaymentID(),
				new CacheCallback<String>() {
					@Override
					public boolean onCache(String result) {
						return false;
					}

					@Override
					public void onCancelled(CancelledException cex) {

					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						loginProgressDialog.dismiss();
					}

					@Override
					public void onFinished() {
						loginProgressDialog.dismiss();
					}

					@Override
					public void onSuccess(String result) {
						loginProgressDialog.dismiss();
						try {
							JSONObject json = new JSONObject(result);
							if (json.getString("errcode").equals("00000")) {
								ToastUtil.showMessage("退款成功");
								// On success the list reloads from page 1, so the refunded order
								// shows its new state.
								listView.startOnRefresh();
							}else{
								ToastUtil.showMessage(json.getString("data"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}

	private void showWaittingDialog() {
		BaseApplication appContext = BaseApplication.getAppContext();
		// When offline, only a toast is shown and the new dialog stays hidden. The caller still
		// goes on to send its request, whose callbacks dismiss the dialog.
		loginProgressDialog = new ProgressDialog(getActivity());
		if (!appContext.isNetworkConnected()) {
			ToastUtil.showMessage("网络连接失败，请检查网络设置");
			return;
		}

		loginProgressDialog.setMessage("正在加载...");
		loginProgressDialog.show();
	}

	@Override
	public void onPullRefresh() {
		// A refresh restarts paging and drops the old rows. Load-more stays off until a full page
		// arrives.
		pageIndex = 1;
		list.clear();
		listView.setPullLoadEnable(false);
		getOrder(pageIndex, pageSize);
	}

	@Override
	public void onPullLoadMore() {
		// The page number advances before the request. onError steps it back, so a failed page is
		// asked for again on the next load-more.
		pageIndex++;
		getOrder(pageIndex, pageSize);
	}

	// 小票打印线程
	private class contentPrintThread extends Thread {
		/**
		 * The receipt text is copied when the thread is constructed, so a later print tap that
		 * overwrites printContent does not change this job.
		 */
		private final String content = printContent;

		@Override
		public void run() {
			super.run();
			// One job at a time on this printer: a second tap waits for the first.
			synchronized (mUsbThermalPrinter) {
				try {
					mUsbThermalPrinter.start(0);
					mUsbThermalPrinter.reset();

					{
						mUsbThermalPrinter.setAlgin(0);// 左对齐
						mUsbThermalPrinter.setLeftIndent(0);// 缩进
						mUsbThermalPrinter.setLineSpace(1);// 行距
						// 字体
						int wordFont = 2;

						if (wordFont == 4) {
							mUsbThermalPrinter.setFontSize(2);
							mUsbThermalPrinter.enlargeFontSize(2, 2);// 2倍高，2倍宽
						} else if (wordFont == 3) {
							mUsbThermalPrinter.setFontSize(1);
							mUsbThermalPrinter.enlargeFontSize(2, 2);// 2倍高，2倍宽
						} else if (wordFont == 2) {
							mUsbThermalPrinter.setFontSize(2);
						} else if (wordFont == 1) {
							mUsbThermalPrinter.setFontSize(1);
						}
						mUsbThermalPrinter.setGray(2);// 灰度
					}
					mUsbThermalPrinter.addString(content);
					mUsbThermalPrinter.printString();
					mUsbThermalPrinter.walkPaper(20);
				} catch (Exception e) {
					e.printStackTrace();
					String Result = e.toString();
					// Throwable.toString returns just the class name only when the exception has
					// no message, so this match holds only in that case. Overheat and every other
					// error both end in a PRINTERROR message.
					if (Result.equals("com.telpo.tps550.api.printer.NoPaperException")) {
						nopaper = true;
					} else if (Result
							.equals("com.telpo.tps550.api.printer.OverHeatException")) {
						Log.i("info", "info");
						handler.sendEmptyMessage(PRINTERROR);
					} else {
						Log.i("info", "info");
						handler.sendEmptyMessage(PRINTERROR);
					}
				} finally {
					try {
						// When paper is out, the main-thread handler shows a toast, and the flag is
						// cleared for the next print. The printer is stopped either way.
						if (nopaper) {
							// NOPAPER goes to the handler so the toast is shown on the handler's
							// thread rather than on this print thread.
							handler.sendMessage(handler
									.obtainMessage(NOPAPER, 1, 0, null));
							nopaper = false;
						}
						mUsbThermalPrinter.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOPAPER:
				Toast.makeText(getActivity(), "缺纸，请添加!", Toast.LENGTH_LONG).show();
				break;
			// PRINTERROR: any other printer error.
			default:
				Toast.makeText(getActivity(), "Print Error!", Toast.LENGTH_LONG).show();
			}
		}
	}

}
