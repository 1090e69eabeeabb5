/*
 * Booking result carrying an order id with a username and token.
 */
package com.dorridex.model;

public class BookingResponse {
    public String username;
    public String token;
    public int orderId;
}
