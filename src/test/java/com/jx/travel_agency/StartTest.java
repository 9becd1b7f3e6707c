/*
 * Checks that the launcher opens LoginActivity under BaseApplication with its fields, login button
 * and gear visible. Also checks that SpFile.save and getObjectFromSp round-trip an object whose
 * fields mix wrapper and primitive types.
 */
package com.jx.travel_agency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jx.travel_agency.base.BaseApplication;
import com.jx.travel_agency.common.SpFile;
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

    /**
     * Holds one field of each wrapper and primitive kind, so a single save and read exercises each
     * of them.
     */
    public static class Saved {
        public Integer savedCount;
        public Long savedTotal;
        public Float savedRate;
        public long savedStamp;
        public float savedRatio;
        public Boolean savedShown;
        public boolean savedOn;
        public char savedGrade;
    }

    @Test
    public void anObjectSavedThroughTheStartsSpFileReadsBackWithItsWrapperAndPrimitiveFields() throws Exception {
        launch();
        // Before anything is saved, reading yields an object whose char field is 0.
        assertEquals(0, ((Saved) SpFile.getObjectFromSp(Saved.class)).savedGrade);
        Saved saved = new Saved();
        saved.savedCount = 7;
        saved.savedTotal = 8L;
        saved.savedRate = 1.5f;
        saved.savedStamp = 9L;
        saved.savedRatio = 2.5f;
        saved.savedShown = true;
        saved.savedOn = true;
        saved.savedGrade = 'A';
        // After saving, every field must come back equal, the float exactly (delta 0).
        SpFile.save(saved);
        Saved read = (Saved) SpFile.getObjectFromSp(Saved.class);
        assertEquals(Integer.valueOf(7), read.savedCount);
        assertEquals(Long.valueOf(8), read.savedTotal);
        assertEquals(Float.valueOf(1.5f), read.savedRate);
        assertEquals(9L, read.savedStamp);
        assertEquals(2.5f, read.savedRatio, 0);
        assertEquals(Boolean.TRUE, read.savedShown);
        assertTrue(read.savedOn);
        assertEquals('A', read.savedGrade);
    }
}
