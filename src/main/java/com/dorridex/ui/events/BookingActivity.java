/*
 * Loads the current user and the latest event detail, then picks and shows the first booking
 * screen. The user is fetched only when logged in. The event id comes from the intent's "id"
 * extra. _currentUser is set during the background work and read in onSuccess. A user with
 * positive credits on an event with credit booking enabled goes to UseCreditsFragment. With no
 * user the login prompt is shown; otherwise BookingOrderFragment. Up navigation returns to that
 * event's detail screen, and onStart/onStop report the activity to the analytics tracker.
 */
package com.dorridex.ui.events;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.dorridex.model.ApplicationModel;
import com.dorridex.model.EventDetail;
import com.dorridex.model.User;
import com.dorridex.services.ODService;
import com.dorridex.util.UIAsyncTask;

public class BookingActivity extends Activity {
    private final String TAG = "BookingActivity";

    /**
     * Stays null when not logged in; a null user sends the flow to the login prompt.
     */
    private User _currentUser = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The returned model is not kept here; the background task fetches it again with the
        // activity context.
        ApplicationModel.getInstance(getApplicationContext());

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing "id" extra falls back to 0, and that value is passed to getEventDetail.
        new UIAsyncTask<Integer, Void, EventDetail>(getFragmentManager(), this, true,
                "Processing", "Please wait...") {
            @Override
            public EventDetail doBackgroundWork(Integer... id) throws Exception {
                ODService svc = new ODService();

                if (ApplicationModel.getInstance(BookingActivity.this).isLoggedIn()) {
                    _currentUser = svc.getCurrentUser();
                }

                // retrieve the latest copy of the event
                return svc.getEventDetail(id[0]);
            }

            @Override
            public void onSuccess(EventDetail model) {
                String destinationFragmentClassName = null;

                // credits is null-checked before the comparison. For example, credits of 3 on an
                // event without credit booking falls through to BookingOrderFragment.
                if (_currentUser != null && _currentUser.credits != null
                        && _currentUser.credits > 0 && model.isCreditBasedBookingEnabled) {
                    destinationFragmentClassName = UseCreditsFragment.class.getName();
                } else if (_currentUser == null) {
                    destinationFragmentClassName = LoginPromptFragment.class.getName();
                } else if (_currentUser != null) {
                    destinationFragmentClassName = BookingOrderFragment.class.getName();
                } else {
                    Log.d(TAG, "NO FRAGMENT DERIVED");
                }

                FragmentManager fm = getFragmentManager();
                final FragmentTransaction ft = fm.beginTransaction();

                // load the front fragment
                BookingFragment f = (BookingFragment)Fragment.instantiate(BookingActivity.this,
                        destinationFragmentClassName);
                // Only the user and event are set here; later screens inherit them through
                // showFragment.
                f.setUser(_currentUser);
                f.setEventDetail(model);

                // Replace is not added to the back stack, so back from the first booking screen
                // leaves the activity.
                ft.replace(android.R.id.content, f);
                ft.commit();
            }
        }.execute(getIntent().getIntExtra("id", 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
            case android.R.id.home:
                Intent intent = new Intent(this, EventDetailActivity.class);
                intent.putExtra("id", getIntent().getIntExtra("id", 0));
                // If the event detail screen is already in the task, the activities above it,
                // including this one, are closed instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so the tracker sees this activity's visible period.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
