/*
 * Pairs an int code with an Integer name; the code is a primitive, so it defaults to 0 rather than
 * null.
 */
package com.privomex.app.model;

public class TimeZone {

    public int code;
    public Integer name;

    public TimeZone() {

    }

    public TimeZone(int code, Integer name) {
        this.code = code;
        this.name = name;
    }



}
