/*
 * Recipient of an inbox item or thread: a guid and a first name.
 */
package com.dorridex.model;

public class InboxItemRecipient {
    public String guid;
    public String firstName;
}
