/*
 * Set on ListAdapter; FragmentSearch loads the next result page when it fires.
 */
package com.talveza.apps.torrentsearchformovies.Interface;

public interface OnBottomReachedListener {
    public void onBottomReached();
}
