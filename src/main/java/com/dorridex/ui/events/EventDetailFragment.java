/*
 * Renders the Details tab. In onCreate it takes the EventDetail and the push-notification message
 * from the hosting EventDetailActivity. In onCreateView it fills in the heading, venue, date, age
 * range, price, description, start time and the optional availability and notification messages.
 * The venue image downloads on an AsyncTask and is set when the download finishes. The fragment is
 * retained across configuration changes, so the detail it copied stays with it.
 */
package com.dorridex.ui.events;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorridex.R;
import com.dorridex.model.EventDetail;
import com.dorridex.util.Config;

import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class EventDetailFragment extends Fragment {

	
	private EventDetail _detail;
	private String _pnsMessage;
	private String TAG = "EventDetailFragment";
	
	public EventDetailFragment(){
		super();
		Log.d(TAG, "ctor");
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The cast requires EventDetailActivity as the host, and its detail must already be
		// loaded, because onCreateView dereferences _detail without a null check.
		EventDetailActivity act = (EventDetailActivity)getActivity();
		_detail = act.getEventDetail();

		_pnsMessage = act.getPNSMessage();
		
		Log.d(TAG, "onCreate");
		
		// Because the instance is retained, onCreate, and these reads from the activity, do not
		// run again on rotation, while onCreateView does.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Log.d(TAG, "onCreateView");
		
        View view = inflater.inflate(R.layout.fragment_event_detail, null);

        final ImageView image = (ImageView) view.findViewById(R.id.headerImage);
		
		AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>(){

			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = null;
				try {
					
					// The image URL is built from Config.BASE_URL and this event's venueId.
					String src =  Config.BASE_URL
							+  "/aspx/actionhandler.aspx?verb=sendpic&context=venue&id=" + _detail.venueId;

					Log.d(TAG, "Downloading image from: " + src);
					
					URL url = new URL(src);
					InputStream input = (InputStream) url.getContent();
					// If the stream cannot be decoded, decodeStream returns null, which ends up on
					// the same failure path as an exception.
					bitmap = BitmapFactory.decodeStream(input);
					input.close();

				} catch (Exception e) {
					e.printStackTrace();
				}

				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				
				if(result != null)
					image.setImageBitmap(result);
				else
					Log.d(TAG, "THE IMAGE DOWNLOAD FAILED!");
			}
		};
		
		task.execute();


        
        TextView headingTextView = (TextView) view.findViewById(R.id.heading);
        // The specifics text is used when it is non-empty; null or "" falls back to the headline.
        headingTextView.setText(_detail.specifics != null && _detail.specifics.length() != 0 ? _detail.specifics: _detail.headline);
        
        TextView venueNameInfo = (TextView) view.findViewById(R.id.venueName);
        venueNameInfo.setText(_detail.venueNameLocalityCity);
        
        TextView eventDate = (TextView) view.findViewById(R.id.eventDate);
        
        // The pattern gives the full day name, the day number without a leading zero, the full
        // month name and a four-digit year.
        SimpleDateFormat format = new SimpleDateFormat("EEEE, d MMMM yyyy");  
        eventDate.setText(format.format(_detail.date));

        venueNameInfo.setText(_detail.venueNameLocalityCity);  

        TextView ageRangeInfo = (TextView) view.findViewById(R.id.ageRange);
        ageRangeInfo.setText("Age: " + _detail.ageMin + " - " + _detail.ageMax);  

        TextView priceInfo = (TextView) view.findViewById(R.id.priceInfo);
        // The pattern "#.##" keeps at most two decimals and drops trailing zeros: 12.5 shows as
        // "12.5", 10.0 as "10", and 7.456 as "7.46".
        DecimalFormat formatter = new DecimalFormat("#.##");
        String price = formatter.format(_detail.ticketPrice);
        priceInfo.setText("Tickets £" + price);
        
        TextView description = (TextView) view.findViewById(R.id.description);
        description.setText(_detail.information);

        TextView startTimeInfo = (TextView) view.findViewById(R.id.startTimeInfo);
        startTimeInfo.setText(_detail.startTimeInfo);
        
        // This view is made visible only when a message exists; otherwise it keeps the visibility
        // set in the layout.
        if(_detail.availabilityMessage != null){
	        TextView availabilityMessage = (TextView) view.findViewById(R.id.availabilityMessage);
	        availabilityMessage.setText(_detail.availabilityMessage);
	        availabilityMessage.setVisibility(View.VISIBLE);
        }
        
        TextView pnsMessageTextView = (TextView) view.findViewById(R.id.pnsmessage);

        // Visibility is set in both branches, so the notification view shows exactly when a
        // message was fetched.
        if(_pnsMessage != null){

        	pnsMessageTextView.setVisibility(View.VISIBLE);
            pnsMessageTextView.setText(_pnsMessage);
        }else{
        	pnsMessageTextView.setVisibility(View.GONE);
        }
        
   
        		
        return view;		
	}
	
	@Override
	public void onResume(){
		Log.d(TAG, "onResume");
		super.onResume();
	}
	
	@Override
	public void onStart(){
		Log.d(TAG, "onStart");
		super.onStart();
	}
}
