package com.pribenix.akrecordercontrol.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 */
public interface WheelViewAdapter {
    /**
     * Gets wheel view item for given index
     *
     * @param index the item index.
     * @param convertView an old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the wheel view or null if index is invalid.
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Gets wheel view empty item
     *
     * @param convertView an old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the empty wheel view.
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Gets total number of items.
     *
     * @return total number of items.
     */
    int getItemsCount();

    /**
     * Registers an observer that is called when changes happen to the data used
     * by this adapter.
     *
     * @param observer
     *            the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     *
     * @param observer
     *            the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
