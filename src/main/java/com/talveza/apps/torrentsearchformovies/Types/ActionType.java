/*
 * Static String constants, each holding exactly the text of its field name.
 */
package com.talveza.apps.torrentsearchformovies.Types;

public class ActionType {
    public static String Details = "Details";
    public static String Download = "Download";
    public static String Favorite = "Favorite";
}
