// Stand-in for the Alibaba auth session (Session): the fields this app reads.
package com.ali.auth.third.core.model;

public class Session {
    public String nick;
    public String avatarUrl;
}
