/*
 * Shows another user's profile and records the viewer's match choice for it. The mode depends on
 * whether a match type was set before the view is built. Without one, the buttons save once with a
 * progress dialog and then move on to a prize screen or the meet-people screen. With one, a
 * three-step seek bar replaces the buttons and each move saves again without leaving. The profile
 * itself is drawn by a child ProfileFragment for the target user id, and each save runs on a
 * background task that may also try a prize draw.
 */
package com.dorridex.ui.myevents;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dorridex.ProfileFragment;
import com.dorridex.R;
import com.dorridex.model.Prize;
import com.dorridex.services.ODService;
import com.dorridex.util.UIAsyncTask;

import java.util.HashMap;

public class MatchProfileFragment extends BaseFragment implements View.OnClickListener
{
	private final String TAG = "MatchProfileFragment";
	
	private String _targetUserId = null;
	public void setTargetUserId(String value)
	{
		_targetUserId = value;
	}
	
	private String _matchType = null;
	public void setMatchType(String value)
	{
		_matchType = value;
	}
	
	/**
	 * _mt2p maps a match code to a seek bar position and _p2mt maps back, for example "F" to 1 and
	 * 1 to "F". Both are filled in onCreate, which runs before onCreateView reads them.
	 */
	HashMap<String, Integer> _mt2p = new HashMap<String, Integer>();
	HashMap<Integer, String> _p2mt = new HashMap<Integer, String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// setMatchType must be given one of these three codes, because for any other _mt2p.get
		// returns null and unboxing it for setProgress throws.
		_mt2p.put("N", 0);
		_mt2p.put("F", 1);
		_mt2p.put("Y", 2);
		
		_p2mt.put(0, "N");
		_p2mt.put(1, "F");
		_p2mt.put(2, "Y");
		
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// Up goes back to the event menu without adding a back-stack entry.
				showFragment(new MyEventMenuFragment(), false, "matchprofile");
				return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_my_event_match_profile, null);
		LinearLayout toolbar = (LinearLayout)v.findViewById(R.id.toolbar);
		LinearLayout matchTypeLabels = (LinearLayout)v.findViewById(R.id.matchTypeLabels);
		SeekBar matchTypeSelector = (SeekBar)v.findViewById(R.id.matchTypeSelector);
		Button friendButton = (Button)v.findViewById(R.id.action_friend_match);
		Button yesButton = (Button)v.findViewById(R.id.action_yes_match);
        Button noButton = (Button)v.findViewById(R.id.action_no_match);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        friendButton.setOnClickListener(this);
        
        // A preset match type means the viewer already answered, so the seek bar is shown instead
        // of the toolbar and friend button.
        if (_matchType != null)
        {
        	toolbar.setVisibility(View.GONE);
        	friendButton.setVisibility(View.GONE);
        	matchTypeLabels.setVisibility(View.VISIBLE);
        	matchTypeSelector.setVisibility(View.VISIBLE);
        	// The current answer becomes the starting position, for example "Y" gives 2.
        	matchTypeSelector.setProgress(_mt2p.get(_matchType));
        }
        else
        {
        	toolbar.setVisibility(View.VISIBLE);
        	friendButton.setVisibility(View.VISIBLE);
        	matchTypeLabels.setVisibility(View.GONE);
    		matchTypeSelector.setVisibility(View.GONE);
        }
        
        // The listener is attached after setProgress, so setting the starting position does not
        // trigger a save.
        matchTypeSelector.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress 0, 1 or 2 maps to "N", "F" or "Y", and each change saves at once.
				save(_p2mt.get(progress));
			}
		});
		
        // The child manager keeps the embedded profile inside this fragment's own layout.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.profile_container, new ProfileFragment().setOverrideUserId(_targetUserId));
        ft.commit();
        
		return v;
	}

	@Override
	public void onClick(View v)
	{
		// Disabling the pressed button stops double submits until onException enables the buttons
		// again.
		v.setEnabled(false);
		String matchType = null;
		
		if (v.getId() == R.id.action_yes_match)
		{
			matchType = "Y";
		}
		else if (v.getId() == R.id.action_no_match)
		{
			matchType = "N";
		}
		else if (v.getId() == R.id.action_friend_match)
		{
			matchType = "F";
		}

		save(matchType);
	}
	
	private void save(final String matchType)
	{
		Log.d(TAG, "Saving match type " + matchType + " on user " + _targetUserId);
		
		String progressDialogTitle = null;
		String progressDialogMessage = null;
		int taskDelayMS = 0;
		
		// Only button mode passes a dialog title, a message and a 500 ms delay; seek-bar mode
		// passes null, null and 0.
		if (_matchType == null)
		{
			progressDialogTitle = "Saving...";
			progressDialogMessage = "Saving your preference, hold on...";
			taskDelayMS = 500;
		}
		
		new UIAsyncTask<Void, Void, Prize>(getFragmentManager(), getActivity(), false, progressDialogTitle, progressDialogMessage, taskDelayMS)
		{
			@Override
			public Prize doBackgroundWork(Void... params) throws Exception
			{
				ODService svc = new ODService();
				// saveMatch reports whether the match is new, and a prize is drawn only for a new
				// match in an event with prize awarding on.
				boolean wasNewMatch = svc.saveMatch(getMyEvent().userEventId, _targetUserId, matchType, true);
				
				Log.d(TAG, "New match entered? " + wasNewMatch);
				
				Prize prize = null;
				
				if (wasNewMatch && getMyEvent().isPrizeAwardingEnabled)
				{
					prize = svc.attemptPrizeWin(getMyEvent().id);
					if (prize != null)
					{
						Log.d(TAG, "User won a prize! " + prize.name);
					}
				}
				
				return prize;
			}
			
			@Override
			public void onSuccess(Prize result)
			{
				// Seek-bar mode stays on this screen after saving. Button mode moves on and passes
				// result to the prize screen even when it is null because no prize was won.
				if (_matchType == null)
				{
					if (getMyEvent().isPrizeAwardingEnabled)
					{
						MyEventMyPrizeFragment f = new MyEventMyPrizeFragment();
						f.setPrize(result);
						showFragment(f, true, "match");
					}
					else
					{
						Toast.makeText(getActivity(), "Preference recorded!", Toast.LENGTH_LONG).show();
						showFragment(new MeetPeopleFragment(), true, "match");
					}
				}
			}

			@Override
			public void onException(Exception ex)
			{
				// All three buttons are enabled again so the viewer can retry after a failed save.
				super.onException(ex);
				getView().findViewById(R.id.action_yes_match).setEnabled(true);
				getView().findViewById(R.id.action_no_match).setEnabled(true);
				getView().findViewById(R.id.action_friend_match).setEnabled(true);
			}
		}.execute();
	}
}
