/*
 * Event listing entry whose helpers turn eventDateTime into short calendar labels. Each helper
 * returns null when the date is missing, and otherwise builds a fresh formatter per call using the
 * device's default locale and time zone.
 */
package com.dorridex.model;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class EventSummary {
    public int id;
    public String headline;
    public String specifics;    
    public Date eventDateTime;    
    public String city;
    public String locality;    
    public String venueName;    
    public double ticketPrice;    
    public String ageRange;    
    public String listingBackgroundImageUri;
    public boolean manualSellOut;
    public int maleAttendeeCount;
    public int femaleAttendeeCount;
    public int maxMaleAttendees;
    public int maxFemaleAttendees;
    public String eventTypeName;
    public String locationSummary;
    public String overrideColour;
    
    /**
     * Abbreviated weekday name in the default locale, then uppercased with UK rules; in English,
     * "Fri" becomes "FRI".
     */
    public String getShortDay()
    {
        if (eventDateTime == null)
            return null;

        SimpleDateFormat sdf = new SimpleDateFormat("EEE");
        return sdf.format(eventDateTime).toUpperCase(Locale.UK);
    }

    /**
     * Abbreviated month name, uppercased the same way, so "Mar" becomes "MAR".
     */
    public String getMonthName()
    {
        if (eventDateTime == null)
            return null;

        SimpleDateFormat sdf = new SimpleDateFormat("MMM");
        return sdf.format(eventDateTime).toUpperCase(Locale.UK);
    }

    /**
     * Day of month as an unpadded number in the default time zone, so the fifth gives "5", not
     * "05".
     */
    public String getDay()
    {
        if (eventDateTime == null)
            return null;

        Calendar cal = Calendar.getInstance();
        cal.setTime(eventDateTime);

        return Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
    }
}
