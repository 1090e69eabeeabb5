/*
 * Shows a booking summary for paying with the card already stored on the user, and either moves to
 * NewCardFragment to enter a different card or confirms the booking with the server. The screen is
 * filled from the event, deal, booking and user held by BookingFragment. The deal total shown on
 * screen is the same figure sent as the agreed price. After a confirmed booking, a user who was
 * not held before is logged in from the returned username and token, and OrderConfirmationFragment
 * is shown.
 */
package com.dorridex.ui.events;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorridex.R;
import com.dorridex.model.ApplicationModel;
import com.dorridex.model.Booking;
import com.dorridex.model.BookingResponse;
import com.dorridex.model.ConfirmBookingPayload;
import com.dorridex.model.Deal;
import com.dorridex.model.EventDetail;
import com.dorridex.model.User;
import com.dorridex.services.ODService;
import com.dorridex.util.UIAsyncTask;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class ExistingCardFragment extends BookingFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_booking_existing_card, null);

		// The user must be non-null here, because the stored card's last four digits and expiry
		// are read from it straight away.
		User user = this.getUser();
		EventDetail detail = this.getEvent();
		
		((TextView) view.findViewById(R.id.cardNumber)).setText("XXXX XXXX XXXX " + user.cardLast4);
		((TextView) view.findViewById(R.id.expiryDate)).setText(user.cardExpirationMonth + " / " + user.cardExpirationYear);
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
		
		// The pattern always gives two decimals but no forced integer digit, so 12.5 shows as
		// 12.50 and 0.5 as .50.
		DecimalFormat f = new DecimalFormat("#.00");
		// The subtotal and discount rows appear only for a positive discount. Otherwise both are
		// set to GONE, so they take no space and the total stands alone.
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
		// The word is plural unless the count is exactly 1. Two tickets at 12.5 read "2 tickets @
		// £12.50 each", and zero reads "0 tickets".
		quantity.setText(b.quantityOfTickets + " ticket" + (b.quantityOfTickets == 1 ? "" : "s") + " @ £" + price + " each");
		
		view.findViewById(R.id.btnNext).setOnClickListener(this);
		view.findViewById(R.id.btnAmend).setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {

    	if (v.getId() == R.id.btnAmend) {
    		this.showFragment(new NewCardFragment(), true, "existingcard");
    	}
    	else if (v.getId() == R.id.btnNext) {
    		new UIAsyncTask<Void, Void, BookingResponse>(this.getFragmentManager(), this.getActivity(), true, "Processing...", "Please wait...") {

    			@Override
    			public BookingResponse doBackgroundWork(Void... params) throws Exception {
    				ConfirmBookingPayload p = new ConfirmBookingPayload();
    				p.booking = ExistingCardFragment.this.getBooking();
    				// The agreed price is the deal total, the same value formatted into the total
    				// row above.
    				p.priceAgreed = ExistingCardFragment.this.getDeal().total;
    				ODService svc = new ODService();
    				BookingResponse result = svc.confirmBooking(p);
    				
    				// we might have just created our user account on the back of a booking so if we 
    				// need to log them in then do so here
    				if (result.username != null && result.token != null && ExistingCardFragment.this.getUser() == null) {
    					ApplicationModel.getInstance(ExistingCardFragment.this.getActivity()).doLogin(result.username, result.token).save();
    					svc.associateDeviceToUser();
    				}

    				return result;
    			}

    			@Override
    			public void onSuccess(BookingResponse result) {	
    				
    				// we might have just created our user account on the back of a booking so if we 
    				// need to log them in then do so here
    				if (result.username != null && result.token != null && ExistingCardFragment.this.getUser() == null) {
    					// The same condition as in doBackgroundWork is checked again against the
    					// current user before the confirmation screen opens.
    					ApplicationModel.getInstance(ExistingCardFragment.this.getActivity()).doLogin(result.username, result.token).save();
    				}
    				
    				ExistingCardFragment.this.showFragment(new OrderConfirmationFragment(), true, "existingcardorder");
    			}				
    		}.execute();
       }
	}
}
