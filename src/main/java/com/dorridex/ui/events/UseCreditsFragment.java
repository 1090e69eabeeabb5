/*
 * Offers a signed-in user the choice of booking this event with their credits. The heading shows
 * their credit count. Yes asks the service to book with credits and moves to
 * CreditsOrderConfFragment, while No goes to BookingOrderFragment. A BusinessException from the
 * service is turned into a readable reason shown in an alert.
 */
package com.dorridex.ui.events;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorridex.R;
import com.dorridex.model.User;
import com.dorridex.services.BusinessException;
import com.dorridex.services.ODService;
import com.dorridex.util.UIAsyncTask;

public class UseCreditsFragment extends BookingFragment implements View.OnClickListener {

	private final String TAG = "UseCreditsFragment";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_booking_credits, null);				
		
		User user = this.getUser();
		
		// Without a user, neither button gets a listener and the heading is left as laid out, so
		// nothing on the screen responds.
		if(user == null) {
			Log.d(TAG, "ERROR: USER IS NULL.  SHOULD NOT HAVE COME TO THIS SCREEN");
		}
		else {
		
			Button yesButton = (Button) view.findViewById(R.id.btnYes);
			Button noButton = (Button) view.findViewById(R.id.btnNo);
			
			yesButton.setOnClickListener(this);
			noButton.setOnClickListener(this);		
			
			TextView heading = (TextView) view.findViewById(R.id.heading);
			final int credits = user.credits;
			// Singular only for exactly one, so 1 gives "1 credit" and 3 gives "3 credits".
			heading.setText("We've noticed that you have " + credits + " credit" + (credits == 1 ? "" : "s") + " on your account");
		}

		return view;
	}	
	
	@Override
	public void onClick(View view) {
		
		if (view.getId() == R.id.btnYes) {
			
			new UIAsyncTask<Void, Void, Void>(this.getFragmentManager(), this.getActivity(), false, "Processing...", "Please wait...", 600) {

    			@Override
    			public Void doBackgroundWork(Void... params) throws Exception {
    				ODService svc = new ODService();
    				// Only the event id is sent; no ticket count, price or token goes with a
    				// credits booking.
    				svc.bookWithCredits(UseCreditsFragment.this.getEvent().id);									
    				return null;
    			}
    			
    			@Override
    			public void onSuccess(Void result) {
    				UseCreditsFragment.this.showFragment(new CreditsOrderConfFragment(), false, "usecredits");    				
    			}
    			
    			@Override
    			public void onException(Exception ex) {
    				// The class must match exactly, so only a BusinessException itself, not a
    				// subclass or any other failure, gets the alert. Every exception still goes on
    				// to the base handler below.
    				if (ex.getClass() == BusinessException.class) {
    					BusinessException bex = (BusinessException)ex;
    					
    					String msg;
    					// Codes are matched ignoring case, and any code not listed falls back to
    					// the message carried on the exception.
    					if (bex.booking_error_code.equalsIgnoreCase("UserNotFound")) {
    						msg = "Your user record was not found.";
    					}
    					else if (bex.booking_error_code.equalsIgnoreCase("UserAlreadyAttending")) {
    						msg = "You're already on the guest list for this event.";
    					}
    					else if (bex.booking_error_code.equalsIgnoreCase("UserSexNotSpecified")) {
    						msg = "Your gender is not on your profile. Please edit your profile to include your gender/sex.";
    					}
    					else if (bex.booking_error_code.equalsIgnoreCase("CreditsInsufficient")) {
    						msg = "Sorry, you do not have enough credits left.";
    					}
    					else if (bex.booking_error_code.equalsIgnoreCase("BookingInsufficientMalePLaces")) {
    						msg = "Sorry, there are no male places left on this event.";
    					}
    					else if (bex.booking_error_code.equalsIgnoreCase("BookingInsufficientFemalePLaces")) {
    						msg = "Sorry, there are no female places left on this event.";
    					}
    					else {
    						msg = bex.message;
    					}
    					
    					// Each reason is shown after the fixed opening line, e.g. a
    					// CreditsInsufficient code shows that line followed by the
    					// not-enough-credits sentence.
    					AlertDialog.Builder builder = new AlertDialog.Builder(UseCreditsFragment.this.getActivity())
						.setTitle("Problem")
    					.setMessage("We're unable to add you to this event.\n" + msg);

    					builder.show();

    				}
    				super.onException(ex);
    			}
			}.execute();
		}
		else {
			this.showFragment(new BookingOrderFragment(), true, "credits");
		}
	}	
}
