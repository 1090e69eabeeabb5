/*
 * Builds the launch screen from the shared ApplicationModel: it registers the device for push
 * messages when Play services is present, then adds action-bar tabs, with the user's events and
 * inbox tabs added only when the model reports a sign-in. The options menu shows sign-in or
 * sign-out items from the same model state. Signing out first unlinks the device on the server in
 * the background, then clears and saves the model and restarts the app so the tabs are rebuilt for
 * the signed-out state.
 */
package com.dorridex;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.dorridex.model.ApplicationModel;
import com.dorridex.services.NotificationService;
import com.dorridex.services.ODService;
import com.dorridex.ui.events.EventDetailActivity;
import com.dorridex.ui.myevents.MyEventsListFragment;
import com.dorridex.util.Utils;

/**
 * The launcher: the events, and when signed in the user's events and inbox, as tabs.
 */
public class EventListActivity extends Activity {

	private final String TAG = "EventListActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get (and init) the model.
		ApplicationModel appModel = ApplicationModel.getInstance(getApplicationContext());

		setContentView(R.layout.activity_event_list);

		NotificationService notificationService = new NotificationService();
		// When checkPlayServices reports no Play services, registration is skipped but the tabs
		// are still built.
		if (notificationService.checkPlayServices(this)) {
			notificationService.registerDevice(getApplicationContext());
		}

		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		actionBar.addTab(actionBar.newTab()
				.setText("Events")
				.setTabListener(new EventDetailActivity.TabListener<EventListFragment>(
						this, "events", EventListFragment.class)));

		// The tabs are chosen once, here, from the sign-in state, so a later sign-in or sign-out
		// needs a fresh activity, which RestartApp provides.
		if (appModel.isLoggedIn()) {
			Log.d(TAG, "Signed in as " + appModel.getUsername());

			actionBar.addTab(actionBar.newTab()
					.setText("My events")
					.setTabListener(new EventDetailActivity.TabListener<MyEventsListFragment>(
							this, "myevents", MyEventsListFragment.class)));

			actionBar.addTab(actionBar.newTab()
					.setText("Inbox")
					.setTabListener(new EventDetailActivity.TabListener<InboxFragment>(
							this, "inbox", InboxFragment.class)));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.event_list, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The state is read each time the menu is prepared, so the items follow the current
		// sign-in; login is visible exactly when logout and edit profile are hidden.
		boolean isLoggedIn = ApplicationModel.getInstance(getApplicationContext()).isLoggedIn();
		menu.findItem(R.id.action_logout).setVisible(isLoggedIn);
		menu.findItem(R.id.action_login).setVisible(!isLoggedIn);
		menu.findItem(R.id.action_editprofile).setVisible(isLoggedIn);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_login:
				new SignInDialogFragment().show(getFragmentManager(), "SignInDialogFragment");
				return true;
			case R.id.action_logout:
				logout();
				return true;
			case R.id.action_editprofile:
				startActivity(new Intent(this, EditProfileActivity.class));
				return true;
			case R.id.action_about:
				new AlertDialog.Builder(this)
						.setMessage(R.string.about_text)
						.setPositiveButton("OK", null)
						.show();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void logout() {
		// The dialog stays up until onPostExecute, after the model has been saved.
		final ProgressDialog prg = ProgressDialog.show(this, "Logging out", "Please wait...");
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// A failure to unlink the device is only printed, and the local sign-out below
				// still runs.
				try {
					new ODService().dissociateDeviceFromUser();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void obj) {
				ApplicationModel appModel = ApplicationModel.getInstance(getApplicationContext());
				// Runs on the UI thread after the server call, and save follows doLogout so the
				// stored model is signed out before the app restarts.
				appModel.doLogout();
				appModel.save();
				prg.dismiss();
				Utils.RestartApp(EventListActivity.this);
			}
		}.execute();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
