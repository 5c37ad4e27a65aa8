/*
 * Renders postponement requests as list rows from an ArrayAdapter over the given list.
 */
package ru.dallarex.nornikel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.db.models.Postpone;
import ru.dallarex.nornikel.utils.Utils;

/**
 * Строки выбора запроса на перенос срока: автор, дата запроса, новый срок, обоснование.
 */
public class PostPoneAdapter extends ArrayAdapter<Postpone> {

    private final LayoutInflater inflater;

    public PostPoneAdapter(Context context, int resource, List<Postpone> postpones) {
        super(context, resource, postpones);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every field, including a possibly empty new-date line, is set on
        // each call.
        View v = convertView != null ? convertView : inflater.inflate(R.layout.item_postpone, parent, false);
        Postpone postpone = getItem(position);
        ((TextView) v.findViewById(R.id.author_name)).setText(postpone.authorName);
        ((TextView) v.findViewById(R.id.execute_date)).setText(Utils.dateToString(postpone.created));
        ((TextView) v.findViewById(R.id.new_date_text)).setText(Utils.isNullDate(postpone.date) ? ""
                : getContext().getString(R.string.postpone_new_date, Utils.dateToString(postpone.date)));
        ((TextView) v.findViewById(R.id.summary)).setText(postpone.text);
        return v;
    }
}
