// Stand-in for the NotchFit library: the notch found; d() is its height in pixels.
package com.wcl.notchfit.args;

public class NotchProperty {
    private final int height;

    public NotchProperty(int height) {
        this.height = height;
    }

    public int d() {
        return height;
    }
}
