/*
 * Serializable holder for five adult ticket counts, each stored as a String through plain getters
 * and setters with no checks. Callers parse the values before doing arithmetic, and null is kept
 * as null.
 */
package com.jx.travel_agency.bean;

import java.io.Serializable;

public class AdultTicket implements Serializable{

    /**
     * A fixed id keeps already serialized objects readable across builds while the fields stay the
     * same.
     */
    private static final long serialVersionUID = 1L;
    private String checkQuantity;
    private String inited;
    private String consumeQuantity;
    private String returnQuantity;
    private String quantity;

    public String getCheckQuantity() {
        return checkQuantity;
    }

    public void setCheckQuantity(String checkQuantity) {
        this.checkQuantity = checkQuantity;
    }

    public String getInited() {
        return inited;
    }

    public String getConsumeQuantity() {
        return consumeQuantity;
    }

    public String getReturnQuantity() {
        return returnQuantity;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setReturnQuantity(String returnQuantity) {
        this.returnQuantity = returnQuantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setInited(String inited) {
        this.inited = inited;
    }

    public void setConsumeQuantity(String consumeQuantity) {
        this.consumeQuantity = consumeQuantity;
    }
}
