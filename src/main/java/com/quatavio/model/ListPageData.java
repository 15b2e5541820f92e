/*
 * Holds a list page's top pictures, subjects and notices, which share one task status.
 */
package com.quatavio.model;

import com.quatavio.d.TaskResult;

import java.util.List;

public class ListPageData {
    public List<TopPictureInfo> topPictures;
    public List<SubjectInfo> subjects;
    public List<ExtraInfo> notices;
    public TaskResult status;
}
