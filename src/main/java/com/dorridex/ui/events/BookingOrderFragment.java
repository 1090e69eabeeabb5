/*
 * Collects the booker's name, email, phone, ticket quantity, promo or voucher code and agreement
 * to terms, checks them on the device, then asks the server to validate and price the booking
 * before moving on to the attendees step. The contact fields are prefilled from getUser() when it
 * returns a user, and text watchers react after each edit. submit() can be reached from the Next
 * menu item, the Next button or the keyboard's Next action on the quantity field. It builds a
 * Booking, flags each empty or invalid field, and only when nothing is flagged starts a background
 * task that calls validateBooking and, if that returns an empty list, calculateDeal. On success
 * the booking and deal are handed up through setBooking and setDeal, and AttendeesFragment is
 * shown.
 */
package com.dorridex.ui.events;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dorridex.R;
import com.dorridex.model.Booker;
import com.dorridex.model.Booking;
import com.dorridex.model.Deal;
import com.dorridex.model.User;
import com.dorridex.services.ODService;
import com.dorridex.util.UIAsyncTask;
import com.dorridex.util.Utils;
import com.dorridex.util.ValidationHelper;

import java.util.List;

/**
 * The widget fields are assigned in onCreateView and read in submit(), so submit() depends on the
 * view having been created first.
 */
public class BookingOrderFragment extends BookingFragment implements View.OnClickListener {

    // Log tag name.
    private final String TAG = "BookingOrderFragment";

