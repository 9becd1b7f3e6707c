/*
 * Drives the pickup tab. An order or code is looked up and a dialog asks to confirm the member;
 * only after confirming are the member and packages shown and the pickup can be confirmed. The
 * backend is then queried with verification type 1 to see the order's packages marked used.
 */
package com.jx.travel_agency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jx.travel_agency.ui.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: the ticket pickup tab. */
public class PickupTest extends AppTestSupport {

    /**
     * Follows the check tab's search path but does not settle, so callers choose whether to wait
     * for the answer; the offline test reads the toast straight away.
     */
    private static void lookUp(View pickup, String code) {
        click(pickup, R.id.check_scan);
        type(dialog(), R.id.dialog_search_content, code);
        click(dialog(), R.id.dialog_search_phone);
    }

    @Test
    public void anOrdersValidPackagesArePickedUpAfterTheMemberIsConfirmed() throws Exception {
        View pickup = tab(logIn(), R.id.rb_getTicket);
        assertEquals("取票", ((TextView) pickup.findViewById(R.id.tv_titlename)).getText().toString());
        lookUp(pickup, "DD0001");
        settle();
        // The confirm dialog shows the member number before the tab shows anything.
        assertTrue(((TextView) dialog().findViewById(R.id.dialog_notice_content)).getText().toString().contains("会员号：VIP0001"));
        click(dialog(), R.id.dialog_notice_sure);
        assertEquals("姓名:张三", ((TextView) pickup.findViewById(R.id.tv_member)).getText().toString());
        assertEquals(3, ((ListView) pickup.findViewById(R.id.lv_checkGoods)).getAdapter().getCount());
        // another member looked up and not confirmed leaves the confirmed one to pick up
        lookUp(pickup, "JY0002");
        settle();
        // Cancelling the second member's dialog keeps the first member's three confirmed packages
        // as the selection.
        click(dialog(), R.id.dialog_notice_cancle);
        click(pickup, R.id.tv_checkSure);
        settle();
        assertEquals("核销成功", toast());
        String receipt = printed("builtin_printer.txt");
        // The receipt for order DD0001 carries its package under transaction JY0001.
        assertTrue(receipt.contains("商品名称：成人游船套票\n核销数量：1\n交易号：JY0001"));
        JSONArray plist = ask("CheckTicket", "{keywords:'DD0001',verificationType:'1'}").getJSONArray("data")
                .getJSONObject(0).getJSONArray("PList");
        // Every package of the order must now be marked used.
        for (int i = 0; i < plist.length(); i++) {
            assertEquals("已使用", plist.getJSONObject(i).getString("state"));
        }
    }

    @Test
    public void theLandiScannersResultReachesThePickupTab() throws Exception {
        landi();
        MainActivity main = logIn();
        View pickup = tab(main, R.id.rb_getTicket);
        click(pickup, R.id.check_scan);
        click(dialog(), R.id.dialog_search_sanner);
        // A package barcode scanned with the other scanner still opens the confirm dialog for its
        // member.
        scan(main, "B0105");
        settle();
        assertTrue(((TextView) dialog().findViewById(R.id.dialog_notice_content)).getText().toString().contains("姓名:李四"));
    }

    @Test
    public void aLookupWithoutNetworkToastsAndStillAsksToConfirmTheMember() {
        View pickup = tab(logIn(), R.id.rb_getTicket);
        offline();
        lookUp(pickup, "DD0001");
        assertEquals("网络连接失败，请检查网络设置", toast());
        // The latest dialog holding the notice content shows that the confirm dialog still appears
        // after the network toast.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_notice_content) != null);
    }
}
