/*
 * Ties a token string to a user id with two boolean flags, notice and login, each read and written
 * through a getter and setter without checks.
 */
package com.dorranix.background.entity;

import java.io.Serializable;

public class Token implements Serializable {

    /**
     * Altering this serialization id makes previously stored Token objects fail to deserialize.
     */
    private static final long serialVersionUID = 20110927L;

    private String token;
    private int user_id;
    /**
     * Both flags default to false on a new Token.
     */
    private boolean notice;
    private boolean login;

    @Override
    public String toString() {
        return "Token [token=" + token + ", user_id=" + user_id + ", notice=" + notice + ", login=" + login + "]";
    }

    public String getToken() {
        return token;
    }

    public int getUser_id() {
        return user_id;
    }

    public boolean isNotice() {
        return notice;
    }

    public boolean isLogin() {
        return login;
    }

    public void setToken(final String token) {
        this.token = token;
    }

    public void setUser_id(final int user_id) {
        this.user_id = user_id;
    }

    public void setNotice(final boolean notice) {
        this.notice = notice;
    }

    public void setLogin(final boolean login) {
        this.login = login;
    }
}
