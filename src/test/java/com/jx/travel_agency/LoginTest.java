/*
 * Covers the login screen's address dialog, logging in, the remembered login on the next start,
 * and the terminal set-up that MainActivity runs when it starts. Stored state is read through
 * ShareCookie and SpFile, and the requests through the backend's access log. The failure test
 * restarts BackendServer with data from stubs/server/data.json edited, or stops it, before
 * building MainActivity directly.
 */
package com.jx.travel_agency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jx.travel_agency.common.ShareCookie;
import com.jx.travel_agency.common.SpFile;
import com.jx.travel_agency.fragment.SaleFragment;
import com.jx.travel_agency.ui.LoginActivity;
import com.jx.travel_agency.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendServer;

/** Jobs 2 to 4: the server address, log in and the terminal set-up. */
public class LoginTest extends AppTestSupport {

    @Test
    public void theGearStoresTheTypedAddressAndABlankOneToastsTheHint() {
        View root = launch().getWindow().getDecorView();
        click(root, R.id.iv_setting_ip);
        // An address of only spaces is refused with a toast while the dialog stays open. The next
        // typed value is then stored as the server address.
        type(dialog(), R.id.dialog_search_content, "  ");
        click(dialog(), R.id.dialog_notice_sure);
        assertEquals("请输入地址", toast());
        type(dialog(), R.id.dialog_search_content, "127.0.0.1:9");
        click(dialog(), R.id.dialog_notice_sure);
        assertEquals("127.0.0.1:9", ShareCookie.getIP());
    }

    @Test
    public void aGoodLoginOpensTheMainScreenWithTheTerminalsTabsAndIsRemembered() {
        MainActivity main = logIn();
        assertEquals("clerk", SpFile.getString("userName"));
        assertTrue(ShareCookie.getLogin());
        // both logins (the clerk's and the terminal's) send the password in the body, not the address
        assertTrue(server.accessLog.size() >= 2);
        assertTrue(server.accessLog.stream().noneMatch(address -> address.contains("LoginUserPwd")));
        View root = main.getWindow().getDecorView();
        for (int id : new int[]{R.id.rb_sale, R.id.rb_check, R.id.rb_getTicket, R.id.rb_backmoney, R.id.rb_set}) {
            assertEquals(View.VISIBLE, root.findViewById(id).getVisibility());
        }
        // After login the sale tab is the fragment shown, and the terminal's id and name have been
        // saved.
        assertTrue(shown(main) instanceof SaleFragment);
        assertEquals("1", SpFile.getString("posId"));
        assertEquals("东门售票一号机", SpFile.getString("posName"));
        // the next start prefills the name and goes straight on
        LoginActivity again = launch();
        assertEquals("clerk", ((EditText) again.findViewById(R.id.login_username)).getText().toString());
        // With the login remembered, launching again starts MainActivity with no click on the
        // login button.
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blankFieldsDoNothingNoAddressToastsAndAWrongPasswordShowsTheBackendsMessage() {
        LoginActivity login = launch();
        View root = login.getWindow().getDecorView();
        type(root, R.id.login_username, "clerk");
        // With only the user name typed, clicking login shows no toast at all.
        click(root, R.id.btn_login);
        assertNull(toast());
        type(root, R.id.login_password, "wrong");
        String address = ShareCookie.getIP();
        // The address is cleared to get the missing-address toast, then restored so that the wrong
        // password reaches the backend.
        ShareCookie.setIP("");
        click(root, R.id.btn_login);
        assertEquals("请设置地址", toast());
        ShareCookie.setIP(address);
        click(root, R.id.btn_login);
        // waitFor is needed because the backend's error text arrives after a request; afterwards
        // no screen is started and the login flag stays false.
        waitFor(() -> "用户名或密码错误".equals(toast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(ShareCookie.getLogin());
    }

    @Test
    public void anErrorCodeOrNoAnswerAtTheTerminalSetUpToastsAndClosesTheMainScreen() throws Exception {
        server.stop();
        JSONObject data = BackendServer.load("stubs/server/data.json");
        // The first account's password is changed, so the login that MainActivity's set-up makes
        // fails. start(0) returns the port in use, which becomes the stored address.
        data.getJSONArray("accounts").getJSONObject(0).put("password", "changed");
        server = new BackendServer(data);
        ShareCookie.setIP("127.0.0.1:" + server.start(0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        waitFor(main::isFinishing);
        assertEquals("用户名或密码错误", toast());

        // With the server stopped, the same set-up finishes the main screen after the
        // network-failure toast.
        server.stop();
        MainActivity unanswered = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        waitFor(unanswered::isFinishing);
        assertEquals("网络连接失败，请检查网络设置", toast());
    }
}
