/*
 * Wraps a booking with the agreed price and a token to confirm it.
 */
package com.dorridex.model;

public class ConfirmBookingPayload {
    public Booking booking;
    public float priceAgreed;
    public String token;
}
