/*
 * Stand-in for Google Cloud Messaging's client (com.google.android.gms.gcm), which no
 * registry serves. GCM is a device service: register hands out a registration id of this
 * device, and getMessageType reads the message_type extra as GCM sets it on its intents.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging _instance;
    private final String _registrationId = "APA91-" + UUID.randomUUID();

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (_instance == null) {
            _instance = new GoogleCloudMessaging();
        }
        return _instance;
    }

    public String register(String... senderIds) {
        return _registrationId;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
