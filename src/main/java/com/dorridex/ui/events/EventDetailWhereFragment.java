/*
 * Fills the Where tab with the venue's description, address, nearest tube and telephone number,
 * the last one with a note that it is not a booking line. The detail is read from the hosting
 * EventDetailActivity in onCreate, and the instance is retained across configuration changes.
 */
package com.dorridex.ui.events;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorridex.R;
import com.dorridex.model.EventDetail;

public class EventDetailWhereFragment extends Fragment {

	public EventDetail _detail;

	private final String TAG = "EventDetailWhereFragment";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The cast requires EventDetailActivity as the host, and onCreateView dereferences the
		// detail without a null check.
		_detail = ((EventDetailActivity)getActivity()).getEventDetail();
		
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Log.d(TAG, "onCreateView");
		
        View view = inflater.inflate(R.layout.fragment_event_detail_where, null);

        TextView venueDescTextView = (TextView) view.findViewById(R.id.venueDesc);
        venueDescTextView.setText(_detail.venueDetails);
        
        TextView venueAddressTextView = (TextView) view.findViewById(R.id.venueAddress);
        venueAddressTextView.setText(_detail.venueAddress);
        
        TextView venueNearestTubeTextView = (TextView) view.findViewById(R.id.nearestTube);
        venueNearestTubeTextView.setText(_detail.venueNearestTube);

        TextView venueTelTextView = (TextView) view.findViewById(R.id.venueTelephone);
        // The note is appended to every telephone number shown here.
        venueTelTextView.setText(_detail.venueTelephone +  " (please note this is not a booking line)");
		
        return view;		
	}	
		
    /**
     * onCreate overwrites _detail with the activity's detail, so a value set here before onCreate
     * is lost, and a value set later appears only on the next onCreateView.
     */
    public void setEventDetail(EventDetail eventDetail)
    {
        _detail = eventDetail;
    }
	
}
