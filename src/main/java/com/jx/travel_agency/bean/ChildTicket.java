/*
 * Child counterpart of AdultTicket: the same five counts with child-prefixed names, each a String
 * with a plain getter and setter. Any text or null is accepted as given.
 */
package com.jx.travel_agency.bean;

import java.io.Serializable;

public class ChildTicket implements Serializable {
    /**
     * Set explicitly, as in AdultTicket, so the stream identity does not depend on the default the
     * compiler computes from the members, which changes when they change.
     */
    private static final long serialVersionUID = 1L;
    private String checkChildQuantity;
    private String childInited;
    private String childConsumeQuantity;
    private String childReturnQuantity;
    private String childQuantity;

    public void setCheckChildQuantity(String checkChildQuantity) {
        this.checkChildQuantity = checkChildQuantity;
    }

    public String getCheckChildQuantity() {
        return checkChildQuantity;
    }

    public void setChildInited(String childInited) {
        this.childInited = childInited;
    }

    public void setChildConsumeQuantity(String childConsumeQuantity) {
        this.childConsumeQuantity = childConsumeQuantity;
    }

    public void setChildReturnQuantity(String childReturnQuantity) {
        this.childReturnQuantity = childReturnQuantity;
    }

    public void setChildQuantity(String childQuantity) {
        this.childQuantity = childQuantity;
    }

    public String getChildInited() {
        return childInited;
    }

    public String getChildConsumeQuantity() {
        return childConsumeQuantity;
    }

    public String getChildReturnQuantity() {
        return childReturnQuantity;
    }

    public String getChildQuantity() {
        return childQuantity;
    }
}
