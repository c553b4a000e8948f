package com.lanbelio.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbelio.client.courseware.activity.UserOrGroupSearchActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/**
 * The start: opens the search screen in its host, Robolectric, as another screen of the app does, types the keyword
 * given as -Dkeyword and prints what the screen shows. Not part of the test run; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchExample {

    @Test
    public void search() {
        TestScheduler scheduler = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(s -> scheduler);
        UserOrGroupSearchActivityTest.seed();
        Activity host = Robolectric.setupActivity(Activity.class);
        UserOrGroupSearchActivity.start(host, "1", 1);
        Activity screen = Robolectric.buildActivity(UserOrGroupSearchActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.search_view)).setText(System.getProperty("keyword", "al"));
        scheduler.advanceTimeBy(200, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++)
            System.out.println("row: " + ((TextView) list.getChildAt(i)).getText());
        System.out.println("no-data view shown: " + (screen.findViewById(R.id.no_data).getVisibility() == View.VISIBLE));
        RxJavaHooks.reset();
    }
}
