/*
 * Loads one event's details in the background and then builds a three-tab screen (Details, Where,
 * Map) to show them. The event id comes from the "id" intent extra. An optional
 * "pushNotificationId" extra also causes the notification text to be fetched. The loaded
 * EventDetail and message are kept in fields that the tab fragments read through getEventDetail
 * and getPNSMessage, so the tabs are added only in onSuccess, after those fields are set. The Book
 * Now button is visible only for bookable events and opens BookingActivity for this event.
 */
package com.dorridex.ui.events;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.google.analytics.tracking.android.EasyTracker;
import com.dorridex.EventListActivity;
import com.dorridex.R;
import com.dorridex.model.ApplicationModel;
import com.dorridex.model.EventDetail;
import com.dorridex.services.ODService;
import com.dorridex.util.UIAsyncTask;

public class EventDetailActivity extends Activity implements View.OnClickListener {

	private final String TAG = "EventDetailActivity";
	
	private EventDetail _eventDetail = null;
	private String _pnsMessage;
	
	ActionBar.Tab _eventListTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get (and init) the model.
		ApplicationModel.getInstance(getApplicationContext());
		
		ActionBar actionBar = getActionBar();
		// The up arrow this enables is handled by the android.R.id.home case in
		// onOptionsItemSelected.
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.activity_event_detail);

		UIAsyncTask<Integer, Void, EventDetail> backgroundTask = new UIAsyncTask<Integer, Void, EventDetail>(getFragmentManager(), EventDetailActivity.this, true, "Processing", "Please wait..."){

			@Override
			public EventDetail doBackgroundWork(Integer... params)
					throws Exception {
				
				ODService svc = new ODService();
				
				// A value of -1 means no extra was supplied; _pnsMessage then stays null, and
				// EventDetailFragment hides its message view.
				int pushNotificationId = getIntent().getIntExtra("pushNotificationId", -1);
				if(pushNotificationId != -1)
					_pnsMessage = svc.getPushNotification(pushNotificationId);
				
		        return svc.getEventDetail(params[0]);
			}

			@Override
			public void onSuccess(EventDetail model) {
				
				// This must be set before the tabs are added, because each tab fragment reads
				// getEventDetail() in its own onCreate.
				_eventDetail = model;

				
				//Configure the action bar to allow tabs to be added.
				final Activity act = EventDetailActivity.this;
				final ActionBar actionBar = act.getActionBar();
			    // Tabs can only be shown after the action bar has been switched into tab
			    // navigation mode.
			    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		    
				//Detail tab

			    ActionBar.Tab tab = actionBar.newTab()
			    		.setText("Details")
			            .setTabListener(new TabListener<EventDetailFragment>(
			                    act, "detail", EventDetailFragment.class));
			    actionBar.addTab(tab);
				
			    
				//Where tab

			    tab = actionBar.newTab()
			    		.setText("Where")
			            .setTabListener(new TabListener<EventDetailWhereFragment>(
			                    act, "where", EventDetailWhereFragment.class));
			    actionBar.addTab(tab);
			    
			    
				//Map tab

			    tab = actionBar.newTab()
			    		.setText("Map")
			            .setTabListener(new TabListener<EventDetailMapFragment>(
			                    act, "map", EventDetailMapFragment.class));
			    actionBar.addTab(tab);


			    Button bookingButton = (Button)findViewById(R.id.btnBookNow);
			    // The listener is attached only here, after _eventDetail is assigned, so a click
			    // reaches onClick only once the detail it reads has loaded.
			    bookingButton.setOnClickListener(EventDetailActivity.this);
			    
			    if(model.isBookable)
			    	bookingButton.setVisibility(View.VISIBLE);
			    else
			    	bookingButton.setVisibility(View.GONE);
			    
			}
		};
		
		// If the intent carries no "id" extra, 0 is sent as the event id.
		backgroundTask.execute(getIntent().getIntExtra("id", 0));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // FLAG_ACTIVITY_CLEAR_TOP returns to an existing EventListActivity in the task and
	            // finishes the activities above it, instead of stacking a new copy.
	            Intent upIntent = new Intent(this, EventListActivity.class);
	            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(upIntent);
				return true;
		    default:
	        return super.onOptionsItemSelected(item);
	    }
	}

	public EventDetail getEventDetail(){
		return _eventDetail;
	}

	public String getPNSMessage(){
		return _pnsMessage;
	}

	@Override
	  public void onStart() {
	    super.onStart();
	    // Analytics start and stop calls are paired with onStart and onStop, so tracking covers
	    // the time the activity is visible.
	    EasyTracker.getInstance(this).activityStart(this);
	  }

	@Override
	  public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	  }
	
	
	
	
	/**
	 * Builds its fragment lazily on the first selection and afterwards only detaches and
	 * re-attaches that same instance. As a result, each tab's fragment is created once per
	 * listener and keeps its state across tab switches.
	 */
	public static class TabListener<T extends Fragment> implements ActionBar.TabListener {
	    private Fragment mFragment;
	    private final Activity mActivity;
	    private final String mTag;
	    private final Class<T> mClass;

	    public TabListener(Activity activity, String tag, Class<T> clz) {
	        mActivity = activity;
	        mTag = tag;
	        mClass = clz;
	    }
	    
	    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
	        // Check if the fragment is already initialized
	    	if (mFragment == null) {
	            // If not, instantiate and add it to the activity
	            mFragment = Fragment.instantiate(mActivity, mClass.getName());
	            // The fragment is placed in tabbed_container under mTag, replacing whatever that
	            // container held.
	            ft.replace(R.id.tabbed_container, mFragment, mTag);
            
	    	} else {
	            // If it exists, simply attach it in order to show it
	            ft.attach(mFragment);
	        }
		}
	    
	    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	        if (mFragment != null) {
	            // Detach the fragment, because another one is being attached
	            ft.detach(mFragment);
	        }
	    }
	    
	    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	        // User selected the already selected tab. Usually do nothing.
	    }	
	}

	@Override
	public void onClick(View v) {

		//Open the booking activity.
		Intent intent = new Intent(this, BookingActivity.class);
		// The event id is passed on under the same "id" key that this activity reads from its own
		// intent.
		intent.putExtra("id", _eventDetail.id);
		startActivity(intent);
	}
	

}
