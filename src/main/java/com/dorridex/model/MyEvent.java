/*
 * One of the user's events, with per-event feature and state flags and a long-form date label.
 */
package com.dorridex.model;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyEvent
{
    public int id;
    public String name;
    public Date eventDateTime;
    public boolean isCarouselEnabled;
    public boolean isMatchViewingEnabled;
    public boolean isPrizeAwardingEnabled;
    /**
     * Boxed, so it can be null.
     */
    public Integer assignedNumber;
    public boolean hasEnteredMatches;
    public boolean openForMatching;
    public boolean didAttend;
    public boolean flagIsInFuture;
    public boolean flagCanViewMatches;
    public boolean flagCanEnterMatches;
    public int userEventId;

    /**
     * Formats as the full weekday name, a comma, the unpadded day, the full month name and a
     * four-digit year, in the default locale and zone. A null eventDateTime gives null.
     */
    @SuppressLint("SimpleDateFormat")
    public String getDateString()
    {
        if (eventDateTime == null)
            return null;
        
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, d MMMM yyyy");
        return sdf.format(eventDateTime);
    }
}
