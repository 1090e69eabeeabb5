/*
 * Hosts the profile screen from activity_profile, initialising the shared model before anything
 * else, and sends Up to the event list.
 */
package com.dorridex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.dorridex.model.ApplicationModel;

/**
 * Shows the profile of the user whose id is the "userid" extra (ProfileFragment reads it).
 */
public class ProfileActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called ahead of super.onCreate and the layout so the shared model exists before any
		// restored or inflated fragment runs.
		ApplicationModel.getInstance(getApplicationContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				Intent upIntent = new Intent(this, EventListActivity.class);
				// CLEAR_TOP reuses an event list already in the back stack and closes the
				// activities above it, instead of stacking another list.
				upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(upIntent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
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
