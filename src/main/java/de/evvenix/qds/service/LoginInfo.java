/*
 * Holds the three session values with getters and setters. LoginMultiInfo extends it without
 * adding anything, so both carry the same fields.
 */
package de.evvenix.qds.service;

/**
 * The session of a login: session id, user id and display name of the user.
 */
public class LoginInfo {

    private String sid;
    private String uuid;
    private String name;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
