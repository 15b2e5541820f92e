/*
 * Plain holder for a page entry's id, title, position, icon and two flags.
 */
package com.quatavio.model;

public class PageInfo {
    public int id;
    public String title;
    public int position;
    public boolean hidden;
    public boolean flagged;
    public String iconUrl;
}
