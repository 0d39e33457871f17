package com.example.lotto;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import central.CentralServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program (the README's start command, not one of the tests): the central server's
 * stand-in on api_server's port, then the manifest's LAUNCHER activity in Robolectric, printing the
 * texts its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    // Runs before Robolectric creates App, whose start fetches the pending draws from the server.
    @BeforeClass
    public static void startServer() throws Exception {
        CentralServer.start(8089);
    }

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.lotto");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        // setup() takes the activity through create, start and resume, so the first screen's views
        // exist before they are printed.
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher)
                .setup().get();
        System.out.println("== " + activity.getTitle() + " (" + info.activityInfo.name + ")");
        print(activity.getWindow().getDecorView());
    }

    /**
     * Prints visible TextViews, including buttons and edit fields, depth first in layout order,
     * and shows an empty text as its hint in brackets. Only the view's own visibility is checked,
     * so a visible text inside a hidden group still prints.
     */
    static void print(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
    }
}
