package com.google.android.gms.vision;

/**
 * Stand-in for Google Mobile Vision's Tracker (play-services-vision, not served by Maven Central):
 * follows one item across detection passes. MultiProcessor calls onNewItem when the item first
 * shows, onUpdate on each pass that holds it, onMissing on a pass without it and onDone when it is
 * given up. Subclasses override what they need.
 */
public class Tracker<T> {
    public void onNewItem(int id, T item) {
    }

    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    public void onMissing(Detector.Detections<T> detections) {
    }

    public void onDone() {
    }
}
