package com.dorridex.ui.myevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorridex.EditProfileActivity;
import com.dorridex.EventListActivity;
import com.dorridex.ProfileActivity;
import com.dorridex.R;
import com.dorridex.Ui;
import com.dorridex.backend.DorridexBackend;
import com.dorridex.model.Match;
import com.dorridex.services.ODService;
import com.dorridex.ui.events.EventDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MyEventsTest {

    /** MyEventActivity on the event, its menu loaded. */
    private static MyEventActivity open(int eventId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyEventActivity.class).putExtra("id", eventId);
        MyEventActivity activity = Robolectric.buildActivity(MyEventActivity.class, intent).setup().get();
        Ui.waitUntil(() -> Ui.text(activity.findViewById(android.R.id.content), R.id.headline).length() > 0);
        return activity;
    }


    /**
     * Waits for the exact row count. A list still loading, or one with extra rows, keeps the wait
     * going.
     */
    private static ListView loadedList(Activity activity, Class<? extends ListFragment> cls, int count) {
        ListView list = Ui.screen(activity, cls).getListView();
        Ui.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** Binds row 0's view to row 1 while row 0's photo still loads; the late photo is not shown there. */
    private static void assertARecycledRowShowsOnlyItsOwnPhoto(ListView list) {
        // Photo loads are collected rather than run, so their completion order can be chosen. The
        // override must come before the first row is bound, so that row 0's load is captured.
        List<Runnable> loads = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        View row = Ui.row(list, 0);
        // Binding row 1 into row 0's view queues a second load, for the same ImageView.
        list.getAdapter().getView(1, row, list);
        // Restoring the executor lets later tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        ImageView photo = (ImageView) row.findViewById(R.id.photo);
        // Row 1's photo finishes first, then row 0's stale load finishes. The view must keep row
        // 1's bitmap.
        loads.get(1).run();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap own = Ui.shown(photo);
        assertNotNull(own);
        loads.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(own, Ui.shown(photo));
    }

    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void myEventsListOpensTheMenuAndTheTicket() throws Exception {
        Ui.start("alice@example.com", "secret1");
        EventListActivity home = Robolectric.buildActivity(EventListActivity.class).setup().get();
        // Tab 1 holds the my-events list, added under the tag "myevents".
        home.getActionBar().selectTab(home.getActionBar().getTabAt(1));
        Ui.waitUntil(() -> home.getFragmentManager().findFragmentByTag("myevents") != null);
        ListView list = ((ListFragment) home.getFragmentManager().findFragmentByTag("myevents")).getListView();
        Ui.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        TextView today = (TextView) Ui.row(list, 0).findViewById(R.id.date);
        assertEquals("Today", today.getText().toString());
        // Today's event is dated "Today" in red.
        assertEquals(home.getResources().getColor(R.color.red), today.getCurrentTextColor());
        assertEquals("Last Week's Mixer", Ui.text(Ui.row(list, 1), R.id.headline));

        Ui.click(list, 0);
        MyEventActivity activity = Ui.next(home, MyEventActivity.class);
        Ui.waitUntil(() -> Ui.text(activity.findViewById(android.R.id.content), R.id.headline).equals("Tonight's Speed Dating"));
        // Event 103's menu shows both prizes and the photo wall.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_my_prizes).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_view_carousel).getVisibility());

        activity.findViewById(R.id.action_view_ticket).performClick();
        View ticket = Ui.screen(activity, MyEventTicketFragment.class).getView();
        Ui.waitUntil(() -> Ui.text(ticket, R.id.userEventId).equals("Ref: 5001"));
        assertNotNull(((ImageView) ticket.findViewById(R.id.ticketImage)).getDrawable());
        assertEquals("Tonight's Speed Dating", Ui.text(ticket, R.id.headline));

        ticket.findViewById(R.id.action_view_event_details).performClick();
        // The ticket links back to the same event, 103.
        assertEquals(103, Ui.next(activity, EventDetailActivity.class).getIntent().getIntExtra("id", 0));
    }

    @Test
    public void meetPeopleByNumberSavesTheChoiceAndAwardsAPrize() throws Exception {
        Ui.start("alice@example.com", "secret1");
        // Robolectric's media player needs info for each data source it is given. The tada sound
        // is registered at 500 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dorridex/" + R.raw.tada),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        MyEventActivity activity = open(103);
        activity.findViewById(R.id.action_meet_people).performClick();
        View meet = Ui.screen(activity, MeetPeopleFragment.class).getView();
        // The user's own assigned number at this event is 11.
        assertEquals("11", Ui.text(meet, R.id.assignedNumber));
        EditText number = (EditText) meet.findViewById(R.id.dorridexNumber);

        // Non-numeric text is rejected locally with a toast.
        number.setText("twelve");
        meet.findViewById(R.id.btnGo).performClick();
        assertEquals("Please type a valid number", ShadowToast.getTextOfLatestToast());
        // 99 passes the local check but is refused by the server, so the toast arrives
        // asynchronously.
        number.setText("99");
        meet.findViewById(R.id.btnGo).performClick();
        Ui.waitUntil(() -> "Invalid number".equals(ShadowToast.getTextOfLatestToast()));

        number.setText("12");
        meet.findViewById(R.id.btnGo).performClick();
        View match = Ui.screen(activity, MatchProfileFragment.class).getView();
        Ui.waitUntil(() -> Ui.text(match, R.id.firstName).equals("Bob"));
        match.findViewById(R.id.action_yes_match).performClick();

        View prize = Ui.screen(activity, MyEventMyPrizeFragment.class).getView();
        assertEquals("You have won a prize!", Ui.text(prize, R.id.subheading));
        assertEquals("Prize: A bottle of champagne\n(prize no. 1)", Ui.text(prize, R.id.prizeDetail));
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // A won prize vibrates for 600 ms.
        assertEquals(600, shadowOf(vibrator).getMilliseconds());
        // the match screen's profile went with it
        assertNull(activity.getFragmentManager().findFragmentById(R.id.profile_container));

        // Changing a choice is no new match: no prize is attempted
        prize.findViewById(R.id.action_ok).performClick();
        View again = Ui.screen(activity, MeetPeopleFragment.class).getView();
        ((EditText) again.findViewById(R.id.dorridexNumber)).setText("12");
        again.findViewById(R.id.btnGo).performClick();
        View rematch = Ui.screen(activity, MatchProfileFragment.class).getView();
        Ui.waitUntil(() -> Ui.text(rematch, R.id.firstName).equals("Bob"));
        rematch.findViewById(R.id.action_no_match).performClick();
        View none = Ui.screen(activity, MyEventMyPrizeFragment.class).getView();
        assertEquals(View.VISIBLE, none.findViewById(R.id.unlucky).getVisibility());
        // Only one prize exists after both choices, since the second was a change rather than a
        // new match.
        assertEquals(1, new ODService().getMyPrizes(103).size());
    }

    @Test
    public void meetingPeopleNeedsANameAndAPhoto() throws Exception {
        // Eve's profile lacks a photo, so meeting people is blocked.
        Ui.start("eve@example.com", "secret5");
        MyEventActivity activity = open(101);
        activity.findViewById(R.id.action_meet_people).performClick();
        Ui.waitUntil(() -> alertMessage().startsWith("You must add a photo"));
        // The alert's positive button leads to profile editing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.next(activity, EditProfileActivity.class);
    }

    @Test
    public void peopleIveMetWhileMatchingIsOpenChangesAChoiceOnTheSeekBar() throws Exception {
        Ui.start("alice@example.com", "secret1");
        MyEventActivity activity = open(103);
        activity.findViewById(R.id.action_people_ive_met).performClick();
        ListView list = loadedList(activity, MyEventMetFragment.class, 1);
        assertEquals("You selected him as a FRIEND", Ui.text(Ui.row(list, 0), R.id.matchType));
        assertEquals("His Dorridex number is 13", Ui.text(Ui.row(list, 0), R.id.dorridexNumber));

        Ui.click(list, 0);
        View match = Ui.screen(activity, MatchProfileFragment.class).getView();
        SeekBar seekBar = (SeekBar) match.findViewById(R.id.matchTypeSelector);
        // FRIEND is position 1 on the seek bar. Moving it to 2 saves matchType "Y".
        assertEquals(1, seekBar.getProgress());
        assertEquals(View.GONE, match.findViewById(R.id.toolbar).getVisibility());
        seekBar.setProgress(2);
        // Exceptions are swallowed so the backend is polled again until the saved choice appears.
        Ui.waitUntil(() -> {
            try {
                return "Y".equals(new ODService().getListOfPeopleIveMet(103).get(0).matchType);
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void peopleIveMetAfterTheEventOpensTheirProfile() throws Exception {
        Ui.start("alice@example.com", "secret1");
        MyEventActivity activity = open(104);
        activity.findViewById(R.id.action_people_ive_met).performClick();
        ListView list = loadedList(activity, MyEventMetFragment.class, 3);
        // For a past event, tapping a met person opens their full profile instead of the match
        // screen.
        assertEquals("You selected her as a FRIEND", Ui.text(Ui.row(list, 2), R.id.matchType));
        assertARecycledRowShowsOnlyItsOwnPhoto(list);
        Ui.click(list, 2);
        assertEquals("u-dina", Ui.next(activity, ProfileActivity.class).getIntent().getStringExtra("userid"));
    }

    @Test
    public void myMatchesShowEachOutcomeOnceViewingIsEnabled() throws Exception {
        Ui.start("alice@example.com", "secret1");
        MyEventActivity tonight = open(103);
        tonight.findViewById(R.id.action_my_matches).performClick();
        // Event 103's matches are not yet published, so only an alert appears.
        Ui.waitUntil(() -> alertMessage().startsWith("Sorry, matches for this event will be published"));

        MyEventActivity activity = open(104);
        activity.findViewById(R.id.action_my_matches).performClick();
        ListView list = loadedList(activity, MyEventMatchesFragment.class, 3);
        assertEquals("It's a YES match!", Ui.text(Ui.row(list, 0), R.id.matchType));
        // A pending match shows a waiting message in place of its outcome.
        assertEquals("Carl hasn't selected his matches yet. Check back soon!", Ui.text(Ui.row(list, 1), R.id.matchType));
        assertARecycledRowShowsOnlyItsOwnPhoto(list);

        Ui.click(list, 0);
        ProfileActivity profile = Ui.next(activity, ProfileActivity.class);
        View v = profile.findViewById(R.id.profile_fragment);
        Ui.waitUntil(() -> Ui.text(v, R.id.firstName).equals("Bob"));
        assertEquals("You two have a YES match!", Ui.text(v, R.id.matchTypeDescription));
    }

    @Test
    public void myPrizesListsThePrizesWon() throws Exception {
        Ui.start("alice@example.com", "secret1");
        MyEventActivity activity = open(104);
        activity.findViewById(R.id.action_my_prizes).performClick();
        ListView list = loadedList(activity, MyEventMyPrizesFragment.class, 1);
        assertEquals("Dinner for two", Ui.text(Ui.row(list, 0), R.id.name));
        assertEquals("Prize number: 1", Ui.text(Ui.row(list, 0), R.id.number));
    }

    @Test
    public void photoWallShowsEachUnratedProfileThenItsEnd() throws Exception {
        Ui.start("alice@example.com", "secret1");
        MyEventActivity activity = open(103);
        activity.findViewById(R.id.action_view_carousel).performClick();
        Ui.screen(activity, MyEventCarouselFragment.class);
        Ui.waitUntil(() -> activity.findViewById(R.id.toolbar) != null && activity.findViewById(R.id.toolbar).getVisibility() == View.VISIBLE);
        // The photo wall opens with this instruction alert.
        assertEquals("Browse through profiles by pressing yes, no or friend. Any matches you get will be published the day after the event. Press the back button to exit.", alertMessage());

        // Each yes waits for a new button view, which means the next profile has been laid out.
        // There are two unrated profiles before the end screen.
        for (int i = 0; i < 2; i++) {
            View yes = activity.findViewById(R.id.action_yes_match);
            yes.performClick();
            Ui.waitUntil(() -> activity.findViewById(R.id.action_yes_match) != yes);
        }
        Ui.waitUntil(() -> Ui.text(activity.findViewById(R.id.carousel_container), R.id.headline).equals("You have now viewed all the profiles"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_back).getVisibility());

        // Both carousel choices are recorded, and the backend then returns 3 matches for 103.
        List<Match> matches = new ODService().getMatches(103);
        assertEquals(3, matches.size());
    }

    @Test
    public void photoWallShowsAProfileWhosePhotoFailsAndAFailedChoiceCanBeRetried() throws Exception {
        Ui.start("alice@example.com", "secret1");
        MyEventActivity activity = open(103);
        List<Runnable> tasks = new ArrayList<Runnable>();
        // Every async task is captured so each step can be released one at a time.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        activity.findViewById(R.id.action_view_carousel).performClick();
        // the event is checked, then the first profile fetched
        for (int i = 0; i < 2; i++) {
            // Tasks are queued one after another, so each is run before the next one appears.
            Ui.waitUntil(() -> tasks.size() == 1);
            tasks.remove(0).run();
        }
        Ui.waitUntil(() -> tasks.size() == 1);
        // the service goes away before the profile's photo is fetched
        DorridexBackend.stop();
        try {
            // The photo fetch fails, yet the profile and its toolbar are still shown.
            tasks.remove(0).run();
            Ui.waitUntil(() -> activity.findViewById(R.id.toolbar) != null && activity.findViewById(R.id.toolbar).getVisibility() == View.VISIBLE);
            View yes = activity.findViewById(R.id.action_yes_match);
            yes.performClick();
            // The choice button is disabled while its request is pending.
            assertFalse(yes.isEnabled());
            // This is the choice request, which fails with the service down. Both buttons are
            // enabled again so the choice can be retried.
            tasks.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(yes.isEnabled());
            assertTrue(activity.findViewById(R.id.action_back).isEnabled());
        } finally {
            // Restarting the backend in finally keeps later tests from running against a stopped
            // service.
            DorridexBackend.start();
        }
    }
}
