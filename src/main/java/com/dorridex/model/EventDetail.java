/*
 * Full description of one event and its venue, held as plain public fields with no behaviour.
 */
package com.dorridex.model;

import java.util.Date;

public class EventDetail {    
    public int id;
    public int venueId;
    public String venueName;
    public String venueNameLocalityCity;
    public String headline;
    public String availabilityCode;
    public String availabilityMessage;        
    
    public String [] slideshowBlobNames;    
    public String information;
    public String specifics;    
    public Date date;
    public String startTimeInfo;    
    public boolean isBookable;    
    public String venueAddress;
    public String venueTelephone;
    public String venueNearestTube;
    /**
     * Boxed, so the price can be null, unlike the primitive fields.
     */
    public Double ticketPrice;
    public boolean venueHasCoordinates;
    /**
     * Latitude and longitude are boxed and can be null; venueHasCoordinates sits beside them as a
     * separate flag.
     */
    public Double venueLatitude;
    public Double venueLongitude;
    public String venueDetails;        
    public boolean isCreditBasedBookingEnabled;

    /**
     * Nullable bounds, so either end of the age range can be absent.
     */
    public Integer ageMin;
    public Integer ageMax;
}
