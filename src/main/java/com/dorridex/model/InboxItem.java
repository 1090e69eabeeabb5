/*
 * Inbox entry with subject, unread flag, sent time and recipients, plus a helper that formats the
 * sent time.
 */
package com.dorridex.model;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class InboxItem {
    public String id;
    public String subject;
    public boolean unread;
    public Date sentDate;
    public ArrayList<InboxItemRecipient> recipients;

    /**
     * Adds the default zone's offset at that instant to sentDate, then formats as two-digit day,
     * month and year with 24-hour time; at an offset of +1 hour, 09:30 is shown as 10:30. A null
     * sentDate gives null.
     */
    @SuppressLint("SimpleDateFormat")
    public String getSentDateString()
    {
        if (sentDate == null)
            return null;

        // Adjust for GMT
        TimeZone tz = TimeZone.getDefault();

        Date adjustedSentDate = new Date(sentDate.getTime() + tz.getOffset(sentDate.getTime()));

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm");
        return sdf.format(adjustedSentDate).toUpperCase(Locale.UK);
    }
}
