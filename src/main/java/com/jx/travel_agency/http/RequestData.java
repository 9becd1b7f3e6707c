/*
 * Builds the requests this app sends to its server and hands them to xUtils. Each request method
 * except checkVersionCallback targets url(), which joins the host from ShareCookie.getIP() with
 * the interface path. It sends one body parameter named "json" that holds Method, AppId, AppSecret
 * and a Parameter value with the call's data. Each call first puts a new RequestParams into the
 * shared static params field, then fills and sends it with the caller's callback. An exception
 * while building a request is printed and swallowed, so no request goes out and the callback is
 * never handed to xUtils.
 */
package com.jx.travel_agency.http;

import com.jx.travel_agency.bean.GoodesBean;
import com.jx.travel_agency.common.CommUtil;
import com.jx.travel_agency.common.Common;
import com.jx.travel_agency.common.ShareCookie;
import com.jx.travel_agency.common.SpFile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 请求管理类
 */
public class RequestData {
    /**
     * Shared by every method in this class; each call replaces it with a new RequestParams before
     * filling it, so its contents describe only the most recent request.
     */
    private static RequestParams params;
    private static String url = "/appinterface/ToolsInterface.aspx";
    private static String AppId="YOUR_APP_ID";


    // 设置里填写的服务器地址（host[:port]）加上接口路径
    private static String url() {
        return "http://" + ShareCookie.getIP() + url;
    }

    private static void content(String url) {
        params = new RequestParams(url);
    }

