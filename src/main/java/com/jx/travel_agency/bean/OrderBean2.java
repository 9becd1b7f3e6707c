/*
 * Flat, non-serializable order record in which every field is a String with one getter and one
 * setter that store and return the value unchanged. Unlike OrderBean, it has no item list, numeric
 * id or receipt text, and PList is held as one String rather than a list.
 */
package com.jx.travel_agency.bean;

public class OrderBean2 {

    /**
     * Field names keep their capitals and underscores, and the accessor names copy them exactly
     * (TSS_State gives getTSS_State), so renaming a field means renaming its pair of accessors.
     */
    private String TSS_State;
    private String TSP_RefundCode;
    private String TSP_Money;
    private String TSP_PaymentID;
    private String TSS_CheckoutTime;
    private String TSS_Customer;
    private String TSS_Transaction;
    private String TSS_USER;
    private String UM_Name;
    private String UM_Phone;
    private String PList;

    public void setPList(String PList) {
        this.PList = PList;
    }

    public String getPList() {
        return PList;
    }

    public void setTSS_State(String TSS_State) {
        // The space after this. is legal Java and has no effect.
        this. TSS_State = TSS_State;
    }

    public String getTSS_State() {
        return  TSS_State;
    }

    /**
     * Declared midway through the class; placement has no effect, and it is read and written only
     * through getUM_MerberNO and setUM_MerberNO.
     */
    private String UM_MerberNO;

    public String getTSS_Customer() {
        return TSS_Customer;
    }

    public String getTSS_USER() {
        return TSS_USER;
    }

    public String getTSP_PaymentID() {
        return TSP_PaymentID;
    }

    public void setTSS_Customer(String TSS_Customer) {
        this.TSS_Customer = TSS_Customer;
    }

    public void setTSS_USER(String TSS_USER) {
        this.TSS_USER = TSS_USER;
    }

    public void setTSP_PaymentID(String TSP_PaymentID) {
        this.TSP_PaymentID = TSP_PaymentID;
    }

    public String getTSS_Transaction() {
        return TSS_Transaction;
    }

    public String getTSS_CheckoutTime() {
        return TSS_CheckoutTime;
    }

    public String getUM_Name() {
        return UM_Name;
    }

    public String getUM_Phone() {
        return UM_Phone;
    }

    public String getUM_MerberNO() {
        return UM_MerberNO;
    }

    public String getTSP_RefundCode() {
        return TSP_RefundCode;
    }

    public String getTSP_Money() {
        return TSP_Money;
    }

    public void setTSS_Transaction(String TSS_Transaction) {
        this.TSS_Transaction = TSS_Transaction;
    }

    public void setTSS_CheckoutTime(String TSS_CheckoutTime) {
        this.TSS_CheckoutTime = TSS_CheckoutTime;
    }

    public void setUM_Name(String UM_Name) {
        this.UM_Name = UM_Name;
    }

    public void setUM_Phone(String UM_Phone) {
        this.UM_Phone = UM_Phone;
    }

    public void setUM_MerberNO(String UM_MerberNO) {
        this.UM_MerberNO = UM_MerberNO;
    }

    public void setTSP_RefundCode(String TSP_RefundCode) {
        this.TSP_RefundCode = TSP_RefundCode;
    }

    public void setTSP_Money(String TSP_Money) {
        this.TSP_Money = TSP_Money;
    }
}
