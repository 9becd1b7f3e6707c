/*
 * Each test starts with a BackendServer loaded from stubs/server/data.json on a free local port,
 * with ShareCookie pointing the app at it; afterwards the server stops and the static paperOut
 * flag is cleared so that no test inherits an out-of-paper printer. The helpers drive the real
 * screens under Robolectric in the order a clerk would, while waitFor and settle let answers from
 * the HTTP thread reach the main looper.
 */
package com.jx.travel_agency;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.jx.travel_agency.common.ShareCookie;
import com.jx.travel_agency.ui.LoginActivity;
import com.jx.travel_agency.ui.MainActivity;
import com.telpo.tps550.api.printer.UsbThermalPrinter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Starts the backend stand-in on a free port of this machine and drives the app from its start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    /**
     * Parameter is inserted as raw JSON and method without escaping, so method must not contain a
     * quote.
     */
    protected JSONObject ask(String method, String parameter) throws Exception {
        return server.call(new JSONObject("{\"Method\":\"" + method + "\",\"Parameter\":" + parameter + "}"));
    }

    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = new BackendServer(BackendServer.load("stubs/server/data.json"));
        // Port 0 lets the server choose a free port, and the value it returns becomes the address
        // for the app's requests.
        ShareCookie.setIP("127.0.0.1:" + server.start(0));
    }

    @After
    public void stopBackend() {
        server.stop();
        UsbThermalPrinter.paperOut = false;
    }

    /** Runs the main looper until the condition holds (xUtils answers on a background thread). */
    protected static void waitFor(BooleanSupplier condition) {
        // At most 500 rounds of 20 ms, about ten seconds, each idling the main looper so posted
        // callbacks run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle and check, so a condition met on the final round still passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static LoginActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return (LoginActivity) Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        // Idles after the click so handlers the click posted have run before the test checks
        // anything.
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog has already closed.
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    /** The terminal is a LANDI APOS A8, whose built-in scanner the screens use. */
    protected static void landi() {
        // Matches the device check in the screens, so scans use ScanDecoder instead of
        // CaptureActivity.
        ShadowBuild.setManufacturer("LANDI");
        ShadowBuild.setModel("APOS A8");
    }

    /** The terminal reports no network (BaseApplication.isNetworkConnected); requests still reach the backend. */
    protected static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in as the clerk from the launcher and returns the main screen, set up. */
    protected static MainActivity logIn() {
        LoginActivity login = launch();
        View root = login.getWindow().getDecorView();
        // These credentials must be accepted by the data the backend loaded.
        type(root, R.id.login_username, "clerk");
        type(root, R.id.login_password, "123456");
        click(root, R.id.btn_login);
        // Login answers on the HTTP thread, so this waits until it has started the next activity
        // and then builds that activity from the same intent.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        waitFor(() -> shown(main) != null);
        return main;
    }

    protected static Fragment shown(FragmentActivity activity) {
        // Null until a fragment has been added to that container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    /** Waits until no loading dialog shows, i.e. the screen's requests have been answered. */
    protected static void settle() {
        // A dialog counts as loading when it is a ProgressDialog or contains a dialog_content
        // view.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog.isShowing()
                && (dialog instanceof ProgressDialog || dialog.findViewById(R.id.dialog_content) != null)));
    }

    /** Opens a tab of the main screen and returns its fragment's view once it has loaded. */
    protected static View tab(MainActivity main, int tabId) {
        click(main.getWindow().getDecorView(), tabId);
        settle();
        return shown(main).getView();
    }

    /** Types a code into the scan screen that the asker opened, and hands its result back. */
    protected static void scan(Activity asker, String code) throws Exception {
        // Consumes the next started activity, so the scan screen must be the last activity the
        // asker started.
        Intent started = shadowOf(asker).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(Activity.class), started).setup().get();
        // Expects the scan screen's root to hold the code field first and the confirm button
        // second.
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText(code);
        layout.getChildAt(1).performClick();
        // Delivers the result to the asker as the system would, which runs its onActivityResult.
        shadowOf(asker).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View row(ListView list, int position) {
        // Measuring and laying out with fixed bounds gives the adapter a sized parent; a null
        // convertView makes a fresh row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        return list.getAdapter().getView(position, null, list);
    }

    /** What the USB printer has printed, once its print thread has run. */
    protected static String printedOnUsb(String text) throws Exception {
        // The USB print runs on its own thread, so this waits until the file holds the text; read
        // errors are rethrown unchecked because BooleanSupplier cannot throw.
        waitFor(() -> {
            try {
                return printed("usb_printer.txt").contains(text);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return printed("usb_printer.txt");
    }

    protected static String printed(String file) throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getFilesDir(), file);
        // Empty when the file does not exist yet.
        return out.exists() ? new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) : "";
    }
}
