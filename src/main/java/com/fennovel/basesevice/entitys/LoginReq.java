package com.fennovel.basesevice.entitys;

/**
 * Login request body. The password is sent as its MD5 hex.
 */
public class LoginReq {
    public String username;
    public String password;
}
