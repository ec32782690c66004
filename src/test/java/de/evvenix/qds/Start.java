/*
 * Starts the manifest's launcher activity under Robolectric and renders the texts of its visible
 * views as plain lines. ScreensTest reuses launch(), and VsTest uses show() for its assertions and
 * error messages.
 */
package de.evvenix.qds;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would: the activity that the manifest names as launcher, then prints
 * what its screen shows. Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println(show(launch()));
    }

    /** The launcher activity of the manifest, created, started and resumed. */
    static Activity launch() throws Exception {
        // getLaunchIntentForPackage returns the activity with MAIN and LAUNCHER in the manifest;
        // if there is none it returns null and the next line throws.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() creates, starts and resumes the activity, so the returned screen is laid out and
        // can be read.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** The texts of the visible views, in layout order, one a line. */
    static String show(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Returning before the children means a hidden or gone layout hides its whole subtree from
        // the output.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText e = (EditText) view;
            // An edit field prints its text in brackets, or its hint when it is empty, or "[]"
            // when it has neither, so an empty field still shows up.
            out.append("[").append(e.getText().length() > 0 ? e.getText() : e.getHint() == null ? "" : e.getHint()).append("]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Buttons extend TextView and so print their labels too; views with empty text are
            // skipped.
            out.append(((TextView) view).getText()).append("\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
