/*
 * Shows a list of sales records fetched from the server and can print a summary of them on the USB
 * thermal printer. onCreate binds the views and then requests the records; a successful reply is
 * kept in ja and feeds both the list adapter and the print text. Tapping the print view builds the
 * receipt into printContent and hands it to a worker thread, which drives the printer. That thread
 * reports paper and print errors back to the UI thread through MyHandler with message codes 3 and
 * 4.
 */
package com.jx.travel_agency.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.travel_agency.R;
import com.jx.travel_agency.adapter.RecordAdapter;
import com.jx.travel_agency.base.BaseActivity;
import com.jx.travel_agency.base.BaseApplication;
import com.jx.travel_agency.common.CommUtil;
import com.jx.travel_agency.common.ToastUtil;
import com.jx.travel_agency.http.RequestData;
import com.telpo.tps550.api.printer.UsbThermalPrinter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback.CacheCallback;
import org.xutils.common.Callback.CancelledException;

/**
 * @Description 出货记录
 */
public class RecordActivity extends BaseActivity{
	private  TextView tvDaying,tvContent;
	private  ListView llContent;
	private  JSONArray ja;
    /**
     * Uses the application context; the printer is started and stopped around each print job
     * rather than held open.
     */
    private UsbThermalPrinter mUsbThermalPrinter = new UsbThermalPrinter(BaseApplication.getAppContext());
    private String printContent;
    /**
     * Set by the print thread on a no-paper exception and cleared in its finally block once the UI
     * thread has been told.
     */
    private Boolean nopaper=false;
    /**
     * Message codes for MyHandler: NOPAPER shows the paper warning, and any other code, PRINTERROR
     * included, shows a generic error.
     */
    private final int NOPAPER = 3;
    private final int PRINTERROR = 4;
    /**
     * Created on the UI thread with the activity, so its messages are handled on the main looper
     * and may show toasts.
     */
    MyHandler handler = new MyHandler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		// Views are bound before getRecord because its reply fills llContent.
		initView();
		getRecord();
	}

	private void initView() {
		tvDaying=findViewById(R.id.tv_rdaying);
		tvContent=findViewById(R.id.tv_rcontent);
		llContent=findViewById(R.id.ll_rcontent);
		findViewById(R.id.iv_rback).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				RecordActivity.this.finish();
			}
		});
		tvDaying.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				try {
					String dy="";
					if(ja.length()>0){
						// One two-line block per record with product name and sold quantity, then
						// a print timestamp. Example: two records give four lines plus the date
						// line.
						for(int i=0;i<ja.length();i++){
							 dy+="商品名称："+ja.getJSONObject(i).getString("ProductsName")+"\n"+
									"销售数量："+ja.getJSONObject(i).getString("SellNum")+"\n";
						 }
						 dy+="\n打印日期："+CommUtil.SetTimeType(System.currentTimeMillis()+"", "yyyy-MM-dd HH:mm:ss")+"\n";
						 // When printing is switched off in the application, the receipt is not
						 // built and nothing is printed.
						 if(BaseApplication.getAppContext().isPrintOn()){
			  			   	printContent="                 "+
						  		 		"电子票务凭证"+"\n"+
						  		 		"---------------------------"+"\n\n"+
						  		 		dy+
						  		 		"---------------------------"+"\n"+
						  		 		"        备注:请妥善保管打印凭证"+"\n";
			  			   	// Each tap starts a new thread; the threads queue on the printer lock.
			  			   	new contentPrintThread().start();
		  			   }
					}else{
						ToastUtil.showMessage("暂无数据");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}	

			}
		});
	}
	
	private void getRecord() {
		showWaittingDialog("正在获取交易信息..",this);
		RequestData.getRecord(new CacheCallback<String>() {

			@Override
			public boolean onCache(String result) {
				return false;
			}

			@Override
			public void onCancelled(CancelledException cex) {
				
			}

			// A network error only closes the dialog; the list stays empty and no message appears.
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				dissmissWaittingDialog();
			}

			@Override
			public void onFinished() {
				dissmissWaittingDialog();
			}

			@Override
			public void onSuccess(String result) {
				dissmissWaittingDialog();
				try {
					JSONObject json = new JSONObject(result);
					// Only errcode 00000 fills the list; otherwise the data field is shown as a
					// message and ja keeps its earlier value.
					if (json.getString("errcode").equals("00000")) {
						ja=json.getJSONArray("data");
						RecordAdapter adapter=new RecordAdapter(RecordActivity.this,ja);							
						llContent.setAdapter(adapter);				
						
					} else {
						ToastUtil.showMessage(json.getString("data"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	 //打印内容
    private class contentPrintThread extends Thread {
    	public void run() {
    		// One job at a time on this printer: a second tap waits for the first.
    		synchronized (mUsbThermalPrinter) {
    			try {
    				// The printer is started fresh for each job and reset before the layout
    				// settings: left aligned, no indent, line space 1.
    				mUsbThermalPrinter.start(0);
    				mUsbThermalPrinter.reset();
    				mUsbThermalPrinter.setAlgin(0);
    				mUsbThermalPrinter.setLeftIndent(0);
    				mUsbThermalPrinter.setLineSpace(1);
    				// With font at 2, the job prints at font size 2 without enlargement.
    				int font=2;
    				if(font == 4)
    				{
    					mUsbThermalPrinter.setFontSize(2);
    					mUsbThermalPrinter.enlargeFontSize(2,2);
    				}
    				else if (font == 3){
    					mUsbThermalPrinter.setFontSize(1);
    					mUsbThermalPrinter.enlargeFontSize(2,2);
    				}
    				else if (font == 2){
    					mUsbThermalPrinter.setFontSize(2);
    				}
    				else if (font == 1){
    					mUsbThermalPrinter.setFontSize(1);
    				}
    				mUsbThermalPrinter.setGray(2);
    				mUsbThermalPrinter.addString(printContent);
    				mUsbThermalPrinter.printString();

    				// Feeds 20 units of paper after the text.
    				mUsbThermalPrinter.walkPaper(20);
    			} catch (Exception e) {
    				e.printStackTrace();
    				// The error kind is matched by its toString text, which for an exception
    				// without a message is just the class name. No paper sets the flag, and any
    				// other error posts PRINTERROR at once.
    				String Result = e.toString();

    				if(Result.equals("com.telpo.tps550.api.printer.NoPaperException")){
    					nopaper=true;
    				}else if (Result.equals("com.telpo.tps550.api.printer.OverHeatException")) {

    					Log.i("info", "info");
    					handler.sendEmptyMessage(PRINTERROR);
    				}else {

    					Log.i("info", "info");
    					handler.sendEmptyMessage(PRINTERROR);
    				}
    			}finally {
    				try {
    					// When out of paper, the UI thread is told. The printer is stopped either way.
    					if(nopaper){
    						// The arg values are not read.
    						handler.sendMessage(handler.obtainMessage(NOPAPER, 1, 0, null));
    						nopaper=false;
    					}
    					mUsbThermalPrinter.stop();

    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
    		}

    	}
    }


    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case NOPAPER:
                Toast.makeText(RecordActivity.this, "缺纸，请添加!", Toast.LENGTH_LONG).show();
                break;

            default:
                Toast.makeText(RecordActivity.this, "Print Error!", Toast.LENGTH_LONG).show();
            }
        }

    }
	
}
