/*
 * Drives the check tab of the main screen through the AppTestSupport helpers. A member's tickets
 * are looked up by phone, order or scanned code, counted down per row and confirmed. The backend
 * is then queried with ask to see which tickets are left, and receipts are read from the built-in
 * printer's file and from the USB printer. The records tests open CheckRecordListActivity and
 * CheckRecordActivity from the intents the app asked to start. They pull the list to refresh it,
 * reprint rows and print all records, and a last pull runs with the server stopped.
 */
package com.jx.travel_agency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jx.travel_agency.base.BaseApplication;
import com.jx.travel_agency.ui.CheckRecordActivity;
import com.jx.travel_agency.ui.CheckRecordListActivity;
import com.jx.travel_agency.ui.MainActivity;
import com.telpo.tps550.api.printer.UsbThermalPrinter;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 6: the ticket check tab and the check records. */
public class CheckTest extends AppTestSupport {

    /**
     * Opens the search dialog from the scan button, types the keywords and searches by text.
     * settle comes last so that the lookup's answer has reached the tab before the caller reads
     * it.
     */
    private static void search(View check, String keywords) {
        click(check, R.id.check_scan);
        type(dialog(), R.id.dialog_search_content, keywords);
        click(dialog(), R.id.dialog_search_phone);
        settle();
    }

    /**
     * Reads the member line the tab fills in after a lookup, which the assertions compare with a
     * name label.
     */
    private static String member(View check) {
        return ((TextView) check.findViewById(R.id.tv_member)).getText().toString();
    }

