/*
 * Holds a single position value, fixed at construction.
 */
package com.obnovo.model;

public class ExpandGroup {

    private int position;

    public ExpandGroup(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
