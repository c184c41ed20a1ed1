/*
 * Plain bean for one host entry: a hostname, the time it was blocked (as a string) and whether it
 * is the entry in use, each with a getter and setter. Gson reads and writes these fields by name,
 * so renaming one would stop entries already stored from loading.
 */
package com.ts.proxy.framework.bean;

/**
 * One entry of a stored host list. Stored as Gson JSON in SharedPreferences, so the field names
 * are part of the stored format: hostname, blocktime ("0" = not blocked, else the epoch ms it was
 * blocked at) and user_host (the entry in use).
 */
public class TsHostUrl {
    private String hostname;
    private String blocktime;
    private boolean user_host;

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getBlocktime() {
        return blocktime;
    }

    public void setBlocktime(String blocktime) {
        this.blocktime = blocktime;
    }

    public boolean getUser_host() {
        return user_host;
    }

    public void setUser_host(boolean user_host) {
        this.user_host = user_host;
    }
}
