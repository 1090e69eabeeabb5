/*
 * Outgoing message: recipient, subject and body, with an id field.
 */
package com.dorridex.model;

public class NewMessage {
    public String id;
    public String recipientId;
    public String subject;
    public String newMessageBody;
}
