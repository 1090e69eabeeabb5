/*
 * Collects a new card's number, expiry and CVC, turns them into a Stripe token, and then confirms
 * the booking with that token and the deal total as the agreed price. The summary view is built
 * the same way as for a stored card. A click first hides the keyboard and checks that every field
 * is filled. A progress dialog is then held in _progressDialog from the token request until
 * doBooking or the error callback dismisses it. After a confirmed booking, an account created by
 * it is logged in and OrderConfirmationFragment is shown.
 */
package com.dorridex.ui.events;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorridex.R;
import com.dorridex.model.ApplicationModel;
import com.dorridex.model.Booking;
import com.dorridex.model.BookingResponse;
import com.dorridex.model.ConfirmBookingPayload;
import com.dorridex.model.Deal;
import com.dorridex.model.EventDetail;
import com.dorridex.services.ODService;
import com.dorridex.util.Config;
import com.dorridex.util.UIAsyncTask;
import com.dorridex.util.Utils;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.exception.AuthenticationException;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class NewCardFragment extends BookingFragment implements View.OnClickListener {

	private final String TAG = "NewCardFragment";
	/**
	 * Set in onClick just before the token request and dismissed in doBooking or onError; both of
	 * those expect it to be non-null.
	 */
	private ProgressDialog _progressDialog;
	
	public NewCardFragment() {		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_booking_new_card, null);
    	view.findViewById(R.id.btnNext).setOnClickListener(this);		
	
		EventDetail detail = this.getEvent();
		((TextView) view.findViewById(R.id.headline)).setText(detail.headline);
		
		TextView eventDate = (TextView) view.findViewById(R.id.date);
		SimpleDateFormat format = new SimpleDateFormat("EEEE, d MMMM yyyy");
		eventDate.setText(format.format(detail.date));		
		
		TableRow subtotalRow = (TableRow) view.findViewById(R.id.subtotalRow);
		TextView subtotal = (TextView) view.findViewById(R.id.subtotal);
		TableRow discountRow = (TableRow) view.findViewById(R.id.discountRow);
		TextView discount = (TextView) view.findViewById(R.id.discount);
		TextView total = (TextView) view.findViewById(R.id.total);
		TextView quantity = (TextView) view.findViewById(R.id.quantity);
		
		Deal deal = this.getDeal();
		Booking b = this.getBooking();
		
		// Same two-decimal pattern as the stored-card screen, so 7 shows as 7.00.
		DecimalFormat f = new DecimalFormat("#.00");
		// The subtotal and discount rows show only for a positive discount; otherwise they are
		// hidden entirely.
		if (deal.discountAmount > 0f) {
			subtotalRow.setVisibility(View.VISIBLE);
			discountRow.setVisibility(View.VISIBLE);
			subtotal.setText("£" + f.format(deal.subtotal));
			discount.setText("-£" + f.format(deal.discountAmount));			
		}
		else {
			subtotalRow.setVisibility(View.GONE);
			discountRow.setVisibility(View.GONE);
		}
		
		total.setText("£" + f.format(deal.total));
		
		String price = f.format(this.getEvent().ticketPrice);		
		quantity.setText(b.quantityOfTickets + " ticket" + (b.quantityOfTickets == 1 ? "" : "s") + " @ £" + price + " each");		
		
		return view;
	}
	
    @Override
    public void onClick(View button) {

		// The fields are read from the fragment's own root view, which exists only after
		// onCreateView has returned it.
		View v = this.getView();
		
		/* close keyboard */
		InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		final View focussedView = this.getActivity().getCurrentFocus();
		// When no view has focus there is no window token to use, so the keyboard is left alone.
		if (focussedView != null) {
			imm.hideSoftInputFromWindow(focussedView.getWindowToken(), 0);
		}
    	
    	// The null checks below treat a month or year that does not parse the same as an empty
    	// field.
    	Integer expiryMonth = Utils.tryParseInt(((EditText) v.findViewById(R.id.expiryMonth)).getText().toString());
		Integer expiryYear = Utils.tryParseInt(((EditText) v.findViewById(R.id.expiryYear)).getText().toString());
		String cardNumber = ((EditText) v.findViewById(R.id.cardNumber)).getText().toString();
		String cvc = ((EditText) v.findViewById(R.id.cvcNumber)).getText().toString();
		
		// Any blank card number or CVC, and any expiry month or year that is missing or 0, stops
		// the flow with a toast and sends no request. For example, month "abc" fails, and so does
		// year "0".
		if (cardNumber == null || cardNumber.trim().length() == 0 || cvc == null || cvc.trim().length() == 0 || expiryMonth == null || expiryMonth == 0 || expiryYear == null || expiryYear == 0) {
			Toast.makeText(this.getActivity(), "Please enter all your card details", Toast.LENGTH_LONG).show();		
			return;
		}

			Card card = new Card(cardNumber, expiryMonth, expiryYear, cvc);			

			Stripe stripe = new Stripe();
			Log.d(TAG, "About to get the token...");
			// The dialog is shown before createToken so that it covers the whole token request,
			// and each callback path closes it.
			_progressDialog = ProgressDialog.show(this.getActivity(), "Checking...", "Please wait...");

			try {

				stripe.setDefaultPublishableKey(Config.StripeKey);
				stripe.createToken(
					card,
					new TokenCallback() {
						public void onSuccess(Token token) {
							Log.d("NEWCARD", "Token received");
							// doBooking closes this checking dialog and then starts the booking
							// task, which shows its own progress dialog.
							doBooking(token.getId());
						}

						// A token failure ends the flow here: the dialog closes, the error message
						// is toasted, and no booking is sent.
						public void onError(Exception error) {
							_progressDialog.dismiss();
							Log.d(TAG, "Error: " + error.toString());
							Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
						}						
					}
				);
			} catch (AuthenticationException e) {
				e.printStackTrace();
			}
	}
    
    /**
     * Called with the id of a token from a successful createToken. That id is passed as the task's
     * single argument and read back as params[0].
     */
    public void doBooking(String stripeToken) {
    	
		_progressDialog.dismiss();	    	

		/*
		 * Submit the booking using the Stripe card token.
		 */
		new UIAsyncTask<String, Void, BookingResponse>(NewCardFragment.this.getFragmentManager(), NewCardFragment.this.getActivity(), true, "Processing...", "Please wait...") {

			@Override
			public BookingResponse doBackgroundWork(String... params) throws Exception {
				ConfirmBookingPayload p = new ConfirmBookingPayload();
				p.booking = NewCardFragment.this.getBooking();
				p.token = params[0];
				p.priceAgreed = NewCardFragment.this.getDeal().total;
				
				ODService svc = new ODService();
				BookingResponse response = svc.confirmBooking(p);
				
				// we might have just created our user account on the back of a booking so if we 
				// need to log them in then do so here
				if (response.username != null && response.token != null && NewCardFragment.this.getUser() == null) {
					ApplicationModel.getInstance(NewCardFragment.this.getActivity()).doLogin(response.username, response.token).save();
					svc.associateDeviceToUser();
				}
				
				return response;
			}

			@Override
			public void onSuccess(BookingResponse result) {	
				NewCardFragment.this.showFragment(new OrderConfirmationFragment(), true, "newcardorder");
			}				
		}.execute(stripeToken);		      	
    }
}
