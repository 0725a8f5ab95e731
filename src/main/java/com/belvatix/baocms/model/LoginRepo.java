/*
 * Status response: a ret code plus msg carried as plain text.
 */
package com.belvatix.baocms.model;

public class LoginRepo {
    public int ret;
    public String msg;
}
