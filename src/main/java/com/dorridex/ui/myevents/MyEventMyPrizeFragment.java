/*
 * Shows the outcome of a saved preference: either a commiseration screen when no prize was won, or
 * a congratulation screen with prize details, a sound and a vibration. setPrize must be called
 * before the view is built, because onCreateView reads _prize once to choose between the two
 * layouts. The OK button moves on to MeetPeopleFragment, and the home action goes back to
 * MyEventMenuFragment.
 */
package com.dorridex.ui.myevents;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorridex.R;
import com.dorridex.model.Prize;

public class MyEventMyPrizeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Null means no prize was won and selects the commiseration branch in onCreateView.
	 */
	private Prize _prize = null;
	
	/**
	 * Takes effect only if called before onCreateView; a view that is already built is not
	 * updated.
	 */
	public void setPrize(Prize prize) {
		_prize = prize;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
	
		// Inflated with no parent, so layout parameters from the container are not applied to the
		// root.
		View v = inflater.inflate(R.layout.fragment_my_prize, null);
		
		// OK button
		v.findViewById(R.id.action_ok).setOnClickListener(this);
		
		final TextView heading = (TextView) v.findViewById(R.id.heading);
		final TextView subheading = (TextView) v.findViewById(R.id.subheading);
		final TextView prizeDetail = (TextView) v.findViewById(R.id.prizeDetail);
		final TextView info = (TextView) v.findViewById(R.id.info);
		final ImageView trophy = (ImageView) v.findViewById(R.id.trophy);
		final ImageView unlucky = (ImageView) v.findViewById(R.id.unlucky);
		
		
		if(_prize == null) {

			// Display commiserations message.
			heading.setText("Your preference was saved.");
			subheading.setText("Sorry, you haven't won a prize this time. Better luck next time!");
			// prizeDetail is left unset in this branch, so it shows whatever text the layout gives
			// it.
			info.setVisibility(View.GONE);
			
			// Hide trophy
			trophy.setVisibility(View.GONE);
			
			// Show commiserations image.
			unlucky.setVisibility(View.VISIBLE);
			
		} else {
		
			// Display congratulations message.
			heading.setText("Your preference was saved.");
			subheading.setText("You have won a prize!");
			// For a prize named "Hamper" with number 12 this gives "Prize: Hamper", then on a new
			// line "(prize no. 12)".
			prizeDetail.setText("Prize: " + _prize.name + "\n" + "(prize no. " + _prize.number + ")");
			info.setVisibility(View.VISIBLE);
			
			// Show trophy - yay!
			MediaPlayer mp = MediaPlayer.create(getActivity().getApplicationContext(), R.raw.tada);
			// Releases the player once the sound finishes, so each win does not keep a player's
			// resources held after playback.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.start();
			
			trophy.setVisibility(View.VISIBLE);
			
			// Check if Android device can vibrate as part of notification
			Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for 600 ms, and is skipped when the system gives no vibrator service.
			if (vibrator != null) vibrator.vibrate(600);
			
			trophy.setVisibility(View.VISIBLE);
			// Hide the commiserations image
			unlucky.setVisibility(View.GONE);
		}
	
	
		return v;
	};
	
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without this flag the fragment would not receive the home item in onOptionsItemSelected.
		setHasOptionsMenu(true);
		
		
		
		super.onCreate(savedInstanceState);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	       
	       
	        // The home (up) action swaps back to the event menu.
	        case android.R.id.home:
	        	
	        	showFragment(new MyEventMenuFragment(), false, "prizeallocation");
	        	
	        	return true;
	        
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	};
	
	

	/**
	 * Only the OK button is registered with this listener, so other ids are ignored.
	 */
	@Override
	public void onClick(View v) {
		// OK button clicked - go back to meet people screen.
		if(v.getId() == R.id.action_ok)
			
			showFragment(new MeetPeopleFragment(), true, "match");
	}

}
