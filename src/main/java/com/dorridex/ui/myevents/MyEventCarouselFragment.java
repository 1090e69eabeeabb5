/*
 * Hosts the profile carousel: it inflates a container and places the first carousel card in it,
 * marked as the first item and given the current event and user-event ids. Up leaves for the event
 * menu without a back-stack entry.
 */
package com.dorridex.ui.myevents;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dorridex.R;

public class MyEventCarouselFragment extends BaseFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_carousel_container, null);
		
		// The activity's manager is used rather than the child manager, and later cards replace
		// each other in carousel_container through that same manager.
		FragmentManager fm = getFragmentManager();
		MyEventHotOrNotChildFragment f = new MyEventHotOrNotChildFragment();
		f.setIsFirstItem(true);
		f.setEventId(getMyEvent().id);
		f.setUserEventId(getMyEvent().userEventId);

        fm.beginTransaction().replace(R.id.carousel_container, f).commit();

		return v;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				showFragment(new MyEventMenuFragment(), false, "carousel");
				return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
}
