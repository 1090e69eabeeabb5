/*
 * Shows a thread screen whose action-bar Up button returns to EventListActivity, obtains the
 * shared ApplicationModel on creation, and reports visibility to EasyTracker analytics.
 */
package com.dorridex;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.dorridex.model.ApplicationModel;

public class ViewThreadActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		//Get the app model
		ApplicationModel.getInstance(this.getApplicationContext());
		
		setContentView(R.layout.activity_view_thread);
		
		ActionBar _actionBar = getActionBar();
		_actionBar.setDisplayHomeAsUpEnabled(true);		
		ApplicationModel.getInstance(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        Intent upIntent = new Intent(this, EventListActivity.class);
	        // If EventListActivity is already in the back stack, the activities above it are
	        // finished and it is brought to the front rather than stacked again.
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
	    
	    // Paired with activityStop in onStop so the tracker sees when this screen becomes visible
	    // and hidden.
	    EasyTracker.getInstance(this).activityStart(this);
	  }
	  
	@Override
	public void onStop() {
	    super.onStop();
	    
	    EasyTracker.getInstance(this).activityStop(this);
	}

}
