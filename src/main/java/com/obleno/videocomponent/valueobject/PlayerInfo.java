/*
 * Two process-wide mutable static values; volume starts at 1, height at 0.
 */
package com.obleno.videocomponent.valueobject;

public class PlayerInfo {

    public static int height;
    public static int volume = 1;
}
