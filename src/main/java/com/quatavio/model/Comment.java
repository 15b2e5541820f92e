package com.quatavio.model;

import com.quatavio.d.SubjectKind;

import java.io.Serializable;

/**
 * A reply to one of the user's comments, from the config's commentList.
 */
public class Comment implements Serializable {
    public int id;
    public String time;
    public String goodsId;
    public SubjectKind subjectKind;
    public String subjectTitle;
    public String avatarUrl;
    public String quotedContent;
    public String quoteNickname;
    public String replyContent;
    public String nickname;
    public boolean read;
}
