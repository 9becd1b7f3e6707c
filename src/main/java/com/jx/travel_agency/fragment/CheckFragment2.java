/*
 * Looks up a member's redeemable items by a typed keyword or a scanned code, lists them for
 * adjustment, submits the chosen quantities for redemption and then prints receipts. getMemberInfo
 * fills hexiaoInfo, name, phone, card and goods_list, then showNewSaleAdapter binds the list, and
 * the adapter callback keeps selected_list in step with the edited rows. hexiao splits hexiaoInfo
 * into four request fields and sends selected_list. On success each item is printed through
 * PrinterSample, and, when printing is on, the accumulated printContent goes to the USB thermal
 * printer on a background thread that reports errors back through MyHandler. Scanning uses
 * ScanDecoder on LANDI APOS A8 devices and CaptureActivity with request code 1212 elsewhere.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.travel_agency.R;
import com.jx.travel_agency.adapter.CheckAdapter;
import com.jx.travel_agency.adapter.CheckNewAdapter2;
import com.jx.travel_agency.base.BaseApplication;
import com.jx.travel_agency.bean.GoodesBean;
import com.jx.travel_agency.bean.GoodsEntity;
import com.jx.travel_agency.bean.OrderBean;
import com.jx.travel_agency.common.CommUtil;
import com.jx.travel_agency.common.ToastUtil;
import com.jx.travel_agency.dialog.SearchOrderDialog;
import com.jx.travel_agency.http.RequestData;
import com.jx.travel_agency.printer.PrinterSample;
import com.jx.travel_agency.ui.CheckRecordListActivity;
import com.jx.travel_agency.view.MyListView;
import com.landicorp.android.scan.scanDecoder.ScanDecoder;
import com.telpo.tps550.api.printer.UsbThermalPrinter;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class CheckFragment2 extends Fragment implements ScanDecoder.ResultCallback {
    private View view;
    private MyListView lv_checkGoods;
    private CheckAdapter checkAdapter;
    private TextView tvMember;
    private ImageView check_scan;
    private TextView tv_checkSure;
    private String memberInfo = "";
    /**
     * Customer id taken from TSS_Customer on the last successful lookup.
     */
    private String memberID = "";
    private String qrCode = "";
    /**
     * Rows shown in the list, one per distinct product id; a repeated id is merged into its
     * existing row rather than added again.
     */
    private ArrayList<GoodesBean> goods_list = new ArrayList<>();
    /**
     * Four comma-separated values in this order: TSS_Customer, UM_MerberNO, TSP_RefundCode,
     * TSS_Transaction. hexiao splits it back into its four request arguments.
     */
    private String hexiaoInfo = "";
    private String name = "";
    private String phone = "";
    private String card = "";
    private ProgressDialog loginProgressDialog;
    private ScanDecoder mScanDecoder;
    /**
     * One GoodsEntity per PList entry of the last lookup, except combination entries with an empty
     * plistDesc, which are skipped.
     */
    private ArrayList<GoodsEntity> new_list = new ArrayList<>();
    /**
     * Built when the fragment is constructed, using the application context, and driven only from
     * contentPrintThread.
     */
    private UsbThermalPrinter mUsbThermalPrinter = new UsbThermalPrinter(BaseApplication.getAppContext());
    /**
     * Written by the print thread when the paper runs out and read and cleared in that thread's
     * finally block.
     */
    private Boolean nopaper = false;
    private ArrayList<ArrayList<GoodesBean>> new_data = new ArrayList<>();
    /**
     * Rows sent by hexiao; it is replaced by the adapter callback's filter or, when empty, by a
     * copy of goods_list.
     */
    ArrayList<GoodesBean> selected_list = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The handler is created here on the UI thread, before any print thread can post to it.
        view = inflater.inflate(R.layout.layout_check, null);
        handler = new MyHandler();
        initView();
        return view;
    }
    private void initView() {
        lv_checkGoods = view.findViewById(R.id.lv_checkGoods);
        tvMember = view.findViewById(R.id.tv_member);
        tvMember.setText("");
        check_scan = view.findViewById(R.id.check_scan);
        tv_checkSure = view.findViewById(R.id.tv_checkSure);
        // Makes the record entry visible and opens the redemption record list from it.
        view.findViewById(R.id.tv_check_record).setVisibility(View.VISIBLE);
        view.findViewById(R.id.tv_check_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CheckRecordListActivity.class));
            }
        });
        tv_checkSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hexiao();
            }
        });
        check_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog offers two routes: a typed phone or keyword that is looked up
                // directly, or a scan.
                new SearchOrderDialog(getActivity(), new SearchOrderDialog.onHttpCallBack() {
                    @Override
                    public void onClickPhone(String content) {
                        getMemberInfo(content);
                    }
                    @Override
                    public void onClickSanner() {
                        BaseApplication.getAppContext().qrWitch = "2";
                        String carrier = Build.MANUFACTURER;
                        String model = Build.MODEL;
                        // Both the manufacturer and the model must match exactly. The LANDI path
                        // delivers its code through onResult; every other device gets
                        // CaptureActivity, whose result arrives in onActivityResult under request
                        // code 1212.
                        if (carrier.equals("LANDI") && model.equals("APOS A8")) {
                            mScanDecoder = new ScanDecoder(getActivity());
                            openScanQR();
                        }else {
                            Intent intent = new Intent(getActivity(), CaptureActivity.class);
                            startActivityForResult(intent, 1212);
                        }
                    }
                });
            }
        });
    }
    /**
     * Needs a successful lookup first: hexiaoInfo starts as "", which splits into one element, so
     * info[1] would throw. The confirm button is made visible only in getMemberInfo.
     */
    private void hexiao() {
        showWaittingDialog();
        String[] info = hexiaoInfo.split(",");
        if (selected_list.size()<=0){
            // With nothing selected, every row is submitted. A copy is taken, so clearing the
            // selection later never empties the rows themselves.
            selected_list = new ArrayList<>(goods_list);
        }
        // The four parts of hexiaoInfo are passed in their stored order, together with the rows to
        // redeem.
        RequestData.hexiaoProduct(false, info[0], info[1], info[2],info[3], selected_list, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false tells xUtils not to use a cached result, so only the network
                // response reaches onSuccess.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                loginProgressDialog.dismiss();
                Log.i("info",result);
                try {
                    JSONObject json = new JSONObject(result);
                    // An errcode of "00000" means success; any other code carries its message in
                    // data, which is shown as a toast.
                    if (json.getString("errcode").equals("00000")) {
                        ToastUtil.showMessage("核销成功");
                        String str="";
                        // Each row with num above 0 gives one block. str is reset after each
                        // block, so every print call gets only that item, while printContent
                        // collects all blocks inside a header and footer. For example, rows with
                        // num 2 and 0 give one PrinterSample print and one framed block.
                        for (int i = 0;i<selected_list.size();i++){
                            if (selected_list.get(i).getNum()>0){
                                str = str+ "商品名称："+ selected_list.get(i).getName()+"\n核销数量："+selected_list.get(i).getNum();
                                str = str+"\n客户姓名："+name+"\n手机号码："+phone+"\n会员卡号："+card;
                                str = str+"\n打印日期："+ CommUtil.SetTimeType(System.currentTimeMillis()+"","yyyy-MM-dd HH:mm:ss")+"\n\n";
                                print(str);
                                printContent= printContent +"                 电子票务凭证\n---------------------------\n\n" +str+
                                        "---------------------------\n        备注:请妥善保管打印凭证\n\n";
                                str="";
                            }
                        }
                        // The thermal printer runs on its own thread so the USB calls stay off the
                        // UI thread. It prints everything in printContent, which is reset only
                        // when a new member is loaded.
                        if (BaseApplication.getAppContext().isPrintOn()){
                            new contentPrintThread().start();
                        }

                        // The screen is emptied after redemption, and the confirm button stays
                        // hidden until the next lookup shows it.
                        tvMember.setText("");
                        goods_list.clear();
                        selected_list.clear();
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
                // onFinished dismisses the dialog again; a second dismiss of a dialog that is
                // already hidden does nothing.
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
     * keywords is either typed text from the dialog or a scanned code; the dialog is shown until a
     * callback dismisses it.
     */
    private void getMemberInfo(String keywords) {
        showWaittingDialog();
        RequestData.getHexiaoInfo(keywords,"2", new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                loginProgressDialog.dismiss();
                try{
                    JSONObject json = new JSONObject(result);
                    if (json.getString("errcode").equals("00000")) {
                        // A new member starts a fresh receipt buffer.
                        printContent="";
                        memberInfo = json.getString("data");
                        // data is also parsed as an array, and only its first element is used.
                        JSONObject info = json.getJSONArray("data").getJSONObject(0);
                        memberID=info.getString("TSS_Customer");
                        name=info.getString("UM_Name");
                        phone=info.getString("UM_Phone");
                        card=info.getString("UM_MerberNO");
                        String memberText = "姓名:"+info.getString("UM_Name")+"\n手机号："+info.getString("UM_Phone")+"\n会员号："+info.getString("UM_MerberNO");
                        // Stored as one string so that hexiao can split it back into the four
                        // fields in this order.
                        hexiaoInfo= info.getString("TSS_Customer")+","+info.getString("UM_MerberNO")+","+info.getString("TSP_RefundCode")+","+info.getString("TSS_Transaction");
                        try {
                            tvMember.setText("姓名:"+info.getString("UM_Name"));
                            tv_checkSure.setVisibility(View.VISIBLE);
                            JSONArray ja = info.getJSONArray("PList");
                            // New lists are made rather than cleared, so the old adapter keeps its
                            // previous list until showNewSaleAdapter replaces it. The previous
                            // member's selection goes with them.
                            goods_list=new ArrayList<>();
                            new_list=new ArrayList<>();
                            selected_list=new ArrayList<>();
                            // An IsCombination value of "1" means the entry expands its plistDesc
                            // into sub-products, each counted as 1. Any other value gives a single
                            // row whose num is its TSST_COUNT.
                            for (int i =0;i<ja.length();i++){
                                GoodsEntity entity = new GoodsEntity();
                                entity.setPackageId(ja.getJSONObject(i).getString("Transaction"));
                                entity.setPackageName(ja.getJSONObject(i).getString("TSP_ProductsName"));
                                entity.setIsCombination(ja.getJSONObject(i).getString("IsCombination"));
                                if (ja.getJSONObject(i).getString("IsCombination").equals("1")){
                                    JSONArray pro_ja = ja.getJSONObject(i).getJSONArray("plistDesc");
                                    ArrayList<GoodesBean> arry_bean = new ArrayList<>();
                                    // An empty combination skips the rest of this iteration, so
                                    // its entity is never added to new_list.
                                    if(pro_ja.length()<1){
                                        continue;
                                    }
                                    for (int j = 0;j<pro_ja.length();j++){
                                        boolean isExit = false;
                                        int postion = -1;
                                        // A linear scan by product id; because goods_list keeps
                                        // ids unique, at most one index matches.
                                        for (int x = 0;x<goods_list.size();x++){
                                            if (goods_list.get(x).getId().equals(pro_ja.getJSONObject(j).getString("TSST_PRODUCTID"))){
                                                isExit=true;
                                                postion=x;
                                            }
                                        }
                                        GoodesBean bean = new GoodesBean();
                                        bean.setId(pro_ja.getJSONObject(j).getString("TSST_PRODUCTID"));
                                        bean.setName(pro_ja.getJSONObject(j).getString("TSP_ProductsName"));
                                        bean.setPrice("0");
                                        bean.setName2(pro_ja.getJSONObject(j).getString("TSP_ProductsName"));
                                        bean.setStock(Integer.valueOf(pro_ja.getJSONObject(j).getString("TSST_COUNT")));
                                        bean.setTSST_BarCode(pro_ja.getJSONObject(j).getString("TSST_BarCode"));
                                        bean.setNum(1);
                                        bean.setValue("");
                                        bean.setPL_Stock("0");
                                        arry_bean.add(bean);
                                        // Merging keeps one row per id. For example, two
                                        // sub-products with id P and barcodes A and B give one row
                                        // with num 2 and barcode "A,B".
                                        if (isExit){
                                            goods_list.get(postion).setNum(goods_list.get(postion).getNum()+1);
                                            goods_list.get(postion).setTSST_BarCode(goods_list.get(postion).getTSST_BarCode()+","+pro_ja.getJSONObject(j).getString("TSST_BarCode"));
                                        } else {
                                            goods_list.add(bean);
                                        }
                                    }
                                    // The entity keeps every sub-product, merged ones included,
                                    // while goods_list holds the merged rows.
                                    entity.setProductSendinfo(arry_bean);
                                } else {
                                    boolean isExit = false;
                                    int postion = -1;
                                    for (int x = 0;x<goods_list.size();x++){
                                        if (goods_list.get(x).getId().equals(ja.getJSONObject(i).getString("TSST_PRODUCTID"))){
                                            isExit=true;
                                            postion=x;
                                        }
                                    }
                                    ArrayList<GoodesBean> arry_bean = new ArrayList<>();
                                    GoodesBean bean = new GoodesBean();
                                    bean.setId(ja.getJSONObject(i).getString("TSST_PRODUCTID"));
                                    bean.setName(ja.getJSONObject(i).getString("TSP_ProductsName"));
                                    bean.setPrice("0");
                                    bean.setName2(ja.getJSONObject(i).getString("TSP_ProductsName"));
                                    bean.setStock(Integer.valueOf(ja.getJSONObject(i).getString("TSST_COUNT")));
                                    bean.setTSST_BarCode(ja.getJSONObject(i).getString("TSST_BarCode"));
                                    // Integer.valueOf throws NumberFormatException on a
                                    // non-numeric count. The inner catch then leaves goods_list
                                    // partly filled, skips showNewSaleAdapter and hides confirm.
                                    bean.setNum(Integer.valueOf(ja.getJSONObject(i).getString("TSST_COUNT")));
                                    bean.setValue("");
                                    bean.setPL_Stock("0");
                                    arry_bean.add(bean);
                                    // A repeat id adds 1 to the existing row's num and appends its
                                    // barcode, just like the combination branch.
                                    if (isExit){
                                        goods_list.get(postion).setNum(goods_list.get(postion).getNum()+1);
                                        goods_list.get(postion).setTSST_BarCode(goods_list.get(postion).getTSST_BarCode()+","+ja.getJSONObject(i).getString("TSST_BarCode"));
                                        entity.setProductSendinfo(arry_bean);
                                    } else {
                                        goods_list.add(bean);
                                    }
                                }
                                // The list is bound only after every entry is parsed, so a parse
                                // error earlier leaves the previous adapter in place.
                                new_list.add(entity);
                            }
                            showNewSaleAdapter();
                        } catch (Exception e) {
                            e.printStackTrace();
                            tv_checkSure.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(getActivity(),json.getString("data"),Toast.LENGTH_SHORT).show();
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


    /**
     * A new adapter is built on each lookup, and hexiao also notifies it after a successful
     * redemption.
     */
    CheckNewAdapter2 adapter;
    private void showNewSaleAdapter() {
        // The adapter reports its edited rows; goods_list follows them and selected_list is
        // rebuilt with only rows whose num is above 0.
        adapter = new CheckNewAdapter2(goods_list, getActivity(),new CheckNewAdapter2.Onclick() {
            @Override
            public void list(ArrayList<GoodesBean> data) {
                try {
                    // goods_list follows the list the adapter reports, so a later clear or
                    // empty-selection copy acts on the edited rows.
                    goods_list=data;
                    adapter.notifyDataSetChanged();
                    // The selection is rebuilt from scratch on every callback, so a row set back
                    // to 0 drops out. For example, nums 1, 0 and 3 select the first and third
                    // rows.
                    selected_list.clear();
                    for (int i = 0;i<data.size();i++){
                        if (data.get(i).getNum()>0){
                            selected_list.add(data.get(i));
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        lv_checkGoods.setAdapter(adapter);
    }

    /**
     * Wraps one receipt string in an OrderBean and starts a PrinterSample job; device-crash and
     * info callbacks are ignored.
     */
    private void print(String str) {
        OrderBean bean = new OrderBean();
        bean.setPrintContent(str);
        PrinterSample printerSample = new PrinterSample(getActivity(),bean) {
            @Override
            protected void onDeviceServiceCrash() {}
            @Override
            protected void displayPrinterInfo(String info) {
            }
        };
        printerSample.startPrint();
    }
    /**
     * Called from outside once a ScanDecoder session ends: 0 looks up the code stored by onResult,
     * and any other value only closes the decoder. It requires mScanDecoder to have been created
     * on the LANDI path.
     */
    public void onactivityResultOk(int isok){
        switch (isok){
            case 0:
                closeScanQR();
                getMemberInfo(qrCode);
                break;
            default:
                closeScanQR();
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果
        switch (requestCode) {
            case 1212:
                if (null != data) {
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        break;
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
    /**
     * Always uses camera 0 and registers this fragment as the result callback. A nonzero code from
     * Create or startScanDecode ends the call with no further action, and on success decoding
     * starts with an empty parameter map.
     */
    public void openScanQR(){
        int cameraID = 0;
        if (cameraID == 0) {
            cameraID = 0;
        } else {
            cameraID = 1;
        }
        int ret = mScanDecoder.Create(cameraID, this);
        if (ret != 0) {
            switch (ret) {
                default:
                    break;
            }
        } else {
            Map<String, String> par = new HashMap<String, String>();
            int ret_code = mScanDecoder.startScanDecode(getActivity(), par);
            if (ret_code != 0) {
                switch (ret_code) {
                    default:
                        break;
                }
            }
        }
    }
    /**
     * 无网络时提示，否则显示加载框
     */
    private void showWaittingDialog() {
        BaseApplication appContext = BaseApplication.getAppContext();
        // Made either way, since the request still goes out and its callbacks dismiss it.
        loginProgressDialog = new ProgressDialog(getActivity());
        // Without a network only a toast is shown and the dialog is not displayed, but the callers
        // still send their request.
        if (!appContext.isNetworkConnected()) {
            ToastUtil.showMessage("网络连接失败，请检查网络设置");
        } else {
            loginProgressDialog.setMessage("正在加载...");
            loginProgressDialog.show();
        }
    }
    /**
     * Valid only after openScanQR has created mScanDecoder.
     */
    public void closeScanQR(){
        mScanDecoder.Destroy();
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

    /**
     * Message codes for MyHandler, which treats any code other than NOPAPER as a print error.
     */
    private final int NOPAPER = 3;
    private final int PRINTERROR = 4;
    /**
     * Receipt text sent to the thermal printer. It is reset on each successful lookup and appended
     * on each successful redemption.
     */
    private String printContent="";
    /**
     * Runs the printer in this order: open, reset, alignment, indent, line spacing, font, gray
     * level, text, print, paper feed; stop always follows in finally.
     */
    private class contentPrintThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                mUsbThermalPrinter.start(0);
                mUsbThermalPrinter.reset();
                mUsbThermalPrinter.setAlgin(0);
                mUsbThermalPrinter.setLeftIndent(0);
                mUsbThermalPrinter.setLineSpace(1);
                // wordFont is fixed at 2, so only the setFontSize(2) branch runs.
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
                mUsbThermalPrinter.walkPaper(20);
            } catch (Exception e) {
                e.printStackTrace();
                // The exception is classified by its toString text. No paper sets the flag handled
                // in finally, while over-heat and every other failure send PRINTERROR.
                String Result = e.toString();
                if (Result.equals("com.telpo.tps550.api.printer.NoPaperException")) {
                    nopaper = true;
                } else if (Result.equals("com.telpo.tps550.api.printer.OverHeatException")) {
                    Log.i("info","info");
                    handler.sendEmptyMessage(PRINTERROR);
                } else {
                    Log.i("info","info");
                    handler.sendEmptyMessage(PRINTERROR);
                }
            } finally {
                try {
                    // When out of paper, a NOPAPER message goes to the UI thread and the flag is
                    // reset so the next run starts clear. stop() runs either way.
                    if (nopaper){
                        handler.sendMessage(handler.obtainMessage(NOPAPER, 1, 0,
                                null));
                        nopaper = false;
                    }
                    mUsbThermalPrinter.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
    private MyHandler handler;
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NOPAPER:
                    Toast.makeText(getActivity(), "缺纸，请添加!",
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(getActivity(), "Print Error!",
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
