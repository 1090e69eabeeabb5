/*
 * Ends a booking by showing the headline and date of the BookingFragment's event; OK restarts the
 * app at a fresh event list. Subclasses reuse this view logic with another layout through
 * getLayoutId.
 */
package com.dorridex.ui.events;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorridex.R;
import com.dorridex.util.Utils;

import java.text.SimpleDateFormat;

/**
 * The end of a booking: the event booked, and OK back to the (re-signed) event list.
 */
public class OrderConfirmationFragment extends BookingFragment implements View.OnClickListener {

	/**
	 * A replacement layout must still contain the headline, date and btnOK ids that onCreateView
	 * looks up.
	 */
	protected int getLayoutId() {
		return R.layout.fragment_order_confirmation;
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so layout parameters on the layout's root are not applied.
		View view = inflater.inflate(getLayoutId(), null);

		((TextView) view.findViewById(R.id.headline)).setText(getEvent().headline);
		((TextView) view.findViewById(R.id.date)).setText(new SimpleDateFormat("EEEE, d MMMM yyyy").format(getEvent().date));
		view.findViewById(R.id.btnOK).setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		Utils.RestartApp(getActivity());
	}
}
