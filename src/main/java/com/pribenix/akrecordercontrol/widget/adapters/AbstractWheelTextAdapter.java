package com.pribenix.akrecordercontrol.widget.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are text views: each item inflates the item resource and shows
 * {@link #getItemText(int)} in its text view.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;
    protected LayoutInflater inflater;

    /** Layout of one item. */
    protected int itemResourceId;

    /** Text view inside the item layout; 0 means the item itself is the text view. */
    protected int itemTextResourceId;

    protected Typeface textTypeface;

    private final DataSetObservable dataSetObservable = new DataSetObservable();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the text of the item, or null for none.
     */
    protected abstract CharSequence getItemText(int index);

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public void setTextTypeface(Typeface typeface) {
        this.textTypeface = typeface;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return bindItem(convertView, parent, getItemText(index));
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return bindItem(convertView, parent, null);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

    /**
     * Tells the wheels that the items changed, so they build their item views anew.
     */
    protected void notifyDataInvalidatedEvent() {
        dataSetObservable.notifyInvalidated();
    }

    private View bindItem(View convertView, ViewGroup parent, CharSequence text) {
        View view = convertView != null ? convertView : inflater.inflate(itemResourceId, parent, false);
        TextView textView = (TextView) (itemTextResourceId != 0 ? view.findViewById(itemTextResourceId) : view);
        if (textView != null) {
            textView.setText(text != null ? text : "");
            if (textTypeface != null) {
                textView.setTypeface(textTypeface);
            }
        }
        return view;
    }
}
