/*
 * Serializable order record that holds receipt text, ids, the list of OrderItem lines and payment
 * details, all set and read through plain accessors with no checks. Apart from id, every field is
 * an object, so dates and statuses are kept exactly as the text given and are null until set.
 */
package com.jx.travel_agency.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderBean implements Serializable {
    private String printContent;//	小票信息
    /**
     * The only primitive field, so an unset id reads as 0, which looks the same as a real 0.
     */
    private int id;
    private String mainOrderId;//	TSS_MainOrderID	string	非会员为空
    private ArrayList<OrderItem> orders;//	TSSDetailList
    private String status;// 订单状态(字段未定)
    private String paymentSn;// 支付流水号(未支付无流水号)
    private String method;//	付款方式(未支付为空)
    private String paymentStatus;//	付款状态(已支付,未支付)
    private String paymentDate; //	付款日期(未支付为空)
    private String createDate;//	下单日期

    public void setPrintContent(String printContent) {
        this.printContent = printContent;
    }

    public String getPrintContent() {
        return printContent;
    }

    public void setPaymentSn(String paymentSn) {
        this.paymentSn = paymentSn;
    }

    public String getPaymentSn() {
        return paymentSn;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getMethod() {
        return method;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {

        return status;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getPaymentStatus() {

        return paymentStatus;
    }

    public int getId() {
        return id;
    }

    public String getMainOrderId() {
        return mainOrderId;
    }

    public void setOrders(ArrayList<OrderItem> orders) {
        this.orders = orders;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMainOrderId(String mainOrderId) {
        this.mainOrderId = mainOrderId;
    }


    /**
     * Returns the stored list without copying, so a caller's edits change this order; it is null
     * until setOrders is called.
     */
    public ArrayList<OrderItem> getOrders() {
        return orders;
    }

}
