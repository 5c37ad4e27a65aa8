package ru.dallarex.nornikel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.db.models.Coadjutor;

/**
 * Фильтр по исполнителю в списке задач. На телефоне закрытый спиннер показывает заголовок списка
 * (title) и выбранного исполнителя, на планшете (разметка из одного TextView) - только исполнителя.
 * Выпадающий список - обычные строки ArrayAdapter (Coadjutor.toString - subName).
 */
public class ToolBarTasksSpinnerAdapter extends ArrayAdapter<Coadjutor> {

    private final LayoutInflater inflater;
    private final int layout;
    private final String title;

    public ToolBarTasksSpinnerAdapter(Context context, int layout, List<Coadjutor> coadjutors, String title) {
        super(context, layout, coadjutors);
        this.inflater = LayoutInflater.from(context);
        this.layout = layout;
        this.title = title;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : inflater.inflate(layout, parent, false);
        String name = getItem(position).subName;
        if (v instanceof TextView) {
            ((TextView) v).setText(name);
        } else {
            ((TextView) v.findViewById(R.id.title)).setText(title);
            ((TextView) v.findViewById(R.id.user)).setText(name);
        }
        return v;
    }
}
