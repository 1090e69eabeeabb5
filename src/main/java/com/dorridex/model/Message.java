/*
 * Single message in a thread, with a helper that formats dateUtc for display.
 */
package com.dorridex.model;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Message {
    public String id;
    public String sentBy;
    public Date dateUtc;
    public String body;

    /**
     * Adds the default zone's offset at that instant to dateUtc, then formats as dd/MM/yy HH:mm;
     * with an offset of -5 hours, 14:00 shows as 09:00. A null dateUtc gives null.
     */
    @SuppressLint("SimpleDateFormat")
    public String getSentDateString()
    {
        if (dateUtc == null)
            return null;

        // Adjust for GMT
        TimeZone tz = TimeZone.getDefault();

        Date adjustedSentDate = new Date(dateUtc.getTime() + tz.getOffset(dateUtc.getTime()));

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm");
        return sdf.format(adjustedSentDate).toUpperCase(Locale.UK);
    }
}
