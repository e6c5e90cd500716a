package com.dalnenex.app.rodan;

/**
 * Process-wide state of the task run: the host the answers go to, and the path of the photo or video
 * file the camera is writing.
 */
public class VarHolder {
    public static String hostname = "";
    public static String mediaPath = "";
}
