/*
 * Shows a list of redemption records handed over as JSON text in the "result" intent extra, and
 * prints them as a receipt on a USB thermal printer. onCreate parses each array element into a
 * GoodesBean (product name, count, and date kept in the mainID field), stores it in list and shows
 * that list through CheckRecordAdapter. Tapping the print label builds the receipt text from the
 * same list into printContent. If printing is switched on in the application, it then starts a
 * background thread that drives the printer. That thread reports printer errors back to the main
 * thread as MyHandler messages, which become toasts.
 */
package com.jx.travel_agency.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.travel_agency.R;
import com.jx.travel_agency.adapter.CheckRecordAdapter;
import com.jx.travel_agency.adapter.RecordAdapter;
import com.jx.travel_agency.base.BaseActivity;
import com.jx.travel_agency.base.BaseApplication;
import com.jx.travel_agency.bean.GoodesBean;
import com.jx.travel_agency.common.CommUtil;
import com.jx.travel_agency.common.ToastUtil;
import com.jx.travel_agency.http.RequestData;
import com.telpo.tps550.api.printer.UsbThermalPrinter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class CheckRecordActivity extends BaseActivity {
    private TextView tvDaying;
    private TextView tvContent;
    /**
     * One printer object per activity, built on the application context; every print thread uses
     * it and also locks on it, so jobs never overlap.
     */
    private UsbThermalPrinter mUsbThermalPrinter = new UsbThermalPrinter(BaseApplication.getAppContext());
    /**
     * Written on the main thread just before a print thread starts, then read by that thread.
     */
    private String printContent;
    private JSONArray ja;
    private ListView llContent;
    /**
     * Set in the print thread's catch block when the paper runs out, then read and cleared in its
     * finally block.
     */
    private Boolean nopaper = false;
    /**
     * Created while the activity is being constructed on the main thread, so the handler's
     * messages are handled on the main looper, where toasts can be shown.
     */
    MyHandler handler = new MyHandler();
    /**
     * Message codes the print thread sends to MyHandler; only NOPAPER gets its own text, and any
     * other code shows the generic error toast.
     */
    private final int NOPAPER = 3;
    private final int PRINTERROR = 4;
    /**
     * Filled once in onCreate; both the on-screen adapter and the printed receipt read from it.
     */
    private ArrayList<GoodesBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_record);
        initView();
        try {
            // The extra is JSON array text, taken from the server's RootDesc by
            // CheckRecordListActivity. If it is empty or not valid JSON, the catch below skips the
            // adapter setup.
            String result = getIntent().getStringExtra("result");
            // This local ja shadows the field of the same name; the field is not touched here.
            JSONArray ja = new JSONArray(result);
            for (int i = 0; i < ja.length(); i++) {
                GoodesBean bean = new GoodesBean();
                bean.setName(ja.getJSONObject(i).getString("ProductsName"));
                // The count arrives as a string and is parsed to an int; a non-numeric value
                // throws and ends the loop in the catch below. Records already added stay in list,
                // so they are still printed, but the adapter is never set.
                bean.setNum(Integer.valueOf(ja.getJSONObject(i).getString("IR_InNumber")));
                bean.setMainID(ja.getJSONObject(i).getString("IR_InDate"));
                list.add(bean);
            }
            CheckRecordAdapter adapter = new CheckRecordAdapter(CheckRecordActivity.this, list,false);
            llContent.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the views and wires the back icon, which closes the screen, and the print label.
     */
    private void initView() {
        tvDaying = findViewById(R.id.tv_rdaying1);
        tvContent = findViewById(R.id.tv_rcontent1);
        llContent = findViewById(R.id.ll_rcontent1);
        findViewById(R.id.iv_rback1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvDaying.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    String str = "";
                    // With no records, the tap only shows a no-data toast and nothing is printed.
                    if (list.size() <= 0) {
                        ToastUtil.showMessage("暂无数据");
                    } else {
                        // Each record adds three labelled lines: name, count and time. For
                        // example, two records give six lines, followed by a blank line and the
                        // print time.
                        for (int i = 0; i < list.size(); i++) {
                            str += "商品名称：" + list.get(i).getName() + "\n核销数量："
                                    + list.get(i).getNum() + "\n核销时间：" + list.get(i).getMainID() + "\n";
                        }
                        // The current time in milliseconds is passed as a string to CommUtil,
                        // together with the date pattern used for the print-time line.
                        str += "\n打印日期："+CommUtil.SetTimeType(System.currentTimeMillis()+"","yyyy-MM-dd HH:mm:ss")+"\n";
                        // When printing is switched off in the application, the tap does nothing
                        // and shows no message.
                        if (BaseApplication.getAppContext().isPrintOn()){
                            printContent = "                 电子票务凭证\n"
                                    + "---------------------------\n\n"
                                    + str + "---------------------------\n"
                                    + "        备注:请妥善保管打印凭证\n";
                            // Printing runs off the main thread. Every tap starts a new thread,
                            // and the lock on the printer makes later threads wait their turn.
                            new contentPrintThread().start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private void getRecord() {
        showWaittingDialog("正在获取交易信息..",this);
        RequestData.getRecord(new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                dissmissWaittingDialog();
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getString("errcode").equals("00000")) {
                        ja = json.getJSONArray("data");
                        RecordAdapter adapter = new RecordAdapter(CheckRecordActivity.this, ja);
                        llContent.setAdapter(adapter);
                    } else {
                        ToastUtil.showMessage(json.getString("data"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dissmissWaittingDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dissmissWaittingDialog();
            }
        });
    }

    private class contentPrintThread extends Thread {
        @Override
        public void run() {
            super.run();
            // One job at a time on this printer: a second tap waits for the first.
            synchronized (mUsbThermalPrinter) {
                try {
                    // Every job opens the printer and sets alignment, indent and line spacing from
                    // scratch; the finally block always calls stop() afterwards.
                    mUsbThermalPrinter.start(0);
                    mUsbThermalPrinter.reset();
                    mUsbThermalPrinter.setAlgin(0);
                    mUsbThermalPrinter.setLeftIndent(0);
                    mUsbThermalPrinter.setLineSpace(1);
                    // wordFont is fixed at 2, so of the branches below only setFontSize(2) runs.
                    int wordFont = 2;
                    if (wordFont == 4) {
                        mUsbThermalPrinter.setFontSize(2);
                        mUsbThermalPrinter.enlargeFontSize(2, 2);
                    } else if (wordFont == 3) {
                        mUsbThermalPrinter.setFontSize(1);
                        mUsbThermalPrinter.enlargeFontSize(2, 2);
                    } else if (wordFont == 2) {
                        mUsbThermalPrinter.setFontSize(2);
                    } else if (wordFont == 1) {
                        mUsbThermalPrinter.setFontSize(1);
                    }
                    mUsbThermalPrinter.setGray(2);

                    mUsbThermalPrinter.addString(printContent);
                    mUsbThermalPrinter.printString();
                    mUsbThermalPrinter.walkPaper(20);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions are told apart by their toString text. For an exception with no
                    // message this is just the class name, so the equality checks only match when
                    // the exception carries no message.
                    String Result = e.toString();
                    if (Result.equals("com.telpo.tps550.api.printer.NoPaperException")) {
                        // Running out of paper is reported in the finally block, after the other
                        // cleanup; every other error sends PRINTERROR straight away.
                        nopaper = true;
                    } else if (Result.equals("com.telpo.tps550.api.printer.OverHeatException")) {
                        Log.i("info", "info");
                        handler.sendEmptyMessage(PRINTERROR);
                    } else {
                        Log.i("info", "info");
                        handler.sendEmptyMessage(PRINTERROR);
                    }
                } finally {
                    // Out of paper: notify the UI; then release the printer either way
                    try {
                        if (nopaper) {
                            handler.sendMessage(handler.obtainMessage(NOPAPER,
                                    1, 0, null));
                            // Cleared so that the next print job starts without a leftover
                            // no-paper flag.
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

    /**
     * Turns the print thread's message codes into long toasts on the main thread.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NOPAPER:
                    Toast.makeText(CheckRecordActivity.this, "缺纸，请添加!", Toast.LENGTH_LONG).show();
                    break;
                default:
                    // PRINTERROR: any other printer error.
                    Toast.makeText(CheckRecordActivity.this, "Print Error!", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

}
