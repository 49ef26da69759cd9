/*
 * Static helpers that swap fragments in a container view through the support FragmentManager. Each
 * navigation uses the fragment's class name as its tag and as the name of its back-stack entry.
 * The Class overloads create the fragment with Fragment.instantiate and pass it to the Fragment
 * overloads. The ClearBackStack variants pop every back-stack entry before replacing, and record
 * the new fragment only when asked to. isUsable reports whether any activity can handle an intent.
 */
package com.talveza.apps.torrentsearchformovies.Helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

public class NavigationHelper {

    /**
     * Replaces the container's fragment and records the change, so Back brings the previous
     * fragment back; commit only schedules the transaction.
     */
    public static void navigateFragment(FragmentActivity context, int containerId, Fragment fragment) {
        FragmentManager supportFragmentManager = context.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.replace(containerId, fragment, fragment.getClass().getName());
        fragmentTransaction.addToBackStack(fragment.getClass().getName());
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }

    public static void navigateFragment(FragmentActivity context, int containerId, Class<? extends Fragment> fragment) {
        // Fragment.instantiate builds the fragment by reflection, so the class needs a public
        // no-argument constructor.
        Fragment fragmentInstance = Fragment.instantiate(context, fragment.getName());
        navigateFragment(context, containerId, fragmentInstance);
    }

    public static void navigateFragmentClearBackStack(FragmentActivity context, int containerId, Fragment fragment) {
        // By default the new fragment is not added to the back stack, so it becomes the root.
        navigateFragmentClearBackStack(context, containerId, fragment, false);
    }

    public static void navigateFragmentClearBackStack(FragmentActivity context, int containerId, Fragment fragment, Boolean addToBackStack) {
        FragmentManager supportFragmentManager = context.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        // Passing null with POP_BACK_STACK_INCLUSIVE pops every entry; the pop is queued ahead of
        // the commit below, so it runs first.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentTransaction.replace(containerId, fragment, fragment.getClass().getName());
        // With true, Back from the new fragment returns to the state left after the stack was
        // cleared.
        if (addToBackStack) fragmentTransaction.addToBackStack(fragment.getClass().getName());
        fragmentTransaction.commit();
    }

    public static void navigateFragmentClearBackStack(FragmentActivity context, int containerId, Class<? extends Fragment> fragment) {
        Fragment fragmentInstance = Fragment.instantiate(context, fragment.getName());
        navigateFragmentClearBackStack(context, containerId, fragmentInstance);
    }

    public static void navigateFragmentClearBackStack(FragmentActivity context, int containerId, Class<? extends Fragment> fragment, Boolean addToBackStack) {
        Fragment fragmentInstance = Fragment.instantiate(context, fragment.getName());
        navigateFragmentClearBackStack(context, containerId, fragmentInstance, addToBackStack);
    }

    public static void returnToRootFragment(FragmentActivity context) {
        FragmentManager supportFragmentManager = context.getSupportFragmentManager();
        // Pops every back-stack entry, leaving the fragments that were added without a back-stack
        // entry.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public static boolean isUsable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity matches the intent with MATCH_DEFAULT_ONLY, as
        // startActivity needs for an implicit intent.
        return (list.size() > 0);
    }
}
