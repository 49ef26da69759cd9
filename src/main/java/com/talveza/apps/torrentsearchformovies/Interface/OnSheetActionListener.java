/*
 * Single-method callback taking one boolean flag named isFavorite.
 */
package com.talveza.apps.torrentsearchformovies.Interface;

public interface OnSheetActionListener {
    public void onAction(boolean isFavorite);
}
