/*
 * Registered with MainActivity; FragmentSearch reapplies its list layout when it fires.
 */
package com.talveza.apps.torrentsearchformovies.Interface;

public interface OnListStyleClickListener {
    public void onClick();
}
