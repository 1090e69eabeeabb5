/*
 * Price breakdown of a deal: subtotal, discount amount and total, as floats.
 */
package com.dorridex.model;

public class Deal {
    public float discountAmount;
    public float subtotal;
    public float total;
}
