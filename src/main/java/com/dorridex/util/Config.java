package com.dorridex.util;

import java.net.URI;

/**
 * Where the app finds the Dorridex web service. The address is the
 * "dorridex.backend" setting, this machine by default.
 */
public class Config {
    /**
     * Read once when the class loads, so the property must be set before first use. It needs no
     * trailing slash, since SVC_URL appends "/api/".
     */
    public static final String BASE_URL = System.getProperty("dorridex.backend", "http://localhost:8089");
    public static final String SVC_URL = BASE_URL + "/api/";
    // The login cookies are sent only to the service's host
    public static final String COOKIE_DOMAIN = URI.create(BASE_URL).getHost();
    public static final String StripeKey = System.getProperty("dorridex.stripeKey", "pk_test_dorridex");
}
