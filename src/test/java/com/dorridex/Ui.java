package com.dorridex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridex.backend.DorridexBackend;
import com.dorridex.model.ApplicationModel;
import com.dorridex.services.ODService;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: the backend, sign-in state, and waiting for the app's background work. */
public class Ui {

    static {
        // Android's URLConnection.getContent gives images as a stream, as the app reads them;
        // the JDK's would give an image producer.
        try {
            // Only image types get this handler. A null return leaves other types to the defaults.
            // The factory can be set once per JVM, and a second call throws the Error caught
            // below.
            URLConnection.setContentHandlerFactory(type -> !type.startsWith("image/") ? null : new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier sandbox
        }
    }

    /** Starts (or re-seeds) the backend stand-in and signs the app in as username, or out for null. */
    public static void start(String username, String password) throws Exception {
        DorridexBackend.start();
        ApplicationModel model = ApplicationModel.getInstance(RuntimeEnvironment.getApplication());
        // A null username signs out, so each test starts from a known session.
        if (username == null) {
            model.doLogout();
        } else {
            new ODService().login(username, password);
        }
    }

    /** Runs the main looper until the condition holds, the background work given ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline runs from the first check, and the test then fails instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idle runs work already posted to the main thread. The sleep lets background threads
            // progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("Timed out waiting for the screen");
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The bitmap the image view shows, if any. */
    public static Bitmap shown(ImageView image) {
        // Any drawable is taken to be a BitmapDrawable; any other kind throws ClassCastException.
        return image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** The row the list's adapter draws at position. */
    public static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // No convertView is passed, so each call binds a new view, not the row on screen.
        return adapter.getView(position, null, list);
    }

    /** Clicks the row at position as a user would. */
    public static void click(ListView list, int position) {
        // The adapter's own id is passed so that listeners keyed on it see the real value.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    /** Waits until the fragment in front of the activity's content is of the given class, and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T screen(Activity activity, Class<T> cls) {
        // Fragment transactions commit asynchronously, hence the wait.
        waitUntil(() -> cls.isInstance(activity.getFragmentManager().findFragmentById(android.R.id.content)));
        return (T) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Opens the activity that from started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Idles first so that starts posted to the main looper have happened.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the intent, so a later call sees the next one, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            fail("Expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        // A new activity is built from the intent; from is left as it is.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
