package com.lanravo.common;

/**
 * A boolean that a method can set for its caller.
 */
public class BooleanContainer {

    private boolean value;

    public BooleanContainer(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
