/*
 * Base for the event screens: it carries the current MyEvent from screen to screen and swaps one
 * screen for the next in the activity's content area, in one transaction that removes this
 * fragment and adds the new one.
 */
package com.dorridex.ui.myevents;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.dorridex.R;
import com.dorridex.model.MyEvent;

public class BaseFragment extends Fragment {
	private MyEvent _myEvent;
	
	public void setMyEvent(MyEvent value)
	{
		_myEvent = value;
	}
	
	public MyEvent getMyEvent()
	{
		return _myEvent;
	}
	
	public void showFragment(BaseFragment fragment, boolean addToBackStack, String backStackTag)
	{
		showFragment(fragment, addToBackStack, backStackTag, false);
	}
	
	public void showFragment(BaseFragment fragment, boolean addToBackStack, String backStackTag, boolean isRight)
	{		
		// The event is handed over before the commit, so the new fragment's onCreateView can
		// already read getMyEvent.
		fragment.setMyEvent(_myEvent);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		if (isRight)
		{
			// Optional slide from the right; without isRight the swap uses no custom animation.
			ft.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_left);
		}
		
		if (addToBackStack)
		{
			ft.addToBackStack(backStackTag);
		}
		
		ft.remove(this);
		ft.add(android.R.id.content, fragment);
		ft.commit();		
	}
}
