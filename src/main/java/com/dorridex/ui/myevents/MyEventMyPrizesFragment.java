/*
 * Lists the prizes won for one event, whose id comes from the hosting activity's intent extra
 * "id". Each onResume calls load, which runs a UIAsyncTask: doBackgroundWork asks
 * ODService.getMyPrizes for the list, and onSuccess installs a new ArrayAdapter that shows each
 * prize's name and number. onActivityCreated sets the message shown when the list is empty. The
 * home action replaces this fragment with MyEventMenuFragment in a back-stack transaction.
 */
package com.dorridex.ui.myevents;

import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridex.R;
import com.dorridex.model.Prize;
import com.dorridex.services.ODService;
import com.dorridex.util.UIAsyncTask;

import java.util.ArrayList;

public class MyEventMyPrizesFragment extends ListFragment {
	
	private final String TAG = "MyEventMyPrizesFragment";
	
	
	@Override
	public void onResume() {
		// The list is fetched again on every resume, and each success replaces the previous
		// adapter.
		load();
		super.onResume();
	}
	
	
	
	
    private void load()
    {
    	
    	final UIAsyncTask<Void, Void, ArrayList<Prize>> loadPrizesTask 
    		= new UIAsyncTask<Void, Void, ArrayList<Prize>>(getFragmentManager(), getActivity(), true) {

				@Override
				public ArrayList<Prize> doBackgroundWork(Void... params) throws Exception {
					ODService svc = new ODService();
					// If the activity's intent has no "id" extra, prizes for id 0 are requested.
					return svc.getMyPrizes(MyEventMyPrizesFragment.this.getActivity().getIntent().getIntExtra("id", 0));
				}
				
				@Override
				public void onSuccess(final ArrayList<Prize> result) {
									
			        // getView below reads rows from the captured result list, not from the
			        // adapter's own storage.
			        final ArrayAdapter<Prize> adapter = new ArrayAdapter<Prize>(MyEventMyPrizesFragment.this.getActivity(),
			                R.layout.my_event_prize_item, result) {
			        	
			        	
			    	    @Override
			    	    public View getView(int position, View convertView, ViewGroup  parent) {
			    		        // Reuses a recycled row when one is given and inflates a new one
			    		        // only when there is none to reuse.
			    		        View v = convertView;
			    		        if (v == null) {
			    		            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    		            v = vi.inflate(R.layout.my_event_prize_item, null);
			    		        }
			    	        	
			    	        	// A null entry leaves the row unchanged, so a recycled row keeps
			    	        	// the text of the prize it showed before.
			    	        	Prize e = result.get(position);
			    	        	
			    	        	if(e != null) {
			    	        		
			    	    			
			    	    			final TextView name = (TextView) v.findViewById(R.id.name);
			    	    			name.setText(e.name);
			    	    			
			    	    			final TextView number = (TextView) v.findViewById(R.id.number);
			    	    			// A prize numbered 7 shows as "Prize number: 7".
			    	    			number.setText("Prize number: " + e.number);
			    	    			
			    	    			
			    	        	}
			    	        	
			    	        	return v;
			    	        }
			        	
			        	@Override
			        	public boolean isEmpty() {
			        		return result.isEmpty();
			        	};
			
			          };
			
			        MyEventMyPrizesFragment.this.setListAdapter(adapter);
																
			    }
				
        };
        
        // Do the work.
		loadPrizesTask.execute();
    	
    }
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		// Called in onActivityCreated because the list and its empty view exist only once the
		// fragment's view has been created.
		final ListView lv = getListView();
        
        // This text appears whenever the adapter reports empty, including before the first load
        // completes.
        setEmptyText("Sorry, you haven't won any prizes at the moment");
        
        // Pad the empty-list message.
        lv.getEmptyView().setPadding(40, 0, 40, 0);

        
		super.onActivityCreated(savedInstanceState);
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
	       
	        case android.R.id.home:
	        	
	        	// Removes this fragment and adds the menu into the activity's content area; the
	        	// "myprizes" back-stack entry lets Back undo the swap.
	        	getFragmentManager().beginTransaction()
	        		.addToBackStack("myprizes")
	        		.remove(MyEventMyPrizesFragment.this)
	        		.add(android.R.id.content, new MyEventMenuFragment())
	        		.commit();
	        	return true;
	        
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	};

}
