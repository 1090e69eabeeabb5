/*
 * Shows the venue on a Google map tab. The EventDetail is taken from the hosting
 * EventDetailActivity in onCreate. On the first onStart, a marker titled with the venue name is
 * placed at the venue's coordinates and the camera jumps there at zoom level 14.
 */
package com.dorridex.ui.events;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorridex.model.EventDetail;

public class EventDetailMapFragment extends MapFragment {

	public EventDetail _detail;

	private final String TAG = "EventDetailMapFragment";
	
	/**
	 * onStart runs again each time the retained fragment is re-attached by a tab switch; this flag
	 * stops the marker from being added a second time.
	 */
	private boolean _mapConfigured = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		_detail = ((EventDetailActivity)getActivity()).getEventDetail();

		// Retaining the instance keeps both _detail and _mapConfigured across configuration
		// changes.
		setRetainInstance(true);
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}	

	@Override
	public void onStart(){

		if(!_mapConfigured){
			
			final LatLng YOUR_LOCATION = new LatLng(_detail.venueLatitude, _detail.venueLongitude);
	
			getMap().addMarker(new MarkerOptions().position(YOUR_LOCATION).title(_detail.venueName));
	            
			// Move the camera instantly to location with a zoom of 14.
	        getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(YOUR_LOCATION, 14)); 

	        _mapConfigured = true;
		}
		
		super.onStart();
	}
}
