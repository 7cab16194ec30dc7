/*
 * Holds a single shared array of eleven integer icon resource ids.
 */
package net.ralnovik.backbutton.base;

public final class IconResourceIds {
    public static final int[] iconResIds = {2130837547, 2130837548, 2130837654, 2130837736, 2130837796, 2130837797, 2130837869, 2130837870, 2130837871, 2130837872, 2130837993};
}
