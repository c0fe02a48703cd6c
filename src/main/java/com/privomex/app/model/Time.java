/*
 * Holds three Integer values time1 to time3; the empty constructor leaves all three null.
 */
package com.privomex.app.model;

public class Time {

    public Integer time1;
    public Integer time2;
    public Integer time3;

    public Time() {

    }

    public Time(Integer time1, Integer time2, Integer time3) {
        this.time1 = time1;
        this.time2 = time2;
        this.time3 = time3;
    }


}
