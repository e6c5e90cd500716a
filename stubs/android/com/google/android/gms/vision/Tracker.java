package com.google.android.gms.vision;

// Stand-in for Google Mobile Vision's Tracker (play-services-vision, not to be had here): follows one detected item.
public class Tracker<T> {

    public void onNewItem(int id, T item) {
    }
}
