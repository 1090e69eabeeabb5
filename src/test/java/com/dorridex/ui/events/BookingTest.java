package com.dorridex.ui.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.dorridex.EventListActivity;
import com.dorridex.R;
import com.dorridex.SignInDialogFragment;
import com.dorridex.Ui;
import com.dorridex.model.ApplicationModel;
import com.dorridex.services.ODService;
import com.stripe.android.Stripe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    @After
    public void tearDown() {
        // The Stripe test token is static, so it is reset after every test. The decline test
        // depends on no token being set.
        Stripe.setTestToken(null);
    }

    private static BookingActivity book(int eventId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookingActivity.class).putExtra("id", eventId);
        return Robolectric.buildActivity(BookingActivity.class, intent).setup().get();
    }


    /**
     * These helpers assume the fragment's view is already created, since getView() is used without
     * a null check.
     */
    private static void type(Fragment screen, int id, String text) {
        ((EditText) screen.getView().findViewById(id)).setText(text);
    }

    private static void click(Fragment screen, int id) {
        screen.getView().findViewById(id).performClick();
    }

    /**
     * Fills every required field and agrees to the terms, then returns the fragment so a click can
     * be chained.
     */
    private static BookingOrderFragment fillOrder(BookingOrderFragment order, String email, String code) {
        type(order, R.id.firstName, "Fran");
        type(order, R.id.lastName, "Fisher");
        type(order, R.id.emailAddress, email);
        type(order, R.id.contactNumber, "07700 900100");
        type(order, R.id.promoVoucherCode, code);
        ((Switch) order.getView().findViewById(R.id.agreeToTerms)).setChecked(true);
        return order;
    }

    /** From the attendees' screen on, with the first ticket holder's sex chosen at the given index. */
    private static void attendees(Activity activity, int sex) {
        AttendeesFragment attendees = Ui.screen(activity, AttendeesFragment.class);
        // The first ticket holder's name is carried over from the order form.
        assertEquals("Fran", Ui.text(attendees.getView(), R.id.firstName));
        ((Spinner) attendees.getView().findViewById(R.id.sex)).setSelection(sex);
        click(attendees, R.id.btnNext);
    }

    /** Whether the app is signed in as username, and the backend has that user attending the event. */
    private static boolean attends(String username, int eventId) throws Exception {
        // Checks the local sign-in state and the backend booking together. getMyEvent must return
        // this event's id.
        ApplicationModel model = ApplicationModel.getInstance(null);
        return model.isLoggedIn() && model.getUsername().equals(username)
                && new ODService().getMyEvent(eventId).id == eventId;
    }

    @Test
    public void freeBookingWithVoucherSignedOutSignsTheNewAccountIn() throws Exception {
        Ui.start(null, null);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class).putExtra("id", 101);
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, open).setup().get();
        Ui.waitUntil(() -> detail.getActionBar().getTabCount() == 3);
        // Booking from the detail screen moves to a new BookingActivity.
        detail.findViewById(R.id.btnBookNow).performClick();
        BookingActivity activity = Ui.next(detail, BookingActivity.class);
        // Answering No at the sign-in prompt continues as a guest.
        click(Ui.screen(activity, LoginPromptFragment.class), R.id.btnNo);

        // FREEPASS makes the order free, so the free-order confirmation replaces any card screen.
        click(fillOrder(Ui.screen(activity, BookingOrderFragment.class), "fran@example.com", "FREEPASS"), R.id.btnNext);
        attendees(activity, 1);

        UserConfirmFreeOrderFragment free = Ui.screen(activity, UserConfirmFreeOrderFragment.class);
        assertEquals("1 ticket", Ui.text(free.getView(), R.id.quantity));
        click(free, R.id.btnNext);

        OrderConfirmationFragment done = Ui.screen(activity, OrderConfirmationFragment.class);
        assertEquals("Speed Dating 25-35", Ui.text(done.getView(), R.id.headline));
        // A guest booking creates an account for the entered email and signs it in.
        assertTrue(attends("fran@example.com", 101));

        click(done, R.id.btnOK);
        EventListActivity restarted = Ui.next(activity, EventListActivity.class);
        assertEquals(3, restarted.getActionBar().getTabCount());
    }

    @Test
    public void paidBookingOnTheCardOnFile() throws Exception {
        Ui.start("alice@example.com", "secret1");
        BookingActivity activity = book(101);
        BookingOrderFragment order = Ui.screen(activity, BookingOrderFragment.class);
        // A signed-in order form is prefilled from the profile, and its fields can still be
        // edited.
        assertEquals("Alice", Ui.text(order.getView(), R.id.firstName));
        type(order, R.id.firstName, "Fran");
        // SPRING5 takes £5 off the £25 ticket: 25.00 − 5.00 = 20.00, the total asserted below.
        type(order, R.id.promoVoucherCode, "SPRING5");
        ((Switch) order.getView().findViewById(R.id.agreeToTerms)).setChecked(true);
        click(order, R.id.btnNext);
        AttendeesFragment attendees = Ui.screen(activity, AttendeesFragment.class);
        // The sex spinner comes preselected for a signed-in user, so no choice is made here.
        assertEquals(1, ((Spinner) attendees.getView().findViewById(R.id.sex)).getSelectedItemPosition());
        click(attendees, R.id.btnNext);

        ExistingCardFragment card = Ui.screen(activity, ExistingCardFragment.class);
        View v = card.getView();
        // Only the last four digits of the stored card are shown.
        assertEquals("XXXX XXXX XXXX 4242", Ui.text(v, R.id.cardNumber));
        assertEquals("-£5.00", Ui.text(v, R.id.discount));
        assertEquals("£20.00", Ui.text(v, R.id.total));
        click(card, R.id.btnNext);

        Ui.screen(activity, OrderConfirmationFragment.class);
        assertTrue(attends("alice@example.com", 101));
    }

    @Test
    public void newCardIsDeclinedUntilTheBillingStandInHandsOutAToken() throws Exception {
        Ui.start(null, null);
        BookingActivity activity = book(101);
        click(Ui.screen(activity, LoginPromptFragment.class), R.id.btnNo);
        click(fillOrder(Ui.screen(activity, BookingOrderFragment.class), "gus@example.com", ""), R.id.btnNext);
        attendees(activity, 2);

        NewCardFragment card = Ui.screen(activity, NewCardFragment.class);
        // With no voucher, the total is the full £25.00 price.
        assertEquals("£25.00", Ui.text(card.getView(), R.id.total));
        type(card, R.id.cardNumber, "4000056655665556");
        // A month name is rejected locally, with a toast and no further step.
        type(card, R.id.expiryMonth, "Dec");
        click(card, R.id.btnNext);
        assertEquals("Please enter all your card details", ShadowToast.getTextOfLatestToast());
        type(card, R.id.expiryMonth, "12");
        type(card, R.id.expiryYear, "2031");
        type(card, R.id.cvcNumber, "123");
        click(card, R.id.btnNext);
        // With no Stripe test token the card is declined. The guest stays signed out, so no
        // account exists until a payment succeeds.
        Ui.waitUntil(() -> "Your card was declined.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ApplicationModel.getInstance(null).isLoggedIn());

        // Once a token is available, the same screen is retried and the booking completes.
        Stripe.setTestToken("tok_test_visa");
        click(card, R.id.btnNext);
        Ui.screen(activity, OrderConfirmationFragment.class);
        assertTrue(attends("gus@example.com", 101));
    }

    @Test
    public void signingInAtThePromptLeadsAUserWithCreditsToThemAndTheyBook() throws Exception {
        Ui.start(null, null);
        BookingActivity activity = book(101);
        click(Ui.screen(activity, LoginPromptFragment.class), R.id.btnYes);
        // The sign-in dialog appears asynchronously, hence the wait before its tag lookup.
        Ui.waitUntil(() -> activity.getFragmentManager().findFragmentByTag("SignInDialogFragment") != null);
        View signIn = ((SignInDialogFragment) activity.getFragmentManager().findFragmentByTag("SignInDialogFragment")).getView();
        ((EditText) signIn.findViewById(R.id.username)).setText("bob@example.com");
        ((EditText) signIn.findViewById(R.id.password)).setText("secret2");
        signIn.findViewById(R.id.btnSignin).performClick();

        // After signing in, Bob's 2 credits send the flow to the credits screen instead of the
        // order form.
        UseCreditsFragment credits = Ui.screen(activity, UseCreditsFragment.class);
        assertEquals("We've noticed that you have 2 credits on your account", Ui.text(credits.getView(), R.id.heading));
        click(credits, R.id.btnYes);
        Ui.screen(activity, CreditsOrderConfFragment.class);
        assertTrue(attends("bob@example.com", 101));

        // Restarting as Eve switches users within the same test. Eve is already booked on 101, so
        // using credits is refused.
        Ui.start("eve@example.com", "secret5");
        BookingActivity eve = book(101);
        click(Ui.screen(eve, UseCreditsFragment.class), R.id.btnYes);
        // Waiting for the "We're" prefix skips any earlier alert that is still the latest one.
        Ui.waitUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("We're"));
        assertEquals("We're unable to add you to this event.\nYou're already on the guest list for this event.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void orderFormShowsEachErrorOnItsField() throws Exception {
        Ui.start(null, null);
        BookingActivity activity = book(101);
        click(Ui.screen(activity, LoginPromptFragment.class), R.id.btnNo);
        // An invalid email and unchecked terms are both flagged on a single click, each on its own
        // field.
        BookingOrderFragment order = fillOrder(Ui.screen(activity, BookingOrderFragment.class), "not-an-email", "USEDPASS");
        ((Switch) order.getView().findViewById(R.id.agreeToTerms)).setChecked(false);
        click(order, R.id.btnNext);
        View v = order.getView();
        assertEquals("Invalid email", ((EditText) v.findViewById(R.id.emailAddress)).getError().toString());
        assertEquals("Please agree to our T&Cs before continuing", ((Switch) v.findViewById(R.id.agreeToTerms)).getError().toString());

        type(order, R.id.emailAddress, "fran@example.com");
        ((Switch) v.findViewById(R.id.agreeToTerms)).setChecked(true);
        // The voucher is checked by the server only after local checks pass, so its error arrives
        // later.
        click(order, R.id.btnNext);
        EditText code = (EditText) v.findViewById(R.id.promoVoucherCode);
        Ui.waitUntil(() -> code.getError() != null);
        assertEquals("Voucher has already been redeemed", code.getError().toString());
        // A rejected voucher keeps the order fragment on screen.
        assertTrue(order == activity.getFragmentManager().findFragmentById(android.R.id.content));
    }
}
