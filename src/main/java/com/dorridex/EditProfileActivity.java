/*
 * Hosts the profile editor. On creation it fetches the current user's profile through ODService in
 * a UIAsyncTask. Only once that load succeeds does it build two fragments around the same Profile
 * and put them behind two action bar tabs, one for the text fields and one for the photo. Each tab
 * listener swaps its own fragment in and out of R.id.tabbed_container. The Up button returns to
 * EventListActivity, and onStart and onStop report the visible lifetime to EasyTracker.
 */
package com.dorridex;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.dorridex.model.ApplicationModel;
import com.dorridex.model.Profile;
import com.dorridex.services.ODService;
import com.dorridex.util.UIAsyncTask;

public class EditProfileActivity extends Activity {

	@SuppressWarnings("unused")
	private Profile _profile = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The returned model is discarded; the call is made only to obtain the model with the
		// application context, and it runs before super.onCreate.
		ApplicationModel.getInstance(this.getApplicationContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);

		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		new UIAsyncTask<Void, Void, Profile>(getFragmentManager(), this, true)
		{

			@Override
			public Profile doBackgroundWork(Void... params) throws Exception {
				return new ODService().getCurrentUserProfile();
			}

			@Override
			public void onSuccess(Profile p) {
				
				EditProfileActivity.this._profile = p;
				
				// Both fragments receive the same Profile instance rather than separate copies.
				final EditProfileFragment editProfileFragment = new EditProfileFragment();
				final EditProfilePhotoFragment editProfilePhotoFragment = new EditProfilePhotoFragment();
				
				editProfileFragment.setProfile(p);
				editProfilePhotoFragment.setProfile(p);
				
				ActionBar bar = EditProfileActivity.this.getActionBar();
				// Tab navigation is switched on only here, after the profile has loaded; until
				// then the container stays empty.
				bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
				
				Tab editTab = bar.newTab().setText("Edit Profile").setTabListener(new ActionBar.TabListener() {
		            // Tracks whether the fragment has been placed yet. The first selection uses
		            // replace, which puts it into the container in place of what was there. Later
		            // selections reattach the detached instance, so its view is rebuilt but the
		            // fragment object and its fields are kept. Unselecting before the first
		            // placement has nothing to detach.
		            boolean _isInit = false;

					@Override
					public void onTabSelected(Tab tab, FragmentTransaction ft) {
						 if (!_isInit) {
				                ft.replace(R.id.tabbed_container, editProfileFragment, "edit");
				                _isInit = true;
				            } else {
				                ft.attach(editProfileFragment);
				            }
						
					}

					@Override
					public void onTabUnselected(Tab tab, FragmentTransaction ft) {
						 if (_isInit) {
				                ft.detach(editProfileFragment);
				            }
						
					}

					@Override
					public void onTabReselected(Tab tab, FragmentTransaction ft) {
					}
		        });
				// The first tab added becomes the selected tab, which fires onTabSelected and
				// shows the edit fragment.
				bar.addTab(editTab);
				Tab photoTab = bar.newTab().setText("Edit Photo").setTabListener(new ActionBar.TabListener() {
		            // Same placement scheme as the edit tab, under the tag photo.
		            boolean _isInit = false;

					@Override
					public void onTabSelected(Tab tab, FragmentTransaction ft) {
						 if (!_isInit) {
				                ft.replace(R.id.tabbed_container, editProfilePhotoFragment, "photo");
				                _isInit = true;
				            } else {
				                ft.attach(editProfilePhotoFragment);
				            }
						
					}

					@Override
					public void onTabUnselected(Tab tab, FragmentTransaction ft) {
						 if (_isInit) {
				                ft.detach(editProfilePhotoFragment);
				            }
						
					}

					@Override
					public void onTabReselected(Tab tab, FragmentTransaction ft) {
					}
		        });
				bar.addTab(photoTab);
				
				
			}}.execute();
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				// This ID represents the Home or Up button. In the case of this
				// activity, the Up button is shown.
				Intent intent = new Intent(this, EventListActivity.class);
				// CLEAR_TOP finishes the activities above an EventListActivity already in the
				// task, this one included, rather than stacking another copy on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}
	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so analytics sees when this screen is visible.
		EasyTracker.getInstance(this).activityStart(this); 
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
