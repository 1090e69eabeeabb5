/*
 * Lists the user's events and opens MyEventActivity for the tapped one, passing the event's id as
 * the "id" extra. LoadList runs on every onStart: a UIAsyncTask fetches ODService.getMyEvents and
 * installs an ItemAdapter. On failure it installs an empty adapter with an error message instead.
 * ItemAdapter renders each event's name and its date, and replaces the date with a red "Today" for
 * events on the current calendar day. The other lifecycle overrides only call through and log.
 */
package com.dorridex.ui.myevents;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridex.R;
import com.dorridex.model.MyEvent;
import com.dorridex.services.ODService;
import com.dorridex.util.UIAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class MyEventsListFragment extends ListFragment {
	
	private final String TAG = "MyEventsListFragment";
	/**
	 * Set by LoadList's callbacks; the item-click handler reads its _items, so clicks depend on a
	 * load having finished.
	 */
	private ItemAdapter _adapter = null;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach");
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");
		
		final ListView lv = getListView();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> parent, View view,
	                int position, long id) {
	        	
	        	final Intent intent = new Intent(getActivity(), MyEventActivity.class);
                // The position indexes the same list the adapter renders, so the tapped row's
                // event id is passed on.
                intent.putExtra("id", _adapter._items.get(position).id);
                startActivity(intent);
	
	        }
	    });
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
		
		// Reloads every time the fragment becomes visible, replacing the previous adapter.
		LoadList();
	}
	
	
	private void LoadList() {
		
		final UIAsyncTask<Void, Void, ArrayList<MyEvent>> loadEventsTask 
			= new UIAsyncTask<Void, Void, ArrayList<MyEvent>>(getFragmentManager(), getActivity(), true) {

				@Override
				public ArrayList<MyEvent> doBackgroundWork(Void... params) throws Exception {
					ODService svc = new ODService();
					return svc.getMyEvents();
				}
				
				@Override
				public void onSuccess(final ArrayList<MyEvent> result) {
			        
					// The empty text is changed only when there are no events, so the message
					// matches the list that was loaded.
					if (result.size() == 0)
						setEmptyText("You currently don't have any events to list.");
						
					_adapter = new ItemAdapter(MyEventsListFragment.this.getActivity().getApplicationContext(), 
			        	R.layout.my_events_item, 
								result);
			       
					setListAdapter(_adapter);
			    }
				
				@Override
				public void onException(final Exception ex) {
					// After the base handling, an empty adapter is installed so the list shows its
					// empty view carrying the error message set below.
					super.onException(ex);
			        
					_adapter = new ItemAdapter(MyEventsListFragment.this.getActivity().getApplicationContext(), 
				        	R.layout.my_events_item, 
									new ArrayList<MyEvent>());
			       
					setListAdapter(_adapter);
					
					setEmptyText("Sorry, there was an error getting data.");
					
				}
        };
        
        // Do the work.
        loadEventsTask.execute();
	}
	
	
	/**
	 * This hook and the ones after it only call the superclass and log, to trace the lifecycle.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
		
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG, "onDestroyView");
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}
	
	
	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(TAG, "onDetach");
	}


	
	
	/**
	 * Renders rows from its own _items reference and compares each event's date with the moment
	 * the adapter was created to decide between "Today" and a formatted date.
	 */
	private class ItemAdapter extends ArrayAdapter<MyEvent> {
				
			/**
			 * Captured once in the constructor, so an adapter that is still in use after midnight
			 * keeps treating the earlier day as today.
			 */
			private Calendar _now = null;
			private ArrayList<MyEvent> _items;
			/**
			 * The date view's default colours, saved so that rows turned red for "Today" can be
			 * reset when they are reused.
			 */
			private ColorStateList _dateColors = null;
	
	        @SuppressWarnings("unchecked")
			public ItemAdapter(Context context, int textViewResourceId, ArrayList<MyEvent> items) {
	                super(context, textViewResourceId, items);
	                // Uses a UK locale calendar; eventDate in getView uses the same locale, so
	                // both sides of the comparison use the same rules.
	                _now = new GregorianCalendar(Locale.UK);
	                _items = items;
	        }
	
	        @Override
	        public View getView(int position, View convertView, ViewGroup  parent) {
	        View v = convertView;
	        
	                if (v == null) {
	                    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                    v = vi.inflate(R.layout.my_events_item, null);
	                    // Taken from each freshly inflated row; every row comes from the same
	                    // layout, so the saved colours stay the same.
	                    _dateColors = ((TextView) v.findViewById(R.id.date)).getTextColors();
	                }
	        	
	        	MyEvent e = _items.get(position);
	        	
	        	
	        	if(e != null) {
	        		
	    			GregorianCalendar eventDate = new GregorianCalendar(Locale.UK);
	    			eventDate.setTime(e.eventDateTime);
	    			
	    			TextView headline = (TextView) v.findViewById(R.id.headline);
	    			if(headline != null) {
	    				headline.setText(e.name);
	    			}
	    			
	    			TextView sentDate = (TextView) v.findViewById(R.id.date);
	    			if (sentDate != null) {
	    				
	    				// All three fields must match; an event with the same day and month as now
	    				// but a different year falls to the else branch.
	    				if (_now.get(Calendar.DAY_OF_MONTH) == eventDate.get(Calendar.DAY_OF_MONTH)
	    					&& _now.get(Calendar.MONTH) == eventDate.get(Calendar.MONTH)
	    					&& _now.get(Calendar.YEAR) == eventDate.get(Calendar.YEAR))
	    					
	    				{
	    					sentDate.setText("Today");
	    					sentDate.setTextColor(getResources().getColor(R.color.red));
	    				}
	    				else
	    				{	    			
	    					sentDate.setText(e.getDateString());
	    					// Restores the default colours, because a recycled row may still be
	    					// red from an earlier "Today" event.
	    					sentDate.setTextColor(_dateColors);
	    				}
	    			}
	    		}
	    	
	    	return v;
	        }
	}
}
