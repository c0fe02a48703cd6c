/*
 * Holds one menu entry's name; the empty constructor leaves it null.
 */
package com.privomex.app.model;

public class Menu {

    public String name;

    public Menu() {

    }

    public Menu(String name) {
        this.name = name;
    }


}
