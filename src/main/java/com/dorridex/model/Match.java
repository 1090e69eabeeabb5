/*
 * Match with another user, with a helper that maps the one-letter matchType code to a label.
 */
package com.dorridex.model;

public class Match {
    public String guid;
    public String firstName;
    public String profilePhotoUrl;
    public String matchType;
    public String gender;
    public Integer assignedNumber;

    /**
     * Case-insensitive: "y" gives YES, "N" NO, "f" FRIEND, anything else NA; matchType must not be
     * null.
     */
    public String getMatchTypeName()
    {
        return matchType.equalsIgnoreCase("Y")?"YES":matchType.equalsIgnoreCase("N")?"NO":matchType.equalsIgnoreCase("F")?"FRIEND":"NA";
    }
}
