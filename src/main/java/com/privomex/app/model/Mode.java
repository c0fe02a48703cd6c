/*
 * Holds a mode's name, ids, code and three Integer values temp1 to temp3. Each constructor fills a
 * different subset and leaves the rest null.
 */
package com.privomex.app.model;

public class Mode {

    public String name;
    public Integer modeId;
    public Integer temp1;
    public Integer temp2;
    public Integer temp3;
    public Integer categoryId;
    public Integer deviceMode;
    /**
     * No constructor sets code, so it stays null unless it is assigned directly.
     */
    public String code;

    public Mode() {

    }

    public Mode(Integer temp1, Integer temp2, Integer temp3) {
        this.temp1 = temp1;
        this.temp2 = temp2;
        this.temp3 = temp3;
    }

    /**
     * This differs from the next constructor only in taking deviceMode last instead of name first,
     * so the argument types decide which one is called.
     */
    public Mode(Integer temp1, Integer temp2, Integer temp3, Integer deviceMode) {
        this.temp1 = temp1;
        this.temp2 = temp2;
        this.temp3 = temp3;
        this.deviceMode = deviceMode;
    }

    public Mode(String name, Integer temp1, Integer temp2, Integer temp3) {
        this.name = name;
        this.temp1 = temp1;
        this.temp2 = temp2;
        this.temp3 = temp3;
    }

    /**
     * Here categoryId comes second, before the three temps, not last as the field order might
     * suggest.
     */
    public Mode(String name, Integer categoryId, Integer temp1, Integer temp2, Integer temp3) {
        this.name = name;
        this.temp1 = temp1;
        this.temp2 = temp2;
        this.temp3 = temp3;
        this.categoryId = categoryId;
    }

    public Mode(int modeId, String name, Integer categoryId, Integer temp1, Integer temp2, Integer temp3) {
        this.modeId = modeId;
        this.name = name;
        this.temp1 = temp1;
        this.temp2 = temp2;
        this.temp3 = temp3;
        this.categoryId = categoryId;
    }
}
