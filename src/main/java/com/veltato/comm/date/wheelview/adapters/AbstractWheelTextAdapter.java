package com.veltato.comm.date.wheelview.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Text item adapter for the wheel: each row is inflated from itemResource and its text is put in the
 * TextView itemTextResource (or the row itself when that is 0). The row at currentIndex gets
 * maxTextSize, the others minTextSize. Every text view it fills is kept in getTestViews() so the
 * dialogs can resize them later.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    private int currentIndex;
    private int maxTextSize;
    private int minTextSize;
    private final ArrayList<View> textViews = new ArrayList<View>();
    private final DataSetObservable observable = new DataSetObservable();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
                                       int currentItem, int maxTextSize, int minTextSize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentIndex = currentItem;
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /**
     * Index whose row is shown with maxTextSize; the wheel sets it to its current item.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView != null ? convertView : inflater.inflate(itemResourceId, parent, false);
        TextView textView = getTextView(view);
        textView.setText(getItemText(index));
        textView.setTextSize(index == currentIndex ? maxTextSize : minTextSize);
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(itemResourceId, parent, false);
        getTextView(view).setText("");
        return view;
    }

    private TextView getTextView(View view) {
        TextView textView = (TextView) (itemTextResourceId == 0 ? view : view.findViewById(itemTextResourceId));
        if (!textViews.contains(textView)) {
            textViews.add(textView);
        }
        return textView;
    }

    /**
     * The text views this adapter has filled, rows reused from an earlier adapter included.
     */
    public ArrayList<View> getTestViews() {
        return textViews;
    }

    /**
     * The unit the item texts end with (e.g. "年" for "2024年"), "" for plain numbers; the dialogs
     * strip it before comparing a row's text with a selected value.
     */
    public String getType() {
        if (getItemsCount() == 0) {
            return "";
        }
        String text = getItemText(0).toString();
        int end = text.length();
        while (end > 0 && !Character.isDigit(text.charAt(end - 1))) {
            end--;
        }
        return end == 0 ? "" : text.substring(end);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
