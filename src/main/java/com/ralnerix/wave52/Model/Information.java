/*
 * Plain holder pairing a title string with an integer icon id.
 */
package com.ralnerix.wave52.Model;

public class Information {
    public String title;
    public int iconId;
}
