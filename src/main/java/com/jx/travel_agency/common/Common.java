package com.jx.travel_agency.common;

import java.math.BigDecimal;

public class Common {

    /**
     * Rounds a money amount to two decimals, half up.
     */
    public static double round(double value) {
        return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
