/*
 * The number of passes a tracked item may miss before its tracker ends is fixed at three here,
 * whereas the library's MultiProcessor.Builder lets a caller set it through setMaxGapFrames.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Stand-in for Google Mobile Vision's MultiProcessor (play-services-vision, not served by Maven
 * Central): gives each detected item (by tracking id) its own Tracker from the factory and keeps
 * it informed. An item missing from more than MAX_GAP_FRAMES passes in a row is done.
 */
public class MultiProcessor<T> implements Detector.Processor<T> {
    private static final int MAX_GAP_FRAMES = 3;

    private final Factory<T> factory;
    private final SparseArray<Tracked<T>> tracked = new SparseArray<>();

    private MultiProcessor(Factory<T> factory) {
        this.factory = factory;
    }

    @Override
    public void receiveDetections(Detector.Detections<T> detections) {
        SparseArray<T> items = detections.getDetectedItems();
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            T item = items.valueAt(i);
            Tracked<T> entry = tracked.get(id);
            if (entry == null) {
                Tracker<T> tracker = factory.create(item);
                if (tracker == null) {
                    continue;
                }
                entry = new Tracked<>(tracker);
                tracked.put(id, entry);
                tracker.onNewItem(id, item);
            }
            entry.missedFrames = 0;
            entry.tracker.onUpdate(detections, item);
        }
        for (int i = tracked.size() - 1; i >= 0; i--) {
            if (items.indexOfKey(tracked.keyAt(i)) >= 0) {
                continue;
            }
            Tracked<T> entry = tracked.valueAt(i);
            if (++entry.missedFrames > MAX_GAP_FRAMES) {
                entry.tracker.onDone();
                tracked.removeAt(i);
            } else {
                entry.tracker.onMissing(detections);
            }
        }
    }

    @Override
    public void release() {
        for (int i = 0; i < tracked.size(); i++) {
            tracked.valueAt(i).tracker.onDone();
        }
        tracked.clear();
    }

    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    public static class Builder<T> {
        private final Factory<T> factory;

        public Builder(Factory<T> factory) {
            this.factory = factory;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>(factory);
        }
    }

    private static final class Tracked<T> {
        final Tracker<T> tracker;
        int missedFrames;

        Tracked(Tracker<T> tracker) {
            this.tracker = tracker;
        }
    }
}
