package com.google.android.gms.vision;

// Stand-in for Google Mobile Vision's MultiProcessor (play-services-vision, not to be had here): makes one Tracker
// per new item id and tells it onNewItem; items it has seen before are not reported again.

import android.util.SparseArray;

public class MultiProcessor<T> implements Detector.Processor<T> {

    private final Factory<T> factory;
    private final SparseArray<Tracker<T>> trackers = new SparseArray<>();

    private MultiProcessor(Factory<T> factory) {
        this.factory = factory;
    }

    @Override
    public void receiveDetections(SparseArray<T> detections) {
        for (int i = 0; i < detections.size(); i++) {
            int id = detections.keyAt(i);
            if (trackers.get(id) == null) {
                T item = detections.valueAt(i);
                Tracker<T> tracker = factory.create(item);
                trackers.put(id, tracker);
                tracker.onNewItem(id, item);
            }
        }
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
}
