package com.dorridex.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorridex.EventListActivity;
import com.dorridex.ProfileActivity;
import com.dorridex.R;
import com.dorridex.Ui;
import com.dorridex.ViewThreadActivity;
import com.dorridex.backend.DorridexBackend;
import com.dorridex.model.ApplicationModel;
import com.dorridex.services.ODService;
import com.dorridex.ui.events.EventDetailActivity;
import com.dorridex.ui.myevents.MyEventActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void launchRegistersTheDeviceOnceAndSignInAssociatesIt() throws Exception {
        // Starting signed out means the first launch registers a device that no user owns yet.
        Ui.start(null, null);
        ApplicationModel model = ApplicationModel.getInstance(null);
        // Clearing the stored id forces this launch to register afresh, so the wait below cannot
        // pass on an id left by an earlier test.
        model.setGcmRegistrationId(null);
        Robolectric.buildActivity(EventListActivity.class).setup();
        Ui.waitUntil(() -> model.getGcmRegistrationId() != null);
        // The backend maps each registered id to its owner's user id, and an unowned device maps
        // to "".
        assertEquals(Collections.singletonMap(model.getGcmRegistrationId(), ""), DorridexBackend.devices());
        assertEquals(1, model.getGcmRegistrationAppVersion());

        // A second launch with an id already stored must not register again, so exactly one
        // RegisterDevice request is expected.
        Robolectric.buildActivity(EventListActivity.class).setup();
        assertEquals(1, Collections.frequency(DorridexBackend.requests, "POST /api/RegisterDevice"));

        // Signing in attaches the already stored registration id to the user, with no new
        // registration.
        new ODService().login("alice@example.com", "secret1");
        assertEquals("u-alice", DorridexBackend.devices().get(model.getGcmRegistrationId()));
    }

    /** Broadcasts a GCM message as GCM delivers it, and returns the intent its notification opens. */
    private static Intent notify(String type, String ctxid, String pid) {
        Context app = RuntimeEnvironment.getApplication();
        // The action and the package category are what GCM sets on a delivery. The extras
        // "message", "type" and "ctxid" are always sent, and "pid" only for event messages.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("com.dorridex")
                .putExtra("message", "A " + type)
                .putExtra("type", type)
                .putExtra("ctxid", ctxid);
        if (pid != null) {
            message.putExtra("pid", pid);
        }
        app.sendBroadcast(message);
        // Idling the main looper runs the receiver, which only starts GcmIntentService.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started services without running them, so the test runs the intent
        // handler itself.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, service).handleIntent();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 is this call's notification only because cancelAll below clears each one before
        // the next notify.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("A " + type, shadowOf(notification).getContentText().toString());
        manager.cancelAll();
        // The saved intent is the one the notification opens when tapped.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void eachMessageTypePostsANotificationThatOpensItsScreen() throws Exception {
        Ui.start("alice@example.com", "secret1");

        Intent thread = notify("newmessage", "t-1", null);
        assertEquals(ViewThreadActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("t-1", thread.getStringExtra("id"));

        Intent match = notify("newmatch", "u-bob", null);
        assertEquals(ProfileActivity.class.getName(), match.getComponent().getClassName());
        assertEquals("u-bob", match.getStringExtra("userid"));

        Intent published = notify("matchespublished", "104", null);
        assertEquals(MyEventActivity.class.getName(), published.getComponent().getClassName());
        // The context id arrives as the string "104" but is passed on as an int extra.
        assertEquals(104, published.getIntExtra("id", 0));

        Intent event = notify("eventmessage", "101", "7");
        // a second event's notification leaves the first opening its own event
        notify("eventmessage", "102", "8");
        // The first intent still carries 101 after the second event notification is posted.
        assertEquals(101, event.getIntExtra("id", 0));
        assertEquals(EventDetailActivity.class.getName(), event.getComponent().getClassName());
        // The detail screen then shows the push message for that event once its three tabs have
        // loaded.
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, event).setup().get();
        Ui.waitUntil(() -> detail.getActionBar().getTabCount() == 3);
        assertEquals("Tonight's speed dating starts half an hour later, at 8:30pm.",
                Ui.text(detail.findViewById(R.id.tabbed_container), R.id.pnsmessage));
    }
}
