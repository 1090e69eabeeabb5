/*
 * Conversation thread: subject, participant list and its messages.
 */
package com.dorridex.model;

import java.util.ArrayList;

public class MessageThread {
    public String id;
    public String subject;
    public ArrayList<InboxItemRecipient> recipients;
    public ArrayList<Message> messages;
}
