/*
 * Two kinds of subject content, goods or subject, nothing else.
 */
package com.quatavio.d;

/**
 * 专题类型
 */
public enum SubjectKind {
    goods,

    subject;
}
