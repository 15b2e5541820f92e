package com.quatavio.model;

import com.quatavio.d.TaskResult;

import java.util.List;

/**
 * Home payload; all of its lists share one status and one total count.
 */
public class HomeData {
    public List<GoodsInfo> banners;
    public List<TopPictureInfo> topPictures;
    public List<ExtraInfo> categories;
    public List<NavigationTarget> links;
    public SubjectInfo subject;
    public TaskResult status;
    public int totalCount;
    public boolean loaded;
}
