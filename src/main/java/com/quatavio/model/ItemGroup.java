/*
 * A list of category items with its task status and total count.
 */
package com.quatavio.model;

import com.quatavio.d.TaskResult;

import java.util.List;

public class ItemGroup {
    public TaskResult status;
    public List<CategoryItem> items;
    public int total;
}
