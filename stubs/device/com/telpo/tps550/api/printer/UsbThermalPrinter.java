package com.telpo.tps550.api.printer;

import android.content.Context;
import android.util.Log;

import com.telpo.tps550.api.TelpoException;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Stand-in for the TELPO USB thermal printer, a device this host lacks. Added text is printed by
 * appending it to usb_printer.txt in the app's files folder (and to the log).
 */
public class UsbThermalPrinter {
    /** A test's own call can take the paper out; printString then throws NoPaperException. */
    public static boolean paperOut = false;
    /** The one USB device: start() waits while a test's own call holds it (synchronized on it). */
    public static final Object device = new Object();
    private final Context context;
    private final StringBuilder text = new StringBuilder();

    public UsbThermalPrinter(Context context) {
        this.context = context;
    }

    public void start(int mode) throws TelpoException {
        synchronized (device) {
        }
    }

    public void reset() throws TelpoException {
        text.setLength(0);
    }

    public String getVersion() throws TelpoException {
        return "stand-in";
    }

    public void stop() {
    }

    public void setAlgin(int align) {
    }

    public void setLeftIndent(int indent) {
    }

    public void setLineSpace(int space) {
    }

    public void setFontSize(int size) {
    }

    public void enlargeFontSize(int width, int height) {
    }

    public void setGray(int gray) {
    }

    public void walkPaper(int lines) {
    }

    public void addString(String content) {
        text.append(content).append('\n');
    }

    public void printString() throws TelpoException {
        if (paperOut) {
            throw new NoPaperException();
        }
        Log.i("UsbThermalPrinter", text.toString());
        try {
            FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "usb_printer.txt"), true);
            out.write(text.toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            throw new TelpoException(e.toString());
        }
        text.setLength(0);
    }
}
