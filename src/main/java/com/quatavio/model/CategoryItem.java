/*
 * Serializable record of one category item: its id, title and content, its add and display times,
 * and a read flag.
 */
package com.quatavio.model;

import java.io.Serializable;

public class CategoryItem implements Serializable {
    public int id;
    public String addTime;
    public String title;
    public String content;
    public String displayTime;
    public boolean read;
}
