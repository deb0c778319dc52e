// Stand-in for the NotchFit library: how the window meets the notch.
package com.wcl.notchfit.args;

public enum NotchScreenType {
    FULL_SCREEN, TRANSLUCENT
}
