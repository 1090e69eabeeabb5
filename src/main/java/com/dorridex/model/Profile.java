/*
 * Another user's profile details, with a helper that formats the date of birth.
 */
package com.dorridex.model;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Profile {
    public String guid;
    public String firstName;
    /**
     * Boxed, so age may be null.
     */
    public Integer age;
    public String matchType;
    public String profilePhotoUrl;
    public boolean hasSendMessageAuthorisation;

    public String jobTitle;
    public String workLocation;
    public String liveLocation;
    public Date dateOfBirth;
    public String biography;

    /**
     * Uses "d MMMM yyyy": an unpadded day, the full month name in the default locale and a
     * four-digit year. A null dateOfBirth gives null.
     */
    @SuppressLint("SimpleDateFormat")
    public String getDOBDateString()
    {
        if (dateOfBirth == null)
            return null;

        SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy");
        return sdf.format(dateOfBirth);
    }

}
