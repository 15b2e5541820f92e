package com.quatavio.model;

import com.quatavio.d.TaskResult;

import java.util.List;

/**
 * One page of comment records with its task status, total comment count and current page.
 */
public class PageData {
    public TaskResult status;
    public List<ItemEntry> records;
    public int commentCount;
    public int currentPage;
}
