/*
 * Static String constants, each holding exactly the text of its own field name.
 */
package com.talveza.apps.torrentsearchformovies.Types;

public class SharedPrefType {
    public static String ListType = "ListType";
    public static String AdBlock = "AdBlock";
    public static String FavoriteType = "FavoriteType";
}
