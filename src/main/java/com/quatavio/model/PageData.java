package com.quatavio.model;

import com.quatavio.d.TaskResult;

import java.util.List;

/**
 * One page of records with its task status, index and size.
 */
public class PageData {
    public TaskResult status;
    public List<ItemEntry> records;
    public int pageIndex;
    public int pageSize;
}
