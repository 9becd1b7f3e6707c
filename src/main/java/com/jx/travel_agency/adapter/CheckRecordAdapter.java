/*
 * Lists verification records with product name, quantity and time, and can reprint a record as a
 * receipt on a USB thermal printer. A tap on a row's reprint button builds the receipt text,
 * stores it in printContent and starts a contentPrintThread, which copies that text when
 * constructed and prints it while holding the printer's lock. Print failures are turned into
 * messages for MyHandler, which shows them as toasts. Printing happens only when the application
 * reports printing switched on.
 */
package com.jx.travel_agency.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.travel_agency.R;
import com.jx.travel_agency.base.BaseApplication;
import com.jx.travel_agency.bean.GoodesBean;
import com.jx.travel_agency.bean.OrderBean2;
import com.jx.travel_agency.common.CommUtil;
import com.telpo.tps550.api.printer.UsbThermalPrinter;

import java.util.ArrayList;

public class CheckRecordAdapter extends BaseAdapter {
    private Context activityContext;
    private ArrayList<GoodesBean> data;
    /**
     * A single printer instance serves every row; each tap starts its own thread, and the threads
     * take the printer in turn.
     */
    private UsbThermalPrinter mUsbThermalPrinter = new UsbThermalPrinter(BaseApplication.getAppContext());
    /**
     * Set by a print thread on a no-paper exception and read and cleared in its finally block, all
     * under the printer lock.
     */
    private Boolean nopaper = false;
    /**
     * Last built receipt text; read once by each contentPrintThread as it is constructed.
     */
    private String printContent;
    /**
     * When true, bound rows make the reprint button visible; when false this adapter never changes
     * its visibility.
     */
    private boolean isP = false;
    /**
     * Print threads post here so the toasts are shown on the Looper thread that built the adapter,
     * not on the print thread.
     */
    MyHandler handler = new MyHandler();
    /**
     * Message codes: NOPAPER gets its own toast, and any other code, PRINTERROR included, gets the
     * generic one.
     */
    private final int NOPAPER = 3;
    private final int PRINTERROR = 4;

    public CheckRecordAdapter(Context activityContext, ArrayList<GoodesBean> data, boolean isP) {
        this.activityContext = activityContext;
        this.data = data;
        this.isP = isP;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activityContext).inflate(R.layout.item_record, null);
            holder = new ViewHolder();

            holder.tvName = convertView.findViewById(R.id.tv_rname);
            holder.tvNum = convertView.findViewById(R.id.tv_rnum);
            holder.tvTime = convertView.findViewById(R.id.tv_rtime);
            holder.verify_record_reprint = convertView.findViewById(R.id.verify_record_reprint);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The time view is forced visible on every bind.
        holder.tvTime.setVisibility(View.VISIBLE);
        if (isP) {
            holder.verify_record_reprint.setVisibility(View.VISIBLE);
        }
        // A failure while filling the three texts is only logged; the row is still returned.
        try {
            holder.tvName.setText("商品名称:" + data.get(position).getName());
            holder.tvNum.setText("核销数量:" + data.get(position).getNum());
            // The time line shows getMainID, here and on the reprinted receipt alike.
            holder.tvTime.setText("核销时间:" +data.get(position).getMainID());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is attached again on every bind and captures this position, so a reused row
        // prints the record it now shows.
        holder.verify_record_reprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content="";

                content += "商品名称：" + data.get(position).getName() + "\n"
                        + "核销数量：" + data.get(position).getNum() + "\n"
                        + "核销时间：" + data.get(position).getMainID() + "\n";

                // The print date is the current time in milliseconds, passed as a string to
                // CommUtil.SetTimeType with the pattern shown.
                content += "\n打印日期：" + CommUtil.SetTimeType(System.currentTimeMillis() + "",
                        "yyyy-MM-dd HH:mm:ss") + "\n";
                // With printing switched off a tap does nothing and shows no message.
                if (BaseApplication.getAppContext().isPrintOn()) {
                    // printContent is an adapter field; each thread takes its own copy when it is
                    // made, so a second tap doesn't change the first receipt.
                    printContent = "                 电子票务凭证\n---------------------------\n\n" +content +
                            "---------------------------\n" +
                            "        备注:请妥善保管打印凭证\n";
                    // printContent must be assigned before the thread is constructed, since the
                    // thread reads it in its field initializer.
                    new contentPrintThread().start();
                }
            }
        });


        return convertView;
    }

    public class ViewHolder {
        public TextView tvName;
        public TextView tvNum;
        public TextView tvTime;
        public Button verify_record_reprint;
    }


    public interface Onclick {
        public void print(OrderBean2 bean);

        public void data(OrderBean2 bean);
    }

    /**
     * Runs one print job: set up the printer, add the text, print, feed paper, and stop the
     * printer in finally.
     */
    private class contentPrintThread extends Thread {
        private final String content = printContent;

        @Override
        public void run() {
            super.run();
            // One job at a time on this printer: a second tap waits for the first.
            synchronized (mUsbThermalPrinter) {
                try {
                    mUsbThermalPrinter.start(0);
                    mUsbThermalPrinter.reset();
                    mUsbThermalPrinter.setAlgin(0);
                    mUsbThermalPrinter.setLeftIndent(0);//左边界
                    mUsbThermalPrinter.setLineSpace(1);//行间距
                    // wordFont is fixed at 2, so only setFontSize(2) runs; the other branches are
                    // never taken with this value.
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
                    mUsbThermalPrinter.addString(content);//传入打印内容
                    mUsbThermalPrinter.printString();//开始打印
                    mUsbThermalPrinter.walkPaper(20);//走纸20点行
                } catch (Exception e) {
                    e.printStackTrace();
                    String Result = e.toString();
                    // Errors are recognised by the exact toString text. An exception carrying a
                    // message prints as "class: message", so it matches neither name and is shown as
                    // a print error.
                    if (Result.equals("com.telpo.tps550.api.printer.NoPaperException")) {
                        nopaper = true;
                    } else if (Result.equals("com.telpo.tps550.api.printer.OverHeatException")) {
                        Log.i("info", "info");
                        handler.sendEmptyMessage(PRINTERROR);
                    } else {
                        Log.i("info", "info");
                        handler.sendEmptyMessage(PRINTERROR);
                    }
                } finally {
                    try {
                        // When paper is out NOPAPER is posted, and nopaper is cleared for the next job.
                        // The printer is stopped either way.
                        if (nopaper) {
                            handler.sendMessage(handler.obtainMessage(NOPAPER, 1, 0, null));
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
     * Created with the default constructor, so the adapter must be built on a thread with a
     * Looper. It shows the print thread's errors.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NOPAPER:
                    Toast.makeText(activityContext, "缺纸，请添加!", Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(activityContext, "Print Error!", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }


}
