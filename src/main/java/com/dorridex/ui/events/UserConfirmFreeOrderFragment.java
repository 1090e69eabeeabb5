/*
 * Confirms a booking that needs no card details. It shows the event headline, date and ticket
 * count, and the next button sends the booking to the server with the deal total as the agreed
 * price. If the server returns credentials and no user was held, that account is logged in and
 * saved, and the device is linked. OrderConfirmationFragment follows.
 */
package com.dorridex.ui.events;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorridex.R;
import com.dorridex.model.ApplicationModel;
import com.dorridex.model.Booking;
import com.dorridex.model.BookingResponse;
import com.dorridex.model.ConfirmBookingPayload;
import com.dorridex.model.EventDetail;
import com.dorridex.services.ODService;
import com.dorridex.util.UIAsyncTask;

import java.text.SimpleDateFormat;

public class UserConfirmFreeOrderFragment extends BookingFragment implements View.OnClickListener {

	@Override
	@SuppressLint("SimpleDateFormat")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_confirm_free_order, null);

		EventDetail detail = this.getEvent();
		
		((TextView) view.findViewById(R.id.headline)).setText(detail.headline);
		
		TextView eventDate = (TextView) view.findViewById(R.id.date);
		SimpleDateFormat format = new SimpleDateFormat("EEEE, d MMMM yyyy");
		eventDate.setText(format.format(detail.date));
		
		TextView quantity = (TextView) view.findViewById(R.id.quantity);		
		Booking b = this.getBooking();
		// Only a count is shown, with no price line, so 1 gives "1 ticket" and 2 gives "2
		// tickets".
		quantity.setText(b.quantityOfTickets + " ticket" + (b.quantityOfTickets == 1 ? "" : "s"));
		
    	view.findViewById(R.id.btnNext).setOnClickListener(this);		

		return view;
	}	
    /**
     * Only btnNext is given this listener, so every click that reaches here confirms the booking.
     */
    @Override
    public void onClick(View v) {

    	new UIAsyncTask<Void, Void, BookingResponse>(this.getFragmentManager(), this.getActivity(), true, "Processing...", "Please wait") {

			@Override
			public BookingResponse doBackgroundWork(Void... params) throws Exception {
				ConfirmBookingPayload p = new ConfirmBookingPayload();
				p.booking = UserConfirmFreeOrderFragment.this.getBooking();
				// The deal total is still sent as the agreed price, even though no card token goes
				// with this payload.
				p.priceAgreed = UserConfirmFreeOrderFragment.this.getDeal().total;
				
				ODService svc = new ODService();
				BookingResponse result = svc.confirmBooking(p);
				
				// we might have just created our user account on the back of a booking so if we 
				// need to log them in then do so here
				if (result.username != null && result.token != null && UserConfirmFreeOrderFragment.this.getUser() == null) {
					// Login happens only when both credentials came back and no user was held; it
					// is saved before the device is linked.
					ApplicationModel.getInstance(UserConfirmFreeOrderFragment.this.getActivity()).doLogin(result.username, result.token).save();
					svc.associateDeviceToUser();
				}

				return result;
			}

			@Override
			public void onSuccess(BookingResponse result) {
				// Receives the response from doBackgroundWork, but does not read it before moving
				// on.
				UserConfirmFreeOrderFragment.this.showFragment(new OrderConfirmationFragment(), true, "userconfirmfreeorder");
			}				
		}.execute();
    }
}
