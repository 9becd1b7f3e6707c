package com.jx.travel_agency.bean;

import java.io.Serializable;

/**
 * One line of an order (TSSDetailList); OrderBean only holds a list of them.
 */
public class OrderItem implements Serializable {
}
