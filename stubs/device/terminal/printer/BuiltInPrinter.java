package terminal.printer;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the terminal's built-in printer service, which only the device has. It appends
 * what it prints to builtin_printer.txt in the app's files folder, so that a run can read it.
 */
public class BuiltInPrinter {
    private final File out;

    private BuiltInPrinter(File out) {
        this.out = out;
    }

    public static BuiltInPrinter connect(Context context) {
        return new BuiltInPrinter(new File(context.getFilesDir(), "builtin_printer.txt"));
    }

    public void print(String text) throws IOException {
        FileOutputStream stream = new FileOutputStream(out, true);
        try {
            stream.write((text + "\n").getBytes("UTF-8"));
        } finally {
            stream.close();
        }
    }
}
