package com.dorridex.ui.events;

import com.dorridex.R;

/**
 * The end of a booking paid with a credit.
 */
public class CreditsOrderConfFragment extends OrderConfirmationFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_credits_order_conf;
	}
}
