/*
 * User account details: contact, address, saved-card summary and credits.
 */
package com.dorridex.model;

public class User {
    public String firstName;
    public String lastName;
    public String emailAddress;
    public String contactNumber;
    public String sex;
    public String address;
    public String postCode;
    public String country;
    public boolean isCardOnFile;
    /**
     * Boxed, so credits may be null.
     */
    public Integer credits;
    public String cardLast4;
    public String cardExpirationMonth;
    public String cardExpirationYear;
}
