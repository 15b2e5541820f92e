package com.quatavio.model;

import com.quatavio.d.TaskResult;

import java.util.List;

/**
 * Home payload; all of its lists share one status and one new-user subject id.
 */
public class HomeData {
    public List<GoodsInfo> goodsList;
    public List<TopPictureInfo> topPictures;
    public List<ExtraInfo> notices;
    public List<NavigationTarget> imageModules;
    public SubjectInfo subject;
    public TaskResult status;
    public int newUserSubjectId;
    public boolean hasMore;
}