    private EditText _firstName;
    private EditText _lastName;
    private EditText _emailAddress;
    private EditText _telephone;
    private EditText _quantityOfTickets;
    private EditText _promoVoucherCode;
    private Switch _agreeToTerms;
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		
		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// invoked, so the action_next item would never appear.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		// The booking menu's action_next item is what routes to submit() in onOptionsItemSelected.
		inflater.inflate(R.menu.booking, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {


	    // Returning true marks action_next as handled; any other item falls through to the
	    // parent's handling.
	    switch (item.getItemId()) {
	    case R.id.action_next:{
	    	submit();
	    	return true;
	    }
	    default:
        return super.onOptionsItemSelected(item);
	    }
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		
		// When this is null, the name, email and phone fields simply start empty.
		User user = getUser();
		
        View view = inflater.inflate(R.layout.fragment_booking_order, null);

        Button nextButton = (Button) view.findViewById(R.id.btnNext);
        nextButton.setOnClickListener(this);
        
        _firstName = (EditText) view.findViewById(R.id.firstName);
        if(user != null)
        	_firstName.setText(user.firstName);

        // Each watcher like this re-runs ValidationHelper.hasText on its own field after every
        // edit; the returned value is ignored here, so any visible effect comes from the helper
        // itself.
        _firstName.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				ValidationHelper.hasText(_firstName);
			}
        	
        });
        _lastName = (EditText) view.findViewById(R.id.lastName);
        if(user != null)
        	_lastName.setText(user.lastName);
        
	    _lastName.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				ValidationHelper.hasText(_lastName);
			}
        	
        });

	    
        _emailAddress = (EditText) view.findViewById(R.id.emailAddress);
        if(user != null)
        	_emailAddress.setText(user.emailAddress);
        
	    _emailAddress.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				ValidationHelper.hasText(_emailAddress);
			}
        	
        });

        _telephone = (EditText) view.findViewById(R.id.contactNumber);
        if(user != null)
        	_telephone.setText(user.contactNumber);
        
	    _telephone.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				ValidationHelper.hasText(_telephone);
			}
        	
        });

        
        _quantityOfTickets = (EditText) view.findViewById(R.id.quantityOfTickets);
        // Starting at one ticket means the common single-ticket case passes the zero-quantity
        // check in submit() without any typing.
        _quantityOfTickets.setText("1");
        
        _quantityOfTickets.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				ValidationHelper.hasText(_quantityOfTickets);
			}
        	
        });

        // The keyboard's Next action on the last ticket field submits the form. Returning false
        // leaves the event unconsumed, so the system still performs its default action as well.
        _quantityOfTickets.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

		        if(actionId == EditorInfo.IME_ACTION_NEXT)
		                submit();
		            return false;
			}
        	
        });

        _promoVoucherCode = (EditText) view.findViewById(R.id.promoVoucherCode);
        
	    _promoVoucherCode.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Voucher errors are set only after the server check in onSuccess, so any edit to
				// the code clears the stale message.
				_promoVoucherCode.setError(null);
			}
        	
        });

	    
        
        _agreeToTerms = (Switch) view.findViewById(R.id.agreeToTerms);
        
        return view;
	}

	@Override
	public void onClick(View v) {
		// The id check keeps any other view that shares this listener from triggering a submit.
		if(v.getId() == R.id.btnNext){
        	submit();
		}
		
	}

	/**
	 * Hides the keyboard, copies the form into a Booking, runs every local check, and either shows
	 * a summary toast or starts the server check. The server check uses the same Booking object
	 * that is later stored through setBooking.
	 */
	private void submit() {
		
		View viewContainer = getView();
		boolean errorsArePresent = false;
		
		// Hiding the keyboard first keeps it from covering the field errors and the progress
		// dialog that follow.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		//Find the currently focused view, so we can grab the correct window token from it.
		View view = getActivity().getCurrentFocus();
		if (view != null) {
		    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		
		
		// This reads the same quantity widget as _quantityOfTickets, but looks it up through the
		// fragment's root view.
		String quantity = ((EditText)viewContainer.findViewById(R.id.quantityOfTickets)).getText().toString();
		
		Booker attendee = new Booker();
		attendee.firstName = _firstName.getText().toString().trim();
		attendee.lastName = _lastName.getText().toString().trim();
		attendee.emailAddress = _emailAddress.getText().toString().trim();
		attendee.telephoneNumber = _telephone.getText().toString().trim();
		
		final Booking booking = new Booking();
		booking.booker = attendee;
		booking.eventId = super.getEvent().id;
		booking.referrer = "Android app";
		booking.promoVoucherCode = ((EditText) viewContainer.findViewById(R.id.promoVoucherCode)).getText().toString().trim();

		// For example, "3" parses to 3. An empty or non-numeric entry skips the assignment, so the
		// value the new Booking starts with is what the zero check below sees.
		if(quantity.length() > 0 && Utils.tryParseInt(quantity) != null)
			booking.quantityOfTickets = Utils.tryParseInt(quantity);
		
		booking.agreeToTerms = ((Switch)viewContainer.findViewById(R.id.agreeToTerms)).isChecked();
	
		
        // Each check sets or clears only its own field's error, and errorsArePresent only ever
        // changes from false to true. Because of this, every failing field is flagged in one pass
        // instead of stopping at the first failure.
        if(attendee.firstName.trim().length() == 0){
            _firstName.setError("Required");
            errorsArePresent = true;
        }else{
        	_firstName.setError(null);
        }

        if(attendee.emailAddress.trim().length() == 0){
            _emailAddress.setError("Required");
            errorsArePresent = true;
        }else{
        	_emailAddress.setError(null);
        }
        
        // This check writes to the same email field as the empty check above and runs after it, so
        // its outcome decides which message the field finally shows.
        if(!ValidationHelper.isEmailAddress(_emailAddress, true)){
            _emailAddress.setError("Invalid email");
            errorsArePresent = true;
		}else{
        	_emailAddress.setError(null);
        }


        if(attendee.lastName.trim().length() == 0){
            _lastName.setError("Required");
            errorsArePresent = true;
        }else{
        	_lastName.setError(null);
        }

        if(attendee.telephoneNumber.trim().length() == 0){
            _telephone.setError("Required");
            errorsArePresent = true;
        }else{
        	_telephone.setError(null);
        }

        // Switch inherits setError from TextView, so the terms error is shown on the switch
        // itself.
        if(!_agreeToTerms.isChecked()){
            _agreeToTerms.setError("Please agree to our T&Cs before continuing");
            errorsArePresent = true;
        }else{
        	_agreeToTerms.setError(null);
        }


        // For example, typing "0" sets quantityOfTickets to 0 and flags the field with "Invalid
        // quantity".
        if(booking.quantityOfTickets == 0){
            _quantityOfTickets.setError("Invalid quantity");
            errorsArePresent = true;
        }else{
        	_quantityOfTickets.setError(null);
        }

        if(errorsArePresent)
        	Toast.makeText(getActivity(), "There are problems with the information submitted. Please check the details and try again.", Toast.LENGTH_SHORT).show();
        else{

			// The task receives the fragment manager, the activity and the "Checking..." dialog
			// texts. The network calls run in doBackgroundWork, and onSuccess receives the
			// returned error list.
			UIAsyncTask<Booking, Void, List<String>> backgroundTask = new UIAsyncTask<Booking, Void, List<String>>(getFragmentManager(), getActivity(), true, "Checking...", "Please wait...", 600){
	
				// The deal is written during the background work and read in onSuccess. It stays
				// null unless validation came back with an empty list.
				private Deal _deal = null;
	
				@Override
				public List<String> doBackgroundWork(Booking... params)
						throws Exception {
					
					//First check if there are any issues with the booking as requested.
					ODService svc = new ODService();
					// params[0] is the booking passed to execute() below.
					List<String> validationErrors = svc.validateBooking(params[0]);
					
					//No errors?  Get the deal information associated with this booking.
					if(validationErrors != null && validationErrors.size() == 0)
						_deal = svc.calculateDeal(params[0]);
					
					// Only the error list is returned as the task result; the priced deal reaches
					// onSuccess through _deal instead.
					return validationErrors;
			
				}
			
				@Override
				public void onSuccess(final List<String> validationErrors){
					
					// Server codes are matched as exact strings. The capacity and promotion checks
					// are separate ifs, while the voucher codes form an else-if chain, so at most
					// one voucher message is picked. A PromotionCodeExpired message then
					// overwrites whatever message the voucher field already holds.
					if(validationErrors.size() > 0){
						
						boolean errorAccountedFor = false;
						
						if(validationErrors.contains("EventInsufficientCapacity")){
							errorAccountedFor = true;
							_quantityOfTickets.setError("There are not enough tickets left");
						}
						
						if(validationErrors.contains("PromoVoucherCodeInvalid")){
							errorAccountedFor = true;
							_promoVoucherCode.setError("Promo / voucher code is invalid");
						}else if(validationErrors.contains("VoucherCodeIsDisabled")){
							errorAccountedFor = true;
							_promoVoucherCode.setError("Voucher code is invalid");
						}else if(validationErrors.contains("VoucherCodeAlreadyRedeemed")){ 
							errorAccountedFor = true;
							_promoVoucherCode.setError("Voucher has already been redeemed");
						}else if(validationErrors.contains("VoucherCodeExpired")){
							errorAccountedFor = true;
							_promoVoucherCode.setError("Voucher has expired");
						}else if(validationErrors.contains("VouchersDisallowedForEvent")){
							errorAccountedFor = true;
							_promoVoucherCode.setError("Vouchers cannot be used for this event");
						}else if(validationErrors.contains("VoucherCodeSingleTicketConstraint")){
							errorAccountedFor = true;
							_promoVoucherCode.setError("A voucher code can only be used for one booking at a time");
						}
						
						if(validationErrors.contains("PromotionCodeExpired")){
							errorAccountedFor = true;
							_promoVoucherCode.setError("Promotion code has expired");
						}
						
						// For example, a list holding only an unrecognised code sets no field
						// error, so the first code in the list is shown in a long toast.
						if(!errorAccountedFor)
							Toast.makeText(BookingOrderFragment.this.getActivity(), "Error: " + validationErrors.get(0), Toast.LENGTH_LONG).show();
					}else{
							
						// An empty error list without a deal leaves the user on this form with a
						// message to try again.
						if(_deal == null){
							Log.d(TAG, "ERROR: The deal object is null");
							Toast.makeText(BookingOrderFragment.this.getActivity(), "Sorry, we couldn't price this booking. Please try again.", Toast.LENGTH_LONG).show();
						}else{
							// The booking and deal are stored before AttendeesFragment is shown
							// under the tag "attendees", so they are in place when that fragment
							// opens.
							setBooking(booking);
							
							setDeal(_deal);
							
							showFragment(new AttendeesFragment(), true, "attendees");
						}
					}	
				}
			};
				
			backgroundTask.execute(booking);
		}
	}
}
