package com.dorridex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.view.View;

import com.dorridex.ErrorDialogFragment;
import com.dorridex.R;
import com.dorridex.Ui;
import com.dorridex.ui.myevents.MyEventActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceErrorsTest {

    @Test
    public void signedOutCallsAreUnauthorized() throws Exception {
        // With no credentials, the service call throws UnauthorizedServiceException instead of
        // returning.
        Ui.start(null, null);
        try {
            new ODService().getCurrentUser();
            fail("Expected the service to refuse");
        } catch (UnauthorizedServiceException expected) {
        }
    }

    @Test
    public void aServerErrorShowsItsCodeInTheErrorDialog() throws Exception {
        Ui.start("alice@example.com", "secret1");
        // Alice is not attending event 101, so loading it as her event fails with the server code
        // UserNotAttending.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyEventActivity.class).putExtra("id", 101);
        MyEventActivity activity = Robolectric.buildActivity(MyEventActivity.class, intent).setup().get();
        Ui.waitUntil(() -> activity.getFragmentManager().findFragmentByTag("error") != null);

        View dialog = ((ErrorDialogFragment) activity.getFragmentManager().findFragmentByTag("error")).getView();
        assertEquals("There was a server error.", Ui.text(dialog, R.id.errorDescription));
        assertEquals("UserNotAttending", Ui.text(dialog, R.id.errorCode));
        // The retry button is hidden for this server error.
        assertEquals(View.GONE, dialog.findViewById(R.id.btnRetry).getVisibility());
        // Behind the dialog, the screen's headline is replaced with the load-failure text.
        assertEquals("An error occurred loading this content, please ensure your Internet connection is OK",
                Ui.text(activity.findViewById(android.R.id.content), R.id.headline));
    }
}
