/*
 * Drives the sale tab. Products are tapped from the grid into the cart, a member is looked up, and
 * payment is made with a scanned code. Receipts, stock and the stored order are then checked
 * through printed and ask. tapProduct performs the grid's item click with a freshly built item
 * view, and text reads a TextView's content.
 */
package com.jx.travel_agency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jx.travel_agency.ui.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 5: the sale screen, the first tab. */
public class SaleTest extends AppTestSupport {

    private static void tapProduct(View sale, int position) {
        GridView grid = (GridView) sale.findViewById(R.id.gv_goods);
        // Builds the item view through the adapter and performs the item click at that position,
        // so the grid's listener gets the position a user tap would give.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aMemberBuysTwoProductsPaidByAScannedCode() throws Exception {
        MainActivity main = logIn();
        settle();
        View sale = shown(main).getView();
        assertEquals(4, ((GridView) sale.findViewById(R.id.gv_goods)).getAdapter().getCount());
        // Product 0 twice and product 3 once make two cart rows. At 80.00 each, product 0 costs
        // 160, so the 260.0 total leaves 100 for product 3.
        tapProduct(sale, 0);
        tapProduct(sale, 3);
        tapProduct(sale, 0);
        assertEquals(2, ((ListView) sale.findViewById(R.id.lv_cart)).getAdapter().getCount());
        assertEquals("合计：¥260.0", text(sale, R.id.tv_sale_total));

        click(sale, R.id.tv_sale_member);
        type(dialog(), R.id.dialog_search_content, "13800000001");
        click(dialog(), R.id.dialog_search_phone);
        settle();
        assertEquals("会员:张三", text(sale, R.id.tv_sale_member));

        click(sale, R.id.tv_sale_pay);
        // Paying by scan: the scanned string is the payment code. After settle the success toast
        // appears and the receipt shows quantity 2 at the unit price.
        click(dialog(), R.id.tv_pay_sao);
        scan(main, "PAYCODE-1");
        settle();
        assertEquals("支付成功", toast());
        assertTrue(printed("builtin_printer.txt").contains("商品名称：成人票\n购买数量：2\n单价：¥80.00"));
        assertTrue(printed("builtin_printer.txt").contains("合计：¥260.0\n付款方式：扫码支付"));
        JSONArray products = ask("GetProductInfo", "{IndexPage:1,PageSize:9}").getJSONArray("data");
        // After the sale product 0 reports 48 in stock and product 3 reports 19. The order stores
        // the member, the 260.00 total and one PList entry per ticket, 2 + 1 = 3.
        assertEquals(48, products.getJSONObject(0).getInt("stock"));
        assertEquals(19, products.getJSONObject(3).getInt("stock"));
        JSONObject order = ask("OrderList", "{TerminalID:'1',IndexPage:1,PageSize:1}").getJSONArray("data").getJSONObject(0);
        assertEquals("张三", order.getString("UM_Name"));
        assertEquals("260.00", order.getString("TSP_Money"));
        assertEquals(3, new JSONArray(order.getString("PList")).length());
        // the cart is cleared and the products reloaded with the lowered stock
        assertEquals(0, ((ListView) sale.findViewById(R.id.lv_cart)).getAdapter().getCount());
        GridView grid = (GridView) sale.findViewById(R.id.gv_goods);
        // Reading stock from a freshly built grid item shows the products were reloaded.
        assertEquals("库存：48", text(grid.getAdapter().getView(0, null, grid), R.id.tv_goods_stock));
    }

    @Test
    public void theLandiScannerFindsTheMemberThroughTheMainScreen() throws Exception {
        landi();
        MainActivity main = logIn();
        settle();
        View sale = shown(main).getView();
        click(sale, R.id.tv_sale_member);
        click(dialog(), R.id.dialog_search_sanner);
        // The member code scanned with the other scanner reaches the sale tab through the main
        // screen.
        scan(main, "VIP0002");
        settle();
        assertEquals("会员:李四", text(sale, R.id.tv_sale_member));
    }

    @Test
    public void theStockLimitTheEmptyCartAndAnUnknownMemberAreRefused() {
        MainActivity main = logIn();
        settle();
        View sale = shown(main).getView();
        // Paying with an empty cart is refused before anything else.
        click(sale, R.id.tv_sale_pay);
        assertEquals("请先选择商品", toast());
        // Product 1 is added by the first tap. The second tap and the add button on its cart row
        // both toast a stock shortage.
        tapProduct(sale, 1);
        tapProduct(sale, 1);
        assertEquals("库存数量不足", toast());
        ListView cart = (ListView) sale.findViewById(R.id.lv_cart);
        // The toasts are reset so that the add button's toast cannot be confused with the earlier
        // one.
        ShadowToast.reset();
        click(row(cart, 0), R.id.item_pAdd);
        assertEquals("库存数量不足", toast());
        // Reducing a row at quantity 1 removes it from the cart.
        click(row(cart, 0), R.id.item_pReduce);
        assertEquals(0, cart.getAdapter().getCount());
        tapProduct(sale, 2);
        tapProduct(sale, 2);
        // Tapping product 2 twice gives one row with quantity 2, not two rows.
        assertEquals("2", text(row(cart, 0), R.id.tv_goods_num));

        click(sale, R.id.tv_sale_member);
        type(dialog(), R.id.dialog_search_content, "13900000000");
        click(dialog(), R.id.dialog_search_phone);
        settle();
        // A phone number with no member gives the member-not-found toast.
        assertEquals("会员不存在", toast());
    }
}
