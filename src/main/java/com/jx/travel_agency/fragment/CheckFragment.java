/*
 * Lets an operator find a member by typed keyword or scanned QR code, confirm them, choose how
 * much of each remaining product to use, and submit a verification that prints receipts.
 * getMemberInfo fetches the member and, after confirmation in NoticeDialog, fills goods_list,
 * new_list and the CheckNewAdapter. The adapter's callback then rebuilds goods_list from rows
 * whose count is above zero. hexiao submits hexiaoInfo with goods_list. On success it prints each
 * item through PrinterSample and can also print the combined printContent on the USB thermal
 * printer in a background thread, whose errors reach the UI through MyHandler. hexiaoInfo, name,
 * phone and card are set only at confirmation, so a lookup must precede hexiao.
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
import com.jx.travel_agency.adapter.CheckNewAdapter;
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
 * Implements ScanDecoder.ResultCallback so the built-in hardware decoder can hand its scanned text
 * to onResult.
 */
public class CheckFragment extends Fragment implements ScanDecoder.ResultCallback {

    private View view;
    private MyListView lv_checkGoods;
    private TextView tvMember;
    private ImageView check_scan;
    private CheckAdapter checkAdapter;
    private TextView tv_checkSure;
    private String memberInfo = "";
    private String memberID = "";
    /**
     * Last scanned code, written by onResult or onActivityResult and read by onactivityResultOk
     * for the member lookup.
     */
    private String qrCode = "";
    /**
     * Items sent with the verification; filled at confirmation, then replaced by the adapter
     * callback with only the items whose count is above zero.
     */
    private ArrayList<GoodesBean> goods_list = new ArrayList<GoodesBean>();
    /**
     * Four comma-joined values in order: customer ID, member number, TSP_RefundCode and
     * TSS_Transaction; hexiao splits them back into four request arguments.
     */
    private String hexiaoInfo = "";
    private String name = "";
    private String phone = "";
    private String card = "";
    private ScanDecoder mScanDecoder;
    private ProgressDialog loginProgressDialog;
    /**
     * One GoodsEntity per PList row, each holding its GoodesBean items; this is the list
     * CheckNewAdapter displays.
     */
    private ArrayList<GoodsEntity> new_list = new ArrayList<GoodsEntity>();
    CheckNewAdapter adapter;
    private UsbThermalPrinter mUsbThermalPrinter = new UsbThermalPrinter(BaseApplication.getAppContext());
    private Boolean nopaper = false;
    /**
     * A Handler made with no Looper argument binds to the constructing thread's looper, so
     * messages posted from contentPrintThread are handled on that thread.
     */
    MyHandler handler = new MyHandler();
    /**
     * Message codes checked in MyHandler.handleMessage; NOPAPER gets its own toast and any other
     * code falls to the generic error toast.
     */
    private final int NOPAPER = 3;
    private final int PRINTERROR = 4;
    /**
     * Built in hexiao before contentPrintThread starts and read by that thread.
     */
    private String printContent = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout's root layout params are not resolved against the
        // container.
        view = inflater.inflate(R.layout.layout_check,null);
        // initView looks up children on view, so it must run after the inflate.
        initView();

