/*
 * Drives one movie's actions end to end: from a card's bottom sheet (copy magnet, favorite,
 * details) and from the details screen (qualities, trailer, torrent file, magnet, banner). Each
 * test reaches its screen through home and search, then checks what the user sees against the
 * movie held by the adapter or by the details fragment's "model" argument. Expected hashes are
 * therefore taken from the loaded data rather than written in. Clipboard and started intents are
 * read through the activity's shadows. The download test compares the file on external storage
 * with the bytes its torrent URL serves.
 */
package com.talveza.apps.torrentsearchformovies;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.talveza.apps.torrentsearchformovies.Adapter.ListAdapter;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.talveza.apps.torrentsearchformovies.Fragments.FragmentDetail;
import com.talveza.apps.torrentsearchformovies.Fragments.FragmentFavorites;
import com.talveza.apps.torrentsearchformovies.Model.MovieModel;
import com.talveza.apps.torrentsearchformovies.Model.TorrentModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;

public class CardTest extends AppTest {

    private MovieModel movie(RecyclerView list, String title) {
        // Finds the movie object behind a title in the adapter, so expected values follow the
        // loaded data. A missing title fails with an AssertionError that names it.
        for (MovieModel movie : ((ListAdapter) list.getAdapter()).movieList)
            if (movie.getTitle_english().equals(title))
                return movie;
        throw new AssertionError(title);
    }

    private static String hash(MovieModel movie, String quality) {
        // Returns the first torrent whose quality equals the string exactly, such as "720p".
        // getTorrents must not be null here.
        for (TorrentModel torrent : movie.getTorrents())
            if (torrent.getQuality().equals(quality))
                return torrent.getHash();
        throw new AssertionError(quality);
    }

    private String clipboard() {
        // Reads the first item of the primary clip. It throws a NullPointerException if nothing
        // was copied.
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Shares from the snack and answers the text that the chooser's ACTION_SEND carries. */
    private String sharedFromSnack() {
        clickSnackAction();
        // The snack's action starts a chooser whose EXTRA_INTENT holds the actual ACTION_SEND.
        // getNextStartedActivity also removes that intent from the shadow's queue, so each share
        // is read only once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Searches for one movie and opens its details from the card's sheet. */
    private View details(String query, String title) throws Exception {
        home();
        // home runs first so the activity and its search box exist before search uses them.
        sheetAction(search(query), title, R.id.ll_action_detail);
        return shown(FragmentDetail.class);
    }

    private String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void sheetCopiesTheMagnetOfTheFirst720or1080Torrent() throws Exception {
        home();
        RecyclerView list = search("paper");
        card(list, "Paper Comets").performClick();
        // The favorite row's label shows the starting state: a movie not yet marked offers "add".
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.ll_action_fav);
        assertEquals(activity.getString(R.string.bottom_sheet_fav_add), ((TextView) sheet.findViewById(R.id.tv_fav)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_action_download).performClick();

        // For a 720p hash h, the expected text is "magnet:?xt=urn:btih:" followed by h. The same
        // text must be in the clipboard and in the shared intent.
        String magnet = "magnet:?xt=urn:btih:" + hash(movie(list, "Paper Comets"), "720p");
        assertEquals(magnet, clipboard());
        assertEquals("Copied Clipboard", snackText());
        assertEquals(magnet, sharedFromSnack());
    }

    @Test
    public void favoritesAreSavedShownKeptAcrossStartsAndRemoved() throws Exception {
        home();
        // The favorite is set from the top-rated row on home. Only the chosen card's heart becomes
        // visible, and its neighbour's stays invisible.
        sheetAction(view(R.id.recycler_view_2), "Glass Meridian", R.id.ll_action_fav);
        assertEquals(View.VISIBLE, card(view(R.id.recycler_view_2), "Glass Meridian").findViewById(R.id.ivfav).getVisibility());
        assertEquals(View.INVISIBLE, card(view(R.id.recycler_view_2), "The Iron Orchard").findViewById(R.id.ivfav).getVisibility());

        // home launches the app again, so what follows checks what the stored favorites bring back
        // after a fresh start.
        home();
        // A freshly loaded copy of the saved movie shows as favorite: favorites match by id.
        RecyclerView list = search("glass");
        View card = card(list, "Glass Meridian");
        assertEquals(View.VISIBLE, card.findViewById(R.id.ivfav).getVisibility());
        drawer(R.id.nav_favorites);
        RecyclerView favorites = shown(FragmentFavorites.class).findViewById(R.id.recycler_view);
        // The favorites list is filled after its screen shows, so the test waits for the first
        // card.
        waitFor(() -> favorites.getChildCount() > 0);
        assertEquals(Collections.singletonList("Glass Meridian"), titles(favorites));

        card(favorites, "Glass Meridian").performClick();
        assertEquals(activity.getString(R.string.bottom_sheet_fav_rem),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_fav)).getText().toString());
        // Tapping the row again removes the favorite: the heart hides at once and the static
        // favoriteList becomes empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_action_fav).performClick();
        assertEquals(View.INVISIBLE, favorites.getChildAt(0).findViewById(R.id.ivfav).getVisibility());
        assertTrue(MainActivity.favoriteList.isEmpty());

        home();
        drawer(R.id.nav_favorites);
        // After the last favorite is removed and the app starts again, the favorites screen sets
        // no adapter at all rather than an empty one.
        assertNull(((RecyclerView) shown(FragmentFavorites.class).findViewById(R.id.recycler_view)).getAdapter());
    }

