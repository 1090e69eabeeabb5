/*
 * Checks that Google Play Services is usable and registers the device for cloud messaging on a
 * background task. registerDevice starts a registration only when ApplicationModel holds no
 * registration id, or holds one recorded under a different app version. The task gets an id from
 * GoogleCloudMessaging and reports it to the backend through ODService.registerDevice. Only after
 * that call succeeds does it store the id and the current app version in ApplicationModel and save
 * it. Any failure is printed, kept in _exception, and makes the task return null; onPostExecute
 * does nothing with the result.
 */
package com.dorridex.services;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dorridex.model.ApplicationModel;

/* Implements Google Cloud Messaging for Message processing.
 */
public class NotificationService
{
    /**---------------- Private Fields -------------------------------------*/
    
    private final String TAG = "NotificationService";
    // Google project id
    private final String SENDER_ID = "YOUR_GCM_SENDER_ID"; 

    /**
     * Request code handed to the Play Services error dialog, which passes it on when it starts the
     * resolution activity.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    
    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    public boolean checkPlayServices(Activity activity) 
    {
        // Any value other than ConnectionResult.SUCCESS means Play Services cannot be used as
        // installed.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        
        if (status != ConnectionResult.SUCCESS) 
        {
            // A recoverable status gets a dialog that lets the user install or enable Play
            // Services; otherwise the device is treated as unsupported and the calling activity is
            // closed.
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) 
            {
                GooglePlayServicesUtil.getErrorDialog(status,
                        activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } 
            else 
            {
                Log.i(TAG, "This device is not supported.");
                activity.finish();
            }
            
            // False in both failure branches, so callers should not go on to register.
            return false;
        }
        
        return true;
    }
    
    public void registerDevice(Context context)
    {
        ApplicationModel appModel = ApplicationModel.getInstance(context);

        // A stored id from another app version counts as stale, so an upgrade triggers a new
        // registration.
        if(appModel.getGcmRegistrationId() == null || 
                appModel.getGcmRegistrationAppVersion() != ApplicationModel.getCurrentAppVersion(context))
        {
            // gcm.register is a blocking network call, so registration runs on an AsyncTask and
            // not on the caller's thread.
            new RegisterDeviceTask().execute(context);               
        }            
    }    

    private class RegisterDeviceTask extends AsyncTask<Context, Void, String>
    {
        private Exception _exception = null;
        
        @Override
        protected String doInBackground(Context... contexts) 
        {   
            String registrationId = null;
            
            try
            {
                // Only the first context passed to execute is used.
                Context context = contexts[0];                
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);            
                registrationId = gcm.register(SENDER_ID);
                Log.d(TAG, "Got the registration id: " + registrationId);
                // The backend is told about the id before it is stored locally. If this call
                // throws, nothing is saved and the next registerDevice call tries again.
                new ODService().registerDevice(registrationId);                
                ApplicationModel appModel = ApplicationModel.getInstance(context);
                appModel.setGcmRegistrationId(registrationId);
                appModel.setGcmRegistrationAppVersion(ApplicationModel.getCurrentAppVersion(context));                
                appModel.save();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                _exception = e;
                // Any exception, whether from GCM, the backend or saving, ends with a null result.
                registrationId = null;
            }            
        
            return registrationId;
        }

        /**
         * Left empty, so the registration result and any stored exception are not acted on here.
         */
        @Override
        protected void onPostExecute(String registrationId)
        {               
        }
    }



}
