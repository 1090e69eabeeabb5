/*
 * Asks whether the user wants to sign in before booking. Yes opens a sign-in dialog. Once it
 * reports a login, the user is stored on the booking flow and sent to UseCreditsFragment if they
 * hold credits, and to BookingOrderFragment otherwise. No goes straight to BookingOrderFragment
 * with no user set.
 */
package com.dorridex.ui.events;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorridex.R;
import com.dorridex.SignInDialogFragment;
import com.dorridex.model.User;

public class LoginPromptFragment extends BookingFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_booking_login_prompt, null);
				
		Button yesButton = (Button) view.findViewById(R.id.btnYes);
		Button noButton = (Button) view.findViewById(R.id.btnNo);

		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);		

		return view;
	}
	
	@Override
	public void onClick(final View button) {
		
		if (button.getId() == R.id.btnYes) {
			
			final SignInDialogFragment signin = new SignInDialogFragment();
			// Asks the dialog to fetch the user's data at login; the runnable below then reads the
			// credits from that user.
			signin.setRetrieveCurrentUserDataAtLogin(true);
			signin.setOnLoginRunnable(
				new Runnable() {
					@Override
					public void run() {
						// the current user is now set
						final User u = signin.getCurrentUser();
						LoginPromptFragment.this.setUser(u);
						
						// if the user can use credits then prompt them
						if (u.credits != null && u.credits > 0) {
							LoginPromptFragment.this.showFragment(new UseCreditsFragment(), false, "loginprompt");												
						}
						else {
							LoginPromptFragment.this.showFragment(new BookingOrderFragment(), false, "loginprompt");												
						}						
					}
				}
			);
			
			signin.show(this.getFragmentManager(), "SignInDialogFragment");
		}
		else if (button.getId() == R.id.btnNo) {
			this.showFragment(new BookingOrderFragment(), false, "loginprompt");												
		}
	}
}
