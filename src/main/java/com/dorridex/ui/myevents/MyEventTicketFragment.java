/*
 * Shows the user's ticket for one event, identified by the hosting activity's intent extra "id" (0
 * if absent). onCreateView starts a UIAsyncTask: doBackgroundWork fetches the ticket image through
 * ODService.getTicketImageStream, and onSuccess puts the bitmap in place and fills the reference,
 * name and date from getMyEvent(). A button opens EventDetailActivity with the same id, and the
 * home action returns to MyEventMenuFragment.
 */
package com.dorridex.ui.myevents;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorridex.R;
import com.dorridex.services.ODService;
import com.dorridex.ui.events.EventDetailActivity;
import com.dorridex.util.UIAsyncTask;

public class MyEventTicketFragment extends BaseFragment {
	
	private final String TAG = "MyEventTicketFragment";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_my_event_ticket, null);
		// Passes the same event id on, so the detail screen shows the event this ticket belongs
		// to.
		view.findViewById(R.id.action_view_event_details).setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(getActivity(), EventDetailActivity.class);
                intent.putExtra("id", getActivity().getIntent().getIntExtra("id", 0));
                startActivity(intent);
			}
		});
		
		

		final ImageView img = (ImageView) view.findViewById(R.id.ticketImage);
		final TextView userEventIdTextView = (TextView) view.findViewById(R.id.userEventId);
		final TextView nameTextView = (TextView) view.findViewById(R.id.headline);
		final TextView dateTextView = (TextView) view.findViewById(R.id.date);
		
		
		// Started from onCreateView, so each time the view is recreated the image is fetched
		// again.
		final UIAsyncTask<Void, Void, Bitmap> ticketTask 
			= new UIAsyncTask<Void, Void, Bitmap>(getFragmentManager(), getActivity(), true) {

			@Override
			public Bitmap doBackgroundWork(Void... params) throws Exception {

				int eventId = MyEventTicketFragment.this.getActivity().getIntent().getIntExtra("id", 0);

				// Make call to server to get ticket image.
				ODService svc = new ODService();
				final Bitmap bm = svc.getTicketImageStream(eventId);
				
				return bm;
				
			}

			// The text fields are filled here together with the image, so they stay unset until
			// this callback runs; a userEventId of 42 shows as "Ref: 42".
			@Override
			public void onSuccess(Bitmap result) {
				
				// Place the image into its view.
				img.setImageBitmap(result);
				
				// Enter other details
				userEventIdTextView.setText("Ref: " + Integer.toString(getMyEvent().userEventId));
				
				nameTextView.setText(getMyEvent().name);
				
				dateTextView.setText(getMyEvent().getDateString());
				
			}
        };
        
        // Do the work.
		ticketTask.execute();

		
		
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Needed so the home item reaches onOptionsItemSelected.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        
	    	// Back
	        case android.R.id.home:
	        	
	        	// The home (up) action goes back to the event menu.
	        	showFragment(new MyEventMenuFragment(), false, "ticket");
	        	
	        
	        	return true;
	        
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	};

}
