/*
 * Carries a comment to be posted: the subject it belongs to (objId, objType, objName), the avatar
 * and nickname shown with it, its content, and four fields describing the quoted comment.
 */
package com.quatavio.model;

import com.quatavio.d.SubjectKind;

/**
 * A comment being posted; the quote fields name the comment it replies to, empty for none.
 */
public class CommentDraft {
    public String objId;
    public SubjectKind objType;
    public String objName;
    public String avatarUrl;
    public String nickName;
    public String content;
    public String quoteId;
    public String quoteNick;
    public String quoteLoginId;
    public String quoteContent;

    public CommentDraft() {
    }

    /**
     * Copies each argument into its field unchecked, so nulls stay null. The empty constructor
     * instead leaves every field null, to be set one by one.
     */
    public CommentDraft(String objId, SubjectKind objType, String objName, String avatarUrl, String nickName,
                        String content, String quoteId, String quoteNick, String quoteLoginId, String quoteContent) {
        this.objId = objId;
        this.objType = objType;
        this.objName = objName;
        this.avatarUrl = avatarUrl;
        this.nickName = nickName;
        this.content = content;
        this.quoteId = quoteId;
        this.quoteNick = quoteNick;
        this.quoteLoginId = quoteLoginId;
        this.quoteContent = quoteContent;
    }
}
