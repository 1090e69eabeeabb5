/*
 * Booking request for one event: ticket count, booker, attendees, terms agreement, voucher codes
 * and referrer.
 */
package com.dorridex.model;

public class Booking {
    public int eventId;
    public int quantityOfTickets;
    public Booker booker;
    public Attendee [] attendees;
    public boolean agreeToTerms;
    public String voucherCode;
    public String promoVoucherCode; 
    public String referrer;
}
