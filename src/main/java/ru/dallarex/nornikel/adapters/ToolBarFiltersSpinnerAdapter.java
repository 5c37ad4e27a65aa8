/*
 * Draws the closed state of a toolbar spinner from a given layout and array of items.
 */
package ru.dallarex.nornikel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ru.dallarex.nornikel.R;

/**
 * Спиннер сортировки в тулбаре телефона: закрытый вид - значок spinner_image и текст выбранного
 * пункта, выпадающий список - обычные строки ArrayAdapter.
 */
public class ToolBarFiltersSpinnerAdapter<T> extends ArrayAdapter<T> {

    private final LayoutInflater inflater;
    /**
     * The same layout id is given to ArrayAdapter and inflated here, so it must contain a TextView
     * with id title.
     */
    private final int layout;

    public ToolBarFiltersSpinnerAdapter(Context context, int layout, T[] items) {
        super(context, layout, items);
        this.inflater = LayoutInflater.from(context);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : inflater.inflate(layout, parent, false);
        ((TextView) v.findViewById(R.id.title)).setText(String.valueOf(getItem(position)));
        return v;
    }
}
