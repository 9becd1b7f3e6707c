/*
 * Runs a ticket-collection screen where a member's order is looked up, confirmed, redeemed and
 * then printed as a receipt. Tapping the scan icon opens a search dialog: typed text goes straight
 * to getMemberInfo, and a scan first yields a code through either ScanDecoder or CaptureActivity.
 * The lookup fills hexiaoInfo, goods_list and new_list only after the user confirms in a
 * NoticeDialog, and that confirmation also reveals the confirm button. That button calls hexiao,
 * which sends hexiaoInfo and goods_list to the server. On success it prints the receipt and clears
 * the shared lists, so the next redemption needs a fresh lookup.
 */
package com.jx.travel_agency.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.travel_agency.R;
import com.jx.travel_agency.adapter.CheckAdapter;
import com.jx.travel_agency.adapter.CheckNew2Adapter;
import com.jx.travel_agency.base.BaseApplication;
import com.jx.travel_agency.bean.GoodesBean;
import com.jx.travel_agency.bean.GoodsEntity;
import com.jx.travel_agency.bean.OrderBean;
import com.jx.travel_agency.common.CommUtil;
import com.jx.travel_agency.common.ToastUtil;
import com.jx.travel_agency.dialog.NoticeDialog;
import com.jx.travel_agency.dialog.SearchOrderDialog;
import com.jx.travel_agency.http.RequestData;
import com.jx.travel_agency.printer.PrinterSample;
import com.jx.travel_agency.view.MyListView;
import com.landicorp.android.scan.scanDecoder.ScanDecoder;
import com.telpo.tps550.api.printer.UsbThermalPrinter;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * ScanDecoder.ResultCallback lets the in-process decoder report back here: onResult stores the
 * decoded text, and the lookup itself waits for onactivityResultOk(0).
 */
public class GetTicketFragment extends Fragment implements ScanDecoder.ResultCallback {
    private View view;
    //顶部标题
    private TextView tv_titlename;
    //扫码图标
    private ImageView check_scan;

    private String memberInfo = "";
    private String memberID = "";

    /**
     * Last scanned code, set by onResult or by the CaptureActivity result, then passed to
     * getMemberInfo as the search keywords.
     */
    private String qrCode = "";

    private TextView tv_checkSure;
    private TextView tvMember;
    private MyListView lv_checkGoods;
    private CheckAdapter checkAdapter;
    private ProgressDialog loginProgressDialog;
    /**
     * Items sent to the server by hexiao. Confirming a member rebuilds this list, and the adapter
     * callback then replaces its contents with only the items whose num is above zero.
     */
    private ArrayList<GoodesBean> goods_list = new ArrayList<>();

    private ScanDecoder mScanDecoder;
    /**
     * Four comma-joined values in a fixed order (customer, member number, refund code,
     * transaction) that hexiao splits back by position, e.g. "C1,M9,R5,T7" gives info[0]="C1"
     * through info[3]="T7".
     */
    private String hexiaoInfo = "";
    private String name = "";
    private String phone = "";
    private String card = "";
    //新的销售
    CheckNew2Adapter adapter;
    /**
     * One GoodsEntity per valid package, which is the data bound to CheckNew2Adapter for display.
     */
    private ArrayList<GoodsEntity> new_list = new ArrayList<>();

    /*TPS550enhance*/
    private UsbThermalPrinter mUsbThermalPrinter = new UsbThermalPrinter(BaseApplication.getAppContext());//TPS550enhance
    /**
     * Set in the print thread's catch block and read and cleared in its finally block, so a
     * no-paper state carries over to just one notice.
     */
    private Boolean nopaper = false;
    private String TSS_Transaction = "";
    /**
     * Message codes for MyHandler: NOPAPER gets its own toast, and PRINTERROR, like any other
     * code, falls to the generic error toast.
     */
    private final int NOPAPER = 3;//TPS550enhance
    private final int PRINTERROR = 4;
    /**
     * Framed receipt text that hexiao writes before starting contentPrintThread, which reads it
     * from this field.
     */
    private String printContent = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, and view is assigned before initView because
        // initView looks up every widget through it.
        view = inflater.inflate(R.layout.layout_check, null);
        //标题
        initView();

