/*
 * Supplies, as one-character strings, the ends of the digit, upper-case and lower-case ranges that
 * callers compare characters against.
 */
package com.bravanex.irukey.lghausys;

/**
 * The bounds of the character classes that CodeF colours.
 */
public class MyStrings {
    public static String ASCII_0() {
        return "0";
    }

    public static String ASCII_9() {
        return "9";
    }

    public static String ASCII_A() {
        return "A";
    }

    public static String ASCII_Z() {
        return "Z";
    }

    public static String ASCII_a() {
        return "a";
    }

    public static String ASCII_z() {
        return "z";
    }
}
