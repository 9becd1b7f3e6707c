/*
 * Drives the settings tab: the terminal name, the print switch, the version check with its
 * download, and logout. The update path confirms the dialog, builds UpdateService from the intent
 * the app started, and waits for the installer intent. The second test restarts the backend with
 * version "1.0" and expects no dialog.
 */
package com.jx.travel_agency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jx.travel_agency.base.BaseApplication;
import com.jx.travel_agency.common.ShareCookie;
import com.jx.travel_agency.ui.MainActivity;
import com.jx.travel_agency.ui.UpdateService;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Job 9: the settings tab. */
public class SettingsTest extends AppTestSupport {

    @Test
    public void theSettingsShowTheTerminalSwitchPrintingUpdateAndLogOut() throws Exception {
        MainActivity main = logIn();
        View settings = tab(main, R.id.rb_set);
        assertEquals("终端名称（东门售票一号机）", ((TextView) settings.findViewById(R.id.tv_posName)).getText().toString());
        // The first tap turns printing on with a toast and shows the on marker; the second tap
        // turns it off.
        click(settings, R.id.setting_print_on_off);
        assertEquals("打印:开", toast());
        assertTrue(BaseApplication.getAppContext().isPrintOn());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_print_on).getVisibility());
        click(settings, R.id.setting_print_on_off);
        assertFalse(BaseApplication.getAppContext().isPrintOn());

        click(settings, R.id.setting_check_version);
        // waitFor is needed because the update dialog appears only after the backend answers.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals("系统更新", ((TextView) dialog().findViewById(R.id.z_system_dialog_tv_dialog_title)).getText().toString());
        click(dialog(), R.id.z_system_dialog_btn_dialog_sure);
        Application app = RuntimeEnvironment.getApplication();
        Intent download = shadowOf(app).getNextStartedService();
        // Robolectric only records started services, so the download service is built from that
        // intent and given one start command.
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        File apk = new File(app.getFilesDir(), app.getString(R.string.app_name) + ".apk");
        // The file named after the app name plus .apk, in the app's files directory, holds the
        // bytes the backend served.
        assertEquals("APK 1.1", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));

        // Logout clears the login flag and finishes the main screen.
        click(settings, R.id.btn_loginout);
        assertFalse(ShareCookie.getLogin());
        assertTrue(main.isFinishing());
    }

    @Test
    public void noNewerVersionShowsNothing() throws Exception {
        server.stop();
        JSONObject data = BackendServer.load("stubs/server/data.json");
        // The version is set to "1.0" so that the backend offers nothing newer.
        data.getJSONObject("version").put("code", "1.0");
        server = new BackendServer(data);
        ShareCookie.setIP("127.0.0.1:" + server.start(0));
        View settings = tab(logIn(), R.id.rb_set);
        click(settings, R.id.setting_check_version);
        // Fifty rounds of a 20 ms sleep and an idle of the main looper give the answer about a
        // second to arrive before checking that no dialog is showing.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
