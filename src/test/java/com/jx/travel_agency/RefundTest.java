/*
 * Drives the refund tab's paged order list, a refund through its confirm dialog, and reprints.
 * Also covers the sales records screen with its print button and the out-of-paper toast. Printing
 * is switched on wherever receipts are read.
 */
package com.jx.travel_agency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jx.travel_agency.base.BaseApplication;
import com.jx.travel_agency.ui.MainActivity;
import com.jx.travel_agency.ui.RecordActivity;
import com.telpo.tps550.api.printer.UsbThermalPrinter;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 8: the refund tab and the sales records; job 10's no-paper warning. */
public class RefundTest extends AppTestSupport {

    @Test
    public void ordersPageInEightsAndARefundedOrderShowsItsNewState() throws Exception {
        BaseApplication.getAppContext().setPrintOn(true);
        View refund = tab(logIn(), R.id.rb_backmoney);
        ListView list = (ListView) refund.findViewById(R.id.lv_backmoney);
        // The first page shows 8 orders plus two non-order rows. Clicking the first child of the
        // last row (index 8 + 1) loads the next page, for 10 orders plus the same two.
        assertEquals(8 + 2, list.getAdapter().getCount());
        ((ViewGroup) row(list, 8 + 1)).getChildAt(0).performClick();
        settle();
        assertEquals(10 + 2, list.getAdapter().getCount());

        // Row 1 is the first order, the newest transaction JY0010, since row 0 is not an order.
        View newest = row(list, 1);
        assertEquals("交易号:JY0010", ((TextView) newest.findViewById(R.id.item_son_order)).getText().toString());
        click(newest, R.id.item_back_money);
        assertTrue(((TextView) dialog().findViewById(R.id.dialog_notice_content)).getText().toString().contains("JY0010"));
        click(dialog(), R.id.dialog_notice_sure);
        settle();
        assertEquals("退款成功", toast());
        // waitFor is needed because the list reloads after the refund. That row's refund button is
        // then hidden, and the backend's newest order has state "1".
        waitFor(() -> list.getAdapter().getCount() > 2);
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.item_back_money).getVisibility());
        assertEquals("1", ask("OrderList", "{TerminalID:'1',IndexPage:1,PageSize:1}").getJSONArray("data")
                .getJSONObject(0).getString("TSS_State"));

        // The reprint goes to the USB printer and lists the refunded order's ticket.
        click(row(list, 1), R.id.verify_record_reprint);
        assertTrue(printedOnUsb("交易号：JY0010").contains("商品名称：儿童票\n购买数量：1"));
    }

    @Test
    public void theSalesRecordsListTheTerminalsSalesAndPrintOrWarnOfNoPaper() throws Exception {
        BaseApplication.getAppContext().setPrintOn(true);
        MainActivity main = logIn();
        click(tab(main, R.id.rb_backmoney), R.id.tv_recodeall);
        RecordActivity records = Robolectric.buildActivity(RecordActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        ListView list = (ListView) records.findViewById(R.id.ll_rcontent);
        // Three product rows; the third shows 9 sold. Printing puts all products on one USB
        // receipt.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("销售数量:9", ((TextView) row(list, 2).findViewById(R.id.tv_rnum)).getText().toString());
        click(records.getWindow().getDecorView(), R.id.tv_rdaying);
        assertTrue(printedOnUsb("商品名称：儿童票\n销售数量：9").contains("商品名称：成人游船套票\n销售数量：1"));

        // Setting paperOut makes the next print fail, and the app reports it as the no-paper
        // toast.
        UsbThermalPrinter.paperOut = true;
        click(records.getWindow().getDecorView(), R.id.tv_rdaying);
        waitFor(() -> "缺纸，请添加!".equals(toast()));
    }

    @Test
    public void theFirstPageLoadsWithoutNetworkAfterAToast() {
        MainActivity main = logIn();
        // Offline, the network toast shows first and the first page still fills to 8 + 2 rows
        // afterwards.
        offline();
        click(main.getWindow().getDecorView(), R.id.rb_backmoney);
        assertEquals("网络连接失败，请检查网络设置", toast());
        ListView list = (ListView) shown(main).getView().findViewById(R.id.lv_backmoney);
        waitFor(() -> list.getAdapter().getCount() == 8 + 2);
    }
}
