/*
 * Runs the user-and-group search screen under Robolectric against a small seeded contact set and
 * checks what it lists and how its controls behave. Each test calls one of the screen's start
 * methods on a plain host activity, then builds the screen from the intent that call sent. Typing
 * goes through the search field and settle, which moves the test scheduler past the debounce and
 * drains the main looper before it reads the rows. The contact store outlives each test, so seed
 * adds data only once.
 */
package com.lanbelio.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbelio.client.contacts.bean.ArtGroupEntity;
import com.lanbelio.client.contacts.bean.ArtTagEntity;
import com.lanbelio.client.contacts.bean.ArtUserEntity;
import com.lanbelio.client.contacts.db.ArtContactDB;
import com.lanbelio.client.courseware.activity.UserOrGroupSearchActivity;
import com.lanbelio.client.im.model.message.Message;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class UserOrGroupSearchActivityTest {
    /**
     * Expected rows for "al": the first three matching users, the more-users row, then the one
     * matching group. From the seed, bob does not match, alina (second type-1 tag) and alfred
     * (type 3) are not expected, and alison sits behind the more row.
     */
    private static final List<String> COMBINED = Arrays.asList("alice", "alan", "alex", "更多用户", "Alpha");
    /**
     * Stands in for the computation scheduler, so time passes only when settle advances it.
     */
    private final TestScheduler scheduler = new TestScheduler();
    private Activity host;

    @Before
    public void setUp() {
        // Installed before any screen is built, so its computation-scheduler work waits on this
        // scheduler.
        RxJavaHooks.setOnComputationScheduler(s -> scheduler);
        host = Robolectric.setupActivity(Activity.class);
        seed();
    }

    /** Puts a few contacts into the contact database, once: it outlives each screen, as the app's does. */
    static void seed() {
        // Tags of type 1 exist after the first seeding, so later calls from each test and from
        // SearchExample add no duplicate rows.
        if (!ArtContactDB.getInstance().fetchTagsByType(1).isEmpty())
            return;
        Realm realm = ArtContactDB.getInstance().getRealm();
        realm.beginTransaction();
        realm.copyToRealm(tag(1, "alice", "alan", "bob"));
        realm.copyToRealm(tag(1, "alina"));
        realm.copyToRealm(tag(2, "alex", "alison"));
        realm.copyToRealm(tag(3, "alfred"));
        realm.copyToRealm(group("Alpha"));
        realm.copyToRealm(group("Beta"));
        realm.commitTransaction();
    }

    @After
    public void tearDown() {
        // ButterKnife turns its click listeners on again from the main loop after each click.
        shadowOf(Looper.getMainLooper()).idle();
        // Restores the default RxJava schedulers so the test scheduler does not carry over into
        // other test classes.
        RxJavaHooks.reset();
    }

    @Test
    public void startMethodsOpenTheScreenAndCountTheSearch() {
        UserOrGroupSearchActivity.start(host, "1", 1);
        assertEquals(R.anim.activity_in_slide_left, shadowOf(host).getPendingTransitionEnterAnimationResourceId());
        UserOrGroupSearchActivity screen = open().get();
        assertEquals("搜索用户和群聊", text(screen, R.id.search_view).getHint().toString());
        // The event is read back from the log under tag TCAgent; the first such entry must be the
        // one counted when the screen opened.
        assertEquals("yx_txlss", ShadowLog.getLogsForTag("TCAgent").get(0).msg);

        UserOrGroupSearchActivity.startUserTypeSearch(host, "2", "teacher", 1);
        // peek leaves the intent queued, so open can still build the screen from it.
        assertEquals("teacher", shadowOf(host).peekNextStartedActivity().getStringExtra("userType"));
        assertEquals("搜索用户", text(open().get(), R.id.search_view).getHint().toString());

        Message message = new Message();
        UserOrGroupSearchActivity.start(host, "3", message, 1);
        // The screen must hand back the very same Message instance, not a copy.
        assertSame(message, open().get().getMessage());
    }

    @Test
    public void combinedSearchListsFirstTagUsersAndGroupsOrNoData() {
        UserOrGroupSearchActivity screen = openCombined();
        assertEquals(COMBINED, type(screen, "al"));
        assertEquals(View.GONE, screen.findViewById(R.id.no_data).getVisibility());
        // "A" matches both groups without regard to case ("Beta" has an "a") but no user, though
        // every seeded username contains a lower-case "a"; so the expected rows imply that users
        // are matched with case kept.
        assertEquals(Arrays.asList("Alpha", "Beta"), type(screen, "A"));
        assertEquals(Arrays.asList(), type(screen, "zz"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void moreUsersRowShowsAllUsersAlone() {
        UserOrGroupSearchActivity screen = openCombined();
        type(screen, "al");
        // Index 3 is the more-users row in COMBINED.
        list(screen).getChildAt(3).performClick();
        // After the click the list holds only users, all four, with no more row or group.
        assertEquals(Arrays.asList("alice", "alan", "alex", "alison"), settle(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.back_img).getVisibility());
    }

    @Test
    public void searchGroupsChoiceShowsGroupsOnly() {
        UserOrGroupSearchActivity screen = openCombined();
        screen.findViewById(R.id.search_group).performClick();
        // An empty keyword lists nothing and must not show the no-data view.
        assertEquals(Arrays.asList(), settle(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.no_data).getVisibility());
        assertEquals(Arrays.asList("Alpha"), type(screen, "al"));
    }

    @Test
    public void backArrowReturnsToCombinedSearchOrCloses() {
        UserOrGroupSearchActivity screen = openCombined();
        screen.findViewById(R.id.search_user).performClick();
        settle(screen);
        assertEquals(View.GONE, screen.findViewById(R.id.no_data).getVisibility());
        // User-only search lists alice, alan, alex and alison, with no more row.
        assertEquals(4, type(screen, "al").size());
        screen.findViewById(R.id.back_img).performClick();
        // Back returns to the combined results for the keyword still in the field.
        assertEquals(COMBINED, settle(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.back_img).getVisibility());

        UserOrGroupSearchActivity.start(host, "back_im1", 1);
        ActivityController<UserOrGroupSearchActivity> controller = open();
        // On this screen the back arrow is expected to finish it rather than switch modes.
        controller.get().findViewById(R.id.back_img).performClick();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void cancelClosesTheScreen() {
        UserOrGroupSearchActivity screen = openCombined();
        screen.findViewById(R.id.tv_operation).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void clearingTheFieldEmptiesTheListAndShowsTheChoices() {
        UserOrGroupSearchActivity screen = openCombined();
        type(screen, "al");
        // While a keyword is entered, the search-type choices are hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.search_type).getVisibility());
        assertEquals(Arrays.asList(), type(screen, ""));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_type).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void scrollingHidesTheKeyboard() {
        UserOrGroupSearchActivity screen = openCombined();
        type(screen, "al");
        InputMethodManager imm = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first so that the fling has something to hide.
        imm.showSoftInput(screen.findViewById(R.id.search_view), 0);
        list(screen).fling(0, 5000);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void contactsType2PutsTheScreenOnTheTaskList() {
        openCombined();
        // tasks is package-private, so this test reads it from MainApplication's own package.
        List<?> tasks = ((MainApplication) RuntimeEnvironment.getApplication()).tasks;
        assertTrue(tasks.isEmpty());
        UserOrGroupSearchActivity.start(host, "1", 2);
        UserOrGroupSearchActivity screen = open().get();
        assertEquals(1, tasks.size());
        // The list holds a WeakReference to the screen itself.
        assertSame(screen, ((java.lang.ref.WeakReference<?>) tasks.get(0)).get());
    }

    @Test
    public void aScreenOpenedAfterOneClosedSearchesAgain() {
        UserOrGroupSearchActivity.start(host, "1", 1);
        ActivityController<UserOrGroupSearchActivity> first = open();
        type(first.get(), "al");
        // Destroying the first screen before opening a second checks that search still works after
        // a teardown; ArtContactDB.getRealm opens a new Realm once close() has run.
        first.pause().stop().destroy();
        assertEquals(COMBINED, type(openCombined(), "al"));
    }

    /**
     * Builds an unmanaged tag whose users list holds a new ArtUserEntity per name, ready for
     * copyToRealm.
     */
    private static ArtTagEntity tag(int type, String... usernames) {
        ArtTagEntity tag = new ArtTagEntity();
        tag.type = type;
        for (String username : usernames) {
            ArtUserEntity user = new ArtUserEntity();
            user.username = username;
            tag.users.add(user);
        }
        return tag;
    }

    private static ArtGroupEntity group(String name) {
        ArtGroupEntity group = new ArtGroupEntity();
        group.name = name;
        return group;
    }

    private UserOrGroupSearchActivity openCombined() {
        UserOrGroupSearchActivity.start(host, "1", 1);
        return open().get();
    }

    /** Builds the screen from the intent that a start method sent, as Android would. */
    private ActivityController<UserOrGroupSearchActivity> open() {
        // getNextStartedActivity removes the intent from the host's queue, so each start call
        // pairs with exactly one open.
        return Robolectric.buildActivity(UserOrGroupSearchActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    private List<String> type(Activity screen, String keyword) {
        // Setting the text fires the field's text listeners, as typing would.
        text(screen, R.id.search_view).setText(keyword);
        return settle(screen);
    }

    /** Lets the 200 ms debounce pass and returns the rows that the list shows. */
    private List<String> settle(Activity screen) {
        scheduler.advanceTimeBy(200, TimeUnit.MILLISECONDS);
        // Runs the work posted to the main looper, so results and layout reach the list before its
        // rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list(screen).getChildCount(); i++)
            rows.add(((TextView) list(screen).getChildAt(i)).getText().toString());
        return rows;
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    private static EditText text(Activity screen, int id) {
        return screen.findViewById(id);
    }
}
