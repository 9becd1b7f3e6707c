/*
 * Serializable record for one goods item. It holds ids, names, a barcode, price and stock text, an
 * int stock, a count and two flags, plus the lending fields described below. No setter checks or
 * converts its input. num starts at 0 and both flags start false, so a new item has a count of
 * zero, is unchecked and is not a QR item.
 */
package com.jx.travel_agency.bean;

import java.io.Serializable;

public class GoodesBean implements Serializable {
    private String id;
    private String name;
    private String value;
    private String mainID;
    private String TSST_BarCode;

    public void setMainID(String mainID) {
        this.mainID = mainID;
    }

    public String getMainID() {

        return mainID;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public String getName2() {

        return name2;
    }

    /**
     * Declared after its accessors; Java allows fields anywhere in the class body, so where it
     * sits has no effect.
     */
    private String name2;

    public void setTSST_BarCode(String TSST_BarCode) {
        this.TSST_BarCode = TSST_BarCode;
    }

    public String getTSST_BarCode() {

        return TSST_BarCode;
    }

    private String PL_Stock;
    private String price;
    /**
     * stock is an int while PL_Stock is a String; each is set on its own and this class never
     * keeps the two in step.
     */
    private int stock;
    private int num=0;
    private boolean isQRgoods = false;
    private boolean isChecked = false;

    /**
     * Under JavaBeans naming this pair exposes a property called checked, not isChecked, and
     * reflection-based mapping sees that name.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isChecked() {
        return isChecked;
    }

    private String State;//	借出状态(1：正常出借租借物，2：正常出借非租借物，3：已借出归还完成)
    private String Depositmoney;//	出借时物品押金(0：非租借物)
    private String Rentmoney;//	出借时物品租金(0：非租借物)
    private String Rentstarttime;//出借时租借物归还时间(1900-01-01：非租借物未归还)

    public String getState() {
        return State;
    }

    public String getDepositmoney() {
        return Depositmoney;
    }

    public String getRentmoney() {
        return Rentmoney;
    }

    public String getRentstarttime() {
        return Rentstarttime;
    }

    public void setState(String state) {
        State = state;
    }

    public void setDepositmoney(String depositmoney) {
        Depositmoney = depositmoney;
    }

    public void setRentmoney(String rentmoney) {
        Rentmoney = rentmoney;
    }

    public void setRentstarttime(String rentstarttime) {
        Rentstarttime = rentstarttime;
    }

    /**
     * Likewise this pair exposes a property named QRgoods, while the field keeps the is prefix.
     */
    public void setQRgoods(boolean QRgoods) {
        isQRgoods = QRgoods;
    }

    public boolean isQRgoods() {

        return isQRgoods;
    }

    public void setPL_Stock(String PL_Stock) {
        this.PL_Stock = PL_Stock;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }


    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPL_Stock() {
        return PL_Stock;
    }

    public String getValue() {
        return value;
    }

    public String getPrice() {
        return price;
    }

    public int getStock() {
        return stock;
    }

    public int getNum() {
        return num;
    }
}
