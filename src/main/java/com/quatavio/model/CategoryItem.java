package com.quatavio.model;

import java.io.Serializable;

/**
 * Serializable, so any field added here must be serializable too.
 */
public class CategoryItem implements Serializable {
    public int id;
    public String title;
    public String description;
    public String link;
    public String imageUrl;
    public boolean selected;
}
