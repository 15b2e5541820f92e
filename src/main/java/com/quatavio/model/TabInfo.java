/*
 * Holds a tab's text and whether that tab is visible.
 */
package com.quatavio.model;

public class TabInfo {
    public String text;
    public boolean visible;
}
