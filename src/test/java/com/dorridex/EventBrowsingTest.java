package com.dorridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorridex.backend.DorridexBackend;
import com.dorridex.ui.events.EventDetailActivity;
import com.dorridex.ui.events.EventDetailMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBrowsingTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts signed out, against freshly seeded data.
        Ui.start(null, null);
    }

    private static ListView eventList(EventListActivity activity) {
        EventListFragment fragment = (EventListFragment) activity.getFragmentManager().findFragmentByTag("events");
        return fragment.getListView();
    }

    @Test
    public void listsUpcomingEventsAndOpensOne() {
        EventListActivity activity = Robolectric.buildActivity(EventListActivity.class).setup().get();
        ListView list = eventList(activity);
        // The seeded data has two upcoming events, and the adapter is set asynchronously.
        Ui.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        View first = Ui.row(list, 0);
        assertEquals("Speed Dating for Professionals 25-35", Ui.text(first, R.id.headline));
        assertEquals("The Loft Bar, Soho, London", Ui.text(first, R.id.where));
        assertEquals("Age range: 25-35   Tickets: £25", Ui.text(first, R.id.info));
        assertEquals("Riverside Singles Mixer", Ui.text(Ui.row(list, 1), R.id.headline));

        Ui.click(list, 1);
        EventDetailActivity detail = Ui.next(activity, EventDetailActivity.class);
        ActionBar bar = detail.getActionBar();
        // The detail screen's three tabs are added only after the event loads.
        Ui.waitUntil(() -> bar.getTabCount() == 3);

        View details = detail.findViewById(R.id.tabbed_container);
        assertEquals("Riverside Singles Mixer", Ui.text(details, R.id.heading));
        assertEquals("Riverside Rooms, Southbank, London", Ui.text(details, R.id.venueName));
        assertEquals("Age: 30 - 45", Ui.text(details, R.id.ageRange));
        // A price of 19.5 is shown as is, not padded to two decimals.
        assertEquals("Tickets £19.5", Ui.text(details, R.id.priceInfo));
        assertEquals("Sold out: join the waiting list at the door", Ui.text(details, R.id.availabilityMessage));
        // A sold-out event hides the booking button.
        assertEquals(View.GONE, detail.findViewById(R.id.btnBookNow).getVisibility());

        bar.selectTab(bar.getTabAt(1));
        Ui.waitUntil(() -> detail.findViewById(R.id.venueAddress) != null);
        assertEquals("4 Belvedere Road, London SE1 8XX", Ui.text(details, R.id.venueAddress));
        assertEquals("Waterloo", Ui.text(details, R.id.nearestTube));

        bar.selectTab(bar.getTabAt(2));
        Ui.waitUntil(() -> detail.getFragmentManager().findFragmentByTag("map") != null);
        EventDetailMapFragment map = (EventDetailMapFragment) detail.getFragmentManager().findFragmentByTag("map");
        // The marker is added only once the map is ready.
        Ui.waitUntil(() -> map.getMap().getMarkers().size() == 1);
        MarkerOptions marker = map.getMap().getMarkers().get(0);
        assertEquals("Riverside Rooms", marker.getTitle());
        assertEquals(51.5055, marker.getPosition().latitude, 1e-9);
        assertEquals(marker.getPosition(), map.getMap().getCamera().target);
        // The camera centres on the venue's marker at zoom 14.
        assertEquals(14f, map.getMap().getCamera().zoom, 0f);
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnEventsImage() {
        EventListActivity activity = Robolectric.buildActivity(EventListActivity.class).setup().get();
        ListView list = eventList(activity);
        Ui.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = Ui.row(list, 0);
        ImageView image = (ImageView) row.findViewById(R.id.image);
        // The first event's image must be shown before the row is recycled.
        Ui.waitUntil(() -> Ui.shown(image) != null);

        // The mixer has no listing image
        list.getAdapter().getView(1, row, list);
        // Binding the row to an event with no image must clear the old image, not keep it.
        assertNull(Ui.shown(image));

        // Recycled again before the first event's image arrives
        list.getAdapter().getView(0, row, list);
        list.getAdapter().getView(1, row, list);
        ImageView later = (ImageView) Ui.row(list, 0).findViewById(R.id.image);
        // Another row loads the same image, so by then the late result has had its chance to land.
        Ui.waitUntil(() -> Ui.shown(later) != null);
        assertNull(Ui.shown(image));
    }

    @Test
    public void unreachableBackendApologisesAndRetries() throws Exception {
        // Stopped before the activity starts, so the very first load fails.
        DorridexBackend.stop();
        EventListActivity activity = Robolectric.buildActivity(EventListActivity.class).setup().get();
        ListView list = eventList(activity);
        View root = activity.findViewById(R.id.tabbed_container);
        Ui.waitUntil(() -> activity.getFragmentManager().findFragmentByTag("error") != null);
        // The apology is in the list's empty view.
        assertTrue(Ui.text(root, android.R.id.empty).startsWith("Sorry, there was a problem"));

        // The backend is back up before the retry, which must load both events and hide the empty
        // view.
        DorridexBackend.start();
        ErrorDialogFragment error = (ErrorDialogFragment) activity.getFragmentManager().findFragmentByTag("error");
        View retry = error.getDialog().findViewById(R.id.btnRetry);
        assertNotNull(retry);
        retry.performClick();
        Ui.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, root.findViewById(android.R.id.empty).getVisibility());
    }
}
