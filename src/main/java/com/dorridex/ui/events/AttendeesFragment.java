/*
 * Collects a name, email address and sex for each ticket in the current booking, validates them,
 * stores them on the shared booking and asks the service to recheck it before moving on to
 * payment. onCreateView builds one form row per ticket and keeps the rows in _ticketHolders.
 * onClick later reads those same rows back in the same order. The Next button, the menu's next
 * action and the Done key on an email field each call onClick. The screen shown next depends on
 * the validation result, the deal total and whether the user has a card on file.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorridex.R;
import com.dorridex.model.Attendee;
import com.dorridex.model.Booking;
import com.dorridex.model.User;
import com.dorridex.services.ODService;
import com.dorridex.util.UIAsyncTask;
import com.dorridex.util.ValidationHelper;

import java.util.ArrayList;
import java.util.List;

public class AttendeesFragment extends BookingFragment implements View.OnClickListener {
    private final String TAG = "AttendeesFragment";

    /**
     * Holds one inflated row per ticket, in ticket order, so row i becomes attendee i in the
     * booking's attendee array.
     */
    private List<View> _ticketHolders = new ArrayList<View>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this the framework never calls onCreateOptionsMenu, so the next action would not
        // appear in the action bar.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.booking, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.action_next:
                // onClick never reads its view argument, so passing null makes the menu action
                // behave exactly like the Next button.
                onClick(null);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final User user = getUser();
        final View view = inflater.inflate(R.layout.fragment_booking_attendees, null);
        final Button nextButton = (Button)view.findViewById(R.id.btnNext);
        nextButton.setOnClickListener(this);
        final Booking booking = getBooking();
        LinearLayout attendeeList = (LinearLayout)view.findViewById(R.id.attendeeList);
        // Cleared on every view rebuild so onClick never reads rows from a view that is no longer
        // shown.
        _ticketHolders.clear();

        // A quantity of zero or less adds no rows, and onClick then stores an empty attendee array
        // on the booking.
        for (int i = 0; i < booking.quantityOfTickets; i++) {
            View ticketHolderView = inflater.inflate(R.layout.attendee_list_item, null);

            // Rows are only numbered when there are several tickets; for example, three tickets
            // give "Ticket holder #1" to "#3". A single ticket keeps the layout's own heading
            // text.
            if (booking.quantityOfTickets > 1) {
                TextView heading = (TextView)ticketHolderView.findViewById(R.id.ticketHolderHeading);
                heading.setText("Ticket holder #" + (i + 1));
            }

            final EditText firstName = (EditText)ticketHolderView.findViewById(R.id.firstName);
            // Only the first row is prefilled from the booker; the other rows start empty.
            if (i == 0) firstName.setText(booking.booker.firstName);
            firstName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Rechecks the field after each edit so its error state follows the typing;
                    // the result is ignored here and checked again in onClick.
                    ValidationHelper.hasText(firstName);
                }
            });

            final EditText lastName = (EditText)ticketHolderView.findViewById(R.id.lastName);
            if (i == 0) lastName.setText(booking.booker.lastName);
            lastName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    ValidationHelper.hasText(lastName);
                }
            });

            final EditText emailAddress = (EditText)ticketHolderView
                    .findViewById(R.id.emailAddress);
            if (i == 0) emailAddress.setText(booking.booker.emailAddress);
            emailAddress.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    ValidationHelper.isEmailAddress(emailAddress, true);
                }
            });

            emailAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Done on any row's email field submits the whole form. Returning false leaves
                    // the action unconsumed, so the default handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        onClick(null);
                    }

                    return false;
                }
            });

            final Spinner sex = (Spinner)ticketHolderView.findViewById(R.id.sex);

            // Only the first row is preset, and from the signed-in user rather than the booker.
            // startsWith is case-sensitive, so "Male" selects position 2 and "F..." selects
            // position 1, while "male" or an empty value leaves the default. These positions must
            // match the entry order of the spinner in the layout.
            if (i == 0 && user != null && user.sex != null) {
                if (user.sex.startsWith("M")) {
                    sex.setSelection(2);
                } else if (user.sex.startsWith("F")) {
                    sex.setSelection(1);
                }
            }

            sex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Any selection removes the light red background that onClick sets on an
                    // invalid choice.
                    sex.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    sex.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
            });

            _ticketHolders.add(ticketHolderView);

            attendeeList.addView(ticketHolderView);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // hide the keyboard now
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Nothing may have focus; the keyboard can only be hidden through a focused view's window
        // token.
        View focussedView = getActivity().getCurrentFocus();
        if (focussedView != null) {
            imm.hideSoftInputFromWindow(focussedView.getWindowToken(), 0);
        }

        // Errors are collected across every row instead of stopping at the first one, so each
        // invalid field is marked in a single pass.
        boolean thereAreErrors = false;

        List<Attendee> attendees = new ArrayList<Attendee>();

        for (int i = 0; i < _ticketHolders.size(); i++) {
            Attendee attendee = new Attendee();

            EditText firstName = (EditText)_ticketHolders.get(i).findViewById(R.id.firstName);
            // Values are trimmed before they are stored, while validation works on the field
            // itself.
            attendee.firstName = firstName.getText().toString().trim();
            if (!ValidationHelper.hasText(firstName)) thereAreErrors = true;

            EditText lastName = (EditText)_ticketHolders.get(i).findViewById(R.id.lastName);
            attendee.lastName = lastName.getText().toString().trim();
            if (!ValidationHelper.hasText(lastName)) thereAreErrors = true;

            EditText emailAddress = (EditText)_ticketHolders.get(i)
                    .findViewById(R.id.emailAddress);
            attendee.emailAddress = emailAddress.getText().toString().trim();
            if (!ValidationHelper.isEmailAddress(emailAddress, true)) thereAreErrors = true;

            Spinner sex = (Spinner)_ticketHolders.get(i).findViewById(R.id.sex);
            // Keeps the first letter of the selected entry; for example, "Female" gives "F". A
            // first letter other than M or F, in either case, counts as no choice: the spinner
            // turns light red and attendee.sex stays unset. A lower-case "m" passes and is stored
            // as it is.
            String s = sex.getSelectedItem().toString().trim().substring(0, 1);
            if (!s.equalsIgnoreCase("M") && !s.equalsIgnoreCase("F")) {
                thereAreErrors = true;
                sex.setBackgroundColor(getResources().getColor(R.color.lightred));
            } else {
                sex.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                attendee.sex = s;
            }

            attendees.add(attendee);
        }

        // Written even when there are errors, so the booking always holds the last submitted form.
        // showFragment passes this same Booking object on to the next screen.
        getBooking().attendees = attendees.toArray(new Attendee[attendees.size()]);

        if (thereAreErrors) {
            // On local errors the user only sees a toast and stays on this screen; the service is
            // not called.
            Toast.makeText(getActivity(),
                    "There are problems with some of the attendee details, please check and try again",
                    Toast.LENGTH_LONG).show();
        } else {
            // check the booking is still valid
            // there might be an issue with gender specific tickets
            new UIAsyncTask<Booking, Void, List<String>>(getFragmentManager(), getActivity(), true,
                    "Checking...", "Please wait...", 600) {
                @Override
                public List<String> doBackgroundWork(Booking... params) throws Exception {
                    // Sends the booking, now with attendees, for validation; the result is a list
                    // of error codes, and an empty list means the booking can go ahead.
                    return new ODService().validateBooking(params[0]);
                }

                @Override
                public void onSuccess(List<String> validationErrors) {
                    if (validationErrors.size() > 0) {
                        // By default the first code is shown as it is. A gender-capacity code
                        // anywhere in the list replaces that message. Female is checked first, so
                        // a list with both codes reports only the female shortage.
                        String validationMessage = "Error: " + validationErrors.get(0);

                        if (validationErrors.contains("BookingInsufficientFemalePlaces")) {
                            validationMessage = "Sorry, there are not enough female places left";
                        } else if (validationErrors.contains("BookingInsufficientMalePlaces")) {
                            validationMessage = "Sorry, there are not enough male places left";
                        }

                        Toast.makeText(getActivity(), validationMessage, Toast.LENGTH_LONG).show();
                    } else {
                        if (getDeal() == null) {
                            // With no deal the problem is only logged and the user stays on this
                            // screen.
                            Log.d(TAG, "ERROR: The deal object is null");
                        } else if (getDeal().total == 0) {
                            // A zero total skips card entry. Every next screen is pushed under the
                            // back-stack name "attendees", so back returns here.
                            showFragment(new UserConfirmFreeOrderFragment(), true, "attendees");
                        } else {
                            if (getUser() != null && getUser().isCardOnFile) {
                                showFragment(new ExistingCardFragment(), true, "attendees");
                            } else {
                                showFragment(new NewCardFragment(), true, "attendees");
                            }
                        }
                    }
                }
            }.execute(getBooking());
        }
    }
}