        return view;
    }

    private void initView() {
        tv_titlename = view.findViewById(R.id.tv_titlename);
        tv_titlename.setText("取票");
        lv_checkGoods = view.findViewById(R.id.lv_checkGoods);
        tvMember = view.findViewById(R.id.tv_member);
        tvMember.setText("");

        check_scan = view.findViewById(R.id.check_scan);
        tv_checkSure = view.findViewById(R.id.tv_checkSure);
        // The confirm button is only made visible after a member is confirmed, and a successful
        // redemption hides it again.
        tv_checkSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hexiao();
            }
        });

        //点击扫码
        check_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SearchOrderDialog(getActivity(), new SearchOrderDialog.onHttpCallBack() {
                    @Override
                    public void onClickPhone(String content) {

                        //根据输入的内容查询核销信息
                        getMemberInfo(content);
                    }

                    @Override
                    public void onClickSanner() {
                        BaseApplication.getAppContext().qrWitch = "2";
                        String carrier = Build.MANUFACTURER;//获取手机厂商类型
                        String model = Build.MODEL;
                        // Only a LANDI APOS A8 uses the in-process ScanDecoder with this fragment
                        // as callback. Every other device launches CaptureActivity with request
                        // code 1212, whose result arrives in onActivityResult.
                        if (carrier.equals("LANDI") && model.equals("APOS A8")) {
                            mScanDecoder = new ScanDecoder(getActivity());
                            openScanQR();
                        } else {
                            Intent intent = new Intent(getActivity(), CaptureActivity.class);
                            startActivityForResult(intent, 1212);
                        }

                    }
                });
            }
        });
    }

    /**
     * 核销接口
     */
    private void hexiao() {
        showWaittingDialog();
        // The indexes match the order in which getMemberInfo joined the four values into
        // hexiaoInfo.
        String[] info = hexiaoInfo.split(",");
        RequestData.hexiaoProduct(true, info[0], info[1], info[2], info[3], goods_list, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                loginProgressDialog.dismiss();
                Log.i("info", result);
                try {
                    JSONObject json = new JSONObject(result);
                    // "00000" is the success code; any other code has its "data" text shown as the
                    // message instead.
                    if (json.getString("errcode").equals("00000")) {
                        ToastUtil.showMessage("核销成功");
                        //打印小票
                        String str = "";
                        ArrayList<String> data = new ArrayList<>();
                        // Builds one receipt line per package rather than per item: items with num
                        // 0 are skipped, and the data list of MainIDs drops repeats. For example,
                        // a combination package "A" with two items both above zero prints its
                        // package name (Name2) once, and the count is fixed text "1".
                        for (int i = 0; i < goods_list.size(); i++) {
                            if (goods_list.get(i).getNum() > 0) {
                                boolean ise = false;
                                for (int j = 0; j < data.size(); j++) {
                                    if (goods_list.get(i).getMainID().equals(data.get(j))) {
                                        ise = true;
                                    }
                                }
                                if (!ise) {
                                    str += "商品名称：" + goods_list.get(i).getName2() + "\n" + "核销数量：1" + "\n";
                                    data.add(goods_list.get(i).getMainID());
                                }
                            }

                        }
                        // The transaction, name, phone and card come from the fields stored when
                        // the member was confirmed.
                        str += "交易号：" + TSS_Transaction + "\n" + "客户姓名：" + name + "\n" + "手机号码：" + phone + "\n" + "会员卡号：" + card;
                        str += "\n打印日期：" + CommUtil.SetTimeType("" + System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + "\n\n";
                        // The plain text goes to PrinterSample, while the framed printContent goes
                        // to the USB thermal printer, which only runs when isPrintOn is set.
                        print(str);
                        printContent = "                 电子票务凭证" + "\n" + "---------------------------\n\n" + str + "---------------------------\n        备注:请妥善保管打印凭证\n\n";
                        if (BaseApplication.getAppContext().isPrintOn())
                            new contentPrintThread().start();
                        // Clearing both lists and hiding the button resets the screen, so the same
                        // order can't be submitted twice without a new lookup.
                        tvMember.setText("");
                        goods_list.clear();
                        new_list.clear();
                        adapter.notifyDataSetChanged();
                        tv_checkSure.setVisibility(View.GONE);
                    } else {
                        ToastUtil.showMessage(json.getString("data"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // xUtils calls onFinished after onSuccess, onError or a cancel, so the dialog is
                // dismissed there as well as here.
                loginProgressDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                loginProgressDialog.dismiss();
            }
        });
    }

    /**
     * Looks up the order for keywords, which are either typed text from the search dialog or a
     * scanned code. Nothing is stored until the user confirms the NoticeDialog.
     */
    private void getMemberInfo(String keywords) {

        showWaittingDialog();
        RequestData.getHexiaoInfo(keywords, "1", new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                loginProgressDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(result);
                    // Only the first entry of the "data" array is read, so if the server returns
                    // several orders the rest are ignored.
                    if (json.getString("errcode").equals("00000")) {

                        memberInfo = json.getString("data");

                        final JSONObject info = json.getJSONArray("data").getJSONObject(0);

                        String content = "姓名:" + info.getString("UM_Name") + "\n" +
                                "手机号：" + info.getString("UM_Phone") + "\n" + "会员号：" + info.getString("UM_MerberNO");

                        // The member's fields are stored, and the goods list built, only when the
                        // user confirms, so a lookup that is cancelled leaves the confirmed
                        // member's order as it was.
                        new NoticeDialog(content, getActivity(), new NoticeDialog.onHttpCallBack() {
                            @Override
                            public void onClick() {

                                try {
                                    memberID = info.getString("TSS_Customer");
                                    //姓名
                                    name = info.getString("UM_Name");
                                    //电话
                                    phone = info.getString("UM_Phone");
                                    //会员卡号
                                    card = info.getString("UM_MerberNO");
                                    // The order of these four values must match the indexes that
                                    // hexiao reads after splitting on commas.
                                    hexiaoInfo = info.getString("TSS_Customer")
                                            + "," + info.getString("UM_MerberNO")
                                            + "," + info.getString("TSP_RefundCode")
                                            + "," + info.getString("TSS_Transaction");

                                    TSS_Transaction = info.getString("TSS_Transaction");

                                    tvMember.setText("姓名:" + info.getString("UM_Name"));
                                    tv_checkSure.setVisibility(View.VISIBLE);

                                    // Fresh lists are assigned instead of cleared, so the previous
                                    // adapter keeps its old data until showNewSaleAdapter binds a
                                    // new one.
                                    JSONArray ja = info.getJSONArray("PList");
                                    goods_list = new ArrayList<GoodesBean>();
                                    new_list = new ArrayList<GoodsEntity>();
                                    // showNewSaleAdapter runs inside this loop, once per package
                                    // that reaches the end of an iteration, so the last pass
                                    // leaves the adapter bound to the full new_list. With an empty
                                    // PList no new adapter is built.
                                    for (int i = 0; i < ja.length(); i++) {
                                        GoodsEntity entity = new GoodsEntity();

                                        entity.setPackageId(ja.getJSONObject(i).getString("Transaction"));
                                        entity.setPackageName(ja.getJSONObject(i).getString("TSP_ProductsName"));
                                        entity.setIsCombination(ja.getJSONObject(i).getString("IsCombination"));
                                        // Packages whose state isn't "有效" are skipped: their
                                        // entity is built but never added, and none of their items
                                        // go into goods_list.
                                        if (ja.getJSONObject(i).getString("state").equals("有效")) {
                                            // For a combination package ("1"), each entry of
                                            // plistDesc becomes its own item. All of them share
                                            // the package's name as Name2 and its TSSC_ID as
                                            // MainID, and the receipt groups them by that MainID.
                                            if (ja.getJSONObject(i).getString("IsCombination").equals("1")) {   //组合套餐
                                                JSONArray pro_ja = ja.getJSONObject(i).getJSONArray("plistDesc");
                                                ArrayList<GoodesBean> arry_bean = new ArrayList<>();

                                                // A combination with no sub-items is left out
                                                // entirely, and the continue also skips this pass's
                                                // adapter refresh.
                                                if (pro_ja.length() < 1) {
                                                    continue;
                                                }
                                                for (int j = 0; j < pro_ja.length(); j++) {

                                                    GoodesBean bean = new GoodesBean();

                                                    //组合商品id
                                                    bean.setId(pro_ja.getJSONObject(j).getString("TSST_PRODUCTID"));

                                                    //组合商品名称
                                                    bean.setName(pro_ja.getJSONObject(j).getString("TSP_ProductsName"));

                                                    //商品售价
                                                    bean.setPrice("0");

                                                    //套餐名称
                                                    bean.setName2(ja.getJSONObject(i).getString("TSP_ProductsName"));

                                                    //transaction
                                                    bean.setMainID(ja.getJSONObject(i).getString("TSSC_ID"));

                                                    //最大核销数量
                                                    bean.setStock(Integer.valueOf(pro_ja.getJSONObject(j).getString("TSST_COUNT")));
                                                    //条形码
                                                    bean.setTSST_BarCode(pro_ja.getJSONObject(j).getString("TSST_BarCode"));
                                                    //实际核销数量
                                                    bean.setNum(Integer.valueOf(pro_ja.getJSONObject(j).getString("TSST_COUNT")));

                                                    bean.setValue("");
                                                    bean.setPL_Stock("0");


                                                    arry_bean.add(bean);

                                                    //套餐总数
                                                    goods_list.add(bean);
                                                }
                                                entity.setProductSendinfo(arry_bean);

                                            } else {
                                                ArrayList<GoodesBean> arry_bean = new ArrayList<>();
                                                GoodesBean bean = new GoodesBean();

                                                //商品id
                                                bean.setId(ja.getJSONObject(i).getString("TSST_PRODUCTID"));

                                                //商品名称
                                                bean.setName(ja.getJSONObject(i).getString("TSP_ProductsName"));

                                                //商品售价
                                                bean.setPrice("0");

                                                //商品名称
                                                bean.setName2(ja.getJSONObject(i).getString("TSP_ProductsName"));

                                                //商品数量
                                                bean.setStock(Integer.valueOf(ja.getJSONObject(i).getString("TSST_COUNT")));
                                                //条形码
                                                bean.setTSST_BarCode(ja.getJSONObject(i).getString("TSST_BarCode"));
                                                //实际核销数量
                                                bean.setNum(Integer.valueOf(ja.getJSONObject(i).getString("TSST_COUNT")));

                                                bean.setMainID(ja.getJSONObject(i).getString("TSSC_ID"));
                                                bean.setValue("");
                                                bean.setPL_Stock("0");

                                                arry_bean.add(bean);
                                                goods_list.add(bean);
                                                entity.setProductSendinfo(arry_bean);

                                            }
                                            new_list.add(entity);
                                        }

                                        showNewSaleAdapter();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A goods list that couldn't be read whole isn't offered
                                    tv_checkSure.setVisibility(View.GONE);
                                }
                            }
                        });
                    } else {
                        Toast.makeText(getActivity(), json.getString("data"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loginProgressDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                loginProgressDialog.dismiss();
            }
        });

    }

    private void showNewSaleAdapter() {
        // Each time the user changes quantities in the list, goods_list is rebuilt from every
        // entity and keeps only items with num above zero. For example, a package with items at 2
        // and 0 contributes just the first, so hexiao sends only positive counts.
        adapter = new CheckNew2Adapter(new_list, getActivity(), new CheckNew2Adapter.Onclick() {
            @Override
            public void list(List<GoodsEntity> data) {
                try {
                    goods_list.clear();
                    for (int i = 0; i < data.size(); i++) {
                        for (int j = 0; j < data.get(i).getProductSendinfo().size(); j++) {
                            if (data.get(i).getProductSendinfo().get(j).getNum() > 0) {
                                goods_list.add(data.get(i).getProductSendinfo().get(j));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        lv_checkGoods.setAdapter(adapter);
    }

    //打印
    private void print(String content) {
        // PrinterSample is handed the content through an OrderBean. Its info and crash callbacks
        // are left empty, so printer messages and service crashes produce no feedback here.
        OrderBean bean = new OrderBean();

        bean.setPrintContent(content);
        PrinterSample printerSample = new PrinterSample(getActivity(), bean) {
            @Override
            protected void displayPrinterInfo(String msg) {

            }

            @Override
            protected void onDeviceServiceCrash() {

            }
        };
        printerSample.startPrint();
    }

    /**
     * An isok of 0 closes the decoder and looks up the qrCode stored by onResult, while any other
     * value only closes it. Both paths call Destroy on mScanDecoder, which is created only on the
     * LANDI path.
     */
    public void onactivityResultOk(int isok) {
        if (isok == 0) {
            closeScanQR();
            getMemberInfo(qrCode);
        } else {
            closeScanQR();
        }

    }

    /**
     * Handles only request 1212 from CaptureActivity. A result_type of 1 carries the code in
     * result_string, a result_type of 2 means decoding failed, and a null intent or bundle is
     * ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果
        switch (requestCode) {
            case 1212:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {

                    } else {
                        if (bundle.getInt("result_type") == 1) {
                            qrCode = bundle.getString("result_string");
                            getMemberInfo(qrCode);
                        } else if (bundle.getInt("result_type") == 2) {
                            Toast.makeText(getActivity(), "解析二维码失败", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                break;

            default:
                break;
        }
    }

    public void openScanQR() {
        // CameraID starts at 0 and the branch below keeps it 0, so Create always gets camera 0.
        int CameraID = 0;
        if (CameraID == 0)
            CameraID = 0;
        else
            CameraID = 1;
        // Decoding starts only if Create returned 0. Non-zero codes from Create or startScanDecode
        // fall to empty default cases and are not acted on.
        int ret = mScanDecoder.Create(CameraID, this);

        if (ret != 0) {
            switch (ret) {
                default:
                    break;
            }
        } else {
            Map<String, String> par = new HashMap<String, String>();
            int ret_code = mScanDecoder.startScanDecode(getActivity(), par);//打开解码器
            if (ret_code != 0) {
                switch (ret_code) {
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 显示等待框
     */
    private void showWaittingDialog() {
        // When offline, only a toast is shown and the new dialog stays hidden. The caller still
        // sends its request afterwards, whose callbacks dismiss the dialog.
        BaseApplication ba = BaseApplication.getAppContext();
        // A new dialog replaces the field on each call, so the request callbacks dismiss the most
        // recent one.
        loginProgressDialog = new ProgressDialog(getActivity());
        if (!ba.isNetworkConnected()) {
            ToastUtil.showMessage("网络连接失败，请检查网络设置");
        } else {
            loginProgressDialog.setMessage("正在加载...");
            loginProgressDialog.show();
        }
    }

    public void closeScanQR() {
        // mScanDecoder is assigned only in the LANDI branch of the scan click, which is where
        // openScanQR is called.
        mScanDecoder.Destroy();
    }

    @Override
    public void onResult(String s) {
        // Only stores the result; the lookup starts when onactivityResultOk(0) is called.
        qrCode = s;

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onTimeout() {

    }

    /*TPS550enhance*/
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Runs on the looper of the thread that created the handler field, so toasts posted
            // from the print thread are shown there rather than on the worker.
            switch (msg.what) {
                case NOPAPER:
                    Toast.makeText(getActivity(), "缺纸，请添加!", Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(getActivity(), "Print Error!", Toast.LENGTH_LONG).show();
                    break;
            }
        }

    }

    /*TPS550enhance*/
    MyHandler handler = new MyHandler();

    // 打印小票
    private class contentPrintThread extends Thread {
        /**
         * Opens the printer, resets it and sets alignment, indent, line spacing, font and gray
         * level, then prints printContent and feeds 20 units of paper. The finally block stops the
         * printer whether printing succeeded or failed.
         */
        public void run() {
            super.run();
            try {
                mUsbThermalPrinter.start(0);//TPS550enhance
                mUsbThermalPrinter.reset();//TPS550enhance
                mUsbThermalPrinter.setAlgin(0);//TPS550enhance
                mUsbThermalPrinter.setLeftIndent(0);//TPS550enhance
                mUsbThermalPrinter.setLineSpace(1);//TPS550enhance
                // wordFont is fixed at 2, so only the setFontSize(2) branch runs and the other
                // sizes never apply.
                int wordFont = 2;
                if (wordFont == 4) {
                    mUsbThermalPrinter.setFontSize(2);
                    mUsbThermalPrinter.enlargeFontSize(2, 2);
                } else if (wordFont == 3) {
                    mUsbThermalPrinter.setFontSize(1);
                    mUsbThermalPrinter.enlargeFontSize(2, 2);
                } else if (wordFont == 2) {
                    mUsbThermalPrinter.setFontSize(2);
                } else if (wordFont == 1) {
                    mUsbThermalPrinter.setFontSize(1);
                }
                mUsbThermalPrinter.setGray(2);
                mUsbThermalPrinter.addString(printContent);
                mUsbThermalPrinter.printString();
                mUsbThermalPrinter.walkPaper(20);//TPS550enhance

            } catch (Exception e) {
                e.printStackTrace();
                String Result = e.toString();
                // Errors are told apart by comparing e.toString() with a class name, which matches
                // only when Throwable.toString gives the bare name, as it does for an exception
                // without a message. No paper sets the flag for the finally block, while
                // overheating and every other error post PRINTERROR.
                if (Result.equals("com.telpo.tps550.api.printer.NoPaperException")) {
                    nopaper = true;
                } else if (Result.equals("com.telpo.tps550.api.printer.OverHeatException")) {
                    Log.i("info", "info");
                    handler.sendEmptyMessage(PRINTERROR);
                } else {
                    Log.i("info", "info");
                    handler.sendEmptyMessage(PRINTERROR);
                }
            } finally {
                try {
                    // On no paper, the flag is cleared so the next print starts without it, and
                    // the toast is posted to handler. stop() is called either way.
                    if (nopaper) {
                        handler.sendMessage(handler.obtainMessage(NOPAPER, 1, 0, null));
                        nopaper = false;
                    }
                    mUsbThermalPrinter.stop();//TPS550enhance
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }
}