        return view;
    }

    private void initView() {
        lv_checkGoods = view.findViewById(R.id.lv_checkGoods);
        tvMember = view.findViewById(R.id.tv_member);
        tvMember.setText("");

        check_scan = view.findViewById(R.id.check_scan);

        tv_checkSure = view.findViewById(R.id.tv_checkSure);
        tv_checkSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hexiao();
            }
        });

        check_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog offers a typed lookup, passed straight to getMemberInfo, or a scan.
                new SearchOrderDialog(getActivity(), new SearchOrderDialog.onHttpCallBack() {
                    @Override
                    public void onClickPhone(String content) {
                        getMemberInfo(content);
                    }

                    @Override
                    public void onClickSanner() {
                        BaseApplication.getAppContext().qrWitch = "2";
                        // Only the LANDI APOS A8 uses the built-in ScanDecoder, created again on
                        // each scan. Its result arrives in onResult, and onactivityResultOk later
                        // destroys it and runs the lookup. Other devices open CaptureActivity with
                        // request code 1212, handled in onActivityResult.
                        if(Build.MANUFACTURER.equals("LANDI") && Build.MODEL.equals("APOS A8")) {
                            mScanDecoder = new ScanDecoder(getActivity());
                            openScanQR();
                        } else  {
                            Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
                            startActivityForResult(openCameraIntent, 1212);
                        }

                    }


                });
            }
        });
    }



    //核销
    private void hexiao() {
        // Must come before the request, because every callback dismisses loginProgressDialog,
        // which this call creates.
        showWaittingDialog();

        // Index 0 to 3 follow the order in which getMemberInfo packs hexiaoInfo.
        String[] info = hexiaoInfo.split(",");

        RequestData.hexiaoProduct(false, info[0], info[1], info[2], info[3], goods_list, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                // Returning false tells xUtils not to trust a cached body, so the network response
                // still arrives in onSuccess.
                return false;
            }

            @Override
            public void onSuccess(String s) {
                loginProgressDialog.dismiss();
                Log.i("info",s);
                try {
                    JSONObject json = new JSONObject(s);
                    // "00000" marks success; any other errcode has its message in "data", shown as
                    // a toast.
                    if(json.getString("errcode").equals("00000")) {
                        ToastUtil.showMessage("核销成功");

                        //打印
                        String printText = "";
                        printContent = "";
                        // Only items with a count above zero get a receipt. For example, with
                        // counts 2 and 0 there is one receipt, for the first item.
                        for(int i=0;i<goods_list.size();i++) {
                            if(goods_list.get(i).getNum()>0) {
                                printText+="商品名称："+goods_list.get(i).getName()+"\n核销数量："+goods_list.get(i).getNum();
                                printText+="\n客户姓名："+name+"\n手机号码："+phone+"\n会员卡号："+card;
                                // The current time in milliseconds is passed as a string and
                                // formatted with the given pattern.
                                printText+="\n打印日期："+ CommUtil.SetTimeType(System.currentTimeMillis()+"","yyyy-MM-dd HH:mm:ss")+"\n\n";
                                //接口调用打印
                                print(printText);

                                // printContent gathers this verification's receipts, with a header
                                // and footer, for the USB thermal printer. print() above has
                                // already sent each item separately through PrinterSample.
                                printContent+="                 电子票务凭证"+"\n"+"---------------------------"+"\n\n"+printText+"---------------------------"+"\n        备注:请妥善保管打印凭证\n\n";
                                // Reset so the next item's receipt does not repeat this one's
                                // text.
                                printText="";
                            }
                        }

                        // The USB printout depends on the app's print switch; the PrinterSample
                        // prints above run regardless.
                        if(BaseApplication.getAppContext().isPrintOn()){
                            new contentPrintThread().start();
                        }


                        // The UI is reset after success. new_list is cleared in place, so the
                        // adapter holding that same list redraws as empty. Hiding confirm prevents
                        // resubmission, while hexiaoInfo and the member fields keep their values
                        // until the next confirmation.
                        tvMember.setText("");
                        goods_list.clear();
                        new_list.clear();
                        adapter.notifyDataSetChanged();
                        tv_checkSure.setVisibility(View.GONE);
                    }else {
                        ToastUtil.showMessage(json.getString("data"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // onFinished also dismisses; dismissing an already dismissed dialog has no effect.
                loginProgressDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                loginProgressDialog.dismiss();
            }
        });
    }

    //获取当前会员的核销详情
    private void getMemberInfo(String keywords) {
        showWaittingDialog();

        RequestData.getHexiaoInfo(keywords, "2", new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String s) {
                loginProgressDialog.dismiss();

                try {
                    JSONObject json = new JSONObject(s);
                    if(json.getString("errcode").equals("00000")) {
                        memberInfo = json.getString("data");
                        // Only the first member in "data" is used. An empty array throws, which
                        // the outer catch logs; the dialog is already gone and no message is
                        // shown.
                        final JSONArray arr = json.getJSONArray("data");
                        final JSONObject info = arr.getJSONObject(0);
                        String content = "姓名:"+info.getString("UM_Name") + "\n手机号：" + info.getString("UM_Phone") + "\n会员号：" + info.getString("UM_MerberNO");
                        // The member is stored and its products listed only after the operator
                        // confirms the member in NoticeDialog.
                        new NoticeDialog(content,getActivity(), new NoticeDialog.onHttpCallBack() {
                            @Override
                            public void onClick() {
                                try {
                                    memberID = info.getString("TSS_Customer");//客户ID
                                    name = info.getString("UM_Name");
                                    phone = info.getString("UM_Phone");
                                    card = info.getString("UM_MerberNO");
                                    // Packed for hexiao, which splits on commas into exactly four
                                    // parts.
                                    hexiaoInfo = info.getString("TSS_Customer") + "," + info.getString("UM_MerberNO") + "," + info.getString("TSP_RefundCode") + "," + info.getString("TSS_Transaction");
                                    //显示产品
                                    tvMember.setText("姓名:" + info.getString("UM_Name"));
                                    // Confirm is shown before the products are parsed, and the
                                    // catch below hides it again if parsing fails.
                                    tv_checkSure.setVisibility(View.VISIBLE);
                                    JSONArray ja = info.getJSONArray("PList");
                                    // New list objects are created rather than cleared, so the
                                    // previous adapter keeps its old list, and showNewSaleAdapter
                                    // builds a new adapter over these.
                                    goods_list = new ArrayList<>();
                                    new_list = new ArrayList<GoodsEntity>();

                                    for (int i = 0; i < ja.length(); i++) {
                                        GoodsEntity entity = new GoodsEntity();
                                        entity.setPackageId(ja.getJSONObject(i).getString("Transaction"));
                                        entity.setPackageName(ja.getJSONObject(i).getString("TSP_ProductsName"));
                                        entity.setIsCombination(ja.getJSONObject(i).getString("IsCombination"));
                                        GoodesBean bean;
                                        // IsCombination "1" marks a package whose products are
                                        // listed in plistDesc, each becoming a GoodesBean. Any
                                        // other value treats the row itself as a single product.
                                        if(ja.getJSONObject(i).getString("IsCombination").equals("1")) {
                                            JSONArray pro_ja = ja.getJSONObject(i).getJSONArray("plistDesc");
                                            if(pro_ja.length()<1) {
                                                // An empty package is dropped: it is not added to
                                                // new_list and adds nothing to goods_list.
                                                continue;
                                            }
                                            ArrayList<GoodesBean> arry_bean = new ArrayList<>();
                                            for(int j=0;j<pro_ja.length();j++) {
                                                bean = new GoodesBean();
                                                bean.setId(pro_ja.getJSONObject(j).getString("TSST_PRODUCTID"));
                                                bean.setName(pro_ja.getJSONObject(j).getString("TSP_ProductsName"));
                                                // Price and PL_Stock are fixed at "0" for
                                                // verification items.
                                                bean.setPrice("0");
                                                bean.setName2(pro_ja.getJSONObject(j).getString("TSP_ProductsName"));
                                                // Stock and count both start at TSST_COUNT, so by
                                                // default the full remaining amount is selected. A
                                                // non-numeric count throws. The outer catch then
                                                // stops the loop and hides confirm; rows added
                                                // before it stay.
                                                bean.setStock(Integer.valueOf(pro_ja.getJSONObject(j).getString("TSST_COUNT")));
                                                bean.setTSST_BarCode(pro_ja.getJSONObject(j).getString("TSST_BarCode"));
                                                bean.setNum(Integer.valueOf(pro_ja.getJSONObject(j).getString("TSST_COUNT")));
                                                bean.setValue("");
                                                bean.setPL_Stock("0");
                                                arry_bean.add(bean);
                                                goods_list.add(bean);
                                            }
                                            entity.setProductSendinfo(arry_bean);
                                        } else {
                                            ArrayList<GoodesBean> arry_bean = new ArrayList<>();
                                            bean = new GoodesBean();
                                            bean.setId(ja.getJSONObject(i).getString("TSST_PRODUCTID"));
                                            bean.setName(ja.getJSONObject(i).getString("TSP_ProductsName"));
                                            bean.setPrice("0");
                                            bean.setName2(ja.getJSONObject(i).getString("TSP_ProductsName"));
                                            bean.setStock(Integer.valueOf(ja.getJSONObject(i).getString("TSST_COUNT")));
                                            bean.setTSST_BarCode(ja.getJSONObject(i).getString("TSST_BarCode"));
                                            bean.setNum(Integer.valueOf(ja.getJSONObject(i).getString("TSST_COUNT")));
                                            bean.setValue("");
                                            bean.setPL_Stock("0");
                                            arry_bean.add(bean);
                                            goods_list.add(bean);
                                            entity.setProductSendinfo(arry_bean);
                                        }
                                        new_list.add(entity);
                                        // The adapter is rebuilt after each row, and the last
                                        // build holds every row. If PList is empty, no adapter is
                                        // set and the list view keeps whatever it showed before.
                                        showNewSaleAdapter();
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                    tv_checkSure.setVisibility(View.GONE);
                                }
                            }
                        });
                    }else {
                        // On a failed lookup, "data" carries the message shown.
                        Toast.makeText(getActivity(),json.getString("data"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                loginProgressDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                loginProgressDialog.dismiss();
            }
        });
    }

    private void showNewSaleAdapter() {
        // Whenever the adapter reports its data, goods_list is rebuilt from all rows, keeping only
        // items whose count is above zero, so hexiao submits exactly the chosen amounts.
        adapter = new CheckNewAdapter(new_list, getActivity(), new CheckNewAdapter.Onclick() {
            @Override
            public void list(List<GoodsEntity> data) {
                try {
                    goods_list.clear();
                    for(int i=0;i<data.size();i++) {
                        for(int j=0;j<data.get(i).getProductSendinfo().size();j++) {
                            if(data.get(i).getProductSendinfo().get(j).getNum()>0) {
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

    /**
     * Wraps the text in an OrderBean for PrinterSample; both hooks are empty, so service crashes
     * and status text are ignored here.
     */
    private void print(String content) {
        OrderBean bean = new OrderBean();
        bean.setPrintContent(content);
        PrinterSample printerSample = new PrinterSample(getActivity(),bean) {
            @Override
            protected void onDeviceServiceCrash() {

            }

            @Override
            protected void displayPrinterInfo(String statusInfo) {

            }
        };
        printerSample.startPrint();
    }


    /**
     * An isok of 0 means a scan succeeded. The decoder is released either way, and only on 0 is
     * qrCode, as stored by onResult, looked up.
     */
    public void onactivityResultOk(int isok) {
        if (isok == 0){
            closeScanQR();
            getMemberInfo(qrCode);
        } else {
            closeScanQR();
        }


    }


    //二维码扫描开始
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1212, from CaptureActivity, is handled. A result_type of 1 carries the code
        // in result_string, 2 means decoding failed, and any other value is ignored.
        switch (requestCode) {
            case 1212:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        // A result with no extras carries no scan outcome, so nothing happens.
                        return;
                    }
                    if (bundle.getInt("result_type") == 1) {
                        qrCode = bundle.getString("result_string");
                        getMemberInfo(qrCode);
                    } else if (bundle.getInt("result_type") == 2) {
                        Toast.makeText(getActivity(), "解析二维码失败", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }


    //扫码获取核销信息
    //连通硬件扫码器
    public void openScanQR() {
        int ret_code;
        // Id stays 0 on every path, so the decoder is always created with 0.
        int Id = 0;

        if (Id == 0){
            Id = 0;
        }else {
            Id = 1;
        }

        // Create registers this fragment as the result callback. On a non-zero return scanning is
        // not started, and both switches act only through their default case, which does nothing.
        int ret = mScanDecoder.Create(Id,CheckFragment.this);
        if (ret != 0){
            switch (ret)
            {
                default:
                    break;
            }
        } else {
            //初始化打开硬件资源成功
            Map<String, String> par = new HashMap<String, String>();
            // Scanning starts with an empty parameter map.
            ret_code = mScanDecoder.startScanDecode(getActivity(), par);
            if (ret_code != 0){
                switch (ret_code){
                    default:
                        break;
                }
            }
        }
    }
    //结束扫描
    public void closeScanQR() {
        //释放扫码资源
        mScanDecoder.Destroy();

    }

    @Override
    public void onResult(String s) {
        // Only stores the text; the lookup waits for onactivityResultOk.
        qrCode = s;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onTimeout() {

    }
    //二维码扫描结束


    private void showWaittingDialog() {
        // When offline, only a toast is shown and the new dialog stays hidden. Callers still send
        // their request, whose callbacks dismiss the dialog.
        BaseApplication app = BaseApplication.getAppContext();
        // A new dialog is made on every call, replacing the field's earlier reference, which the
        // callbacks then dismiss.
        loginProgressDialog = new ProgressDialog(getActivity());
        if(!app.isNetworkConnected()) {
            ToastUtil.showMessage("网络连接失败，请检查网络设置");
            return;
        } else {
            loginProgressDialog.setMessage("正在加载...");
            loginProgressDialog.show();
        }
    }

    /**
     * Prints the whole printContent on the USB thermal printer off the UI thread. On a paper-out
     * error a NOPAPER message is posted so the UI thread can show the warning, and on any other
     * error a PRINTERROR one. The printer is stopped either way.
     */
    private class contentPrintThread extends Thread {

        @Override
        public void run() {
            super.run();
            try {

                // Printer setup order: start, reset, then left alignment, zero indent and line
                // spacing, before font and gray level.
                mUsbThermalPrinter.start(0);
                mUsbThermalPrinter.reset();
                mUsbThermalPrinter.setAlgin(0);
                mUsbThermalPrinter.setLeftIndent(0);
                mUsbThermalPrinter.setLineSpace(1);
                // wordFont is fixed at 2, so the switch always picks setFontSize(2) with no
                // enlargement.
                int wordFont = 2;
                switch (wordFont) {
                    case 1:
                        mUsbThermalPrinter.setFontSize(1);
                        break;
                    case 2:
                        mUsbThermalPrinter.setFontSize(2);
                        break;
                    case 3:
                        mUsbThermalPrinter.setFontSize(1);
                        mUsbThermalPrinter.enlargeFontSize(2,2);
                        break;
                    case 4:
                        mUsbThermalPrinter.setFontSize(2);
                        mUsbThermalPrinter.enlargeFontSize(2,2);
                }
                mUsbThermalPrinter.setGray(2);
                mUsbThermalPrinter.addString(printContent);
                mUsbThermalPrinter.printString();
                // Feeds paper past the printed text once printing ends.
                mUsbThermalPrinter.walkPaper(20);
            } catch (Exception e) {
                e.printStackTrace();
                String Result = e.toString();
                // Matching uses e.toString(), which is the bare class name only when the exception
                // has no message; otherwise it falls into the last branch. Overheating and every
                // other error both post PRINTERROR.
                if(Result.equals("com.telpo.tps550.api.printer.NoPaperException")){
                    // A paper-out error only sets the flag; the message is posted in finally.
                    nopaper = true;
                }else if(Result.equals("com.telpo.tps550.api.printer.OverHeatException")){
                    Log.i("info","info");
                    handler.sendEmptyMessage(PRINTERROR);
                }else {
                    Log.i("info","info");
                    handler.sendEmptyMessage(PRINTERROR);
                }
            } finally {
                try {
                    if (nopaper) {
                        // MyHandler looks only at what, so the arg1 of 1 does not change the
                        // toast.
                        handler.sendMessage(handler.obtainMessage(NOPAPER, 1, 0, null));
                        // Cleared because the field is shared, so a later print starts without a
                        // stale paper-out state.
                        nopaper = false;
                    }
                    // Inside the finally so the printer is stopped after success or failure, with
                    // its own catch so a stop error cannot escape the thread.
                    mUsbThermalPrinter.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Runs on the handler's looper thread, so the toasts are shown there rather than on the print
     * thread.
     */
    private class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg){
            switch (msg.what) {
                case NOPAPER:
                    Toast.makeText(getActivity(),"缺纸，请添加!",Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(getActivity(),"Print Error!",Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