    @Test
    public void detailsShowTheMovieTrailerAndItsQualities() throws Exception {
        View screen = details("midnight", "Midnight Cartographer");
        assertEquals("Midnight Cartographer", text(screen, R.id.tv_movieName));
        // Expected formats: runtime followed by " min", the year alone, the rating with one
        // decimal, and the genres joined by getGenres.
        assertEquals("98 min", text(screen, R.id.tv_movieDuration));
        assertEquals("2018", text(screen, R.id.tv_movieYear));
        assertEquals("6.4", text(screen, R.id.tv_movieImdb));
        assertEquals("Adventure, Fantasy", text(screen, R.id.tv_movieGenres));
        assertEquals("A mapmaker draws roads that appear only after dark.", text(screen, R.id.tv_detai_desc));
        // The trailer player is a framework fragment, hence getFragmentManager rather than the
        // support manager. It is added later, so the test waits for it.
        waitFor(() -> activity.getFragmentManager().findFragmentById(R.id.frame_fragment) != null);
        assertEquals("midCart103", ((YouTubePlayerFragment) activity.getFragmentManager().findFragmentById(R.id.frame_fragment)).getCuedVideoId());

        RadioButton rb720 = screen.findViewById(R.id.rb_720), rb1080 = screen.findViewById(R.id.rb_1080), rb3d = screen.findViewById(R.id.rb_3d);
        // 720p is checked first when the movie has it, and every quality the movie has is enabled.
        assertTrue(rb720.isChecked() && rb720.isEnabled() && rb1080.isEnabled() && rb3d.isEnabled());
        assertEquals("60", text(screen, R.id.tv_seeds));
        assertEquals("9", text(screen, R.id.tv_peers));
        assertEquals("0.73 GB", text(screen, R.id.tv_size));
        // Choosing 3D swaps the shown swarm numbers for that torrent's.
        rb3d.performClick();
        assertEquals("8", text(screen, R.id.tv_seeds));
    }

    @Test
    public void detailsEnableOnlyPresentQualitiesAndHideTorrentsWhenNone() throws Exception {
        View screen = details("iron", "The Iron Orchard");
        // A quality the movie lacks is both disabled and gone, and the check falls to the next one
        // present, 1080p here.
        assertFalse(((RadioButton) screen.findViewById(R.id.rb_720)).isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.rb_720).getVisibility());
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_1080)).isChecked());
        assertEquals("310", text(screen, R.id.tv_seeds));

        screen = details("algorithm", "A Quiet Algorithm");
        // A movie with no torrents hides the whole torrent block.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_torrent).getVisibility());
    }

    @Test
    public void downloadWritesTheTorrentFileOnlyWithStoragePermission() throws Exception {
        View screen = details("signal", "Signal: Lost?");
        // The expected file name drops the ':' and '?' of "Signal: Lost?" and sits under
        // Download/Torrent.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Torrent/Signal Lost.torrent");
        screen.findViewById(R.id.iv_download).performClick();
        // Nothing on screen shows that a write did not happen, so the test waits a fixed time
        // before checking that the file is absent.
        settle();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(file.exists());

        // With the permission granted, the same tap takes the path that downloads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.iv_download).performClick();
        waitFor(file::exists);
        MovieModel movie = (MovieModel) screen().getArguments().getSerializable("model");
        // The file must match, byte for byte, what the first torrent's URL serves.
        try (InputStream served = new URL(movie.getTorrents().get(0).getUrl()).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
        assertEquals("Path:'Download/Torrent'", snackText());
        assertEquals("Open Folder", snackAction());

        // Turning the screen before the file comes still writes it.
        assertTrue(file.delete());
        // The tap is followed at once by recreate, so the activity instance that asked for the
        // file is destroyed while the request may still be running.
        screen.findViewById(R.id.iv_download).performClick();
        controller.recreate();
        waitFor(file::exists);
    }

    @Test
    public void detailMagnetCopiesTheSelectedQualityAndShares() throws Exception {
        View screen = details("salt", "Salt and Thunder");
        // Selecting 1080p before the magnet tap makes the copied hash that torrent's instead of
        // the default 720p.
        screen.findViewById(R.id.rb_1080).performClick();
        screen.findViewById(R.id.iv_magnet).performClick();
        MovieModel movie = (MovieModel) screen().getArguments().getSerializable("model");
        String magnet = "magnet:?xt=urn:btih:" + hash(movie, "1080p");
        assertEquals(magnet, clipboard());
        assertEquals(magnet, sharedFromSnack());
    }

    @Test
    public void bannerIsRequestedUnlessAdsAreBought() throws Exception {
        AdView banner = details("desert", "Desert Choir").findViewById(R.id.adView);
        // Ads are not bought yet, so the banner starts loading as soon as the details open.
        assertTrue(banner.isLoading());
        assertEquals(View.VISIBLE, banner.getVisibility());

        // commit writes synchronously, so the next details screen reads "AdBlock" as "true". The
        // buy item in the drawer is hidden as well.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("AdBlock", "true").commit();
        banner = details("desert", "Desert Choir").findViewById(R.id.adView);
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(drawerItem(R.id.nav_buy).isVisible());
    }
}
