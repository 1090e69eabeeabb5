/*
 * Booking attendee: the shared person name and email, plus a sex field.
 */
package com.dorridex.model;

public class Attendee extends Person {
    public String sex;
}
