package com.jx.travel_agency.printer;

import android.app.Activity;

import com.jx.travel_agency.bean.OrderBean;

import terminal.printer.BuiltInPrinter;

/**
 * Prints an order's printContent on the terminal's built-in printer. The caller hears the
 * printer's status through displayPrinterInfo, and onDeviceServiceCrash when the printer service
 * fails.
 */
public abstract class PrinterSample {
    private Activity activity;
    private OrderBean order;

    public PrinterSample(Activity activity, OrderBean order) {
        this.activity = activity;
        this.order = order;
    }

    public void startPrint() {
        try {
            BuiltInPrinter.connect(activity).print(order.getPrintContent());
            displayPrinterInfo("打印完成");
        } catch (Exception e) {
            onDeviceServiceCrash();
        }
    }

    protected abstract void onDeviceServiceCrash();

    protected abstract void displayPrinterInfo(String info);
}
