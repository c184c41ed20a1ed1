/*
 * Holds a calling code and its display name, both filled through setters; only the code is read
 * back here, through getCode.
 */
package com.ts.proxy.framework.bean;

/**
 * One calling code from the server's areaCode list, e.g. code "86", name "China".
 */
public class CountryCodeData {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }
}
