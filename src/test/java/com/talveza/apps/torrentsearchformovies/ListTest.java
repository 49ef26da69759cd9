/*
 * Checks the movie lists: the home rows, search results, paging, filters, list style, and the
 * drawer's share and rate links. Some tests change MainActivity's static filter_limit, which sets
 * the page size, and SearchQuery, which holds the request base. The @After puts filter_limit back
 * to 50. Titles are read from the adapter's movie list, and where order matters waitForTitles
 * waits until the list equals the given titles exactly.
 */
package com.talveza.apps.torrentsearchformovies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talveza.apps.torrentsearchformovies.Fragments.FragmentDetail;
import com.talveza.apps.torrentsearchformovies.Fragments.FragmentHome;
import com.talveza.apps.torrentsearchformovies.Fragments.FragmentSearch;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ListTest extends AppTest {

    @After
    public void defaultLimit() {
        // The page size is static, so a value shrunk by a paging test would otherwise carry into
        // later tests in the same process.
        MainActivity.filter_limit = "50";
    }

    private RecyclerView list() {
        // Reads the list of whatever fragment is in the content frame, so it follows screen
        // changes.
        return screen().getView().findViewById(R.id.recycler_view);
    }

    private void waitForTitles(String... titles) throws InterruptedException {
        List<String> expected = Arrays.asList(titles);
        // Checks for the view first, since the fragment can be in place before its view exists.
        // Equality needs the same titles in the same order.
        waitFor(() -> screen().getView() != null && titles(list()).equals(expected));
    }

    private void choose(int spinner, String label) throws InterruptedException {
        Spinner view = view(spinner);
        // Chooses by label rather than by index, then idle lets the selection listener run.
        for (int index = 0; index < view.getCount(); index++)
            if (view.getItemAtPosition(index).equals(label))
                view.setSelection(index);
        idle();
    }

    @Test
    public void homeRowsHoldTheLatestAndTheTopRatedMovies() throws Exception {
        // Counted before launching, so only the dispatchers started by the rows are measured.
        long dispatchers = threads(VOLLEY);
        home();
        // Each row's request queue stops once its answer is in.
        waitFor(() -> threads(VOLLEY) <= dispatchers);
        RecyclerView latest = view(R.id.recycler_view_1), topRated = view(R.id.recycler_view_2);
        // Only the first three cards of each row are pinned, which fixes each row's order without
        // depending on its length.
        assertEquals(Arrays.asList("Signal: Lost?", "The Clockmaker's Daughter", "Desert Choir"), titles(latest).subList(0, 3));
        assertEquals(Arrays.asList("Glass Meridian", "The Iron Orchard", "Desert Choir"), titles(topRated).subList(0, 3));
        View card = card(topRated, "Glass Meridian");
        assertEquals("8.7", ((TextView) card.findViewById(R.id.tvimdb)).getText().toString());
        assertEquals("2022", ((TextView) card.findViewById(R.id.tvyear)).getText().toString());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.ivfav).getVisibility());
        // Cover images load asynchronously, so the test waits until the card's image view holds a
        // bitmap.
        waitFor(() -> ((ImageView) card.findViewById(R.id.iview)).getDrawable() instanceof BitmapDrawable);

        search("light");
        // Home chosen from the drawer replaces the search screen.
        drawer(R.id.nav_home);
        assertTrue(screen() instanceof FragmentHome);
    }

    @Test
    public void searchListsMatchingTitlesAndNothingForNoMatch() throws Exception {
        home();
        // The term is encoded into the URL, so a two-word title's one page is fetched once.
        assertEquals(Collections.singletonList("Harbor Lights"), titles(search("harbor lights")));
        // A fixed wait gives any second fetch the chance to append a duplicate, yet the list must
        // still hold one title.
        settle();
        assertEquals(Collections.singletonList("Harbor Lights"), titles(list()));

        // The upper-case term still finds both titles, and SearchQuery keeps the term as it was
        // typed.
        assertEquals(Arrays.asList("Harbor Lights", "The Last Lighthouse Keeper"), titles(search("LIGHT")));
        assertTrue(MainActivity.SearchQuery.contains("query_term=LIGHT"));

        // Back from Details shows the page already loaded, without fetching it again.
        RecyclerView list = search("o");
        List<String> found = titles(list);
        sheetAction(list, found.get(0), R.id.ll_action_detail);
        shown(FragmentDetail.class);
        activity.onBackPressed();
        shown(FragmentSearch.class);
        settle();
        // The same titles in the same order after a fixed wait show that the page was neither
        // reloaded nor appended to.
        assertEquals(found, titles(list()));

        ((SearchView) view(R.id.searchView)).setQuery("nothing like this", true);
        settle();
        // A search with no match leaves the list without an adapter.
        assertNull(list().getAdapter());
    }

    @Test
    public void reachingTheLastCardAppendsTheNextPages() throws Exception {
        // A page size of four makes paging visible with a small result set.
        MainActivity.filter_limit = "4";
        home();
        long dispatchers = threads(VOLLEY);
        RecyclerView list = search("e");
        // The first page's last card shows at once, so page 2 follows it.
        waitFor(() -> list.getAdapter().getItemCount() == 8);

        // A page that fails is asked for again when the last card shows next, here in a new style.
        String query = MainActivity.SearchQuery;
        // Points requests at an address that fails, so the attempt at page 3 made below fails
        // once.
        MainActivity.SearchQuery = "https://yts.am/api/v2/missing.json?";
        list.scrollToPosition(7);
        settle();
        MainActivity.SearchQuery = query;
        // The working query is restored before the last card shows again, so the retry that
        // follows can succeed.
        view(R.id.iv_listSetting).performClick();
        list.scrollToPosition(7);
        waitForTitles("Glass Meridian", "The Iron Orchard", "Desert Choir", "Salt and Thunder",
                "Wolves of Ember Ridge", "The Last Lighthouse Keeper", "Midnight Cartographer", "A Quiet Algorithm",
                "Paper Comets", "The Clockmaker's Daughter");
        // Ten results in pages of four come as 4, 4 and 2. The short third page ends paging, so
        // showing card 9 adds nothing and the count stays 10.
        list.scrollToPosition(9);
        settle();
        assertEquals(10, list.getAdapter().getItemCount());
        // By the end, every dispatcher started for the paging requests has stopped.
        waitFor(() -> threads(VOLLEY) <= dispatchers);
    }

    @Test
    public void filtersRunTheSearchWithEachChoice() throws Exception {
        home();
        // The panel toggles: this click shows it, and the click at the end of the test hides it.
        view(R.id.iv_searchSetting).performClick();
        assertEquals(View.VISIBLE, view(R.id.ll_searchSetting).getVisibility());
        idle();

        choose(R.id.spinner_genre, "Drama");
        // Opening the panel applied its first choices, so the order is Latest.
        waitForTitles("Glass Meridian", "The Last Lighthouse Keeper", "The Iron Orchard", "Harbor Lights");
        // Each choice narrows the last: +7 drops the one drama below that rating from the four.
        choose(R.id.spinner_rating, "+7");
        waitForTitles("Glass Meridian", "The Iron Orchard", "Harbor Lights");
        choose(R.id.spinner_order, "Year(Asc)");
        waitForTitles("The Iron Orchard", "Harbor Lights", "Glass Meridian");
        choose(R.id.spinner_quality, "720p");
        waitForTitles("Harbor Lights", "Glass Meridian");
        // Every filter ends up as a query parameter: quality, minimum rating, lower-cased genre,
        // and sort order.
        assertTrue(MainActivity.SearchQuery.startsWith(
                "https://yts.am/api/v2/list_movies.json?quality=720p&minimum_rating=7&genre=drama&sort_by=year&order_by=asc"));

        view(R.id.iv_searchSetting).performClick();
        assertEquals(View.GONE, view(R.id.ll_searchSetting).getVisibility());
    }

    @Test
    public void listStyleCyclesKeepsThePagesAndIsSaved() throws Exception {
        home();
        RecyclerView list = search("o");
        int loaded = list.getAdapter().getItemCount();
        // The first click turns the list into a single-column linear list, and the loaded count is
        // kept.
        view(R.id.iv_listSetting).performClick();
        idle();
        // The exact class is compared because GridLayoutManager extends LinearLayoutManager, so
        // instanceof would also pass for a grid.
        assertTrue(list.getLayoutManager().getClass() == LinearLayoutManager.class);
        assertEquals(loaded, list.getAdapter().getItemCount());
        View card = card(list, "The Iron Orchard");
        // The single style's card shows the genres, and the MPA rating in the tvsize view.
        assertEquals("Drama, History", ((TextView) card.findViewById(R.id.tvgenres)).getText().toString());
        assertEquals("R", ((TextView) card.findViewById(R.id.tvsize)).getText().toString());

        view(R.id.iv_listSetting).performClick();
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        view(R.id.iv_listSetting).performClick();
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        view(R.id.iv_listSetting).performClick();
        // Three more clicks cycle through two and three columns and back to single, which is saved
        // as "Single" in the default preferences and read again at the next start.
        assertEquals("Single", PreferenceManager.getDefaultSharedPreferences(activity).getString("ListType", ""));

        home();
        assertTrue(search("o").getLayoutManager().getClass() == LinearLayoutManager.class);
    }

    @Test
    public void drawerSharesTheStoreLinkAndRatesInTheStore() throws Exception {
        home();
        // The store page built from the package name is expected both as the shared text and as
        // the fallback for rating.
        String page = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        drawer(R.id.nav_share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(page, send.getStringExtra(Intent.EXTRA_TEXT));

        drawer(R.id.nav_rate);
        // Rating first tries the store app's own scheme.
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), shadowOf(activity).getNextStartedActivity().getData());

        // Without a store app, the store's web page opens.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        // With checkActivities on, startActivity throws for intents that nothing resolves, so the
        // store scheme fails and only the web page intent registered here can start.
        shadowOf(activity.getApplication()).checkActivities(true);
        drawer(R.id.nav_rate);
        assertEquals(Uri.parse(page), shadowOf(activity).getNextStartedActivity().getData());
    }
}
