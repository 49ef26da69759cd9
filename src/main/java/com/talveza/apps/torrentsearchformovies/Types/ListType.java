/*
 * List-style names compared against MainActivity.listType; FragmentSearch gives Single one column
 * and Dual two.
 */
package com.talveza.apps.torrentsearchformovies.Types;

public class ListType {
    public static String Single = "Single";
    public static String Dual = "Dual";
    public static String Triple = "Triple";
}
