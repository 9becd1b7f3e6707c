/*
 * Groups a package's id, name and combination flag with the GoodesBean items it contains, plus a
 * count stored as a String that starts at "1". Unlike GoodesBean, it is not Serializable.
 */
package com.jx.travel_agency.bean;

import java.util.ArrayList;

public class GoodsEntity {

    private String IsCombination;
    private String packageName;
    private String packageId;
    private ArrayList<GoodesBean> productSendinfo;
    private String num="1";

    public void setNum(String num) {
        this.num = num;
    }

    public String getNum() {

        return num;
    }

    public void setIsCombination(String IsCombination) {
        this.IsCombination = IsCombination;
    }

    public String getIsCombination() {
        return IsCombination;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageId() {
        return packageId;
    }

    /**
     * Returns the stored list itself, so a caller's changes show up in this entity; it is null
     * until setProductSendinfo is called.
     */
    public ArrayList<GoodesBean> getProductSendinfo() {
        return productSendinfo;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setProductSendinfo(ArrayList<GoodesBean> productSendinfo) {
        this.productSendinfo = productSendinfo;
    }


}
