package com.jx.travel_agency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jx.travel_agency.base.BaseApplication;
import com.jx.travel_agency.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestSupport {

    @Test
    public void theLauncherOpensTheLoginScreenWithItsFieldsButtonAndGear() {
        LoginActivity login = launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        View root = login.getWindow().getDecorView();
        for (int id : new int[]{R.id.login_username, R.id.login_password, R.id.btn_login, R.id.iv_setting_ip}) {
            assertEquals(View.VISIBLE, root.findViewById(id).getVisibility());
        }
    }
}
