package com.dorridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridex.backend.DorridexBackend;
import com.dorridex.model.InboxItem;
import com.dorridex.services.ODService;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Builds the thread screen from the intent and takes it through create, start and resume.
     */
    private static ActivityController<ViewThreadActivity> thread(Intent intent) {
        return Robolectric.buildActivity(ViewThreadActivity.class, intent).setup();
    }

    /**
     * Waits until the list shows exactly count messages.
     */
    private static ListView messages(ViewThreadActivity activity, int count) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        Ui.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private static void send(ViewThreadActivity activity, String message) {
        ((EditText) activity.findViewById(R.id.message)).setText(message);
        activity.findViewById(R.id.btnSendMessage).performClick();
    }

    @Test
    public void inboxOpensASeededThreadAndAReplyIsPolledIn() throws Exception {
        Ui.start("alice@example.com", "secret1");
        ActivityController<EventListActivity> homeController = Robolectric.buildActivity(EventListActivity.class).setup();
        EventListActivity home = homeController.get();
        // For a signed-in user, the third tab is the inbox.
        home.getActionBar().selectTab(home.getActionBar().getTabAt(2));
        Ui.waitUntil(() -> home.getFragmentManager().findFragmentByTag("inbox") != null);
        ListView inbox = ((InboxFragment) home.getFragmentManager().findFragmentByTag("inbox")).getListView();
        Ui.waitUntil(() -> inbox.getAdapter() != null && inbox.getAdapter().getCount() == 2);
        View item = Ui.row(inbox, 1);
        assertEquals("Bob", Ui.text(item, R.id.recipientName));
        assertEquals("Great to meet you", Ui.text(item, R.id.subject));
        // An unread thread's subject is bold.
        assertEquals(Typeface.DEFAULT_BOLD, ((TextView) item.findViewById(R.id.subject)).getTypeface());

        Ui.click(inbox, 1);
        Intent open = shadowOf(home).getNextStartedActivity();
        // An existing thread is opened by its "id" extra.
        assertEquals("t-1", open.getStringExtra("id"));
        ActivityController<ViewThreadActivity> controller = thread(open);
        ViewThreadActivity activity = controller.get();
        ListView list = messages(activity, 2);
        assertEquals("Between you and Bob", Ui.text(activity.findViewById(R.id.view_thread_fragment), R.id.heading));
        assertEquals("Fancy a coffee on Saturday?", Ui.text(Ui.row(list, 1), R.id.body));
        assertEquals("Bob", Ui.text(Ui.row(list, 1), R.id.senderName));

        // a dialog that briefly covers the screen pauses it; the thread is polled again once it resumes
        controller.pause().resume();
        // Cleared so that only requests made after the resume count.
        DorridexBackend.requests.clear();
        Ui.waitUntil(() -> DorridexBackend.requests.contains("GET /api/GetThread/t-1"));

        // An empty message is refused locally with a toast.
        send(activity, "");
        assertEquals("Please type a message first", ShadowToast.getTextOfLatestToast());
        send(activity, "Saturday works!");
        View tick = activity.findViewById(R.id.sentIndicator);
        // The tick shows once the message is sent.
        Ui.waitUntil(() -> tick.getVisibility() == View.VISIBLE);
        // Advances the main looper's clock by a second, so work posted with a delay after the send
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After that delay, the sent message is in the list and the tick is hidden again.
        Ui.waitUntil(() -> list.getAdapter().getCount() == 3 && tick.getVisibility() == View.GONE);
        assertEquals("Alice", Ui.text(Ui.row(list, 2), R.id.senderName));
        // A successful send empties the text box.
        assertEquals("", ((EditText) activity.findViewById(R.id.message)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_view_profile);
        assertEquals("u-bob", Ui.next(activity, ProfileActivity.class).getIntent().getStringExtra("userid"));
        controller.pause().stop().destroy();

        // back in the inbox the thread is read, and a row view recycled for it shows it plain
        ListAdapter unread = inbox.getAdapter();
        // Coming back to the home screen must reload the inbox into a new adapter.
        homeController.pause().stop().restart().resume();
        Ui.waitUntil(() -> inbox.getAdapter() != unread);
        // The bold row is passed back as convertView, so binding must reset the typeface.
        View read = inbox.getAdapter().getView(1, item, inbox);
        assertEquals(Typeface.DEFAULT, ((TextView) read.findViewById(R.id.subject)).getTypeface());
    }

    @Test
    public void aMatchedProfileStartsANewThread() throws Exception {
        Ui.start("alice@example.com", "secret1");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("userid", "u-bob");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
        View button = profile.findViewById(R.id.action_send_new_message);
        Ui.waitUntil(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        Intent compose = shadowOf(profile).getNextStartedActivity();
        // A new thread is opened with the other user's "userid" and no thread "id".
        assertEquals("u-bob", compose.getStringExtra("userid"));

        ActivityController<ViewThreadActivity> controller = thread(compose);
        ViewThreadActivity activity = controller.get();
        send(activity, "Hello again");
        // A new thread needs a subject as well as a message.
        assertEquals("Please type a subject first", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.subject)).setText("Dinner?");
        send(activity, "Hello again");
        // The first send creates the thread, which then shows one message.
        messages(activity, 1);
        assertEquals("Subject: Dinner?", Ui.text(activity.findViewById(R.id.view_thread_fragment), R.id.subjectHeading));

        // leaving straight after the first render and the send leaves no delayed work to fail
        List<Throwable> failures = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions thrown on any thread during the wait, so they can be asserted here.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> failures.add(e));
        controller.pause().stop().destroy();
        // The real sleep covers background work timed by the wall clock. idleFor covers work
        // delayed on the main looper.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Restored before asserting, so a failure does not leave the collecting handler in place.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertEquals(Collections.emptyList(), failures);

        // The new thread must reach the recipient as his second inbox item, still unread.
        new ODService().login("bob@example.com", "secret2");
        List<InboxItem> bobs = new ODService().getInbox();
        assertEquals(2, bobs.size());
        assertEquals("Dinner?", bobs.get(1).subject);
        assertTrue(bobs.get(1).unread);
    }

    @Test
    public void deletingAThreadTakesItOutOfTheInbox() throws Exception {
        Ui.start("alice@example.com", "secret1");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ViewThreadActivity.class).putExtra("id", "t-1");
        ActivityController<ViewThreadActivity> controller = thread(open);
        ViewThreadActivity activity = controller.get();
        messages(activity, 2);

        shadowOf(activity).clickMenuItem(R.id.action_delete_thread);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you wish to delete this entire message thread? It cannot be undone", shadowOf(confirm).getMessage().toString());
        // Confirming deletes the thread and returns to the event list.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Ui.next(activity, EventListActivity.class);
        controller.pause().stop().destroy();
        assertEquals(0, new ODService().getInbox().size());
    }
}
