/*
 * Covers what happens at launch and around purchases: the connection check, the version and
 * development gates read from remote config, and the ad-free purchase kept under the "AdBlock"
 * preference. Each test sets its conditions before start or home, because the app reads them as it
 * starts. The @After clears owned purchases so that one test's purchase does not reach the next.
 * Dialog checks read the latest MaterialDialog, and a start stopped at a gate leaves the content
 * frame empty.
 */
package com.talveza.apps.torrentsearchformovies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talveza.apps.torrentsearchformovies.Fragments.FragmentHome;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class StartTest extends AppTest {

    @After
    public void emptyStore() {
        // Owned purchases are set on the BillingClient class itself, so they are reset after each
        // test.
        BillingClient.setOwnedPurchases(Collections.emptyList());
    }

    private static MaterialDialog dialog() {
        // Casts the latest dialog to MaterialDialog, so it fails if the app's last dialog is of
        // another kind.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(MaterialDialog dialog) {
        return dialog.getTitleView().getText().toString();
    }

    /** The start stopped at a dialog whose only way on is Exit. */
    private void assertExitDialog(int title) {
        MaterialDialog dialog = dialog();
        assertEquals(activity.getString(title), title(dialog));
        assertEquals("Exit", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        // An empty content frame shows that the start went no further than the dialog.
        assertNull(screen());
    }

    private static String adBlock() {
        // Gives an empty string when the app never wrote the key, so an unwritten value can be
        // told apart from "false".
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("AdBlock", "");
    }

    private static void remote(String key, String value) {
        FirebaseRemoteConfig.getInstance().setRemoteValue(key, value);
    }

    @Test
    public void startShowsHomeWithBothRows() throws Exception {
        home();
        assertTrue(screen() instanceof FragmentHome);
        assertEquals(12, ((RecyclerView) view(R.id.recycler_view_1)).getAdapter().getItemCount());
        assertEquals(12, ((RecyclerView) view(R.id.recycler_view_2)).getAdapter().getItemCount());
        assertTrue(drawerItem(R.id.nav_buy).isVisible());
        // A start without any purchase writes "false".
        assertEquals("false", adBlock());
    }

    @Test
    public void noConnectionShowsTheConnectionDialogWithExit() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ConnectivityHelper.isConnected returns false before launch.
        shadowOf(manager).setActiveNetworkInfo(null);
        start();
        assertExitDialog(R.string.connection_error);
    }

    @Test
    public void newerVersionAsksForUpdateAndBlocksHomeOnlyWhenForced() throws Exception {
        remote("active_version", "3");
        remote("force_version", "true");
        start();
        MaterialDialog dialog = dialog();
        assertEquals(activity.getString(R.string.version_info), title(dialog));
        // With force on, the update dialog cannot be dismissed and no home screen is added.
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(screen());

        // The first activity is finished before a second launch with force off, which shows a
        // cancelable dialog over home.
        activity.finish();
        remote("force_version", "false");
        start();
        assertTrue(shadowOf(dialog()).isCancelable());
        assertTrue(screen() instanceof FragmentHome);
    }

    @Test
    public void developmentBuildShowsTheErrorDialog() throws Exception {
        remote("is_development", "true");
        remote("development_version", "2");
        start();
        assertExitDialog(R.string.error);
    }

    @Test
    public void buyEndsUnpaidWithAnErrorToastAndChangesNothing() throws Exception {
        home();
        drawer(R.id.nav_buy);
        MaterialDialog dialog = dialog();
        assertEquals(activity.getString(R.string.buy_title), title(dialog));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Without an owned purchase, the buy flow ends in an error toast, "AdBlock" stays "false"
        // and the activity keeps running.
        assertEquals(activity.getString(R.string.info_buy_error), ShadowToast.getTextOfLatestToast());
        assertEquals("false", adBlock());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void purchaseTurnsAdsOffAndRestarts() throws Exception {
        home();
        long timers = threads("java.util.TimerThread");
        // Timer threads are counted before buying, so the check at the end measures only the
        // thread that goes away with this activity.
        BillingClient.setOwnedPurchases(Collections.singletonList(new Purchase("torrent_search_adblock", "token")));
        drawer(R.id.nav_buy);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("true", adBlock());
        assertTrue(activity.isFinishing());
        // The purchase restarts the app: this activity finishes and a new MainActivity is started.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The ad timer ends with the finished activity.
        controller.pause().stop().destroy();
        waitFor(() -> threads("java.util.TimerThread") < timers);
    }

    @Test
    public void purchaseInHistoryAtStartTurnsAdsOff() throws Exception {
        BillingClient.setOwnedPurchases(Collections.singletonList(new Purchase("torrent_search_adblock", "token")));
        // A purchase already owned at start is found without the buy dialog and has the same
        // effect.
        home();
        assertEquals("true", adBlock());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachRequestWithoutConnectionShowsTheConnectionSnackWhoseCheckChecksAgain() throws Exception {
        home();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // The network is removed only after home, so the search below is the request being
        // checked.
        shadowOf(manager).setActiveNetworkInfo(null);
        ((SearchView) view(R.id.searchView)).setQuery("light", true);
        idle();
        assertEquals(activity.getString(R.string.connection_error), snackText());
        assertEquals("Check", snackAction());

        // While there is still no network, Check shows the same snack again.
        clickSnackAction();
        settle();
        assertEquals(activity.getString(R.string.connection_error), snackText());
        shadowOf(manager).setActiveNetworkInfo(network);
        clickSnackAction();
        settle();
        // Once the network is back, Check runs again and no snackbar is left on screen.
        assertNull(view(android.support.design.R.id.snackbar_text));
    }
}
