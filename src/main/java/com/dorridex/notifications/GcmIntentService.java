/*
 * Turns incoming push messages into status-bar notifications that open the matching screen when
 * tapped. onHandleIntent runs on the IntentService worker thread. It checks that the intent has
 * extras and is an ordinary message, then dispatches on the "type" extra to one of four builders,
 * passing the "message" text and the "ctxid" value. Each builder wraps a target activity intent in
 * a PendingIntent and posts a notification with the same icon, title and expandable text. The wake
 * lock taken by GcmBroadcastReceiver is released at the end of onHandleIntent.
 */
package com.dorridex.notifications;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dorridex.ProfileActivity;
import com.dorridex.R;
import com.dorridex.ViewThreadActivity;
import com.dorridex.ui.events.EventDetailActivity;
import com.dorridex.ui.myevents.MyEventActivity;

import java.util.Random;

public class GcmIntentService extends IntentService {
  public static final int NOTIFICATION_ID = 1;
  NotificationCompat.Builder builder;

      /**
       * Fetched again from the system service in each builder before use.
       */
      private NotificationManager mNotificationManager;
     private final String TAG = "GcmIntentService";

  /**
   * The system creates services through a public no-argument constructor; the string names the
   * worker thread.
   */
  public GcmIntentService() {
      super("GcmIntentService");
  } 
    
  @Override
  protected void onHandleIntent(Intent intent) {
    Bundle extras = intent.getExtras();

    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
    
    // The getMessageType() intent parameter must be the intent you received
    // in your BroadcastReceiver.

    String messageType = gcm.getMessageType(intent);

    if (!extras.isEmpty()) { // has effect of unparcelling Bundle
        // Send errors and deleted-message notices are accepted but post nothing.
        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {             
            String msg = extras.getString("message");
            // The "type" extra must be present, because equalsIgnoreCase is called on it. Unknown
            // types post nothing but are still logged below.
            String msgType = extras.getString("type");
            
            if (msgType.equalsIgnoreCase("newmessage"))
            {
                String threadId = extras.getString("ctxid");
                sendNewMessageNotification(msg, threadId);
            }
            else if (msgType.equalsIgnoreCase("newmatch"))
            {
                String userId = extras.getString("ctxid");
                sendNewMatchNotification(msg, userId);
            }
            else if (msgType.equalsIgnoreCase("eventmessage"))
            {
                // ctxid and pid must be decimal integers here; otherwise Integer.parseInt throws
                // NumberFormatException before any notification is built.
                int eventId = Integer.parseInt(extras.getString("ctxid"));
                int pushNotificationId = Integer.parseInt(extras.getString("pid"));
                sendEventDetailNotification(msg, pushNotificationId, eventId);
            }
            else if (msgType.equalsIgnoreCase("matchespublished"))
            {
                int eventId = Integer.parseInt(extras.getString("ctxid"));
                sendMatchesPublishedNotification(msg, eventId);
            }
            // Runs for every ordinary message, after any notification has been posted.
            Log.i(TAG, "INCOMING!! Received msg: " + msg);
            Log.i(TAG, "Received: " + extras.toString());
        }
    }
    // Release the wake lock provided by the WakefulBroadcastReceiver.
    GcmBroadcastReceiver.completeWakefulIntent(intent);
  }



    // Put the message into a notification and post it.
    private void sendNewMessageNotification(String msg, String threadId) {
          mNotificationManager = (NotificationManager)
                  this.getSystemService(Context.NOTIFICATION_SERVICE);

      Intent i = new Intent(this, ViewThreadActivity.class);
      i.putExtra("id", threadId);
      // A time-seeded random request code gives each new-message notification its own
      // PendingIntent. Tapping an older one therefore still opens its own thread instead of
      // picking up the latest extras through FLAG_UPDATE_CURRENT.
      PendingIntent contentIntent = PendingIntent.getActivity(this, new Random(System.currentTimeMillis()).nextInt(), i, PendingIntent.FLAG_UPDATE_CURRENT);
      
      // Layout used by all four builders: launcher icon, fixed title, the message as both
      // collapsed text and expanded big text, and auto-cancel so a tap dismisses it.
      NotificationCompat.Builder mBuilder =
              new NotificationCompat.Builder(this)
              .setSmallIcon(R.drawable.ic_launcher)
              .setContentTitle("Dorridex")
              .setStyle(new NotificationCompat.BigTextStyle()
              .bigText(msg))
              .setContentText(msg)
              .setAutoCancel(true);

      mBuilder.setContentIntent(contentIntent);      
      // A random notification id posts each message separately rather than replacing the previous
      // one.
      mNotificationManager.notify(new Random(System.currentTimeMillis()).nextInt(), mBuilder.build());
  }
    
    /**
     * Opens EventDetailActivity with the event id and push id as int extras.
     */
    private void sendEventDetailNotification(String msg, int pushNotificationId, int eventId) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Log.d(TAG, "Creating pending event detail intent: eventid=" + eventId);
        Intent i = new Intent(this, EventDetailActivity.class);
        i.putExtra("id", eventId);
        i.putExtra("pushNotificationId", pushNotificationId);
        // The push id is the request code, so a repeat with the same pid reuses one PendingIntent
        // and FLAG_UPDATE_CURRENT overwrites its extras; different pids stay separate.
        PendingIntent contentIntent = PendingIntent.getActivity(this, pushNotificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Dorridex")
                .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(msg))
                .setContentText(msg)
                .setAutoCancel(true);

        mBuilder.setContentIntent(contentIntent);      
        // A random id, so every event message appears as its own notification.
        mNotificationManager.notify(new Random(System.currentTimeMillis()).nextInt(), mBuilder.build());
    }    
    
    /**
     * Opens ProfileActivity with the "userid" extra.
     */
    private void sendNewMatchNotification(String msg, String userId) {
          mNotificationManager = (NotificationManager)
                  this.getSystemService(Context.NOTIFICATION_SERVICE);

      
      Intent i = new Intent(this, ProfileActivity.class);
      i.putExtra("userid", userId);
      // The request code is userId's hash, so notifications about the same user share one
      // PendingIntent, as would two ids with equal hashes; userId must be non-null here.
      PendingIntent contentIntent = PendingIntent.getActivity(this, userId.hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);
      
      NotificationCompat.Builder mBuilder =
              new NotificationCompat.Builder(this)
              .setSmallIcon(R.drawable.ic_launcher)
              .setContentTitle("Dorridex")
              .setStyle(new NotificationCompat.BigTextStyle()
              .bigText(msg))
              .setContentText(msg)
              .setAutoCancel(true);

      mBuilder.setContentIntent(contentIntent);
      // A random id, so each match notice is posted separately.
      mNotificationManager.notify(new Random(System.currentTimeMillis()).nextInt(), mBuilder.build());
  }
    
    /**
     * Opens MyEventActivity for the given event.
     */
    private void sendMatchesPublishedNotification(String msg, int eventId) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        Log.d(TAG, "Creating pending my event menu intent: eventid=" + eventId);    
        
        Intent i = new Intent(this, MyEventActivity.class);
        i.putExtra("id", eventId);
        // The event id is both the request code here and the notification id below.
        PendingIntent contentIntent = PendingIntent.getActivity(this, eventId, i, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Dorridex")
                .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(msg))
                .setContentText(msg)
                .setAutoCancel(true);

        mBuilder.setContentIntent(contentIntent);
        // Reusing the event id means a second notice for the same event replaces the first in the
        // tray instead of stacking.
        mNotificationManager.notify(eventId, mBuilder.build());
    }
}
