/*
 * Pairs a location code string with an Integer name value; the empty constructor leaves both null.
 */
package com.privomex.app.model;

public class Location {

    public String code;
    public Integer name;

    public Location() {

    }

    public Location(String code, Integer name) {
        this.code = code;
        this.name = name;
    }
}
