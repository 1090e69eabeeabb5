/*
 * Person placing a booking, adding a telephone number to name and email.
 */
package com.dorridex.model;

public class Booker extends Person {
    public String telephoneNumber;
}
