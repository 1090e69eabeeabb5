/*
 * Holds the signed-in user's session and push-registration details in one process-wide instance
 * backed by the private "prefs" shared preferences. The first getInstance call builds it, loading
 * username, token, registration id and app version, and marks the user logged in when both
 * username and token were stored. doLogin, doLogout and the setters change only memory, and
 * nothing reaches storage until save() writes every field back. Later getInstance calls return the
 * same object and ignore their context argument.
 */
package com.dorridex.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 *
 * Singleton class which maintains an instance of the application model.
 *
 */
public class ApplicationModel {
    private static ApplicationModel _instance = null;

    private boolean _isLoggedIn = false;
    private String _gcmRegistrationId = null;
    private int _gcmRegistrationAppVersion = 0;

    /**
     * Context from the first getInstance call, kept for the life of the singleton and used again
     * by save() to reopen the same preferences file.
     */
    Context _ctx = null;


    private String _username;

    public boolean isLoggedIn() {
        return _isLoggedIn;
    }

    public void setIsLoggedIn(boolean value) {
        _isLoggedIn = value;
    }

    public String getUsername() {
        return _username;
    }

    public void setGcmRegistrationId(String value) {
        _gcmRegistrationId = value;
    }

    public String getGcmRegistrationId() {
        return _gcmRegistrationId;
    }

    public void setGcmRegistrationAppVersion(int value) {
        _gcmRegistrationAppVersion = value;
    }

    public int getGcmRegistrationAppVersion() {
        return _gcmRegistrationAppVersion;
    }

    public void setUsername(String value) {
        _username = value;
    }

    // The session token that the service hands out at sign-in; the password itself is never kept
    private String _token;

    public String getToken() {
        return _token;
    }

    public void setToken(String value) {
        _token = value;
    }

    private ApplicationModel(Context ctx)
    {
        _ctx = ctx;

        SharedPreferences prefs = _ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        _username = prefs.getString("username", null);
        _token = prefs.getString("token", null);
        _gcmRegistrationId = prefs.getString("gcmRegistrationId", null);
        _gcmRegistrationAppVersion = prefs.getInt("gcmRegistrationAppVersion", 0);

        // A stored username without a token, or a token without a username, leaves the model
        // logged out.
        if (_username != null && _token != null)
        {
            _isLoggedIn = true;
        }
    }

    /**
     * Changes memory only, so call save() to persist; returning this allows a chained doLogin(u,
     * t).save().
     */
    public ApplicationModel doLogin(String username, String token)
    {
        _username = username;
        _token = token;
        _isLoggedIn = true;

        return this;
    }

    /**
     * Clears the session in memory only; the stored values stay until save() runs, and putString
     * with a null value then removes those keys.
     */
    public void doLogout()
    {
        _username = null;
        _token = null;
        _isLoggedIn = false;
    }

    /**
     * Reads the versionCode of this app's own package; a NameNotFoundException is rethrown as an
     * unchecked RuntimeException, so callers need no try block.
     */
    public static int getCurrentAppVersion(Context context)
    {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public void save()
    {
        SharedPreferences prefs = _ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("username", _username);
        editor.putString("token", _token);
        // Deletes any value under the "password" key, so after each save the file holds the token
        // and no password entry.
        editor.remove("password");
        editor.putString("gcmRegistrationId", _gcmRegistrationId);
        editor.putInt("gcmRegistrationAppVersion", _gcmRegistrationAppVersion);
        // commit() writes synchronously on the calling thread.
        editor.commit();
    }
    /**
     * Lazily creates the single instance; the ctx argument only matters on the first call.
     */
    public static ApplicationModel getInstance(Context ctx) {
        if (_instance == null) {
            _instance = new ApplicationModel(ctx);
        }

        return _instance;
    }

}
