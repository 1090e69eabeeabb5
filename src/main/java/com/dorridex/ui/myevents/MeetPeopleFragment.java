/*
 * Lets the user type another attendee's assigned number to open that person's profile. It shows
 * the user's own assigned number and forces the keyboard up on resume. On Go it parses the entry,
 * asks the service for the user id with that number in the current event, and opens
 * MatchProfileFragment for it. Back and Up return to the event menu, with the keyboard hidden
 * first.
 */
package com.dorridex.ui.myevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorridex.R;
import com.dorridex.services.ODService;
import com.dorridex.util.UIAsyncTask;

public class MeetPeopleFragment extends BaseFragment implements View.OnClickListener
{
	private final String TAG = "MeetPeopleFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_my_event_meet_people, null);
		
		v.findViewById(R.id.btnGo).setOnClickListener(this);
		v.findViewById(R.id.btnBack).setOnClickListener(this);
		
		// getMyEvent must already be set, as showFragment does before adding this fragment, or
		// these calls fail.
		Log.d(TAG, "THE ASSIGNED NO. IS " + getMyEvent().assignedNumber);
		((TextView)v.findViewById(R.id.assignedNumber)).setText(getMyEvent().assignedNumber.toString());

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
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before leaving so it does not stay open over the menu.
				imm.hideSoftInputFromWindow(((EditText)getView().findViewById(R.id.dorridexNumber)).getWindowToken(), 0);
				showFragment(new MyEventMenuFragment(), false, "meetpeople");
				return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume()
	{
		final EditText dorridexNo = (EditText)getView().findViewById(R.id.dorridexNumber);
		dorridexNo.requestFocus();
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forcing the keyboard open lets the number be typed straight away.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		super.onResume();
	}
	
	@Override
	public void onClick(View v)
	{
		EditText dorridexNumber = (EditText)getView().findViewById(R.id.dorridexNumber);
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden for both buttons before acting.
		imm.hideSoftInputFromWindow(dorridexNumber.getWindowToken(), 0);
		
		if (v.getId() == R.id.btnGo)
		{
			String data = dorridexNumber.getText().toString();
			
			int assignedNumber;
			
			try
			{
				// Empty, non-numeric or out-of-range entries such as "" or "12a" throw here, show
				// a toast and send no request.
				assignedNumber = Integer.parseInt(data);
			}
			catch (Exception ex)
			{
				Toast.makeText(getActivity(), "Please type a valid number", Toast.LENGTH_LONG).show();
				return;
			}

			// Go stays disabled while the lookup runs and is enabled again in onComplete.
			v.setEnabled(false);
			
			new UIAsyncTask<Void, Void, String>(getFragmentManager(), getActivity(), false, "Finding profile...", "Please wait")
			{
				@Override
				public String doBackgroundWork(Void... params) throws Exception
				{
					ODService svc = new ODService();
					return svc.getUserId(assignedNumber, getMyEvent().id);
				}
				
				@Override
				public void onSuccess(String userId)
				{
					// A null id means no attendee has that number in this event.
					if (userId == null)
					{
						Toast.makeText(getActivity(), "Invalid number", Toast.LENGTH_LONG).show();
					}
					else
					{
						MatchProfileFragment f = new MatchProfileFragment();
						f.setTargetUserId(userId);
						// The profile is pushed on the back stack so Back returns to this screen.
						showFragment(f, true, "meetpeople");
					}
				}
				
				@Override
				public void onException(Exception ex)
				{
					Toast.makeText(getActivity(), "Profile not found", Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void onComplete()
				{
					v.setEnabled(true);
					super.onComplete();
				}
			}.execute();
		}
		else if (v.getId() == R.id.btnBack)
		{
			// Unlike Up, Back adds a back-stack entry on its way to the menu.
			showFragment(new MyEventMenuFragment(), true, "meetpeople");
		}
	}
}
