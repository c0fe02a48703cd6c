package com.privomex.app.model;

/**
 * A header of the drawer menu; the adapter keys each header's child list by the header object.
 */
public class ExpandedMenuModel {
    private String iconName = "";

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }
}
