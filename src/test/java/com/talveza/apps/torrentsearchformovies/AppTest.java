/*
 * Base for the Robolectric UI tests. start launches MainActivity through AppHost and keeps the
 * controller and the activity in fields, and every other instance helper reads from that activity,
 * so start or home must run first. Waiting for a condition is handed to AppHost.idleUntil, while
 * idle runs only what is already queued on the main looper. Lookup helpers find views, the
 * fragment in the content frame, cards by title and the adapter's movies. Snack and sheet helpers
 * tap and read what the app shows.
 */
package com.talveza.apps.torrentsearchformovies;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.talveza.apps.torrentsearchformovies.Adapter.ListAdapter;
import com.talveza.apps.torrentsearchformovies.Fragments.FragmentSearch;
import com.talveza.apps.torrentsearchformovies.Model.MovieModel;
import com.talveza.apps.torrentsearchformovies.host.AppHost;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Launches the app as its host does and walks it as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Runtime class name of Volley's network dispatcher threads. It is counted with threads to see
     * whether request queues have stopped.
     */
    protected static final String VOLLEY = "com.android.volley.NetworkDispatcher";
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    protected MainActivity start() throws Exception {
        controller = AppHost.launch();
        activity = controller.get();
        return activity;
    }

    protected MainActivity home() throws Exception {
        start();
        RecyclerView latest = view(R.id.recycler_view_1), topRated = view(R.id.recycler_view_2);
        // Both rows must have at least one card, so callers start from a home screen whose two
        // lists are already bound.
        waitFor(() -> latest.getChildCount() > 0 && topRated.getChildCount() > 0);
        return activity;
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        AppHost.idleUntil(condition);
    }

    /** Lets the app's requests finish when nothing on screen shows that they did. */
    protected static void settle() throws InterruptedException {
        // A fixed 1.5 second wait by the wall clock. It is for checks where the expected outcome
        // is that nothing changes, such as a page that must not be fetched again.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Counts the live threads of that class, such as Volley's dispatchers. */
    protected static long threads(String type) {
        // The class name must match exactly, so subclasses are not counted. Tests compare the
        // result with a count taken earlier rather than with zero.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.isAlive() && thread.getClass().getName().equals(type)).count();
    }

    protected static void idle() {
        // Runs only tasks already posted to the main looper and does not wait for background work.
        // It therefore suits clicks whose effects stay on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // Unchecked cast: the caller's declared type must fit the view with that id, or a
        // ClassCastException is thrown at the assignment. The result is null when the id is not in
        // the activity's hierarchy.
        return (T) activity.findViewById(id);
    }

    protected MenuItem drawerItem(int id) {
        return ((NavigationView) view(R.id.nav_view)).getMenu().findItem(id);
    }

    protected void drawer(int id) {
        // Calls the activity's handler directly, without opening the drawer, then runs whatever it
        // posted.
        activity.onNavigationItemSelected(drawerItem(id));
        idle();
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Waits until the screen of that type shows and answers its view. */
    protected View shown(Class<? extends Fragment> type) throws InterruptedException {
        // Checks both the type and the view, because a fragment can be in the frame before its
        // view is created.
        waitFor(() -> type.isInstance(screen()) && screen().getView() != null);
        return screen().getView();
    }

    /** Submits a query in the search box and waits for the search screen's first page. */
    protected RecyclerView search(String query) throws InterruptedException {
        ((SearchView) view(R.id.searchView)).setQuery(query, true);
        // setQuery with submit true fires the submit listener. The list is taken only once the
        // search fragment shows, since it may still be replacing another screen.
        RecyclerView list = shown(FragmentSearch.class).findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    protected static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // A list with no adapter, as after a search with no match, gives an empty list instead of
        // failing.
        if (list.getAdapter() != null)
            for (MovieModel movie : ((ListAdapter) list.getAdapter()).movieList)
                titles.add(movie.getTitle_english());
        return titles;
    }

    protected static View card(RecyclerView list, String title) {
        // Only attached children are scanned, so a card scrolled out of view is not found.
        for (int index = 0; index < list.getChildCount(); index++) {
            View card = list.getChildAt(index);
            if (((TextView) card.findViewById(R.id.tvname)).getText().toString().equals(title))
                return card;
        }
        throw new AssertionError("No card " + title);
    }

    /** Taps a card and the sheet's action. */
    protected void sheetAction(RecyclerView list, String title, int action) {
        card(list, title).performClick();
        // The sheet is taken as the latest dialog, so the card's click must open it without delay.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(action).performClick();
        idle();
    }

    protected String snackText() {
        // Idles first so a snackbar posted by a click is in the layout. Its text view is looked up
        // through the activity, so only one snackbar should be on screen.
        idle();
        return ((TextView) view(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    protected String snackAction() {
        return ((TextView) view(android.support.design.R.id.snackbar_action)).getText().toString();
    }

    protected void clickSnackAction() {
        idle();
        // The snackbar must be laid out before it can be clicked, and the action's effects are
        // posted, hence idle on both sides.
        view(android.support.design.R.id.snackbar_action).performClick();
        idle();
    }
}
