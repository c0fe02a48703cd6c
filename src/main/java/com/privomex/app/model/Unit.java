/*
 * Pairs a unit code string with an Integer name value, both public.
 */
package com.privomex.app.model;

public class Unit {

    public String code;
    public Integer name;

    public Unit() {

    }

    public Unit(String code, Integer name) {
        this.code = code;
        this.name = name;
    }
}
