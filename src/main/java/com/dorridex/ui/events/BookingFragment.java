/*
 * Base for the booking screens. It holds the user, event, deal and booking as the flow moves from
 * one screen to the next. showFragment copies all four into the next fragment and adds it over the
 * current one. The current fragment is hidden rather than removed, so going back shows it again
 * with its views and entered values.
 */
package com.dorridex.ui.events;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.dorridex.model.Booking;
import com.dorridex.model.Deal;
import com.dorridex.model.EventDetail;
import com.dorridex.model.User;

public abstract class BookingFragment extends Fragment {
    private User _user;
    private EventDetail _event;
    private Deal _deal;
    private Booking _booking;

    public Deal getDeal() {
        return _deal;
    }

    public void setDeal(Deal deal) {
        _deal = deal;
    }

    public void setUser(User user) {
        _user = user;
    }

    public User getUser() {
        return _user;
    }

    public void setEventDetail(EventDetail detail) {
        _event = detail;
    }

    public EventDetail getEvent() {
        return _event;
    }

    public Booking getBooking() {
        return _booking;
    }

    public void setBooking(Booking booking) {
        _booking = booking;
    }

    public void showFragment(BookingFragment fragment, boolean addToBackStack, String name) {
        // The next fragment receives the same object references, so edits to the booking made
        // later are seen by every screen in the flow.
        fragment.setUser(_user);
        fragment.setEventDetail(_event);
        fragment.setDeal(_deal);
        fragment.setBooking(_booking);

        // load the next screen fragment
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (addToBackStack) {
            ft.addToBackStack(name);
        }

        // Hidden rather than removed; when the back stack entry is popped, the added fragment goes
        // away and this one is shown again.
        ft.hide(this);
        ft.add(android.R.id.content, fragment);

        ft.commit();
    }
}
