package com.dorridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorridex.backend.DorridexBackend;
import com.dorridex.model.ApplicationModel;
import com.dorridex.model.Profile;
import com.dorridex.services.ODService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Opens the dialog from the menu, fills both fields and presses sign in. It does not wait for
     * the answer, and returns the dialog so a failed attempt can be inspected.
     */
    private static SignInDialogFragment signIn(EventListActivity activity, String username, String password) {
        shadowOf(activity).clickMenuItem(R.id.action_login);
        // The dialog fragment is added asynchronously, so its views exist only once it is found.
        Ui.waitUntil(() -> activity.getFragmentManager().findFragmentByTag("SignInDialogFragment") != null);
        SignInDialogFragment dialog = (SignInDialogFragment) activity.getFragmentManager().findFragmentByTag("SignInDialogFragment");
        View v = dialog.getDialog().findViewById(R.id.btnSignin).getRootView();
        ((EditText) v.findViewById(R.id.username)).setText(username);
        ((EditText) v.findViewById(R.id.password)).setText(password);
        v.findViewById(R.id.btnSignin).performClick();
        return dialog;
    }

    @Test
    public void signInRestartsSignedInAndAWrongPasswordGivesTheFieldsBack() throws Exception {
        // When signed out, only one tab shows.
        Ui.start(null, null);
        EventListActivity activity = Robolectric.buildActivity(EventListActivity.class).setup().get();
        assertEquals(1, activity.getActionBar().getTabCount());

        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertEquals(activity.getString(R.string.about_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A wrong password must keep the dialog with its fields visible and editable, and must not
        // sign in.
        SignInDialogFragment wrong = signIn(activity, "alice@example.com", "wrong");
        Ui.waitUntil(() -> "The username / password was incorrect".equals(ShadowToast.getTextOfLatestToast()));
        View fields = wrong.getDialog().findViewById(R.id.username);
        assertEquals(View.VISIBLE, fields.getVisibility());
        assertTrue(fields.isEnabled());
        assertFalse(ApplicationModel.getInstance(null).isLoggedIn());
        // Dismissed so that the next sign-in finds the newly shown dialog by its tag, not this
        // one.
        wrong.dismiss();

        signIn(activity, "alice@example.com", "secret1");
        // A successful sign-in restarts the list activity instead of updating it in place.
        Ui.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        EventListActivity restarted = Ui.next(activity, EventListActivity.class);
        ActionBar bar = restarted.getActionBar();
        // Signing in adds the "My events" and "Inbox" tabs after the first.
        assertEquals("My events", bar.getTabAt(1).getText());
        assertEquals("Inbox", bar.getTabAt(2).getText());
        assertEquals("alice@example.com", ApplicationModel.getInstance(null).getUsername());

        // The password is neither kept nor needed again: the service's session token signs requests
        SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        assertFalse(prefs.getAll().containsValue("secret1"));
        // The session from sign-in alone is enough for this call.
        assertEquals("Alice", new ODService().getCurrentUser().firstName);
    }

    @Test
    public void signInThatFailsWhileTheAppIsInTheBackgroundShowsItsError() throws Exception {
        Ui.start(null, null);
        // The controller is kept so the activity can be sent to the background below.
        ActivityController<EventListActivity> controller = Robolectric.buildActivity(EventListActivity.class).setup();
        EventListActivity activity = controller.get();
        ListView list = ((ListFragment) activity.getFragmentManager().findFragmentByTag("events")).getListView();
        // The first load must finish before the backend stops, so that only the sign-in request
        // fails.
        Ui.waitUntil(() -> list.getAdapter() != null);
        DorridexBackend.stop();

        signIn(activity, "alice@example.com", "secret1");
        // The app is backgrounded, with its state saved, while the request is still in flight. The
        // error must still arrive as the "error" fragment.
        controller.pause().saveInstanceState(new Bundle()).stop();
        Ui.waitUntil(() -> activity.getFragmentManager().findFragmentByTag("error") != null);
        DorridexBackend.start();
    }

    @Test
    public void signOutDissociatesTheDeviceAndRestartsSignedOut() throws Exception {
        Ui.start("alice@example.com", "secret1");
        // A device is associated first so that signing out has something to dissociate.
        ApplicationModel.getInstance(null).setGcmRegistrationId("device-1");
        new ODService().associateDeviceToUser();
        assertEquals("u-alice", DorridexBackend.devices().get("device-1"));

        EventListActivity activity = Robolectric.buildActivity(EventListActivity.class).setup().get();
        assertEquals(3, activity.getActionBar().getTabCount());
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        Ui.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertFalse(ApplicationModel.getInstance(null).isLoggedIn());
        // Dissociation leaves the device mapped to an empty user instead of removing its entry.
        assertEquals("", DorridexBackend.devices().get("device-1"));
        assertEquals(1, Ui.next(activity, EventListActivity.class).getActionBar().getTabCount());
    }

    private static EditProfileActivity editProfile() {
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // Editing has two tabs. The container check makes sure the first tab's views exist before
        // tests use them.
        Ui.waitUntil(() -> activity.getActionBar().getTabCount() == 2 && activity.findViewById(R.id.tabbed_container) != null);
        return activity;
    }

    @Test
    public void editProfileRestoredByTheSystemLoadsItsProfileAgain() throws Exception {
        Ui.start("alice@example.com", "secret1");
        // The state is saved as the system would save it before killing the process.
        ActivityController<EditProfileActivity> killed = Robolectric.buildActivity(EditProfileActivity.class).setup();
        Ui.waitUntil(() -> killed.get().findViewById(R.id.jobTitle) != null);
        Bundle state = new Bundle();
        killed.saveInstanceState(state);

        // Recreated from the saved bundle, the screen must fetch the profile again to show the job
        // title.
        EditProfileActivity restored = Robolectric.buildActivity(EditProfileActivity.class).setup(state).get();
        Ui.waitUntil(() -> restored.getActionBar().getTabCount() == 2);
        Ui.waitUntil(() -> "Architect".equals(Ui.text(restored.findViewById(R.id.tabbed_container), R.id.jobTitle)));
    }

    @Test
    public void editedProfileIsSavedWithItsDateOfBirth() throws Exception {
        Ui.start("alice@example.com", "secret1");
        EditProfileActivity activity = editProfile();
        Ui.waitUntil(() -> activity.findViewById(R.id.jobTitle) != null);
        assertEquals("Architect", Ui.text(activity.findViewById(R.id.tabbed_container), R.id.jobTitle));

        ((EditText) activity.findViewById(R.id.firstName)).setText("Ali");
        ((EditText) activity.findViewById(R.id.jobTitle)).setText("Engineer");
        ((EditText) activity.findViewById(R.id.workLocation)).setText("Kings Cross");
        ((EditText) activity.findViewById(R.id.liveLocation)).setText("Camden");
        ((EditText) activity.findViewById(R.id.biography)).setText("Builds bridges.");
        activity.findViewById(R.id.action_set_dob).performClick();
        Ui.waitUntil(() -> activity.getFragmentManager().findFragmentByTag("datePicker") != null);
        ((DatePickerFragment) activity.getFragmentManager().findFragmentByTag("datePicker")).onDateSet(null, 1991, 2, 5);
        assertEquals("5 March 1991", Ui.text(activity.findViewById(R.id.tabbed_container), R.id.action_set_dob));

        activity.findViewById(R.id.action_save).performClick();
        Ui.waitUntil(() -> "Saved.".equals(ShadowToast.getTextOfLatestToast()));

        Profile saved = new ODService().getCurrentUserProfile();
        assertEquals("Ali", saved.firstName);
        assertEquals("Engineer", saved.jobTitle);
        assertEquals("Kings Cross", saved.workLocation);
        assertEquals("Camden", saved.liveLocation);
        assertEquals("Builds bridges.", saved.biography);
        // Only the day is compared, formatted in the default time zone, so the stored time of day
        // does not matter.
        assertEquals("1991-03-05", new SimpleDateFormat("yyyy-MM-dd").format(saved.dateOfBirth));
    }

    @Test
    public void photoFromTheGalleryIsUploadedAndServedAtItsNewAddress() throws Exception {
        Ui.start("alice@example.com", "secret1");
        EditProfileActivity activity = editProfile();
        ActionBar bar = activity.getActionBar();
        // The photo editor is the second tab.
        bar.selectTab(bar.getTabAt(1));
        Ui.waitUntil(() -> activity.getFragmentManager().findFragmentByTag("photo") != null);
        EditProfilePhotoFragment photo = (EditProfilePhotoFragment) activity.getFragmentManager().findFragmentByTag("photo");

        photo.getView().findViewById(R.id.action_from_gallery).performClick();
        // The gallery button starts a chooser, not a gallery app directly.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // A picture whose provider gives no file path
        Uri noPath = Uri.parse("content://media/external/images/media/7");
        // An empty cursor means the provider yields no file path. The fragment must answer with
        // the toast, not crash.
        shadowOf(activity.getContentResolver()).setCursor(noPath, new RoboCursor());
        photo.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(noPath));
        assertEquals("Sorry, there was an error accessing that image. Try using one from the camera roll", ShadowToast.getTextOfLatestToast());

        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        // A small real JPEG, so that decoding and EXIF reading get a valid file.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        photo.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Ui.waitUntil(() -> "Saved!".equals(ShadowToast.getTextOfLatestToast()));

        String address = new ODService().getCurrentUserProfile().profilePhotoUrl;
        // After the upload, the profile points at the address the service gave the photo.
        assertEquals("/photos/u-alice-1.jpg", address);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("userid", "u-alice");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
        ImageView shown = (ImageView) profile.findViewById(R.id.photo);
        Ui.waitUntil(() -> shown.getDrawable() instanceof BitmapDrawable);
        // The profile screen must fetch the image from that new address.
        assertTrue(DorridexBackend.requests.contains("GET " + address));

        // The service no longer knows the session: the upload fails, and says so
        DorridexBackend.reset();
        // A failed upload shows the error dialog and no toast, so the toast count must stay the
        // same.
        int toasts = ShadowToast.shownToastCount();
        photo.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Ui.waitUntil(() -> activity.getFragmentManager().findFragmentByTag("error") != null);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