    /**
     * Fakes a 300 pixel downward drag from the top of the list as down, move and up events sharing
     * one timestamp; the item count rising after it shows this is the gesture that refreshes the
     * list.
     */
    private static void pull(ListView list) {
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 300, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 300, 0));
    }

    @Test
    public void aMembersTicketsAreFoundCountedCheckedAndPrinted() throws Exception {
        // Printing is switched on here so that the confirm writes the receipts that printed and
        // printedOnUsb read below.
        BaseApplication.getAppContext().setPrintOn(true);
        View check = tab(logIn(), R.id.rb_check);
        search(check, "13800000001");
        assertEquals("姓名:张三", member(check));
        ListView goods = (ListView) check.findViewById(R.id.lv_checkGoods);
        // The first row holds 3 adult tickets, and one tap on reduce lowers it to 2. So the
        // built-in receipt shows 2 adult tickets and the USB receipt shows the other row's single
        // boat ticket.
        assertEquals(2, goods.getAdapter().getCount());
        assertEquals("3", ((TextView) row(goods, 0).findViewById(R.id.i_num)).getText().toString());
        click(row(goods, 0), R.id.i_reduce);
        click(check, R.id.tv_checkSure);
        settle();
        assertEquals("核销成功", toast());
        assertTrue(printed("builtin_printer.txt").contains("商品名称：成人票\n核销数量：2\n客户姓名：张三"));
        assertTrue(printedOnUsb("电子票务凭证").contains("商品名称：游船票\n核销数量：1"));
        // only the third adult ticket is left to check
        JSONArray left = ask("CheckTicket", "{keywords:'13800000001',verificationType:'2'}").getJSONArray("data")
                .getJSONObject(0).getJSONArray("PList");
        assertEquals(1, left.length());
        assertEquals("B0003", left.getJSONObject(0).getJSONArray("plistDesc").getJSONObject(0).getString("TSST_BarCode"));
        // After the successful confirm the confirm button ends up hidden.
        assertEquals(View.GONE, check.findViewById(R.id.tv_checkSure).getVisibility());
    }

    @Test
    public void aBlankSearchUnknownCodeAndBothScannersAreHandled() throws Exception {
        MainActivity main = logIn();
        View check = tab(main, R.id.rb_check);
        click(check, R.id.check_scan);
        click(dialog(), R.id.dialog_search_phone);
        // A blank search only toasts and leaves the dialog open, which is why its cancel button is
        // clicked next.
        assertEquals("请输入手机号码或订单号或交易号", toast());
        click(dialog(), R.id.dialog_search_cancle);
        search(check, "NOPE");
        assertEquals("未找到可用的票", toast());

        click(check, R.id.check_scan);
        click(dialog(), R.id.dialog_search_sanner);
        // An empty scan result toasts a failed decode, while a scanned transaction number finds
        // the second member. So scanned and typed codes reach the same lookup.
        scan(main, "");
        assertEquals("解析二维码失败", toast());
        click(check, R.id.check_scan);
        click(dialog(), R.id.dialog_search_sanner);
        scan(main, "JY0002");
        settle();
        assertEquals("姓名:李四", member(check));

        // With the other scanner selected, the barcode of the first member's remaining adult
        // ticket still finds that member.
        landi();
        click(check, R.id.check_scan);
        click(dialog(), R.id.dialog_search_sanner);
        scan(main, "B0003");
        settle();
        assertEquals("姓名:张三", member(check));
    }

    @Test
    public void theRecordsListRefreshesReprintsAndOpensAllRecordsToPrint() throws Exception {
        BaseApplication.getAppContext().setPrintOn(true);
        MainActivity main = logIn();
        View check = tab(main, R.id.rb_check);
        click(check, R.id.tv_check_record);
        // The list screen is built from the intent the main screen asked to start, because
        // Robolectric records started activities instead of launching them.
        CheckRecordListActivity records = Robolectric.buildActivity(CheckRecordListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        ListView list = (ListView) records.findViewById(R.id.lv_check);
        // One record plus two rows that are not records, row 0 being the one that holds the
        // refresh indicator. The check made through ask on JY0003 only shows up as 2 + 2 after the
        // pull.
        assertEquals(1 + 2, list.getAdapter().getCount());
        ask("StartCheckTicket", "{TSS_Transaction:'JY0003',TerminalNo:'1',CheckTicketDesc:[{TSST_CheckNum:1,TSST_BarCode:'B0105',TSST_PRODUCTID:'102'}]}");
        pull(list);
        settle();
        assertEquals(2 + 2, list.getAdapter().getCount());
        // two rows reprinted while the printer is still busy: each prints its own receipt
        synchronized (UsbThermalPrinter.device) {
            click(row(list, 1), R.id.verify_record_reprint);
            click(row(list, 2), R.id.verify_record_reprint);
        }
        assertTrue(printedOnUsb("商品名称：儿童票\n核销数量：1").contains("电子票务凭证"));
        printedOnUsb("商品名称：成人票\n核销数量：1\n核销时间：2026-12-01 10:00:00");

        // Print-all opens CheckRecordActivity with the records carried in the intent, and its
        // print button puts both records on one USB receipt.
        click(records.getWindow().getDecorView(), R.id.tv_recodeall_check);
        CheckRecordActivity all = Robolectric.buildActivity(CheckRecordActivity.class,
                shadowOf(records).getNextStartedActivity()).setup().get();
        assertEquals(2, ((ListView) all.findViewById(R.id.ll_rcontent1)).getAdapter().getCount());
        click(all.getWindow().getDecorView(), R.id.tv_rdaying1);
        assertTrue(printedOnUsb("核销时间：2026-12-01 10:00:00\n商品名称：儿童票").contains("商品名称：成人票"));

        // Given an empty JSON array under "result", the records screen only toasts that there is
        // no data when asked to print.
        CheckRecordActivity none = Robolectric.buildActivity(CheckRecordActivity.class,
                new Intent().putExtra("result", "[]")).setup().get();
        click(none.getWindow().getDecorView(), R.id.tv_rdaying1);
        assertEquals("暂无数据", toast());

        // a refresh that gets no answer still ends
        server.stop();
        pull(list);
        // The first child of row 0 is the refresh indicator; waitFor passes once it is gone, so
        // the unanswered request still ends the refresh.
        View refreshing = ((ViewGroup) row(list, 0)).getChildAt(0);
        waitFor(() -> refreshing.getVisibility() == View.GONE);
    }

    @Test
    public void aRejectedConfirmKeepsTheRowsAndANewLookupDropsTheOldSelection() throws Exception {
        View check = tab(logIn(), R.id.rb_check);
        search(check, "13800000001");
        ListView goods = (ListView) check.findViewById(R.id.lv_checkGoods);
        // Barcode B0004 is used up directly through ask, so the tab's confirm is rejected with a
        // toast naming that barcode.
        ask("StartCheckTicket", "{TSS_Transaction:'JY0001',TerminalNo:'1',CheckTicketDesc:[{TSST_CheckNum:1,TSST_BarCode:'B0004',TSST_PRODUCTID:'103'}]}");
        click(check, R.id.tv_checkSure);
        settle();
        assertEquals("票已用完：B0004", toast());
        // After the rejection the rows remain: reduce still acts on row 0 and the list keeps its
        // two rows.
        click(row(goods, 0), R.id.i_reduce);
        assertEquals(2, goods.getAdapter().getCount());

        // A new lookup for another transaction replaces the earlier selection. Confirming then
        // checks only that order, and the backend afterwards reports no usable ticket for it.
        search(check, "JY0002");
        assertEquals("姓名:李四", member(check));
        click(check, R.id.tv_checkSure);
        settle();
        assertEquals("核销成功", toast());
        assertEquals("未找到可用的票", ask("CheckTicket", "{keywords:'JY0002',verificationType:'2'}").getString("data"));
    }

    @Test
    public void aLookupWithoutNetworkToastsAndStillShowsTheMember() throws Exception {
        View check = tab(logIn(), R.id.rb_check);
        offline();
        click(check, R.id.check_scan);
        type(dialog(), R.id.dialog_search_content, "JY0002");
        click(dialog(), R.id.dialog_search_phone);
        // The network toast appears at once, and waitFor then finds the second member's name
        // filled in all the same.
        assertEquals("网络连接失败，请检查网络设置", toast());
        waitFor(() -> member(check).equals("姓名:李四"));
    }
}
