/*
 * Wraps the name of a clicked menu item, given at construction and replaceable through the setter.
 */
package com.obnovo.model;

public class MenuClickItem {

    private String itemClicked;

    public MenuClickItem(String itemClicked) {
        super();
        this.itemClicked = itemClicked;
    }

    public String getItemClicked() {
        return itemClicked;
    }

    public void setItemClicked(String itemClicked) {
        this.itemClicked = itemClicked;
    }
}
