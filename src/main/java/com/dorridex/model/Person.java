/*
 * Base holder for first name, last name and email, reused by Attendee and Booker.
 */
package com.dorridex.model;

public class Person {
    public String firstName;
    public String lastName;
    public String emailAddress;
}
