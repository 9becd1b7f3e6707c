/*
 * Runs the ticket sale screen: it loads products into a grid, moves units between the grid and a
 * cart, looks up a member by phone or scanned code, and places the order. Each request shows a
 * loading dialog that its RequestCallback dismisses, and only an errcode of 00000 reaches the
 * screen's onOk handlers. A scan goes through the LANDI scanner or through CaptureActivity, and
 * payScan decides whether the code pays or finds a member. After a paid order the receipt goes to
 * the built-in printer and, with the print switch on, to the USB printer on its own thread, whose
 * failures return to the main thread through MyHandler.
 */
package com.jx.travel_agency.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.travel_agency.R;
import com.jx.travel_agency.adapter.SaleAdapter;
import com.jx.travel_agency.base.BaseApplication;
import com.jx.travel_agency.bean.GoodesBean;
import com.jx.travel_agency.bean.OrderBean;
import com.jx.travel_agency.common.CommUtil;
import com.jx.travel_agency.common.Common;
import com.jx.travel_agency.common.ToastUtil;
import com.jx.travel_agency.dialog.PayDialog;
import com.jx.travel_agency.dialog.SearchDialog;
import com.jx.travel_agency.http.RequestData;
import com.jx.travel_agency.printer.PrinterSample;
import com.landicorp.android.scan.scanDecoder.ScanDecoder;
import com.telpo.tps550.api.printer.NoPaperException;
import com.telpo.tps550.api.printer.UsbThermalPrinter;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 售票：商品列表、购物车、会员、支付、下单并打印小票。A product in the cart is the same bean as in the
 * grid: its num is the count in the cart and its stock what is left.
 */