    //获取所有商品
    public static void getSaleData(final Callback.CacheCallback<String> callback) {

        params = new RequestParams(url());
        JSONObject json = new JSONObject();

        try {

            // Asks for the first page of nine products, with no keyword filter and class "0".
            json.put("Method", "GetProductInfo");
            json.put("AppId", AppId);
            json.put("AppSecret", "");
            JSONObject jsondata = new JSONObject();
            jsondata.put("Keywords", "");
            jsondata.put("ClassID", "0");
            jsondata.put("IndexPage", 1);
            jsondata.put("PageSize", 9);
            json.put("Parameter", jsondata);
            params.addBodyParameter("json", json.toString());

            x.http().get(params, callback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //生成订单
    public static void creatOrder(ArrayList<GoodesBean> list,int payStyle,
                                  final String code, String totlePrice,String memberID,
                                  final Callback.CacheCallback<String> callback) {

        params = new RequestParams(url());
        JSONObject json = new JSONObject();

        try {

            json.put("Method", "SaveOrderInfo");
            json.put("AppId", AppId);
            json.put("AppSecret", "");
            JSONObject jsondata = new JSONObject();
            jsondata.put("TSS_OpenId", "");
            jsondata.put("TSS_APP", "1");
            jsondata.put("TSS_Customer", memberID);//会员ID
            jsondata.put("TSS_USER", "1");
            jsondata.put("TSS_Terminal", SpFile.getString("posId"));//终端ID
            jsondata.put("TSS_Remark", ""); //备注
            // The stored field id is sent only when it is non-empty. It is then cleared, so it
            // belongs to this one order and is not reused for the next.
            if(!SpFile.getString("fId").equals("")) {
                jsondata.put("FieldID", SpFile.getString("fId"));
            }
            SpFile.putString("fId", "");
            JSONArray productJa = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                JSONObject product = new JSONObject();
                product.put("SSD_PRODUCTID", list.get(i).getId());//产品ID
                product.put("SSD_Num", list.get(i).getNum());//数量
                // Every line item gets the current day as its start date, formatted by
                // CommUtil.SetTimeType from the current time in milliseconds.
                product.put("SSD_StartDate", CommUtil.SetTimeType(""+System.currentTimeMillis(),"yyyy-MM-dd"));//产品的出行时间
                product.put("SSD_Price", list.get(i).getPrice());//单价
                // The line total is the parsed unit price times the quantity: a price of "12.5"
                // and a quantity of 3 pass 37.5 to Common.round. A price that cannot be parsed
                // throws, so the catch below skips the whole request.
                product.put("SSD_TotalPrice", Common.round(Double.parseDouble(list.get(i).getPrice())*list.get(i).getNum()));//总价格
                productJa.put(product);
            }
            jsondata.put("OrderProductsList", productJa);
            JSONObject payment = new JSONObject();
            payment.put("SSD_Payment",payStyle);//支付方式
            // The payment block carries the caller's total as given; it is not checked against the
            // sum of the line totals built above.
            payment.put("SSD_TotalPrice", totlePrice); //总金额
            payment.put("SSD_PaymentCode", code); //支付方式AuthCode
            jsondata.put("OrderPayment", payment);
            json.put("Parameter", jsondata);
            params.addBodyParameter("json", json.toString());

            x.http().get(params, callback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //再次支付
    public void payOrderAgain(String PaymentId, String TransactionId,
                              final String payCode, String allPrice, final Callback.CacheCallback<String> callback) {

        params = new RequestParams(url());
        JSONObject json = new JSONObject();

        try {
            json.put("Method", "OrderPay");
            json.put("AppId", AppId);
            json.put("AppSecret", "");
            JSONObject jsondata = new JSONObject();
            jsondata.put("PaymentId", PaymentId);
            jsondata.put("TransactionId",  TransactionId);
            jsondata.put("PaymentCode", payCode);
            jsondata.put("IsApp", 1);
            jsondata.put("Money", allPrice);
            json.put("Parameter", jsondata);
            params.addBodyParameter("json", json.toString());
            x.http().get(params, callback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //会员信息获取
    public static void getMemberInfo(String keywords,final Callback.CacheCallback<String> callback) {

        params = new RequestParams(url());
        JSONObject json = new JSONObject();

        try {
            json.put("Method", "UserMerberDesc");
            json.put("AppId", AppId);
            // Here AppSecret carries the search keywords as well, while every other method sends
            // an empty string.
            json.put("AppSecret", keywords);
            JSONObject jsondata = new JSONObject();
            jsondata.put("Keywords", keywords);
            json.put("Parameter", jsondata);
            params.addBodyParameter("json", json.toString());
            x.http().get(params, callback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 核销单号/验证码 核销产品信息
    public static void getHexiaoInfo(String keywords, final String type,
                                     final Callback.CacheCallback<String> callback) {

        params = new RequestParams(url());
        JSONObject json = new JSONObject();

        try {
            json.put("Method", "CheckTicket");
            json.put("AppId", AppId);
            json.put("AppSecret", "");
            JSONObject data = new JSONObject();
            data.put("keywords", keywords ); //核销单值：单号或验证码
            data.put("deviceId", SpFile.getString("posId")); //终端号
            // The caller's type string is forwarded as the verificationType, and the keywords hold
            // either an order number or a verification code.
            data.put("verificationType", type); //核销方式
            json.put("Parameter",  data);
            params.addBodyParameter("json", json.toString());
            x.http().get(params, callback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 核销产品
     *
     */
    public static void hexiaoProduct(boolean isHouse, String TSS_Customer,
                                     String UM_MerberNO, final String TSP_RefundCode, String TSS_Transaction,
                                     ArrayList<GoodesBean> list,final Callback.CacheCallback<String> callback) {

        params = new RequestParams(url());
        JSONObject json = new JSONObject();

        try {
            json.put("Method", "StartCheckTicket");
            json.put("AppId", AppId);
            json.put("AppSecret", "");
            JSONObject jsondata = new JSONObject();
            jsondata.put("TSS_Customer", TSS_Customer);//会员ID
            jsondata.put("UM_MerberNO", UM_MerberNO); //会员卡内容或验证码
            jsondata.put("TSP_RefundCode", TSP_RefundCode); //核销码
            jsondata.put("TSS_Transaction", TSS_Transaction); //流水号
            jsondata.put("TerminalNo", SpFile.getString("posId")); //终端号
            JSONArray productJa = new JSONArray();

            for (int i = 0; i < list.size(); i++) {

                // Products with a quantity of zero or less are skipped in both modes. With isHouse
                // set, each product becomes one entry whose check count is the whole quantity and
                // whose barcode is the full stored string.
                if (isHouse) {

                    if (list.get(i).getNum() > 0) {
                        JSONObject product = new JSONObject();
                        product.put("TSST_CheckNum",list.get(i).getNum());// 核销数量
                        product.put("TSST_BarCode", list.get(i).getTSST_BarCode()); //条码
                        product.put("TSST_PRODUCTID", list.get(i).getId()); //产品ID
                        productJa.put(product);
                    }

                } else {
                    // 逐张核销，每张对应逗号分隔条码中的一个
                    if (list.get(i).getNum() > 0) {
                        // Otherwise each unit becomes its own entry with a count of "1" and the
                        // j-th comma-separated barcode. A quantity of 2 with barcodes "A,B" yields
                        // one entry for A and one for B. If there are fewer barcodes than units,
                        // the index goes out of range, the catch below swallows it and nothing is
                        // sent.
                        for (int j=0; j<list.get(i).getNum(); j++) {
                            JSONObject product = new JSONObject();
                            product.put("TSST_CheckNum","1"); //核销数量
                            product.put("TSST_BarCode", list.get(i).getTSST_BarCode().split(",")[j]); //条码
                            product.put("TSST_PRODUCTID", list.get(i).getId());  //产品ID
                            productJa.put(product);
                        }
                    }

                }

            }

            jsondata.put("CheckTicketDesc", productJa);
            json.put("Parameter", jsondata);
            params.addBodyParameter("json", json.toString());
            // This request is sent with POST, while most methods in this class use GET.
            x.http().post(params, callback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取订单记录
    public static void getOrder(int pageindex,int pagesize,final Callback.CacheCallback<String> callback) {
        params = new RequestParams(url());
        JSONObject json = new JSONObject();

        try {
            json.put("Method", "OrderList");
            json.put("AppId", AppId);
            json.put("AppSecret", "");
            JSONObject jsondata = new JSONObject();
            jsondata.put("TerminalID", SpFile.getString("posId"));//终端号
            // TypeID -1 is sent as the order type, and the page index and size come straight from
            // the caller.
            jsondata.put("TypeID", -1);//订单类型
            jsondata.put("IndexPage", pageindex);
            jsondata.put("OpenId", "");
            jsondata.put("PageSize", pagesize);
            jsondata.put("IsAPP", 1);
            json.put("Parameter", jsondata);
            params.addBodyParameter("json", json.toString());
            x.http().get(params, callback);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //退钱
    public static void backMoney(String userid,String transaction,String terminalID,String payID,
                                 final Callback.CacheCallback<String> callback) {
        params = new RequestParams(url());
        JSONObject json = new JSONObject();

        try {
            json.put("Method", "SaveRefund");
            json.put("AppId", AppId);
            json.put("AppSecret", "");
            JSONObject jsondata = new JSONObject();
            jsondata.put("UserId",userid);//用户
            jsondata.put("Transaction", transaction);//流水号
            // The terminal id sent here is read from the stored posId.
            jsondata.put("TerminalID", SpFile.getString("posId"));//终端号
            jsondata.put("BackPayId", payID); //退款方式ID
            jsondata.put("IsAPP", 1);
            json.put("Parameter", jsondata);
            params.addBodyParameter("json", json.toString());
            x.http().get(params, callback);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //用户登录
    public static void POSLogin(String name, String pwd, String LoginTerminalName,
                                final Callback.CacheCallback<String> callback) {
        params = new RequestParams(url());
        JSONObject json = new JSONObject();

        try {
            json.put("Method", "PosLogin");
            json.put("AppId", AppId);
            json.put("AppSecret", "");
            JSONObject jsondata = new JSONObject();
            jsondata.put("LoginUserName",name);//账号
            jsondata.put("LoginUserPwd", pwd);//密码
            jsondata.put("LoginTerminalName", LoginTerminalName); //终端名称
            json.put("Parameter", jsondata);
            params.addBodyParameter("json", json.toString());
            // POST keeps the password in the request body, out of the address and its logs
            x.http().post(params, callback);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static void QueryOrder(String order,final Callback.CacheCallback<String> callback) {
        params = new RequestParams(url());
        JSONObject json = new JSONObject();

        try {
            json.put("Method", "QueryOrder");
            json.put("AppId", AppId);
            json.put("AppSecret", "");
            JSONObject jsondata = new JSONObject();
            jsondata.put("out_trade_no",order);//订单号
            json.put("Parameter", jsondata);
            params.addBodyParameter("json", json.toString());
            x.http().get(params, callback);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void getRecord(final Callback.CacheCallback<String> callback) {
        params = new RequestParams(url());
        JSONObject json = new JSONObject();

        try {
            json.put("Method", "TicketStat");
            json.put("AppId", AppId);
            json.put("AppSecret", "");
            // Here Parameter is the bare terminal id string rather than a nested object.
            json.put("Parameter", SpFile.getString("posId"));//终端号
            params.addBodyParameter("json", json.toString());
            x.http().get(params, callback);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void getCheckRecord(int indexpage,int pagesize,final Callback.CacheCallback<String> callback) {
        params = new RequestParams(url());
        JSONObject json = new JSONObject();

        try {
            json.put("Method", "InRecordStat");
            json.put("AppId", AppId);
            json.put("AppSecret", "");

            JSONObject data = new JSONObject();
            data.put("TerminalID", SpFile.getString("posId"));//终端号
            data.put("IsAPP",1);
            // This statistics request sends TypeID 0 along with the caller's page index and size.
            data.put("TypeID",0);
            data.put("IndexPage", indexpage);
            data.put("PageSize", pagesize);
            json.put("Parameter", data);

            params.addBodyParameter("json", json.toString());
            x.http().get(params, callback);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public static void checkVersionCallback(String localVersion, final Callback.CacheCallback<String> callback) {
        // Uses its own service path on the same host instead of url(). The fields go out as
        // separate body parameters rather than inside the "json" envelope, and
        // SettingFragment.checkUpdate reads the reply as a short code or as JSON.
        String urls="http://" + ShareCookie.getIP() + "/appserives/Services.aspx";
        params = new RequestParams(urls);
        try {
            params.addBodyParameter("AppId", "YOUR_UPDATE_APP_ID");
            params.addBodyParameter("Method", "AppVersion");
            params.addBodyParameter("token","YOUR_TOKEN");
            params.addBodyParameter("AppType", "1");
            // The installed versionName is sent as VersionCode; if the caller could not read it,
            // this is an empty string.
            params.addBodyParameter("VersionCode",localVersion);
            x.http().get(params, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