public class SaleFragment extends Fragment implements ScanDecoder.ResultCallback {
    private View view;
    private GridView gvGoods;
    private ListView lvCart;
    private TextView tvMember, tvTotal;
    private ArrayList<GoodesBean> goods_list = new ArrayList<>();
    private ArrayList<GoodesBean> cart_list = new ArrayList<>();
    private SaleAdapter goodsAdapter, cartAdapter;
    /**
     * Customer id sent with the order; empty means no member, and it is cleared after each paid
     * order.
     */
    private String memberID = "";
    /**
     * Last LANDI scan result, written by onResult and read only when onactivityResultOk gets 0.
     */
    private String qrCode = "";
    /** The pending scan reads a payment code, not a member. */
    private boolean payScan = false;
    /**
     * Cart sum kept by showTotal, then sent with the order and printed on the receipt, so it is
     * only as current as the last showTotal call.
     */
    private double total = 0;
    private ScanDecoder mScanDecoder;
    private ProgressDialog loginProgressDialog;
    /**
     * Built with the application context when the fragment object is constructed, and used only
     * from contentPrintThread.
     */
    private UsbThermalPrinter mUsbThermalPrinter = new UsbThermalPrinter(BaseApplication.getAppContext());
    /**
     * Framed receipt text, written by pay just before contentPrintThread starts and read by that
     * thread.
     */
    private String printContent = "";
    private final int NOPAPER = 3;
    private final int PRINTERROR = 4;
    /**
     * Built in onCreateView on the main thread, so messages from the print thread are handled on
     * the main looper.
     */
    private MyHandler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_sale, null);
        handler = new MyHandler();
        initView();
        // Runs after initView because its onOk calls showTotal, which needs tvTotal and both
        // adapters.
        getSaleData();
        return view;
    }

    private void initView() {
        gvGoods = view.findViewById(R.id.gv_goods);
        lvCart = view.findViewById(R.id.lv_cart);
        tvMember = view.findViewById(R.id.tv_sale_member);
        tvTotal = view.findViewById(R.id.tv_sale_total);
        // Both adapters wrap the lists held here, so changes to goods_list and cart_list show only
        // after notifyDataSetChanged in showTotal.
        goodsAdapter = new SaleAdapter(goods_list, getActivity(), 1, null);
        gvGoods.setAdapter(goodsAdapter);
        gvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                GoodesBean bean = goods_list.get(position);
                // Stock is checked only when PL_Stock is not "0": PL_Stock "1" with stock 0
                // refuses the click, while with PL_Stock "0" the stock may go below zero.
                if (!"0".equals(bean.getPL_Stock()) && bean.getStock() <= 0) {
                    ToastUtil.showMessage("库存数量不足");
                    return;
                }
                // The cart holds the grid's own bean, so a second click only raises its num
                // instead of adding a row.
                if (!cart_list.contains(bean)) {
                    cart_list.add(bean);
                }
                move(bean.getId(), 1);
                showTotal();
            }
        });
        cartAdapter = new SaleAdapter(cart_list, getActivity(), 2, new SaleAdapter.Onclick() {
            @Override
            public void reduce(String id) {
                move(id, -1);
            }

            @Override
            public void add(String id) {
                move(id, 1);
            }

            @Override
            public void delete(String id, int num) {
                // Moves the whole count back: num 3 gives move(id, -3), leaving num 0 and stock 3
                // higher.
                move(id, -num);
            }

            @Override
            public void list(List<GoodesBean> goods) {
                showTotal();
            }
        });
        lvCart.setAdapter(cartAdapter);
        tvMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SearchDialog(getActivity(), new SearchDialog.onHttpCallBack() {
                    @Override
                    public void onClickPhone(String phone) {
                        getMemberInfo(phone);
                    }

                    @Override
                    public void onClickSanner() {
                        // Set before scanning so that onCode sends the result to the member
                        // lookup.
                        payScan = false;
                        scan();
                    }
                });
            }
        });
        view.findViewById(R.id.tv_sale_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cart_list.size() <= 0) {
                    ToastUtil.showMessage("请先选择商品");
                    return;
                }
                new PayDialog(getActivity(), new PayDialog.onHttpCallBack() {
                    @Override
                    public void onClickWX() {
                        // Set before scanning so that onCode pays with the scanned code.
                        payScan = true;
                        scan();
                    }

                    @Override
                    public void onClickWXIN() {
                        // Pays at once with way 4 and no code, without scanning.
                        pay(4, "");
                    }
                });
            }
        });
    }

    /** Moves units of a product between the cart (num) and what is left (stock). */
    private void move(String id, int units) {
        // Walks goods_list, not cart_list; the cart still changes because both lists hold the same
        // beans. Stock 5 and num 0 with units 1 gives num 1 and stock 4; units -1 restores them.
        for (GoodesBean bean : goods_list) {
            if (bean.getId().equals(id)) {
                bean.setNum(bean.getNum() + units);
                bean.setStock(bean.getStock() - units);
            }
        }
    }

    private void showTotal() {
        total = 0;
        for (GoodesBean bean : cart_list) {
            // Each line is rounded before it is added and the sum is rounded again, so float noise
            // does not build up: price "0.1" times 3 is 0.30000000000000004, which rounds to 0.3.
            total += Common.round(Double.parseDouble(bean.getPrice()) * bean.getNum());
        }
        total = Common.round(total);
        tvTotal.setText("合计：¥" + total);
        // Refreshing both adapters here is how changes made by move reach the screen.
        goodsAdapter.notifyDataSetChanged();
        cartAdapter.notifyDataSetChanged();
    }

    private void getSaleData() {
        // Must run before the callback is created, because RequestCallback captures
        // loginProgressDialog when it is constructed.
        showWaittingDialog();
        RequestData.getSaleData(new RequestCallback() {
            @Override
            void onOk(JSONObject json) throws Exception {
                JSONArray ja = json.getJSONArray("data");
                // Both lists are cleared, so any cart is dropped, since the cart must hold the new
                // grid beans.
                goods_list.clear();
                cart_list.clear();
                for (int i = 0; i < ja.length(); i++) {
                    GoodesBean bean = new GoodesBean();
                    bean.setId(ja.getJSONObject(i).getString("id"));
                    bean.setName(ja.getJSONObject(i).getString("name"));
                    bean.setPrice(ja.getJSONObject(i).getString("price"));
                    // getInt throws on a missing or non-numeric stock; onSuccess catches it, the
                    // list stays filled only up to that item, and showTotal does not run.
                    bean.setStock(ja.getJSONObject(i).getInt("stock"));
                    bean.setPL_Stock(ja.getJSONObject(i).getString("PL_Stock"));
                    goods_list.add(bean);
                }
                showTotal();
            }
        });
    }

    private void getMemberInfo(String keywords) {
        showWaittingDialog();
        RequestData.getMemberInfo(keywords, new RequestCallback() {
            @Override
            void onOk(JSONObject json) throws Exception {
                JSONObject info = json.getJSONObject("data");
                // TSS_Customer becomes memberID for the next order; the name shown comes from
                // UM_Name.
                memberID = info.getString("TSS_Customer");
                tvMember.setText("会员:" + info.getString("UM_Name"));
            }
        });
    }

    /** payWay 2 is a scanned payment code, 4 a payment with no code. */
    private void pay(final int payWay, String code) {
        showWaittingDialog();
        // total goes out as text, as last computed by showTotal.
        RequestData.creatOrder(cart_list, payWay, code, "" + total, memberID, new RequestCallback() {
            @Override
            void onOk(JSONObject json) {
                ToastUtil.showMessage("支付成功");
                String str = "";
                for (GoodesBean bean : cart_list) {
                    str += "商品名称：" + bean.getName() + "\n购买数量：" + bean.getNum() + "\n单价：¥" + bean.getPrice() + "\n";
                }
                // Only way 2 is labelled as a scanned payment; any other way prints the other
                // label.
                str += "\n合计：¥" + total + "\n付款方式：" + (payWay == 2 ? "扫码支付" : "现金支付");
                str += "\n打印日期：" + CommUtil.SetTimeType(System.currentTimeMillis() + "", "yyyy-MM-dd HH:mm:ss") + "\n\n";
                // The built-in printer gets the receipt on every paid order, whatever the print
                // switch says.
                print(str);
                if (BaseApplication.getAppContext().isPrintOn()) {
                    // printContent is assigned before the thread starts, so the thread reads this
                    // receipt.
                    printContent = "                 电子票务凭证\n---------------------------\n\n" + str
                            + "---------------------------\n        备注:请妥善保管打印凭证\n\n";
                    new contentPrintThread().start();
                }
                memberID = "";
                tvMember.setText("选择会员");
                // Reloading the products also empties the cart and brings fresh stock.
                getSaleData();
            }
        });
    }

    private void scan() {
        // Routes a LANDI scan result to this screen rather than the check and pickup screens.
        BaseApplication.getAppContext().qrWitch = "1";
        // Only an exact match on both manufacturer and model uses the built-in scanner; every
        // other device opens CaptureActivity.
        if (Build.MANUFACTURER.equals("LANDI") && Build.MODEL.equals("APOS A8")) {
            mScanDecoder = new ScanDecoder(getActivity());
            // Create must return 0; otherwise no scan starts and no message is shown.
            if (mScanDecoder.Create(0, this) == 0) {
                mScanDecoder.startScanDecode(getActivity(), new HashMap<String, String>());
            }
        } else {
            // Request code 1212 is the one onActivityResult checks for.
            startActivityForResult(new Intent(getActivity(), CaptureActivity.class), 1212);
        }
    }

    private void onCode(String code) {
        if (payScan) {
            pay(2, code);
        } else {
            getMemberInfo(code);
        }
    }

    /**
     * The LANDI scanner's result, handed on by MainActivity: 0 means qrCode, set by onResult, is
     * read; any other value only releases the scanner.
     */
    public void onactivityResultOk(int isok) {
        // The scanner is released first, whatever isok is.
        mScanDecoder.Destroy();
        if (isok == 0) {
            onCode(qrCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the capture screen closes without a result, and nothing happens then.
        if (requestCode == 1212 && data != null && data.getExtras() != null) {
            Bundle bundle = data.getExtras();
            // result_type 1 carries a code and 2 means decoding failed; any other value is
            // ignored.
            if (bundle.getInt("result_type") == 1) {
                onCode(bundle.getString("result_string"));
            } else if (bundle.getInt("result_type") == 2) {
                Toast.makeText(getActivity(), "解析二维码失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResult(String s) {
        qrCode = s;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onTimeout() {
    }

    private void print(String str) {
        // Both callbacks are left empty, so the built-in printer's status and service failures
        // produce no message on this screen.
        OrderBean bean = new OrderBean();
        bean.setPrintContent(str);
        new PrinterSample(getActivity(), bean) {
            @Override
            protected void onDeviceServiceCrash() {
            }

            @Override
            protected void displayPrinterInfo(String info) {
            }
        }.startPrint();
    }

    private void showWaittingDialog() {
        // When offline only a toast shows, and loginProgressDialog keeps whatever dialog it last
        // held; the caller still sends its request.
        if (!BaseApplication.getAppContext().isNetworkConnected()) {
            ToastUtil.showMessage("网络连接失败，请检查网络设置");
        } else {
            loginProgressDialog = new ProgressDialog(getActivity());
            loginProgressDialog.setMessage("正在加载...");
            loginProgressDialog.show();
        }
    }

    /** Dismisses the loading dialog; errcode 00000 goes to onOk, any other code toasts data. */
    private abstract class RequestCallback implements Callback.CacheCallback<String> {
        /** The loading dialog shown for this request; a later request shows its own. */
        private final ProgressDialog dialog = loginProgressDialog;

        /**
         * May throw, because onSuccess catches everything its subclasses raise.
         */
        abstract void onOk(JSONObject json) throws Exception;

        @Override
        public boolean onCache(String result) {
            return false;
        }

        @Override
        public void onSuccess(String result) {
            try {
                JSONObject json = new JSONObject(result);
                // A missing errcode throws and is caught below, so nothing reaches the screen.
                if (json.getString("errcode").equals("00000")) {
                    onOk(json);
                } else {
                    ToastUtil.showMessage(json.getString("data"));
                }
            } catch (Exception e) {
                // A malformed reply or a failure inside onOk is only logged, and the screen stays
                // as it was.
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
            // Null when the first request was made while offline, since no dialog had been created
            // yet.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    // 小票打印线程（USB热敏打印机）
    private class contentPrintThread extends Thread {
        @Override
        public void run() {
            try {
                // Starts the printer, resets it and sets every option before adding text, then
                // prints and feeds paper.
                mUsbThermalPrinter.start(0);
                mUsbThermalPrinter.reset();
                mUsbThermalPrinter.setAlgin(0);
                mUsbThermalPrinter.setLeftIndent(0);
                mUsbThermalPrinter.setLineSpace(1);
                mUsbThermalPrinter.setFontSize(2);
                mUsbThermalPrinter.setGray(2);
                mUsbThermalPrinter.addString(printContent);
                mUsbThermalPrinter.printString();
                mUsbThermalPrinter.walkPaper(20);
            } catch (NoPaperException e) {
                handler.sendEmptyMessage(NOPAPER);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(PRINTERROR);
            } finally {
                // Runs even after a failure, so the printer is always stopped.
                mUsbThermalPrinter.stop();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Any other value, PRINTERROR included, shows the generic error.
            if (msg.what == NOPAPER) {
                Toast.makeText(getActivity(), "缺纸，请添加!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "Print Error!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
