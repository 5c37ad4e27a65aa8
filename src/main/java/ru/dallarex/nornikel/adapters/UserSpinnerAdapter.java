/*
 * Suggests users in an AutoCompleteTextView. Filtering sends the typed text to
 * DataManager.getUsers, and publishResults swaps the result into the list read by getCount,
 * getItem and getView. The withGroups flag is passed inverted to getUsers on every search.
 */
package ru.dallarex.nornikel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.db.models.User;
import ru.dallarex.nornikel.utils.Utils;

/**
 * Подсказки пользователей для поля ввода: набранный текст ищется через DataManager.getUsers.
 * Группы (отрицательные id) подсказываются по умолчанию - поля сами отказывают в них
 * (negative_user_warning); withGroups = false (контролёр) убирает их. Поле view само ставит адаптер себе.
 */
public class UserSpinnerAdapter extends BaseAdapter implements Filterable {

    private final LayoutInflater inflater;
    private final boolean withGroups;
    /**
     * Starts empty and is replaced as a whole by each published filter result, never changed in
     * place.
     */
    private List<User> users = new ArrayList<>();

    public UserSpinnerAdapter(Context context, AutoCompleteTextView view) {
        this(context, view, true);
    }

    public UserSpinnerAdapter(Context context, AutoCompleteTextView view, boolean withGroups) {
        this.inflater = LayoutInflater.from(context);
        this.withGroups = withGroups;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public User getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row id is the user's id, which is negative for groups.
        return users.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : inflater.inflate(R.layout.item_user, parent, false);
        User user = getItem(position);
        ((TextView) v.findViewById(R.id.user)).setText(user.getFullName());
        TextView positionView = (TextView) v.findViewById(R.id.position);
        positionView.setText(user.position);
        // Hidden when empty, so rows without a position take a single line.
        positionView.setVisibility(Utils.isEmpty(user.position) ? View.GONE : View.VISIBLE);
        return v;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<User> found = null;
                // без текста подсказок нет
                if (constraint != null && constraint.length() > 0)
                    found = App.getDataManager().getUsers(constraint.toString(), !withGroups);
                // A null result from DataManager becomes an empty list, so publishResults always
                // gets a list and a count of 0.
                if (found == null)
                    found = new ArrayList<>();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                users = (List<User>) results.values;
                // An empty result invalidates the data set, telling the field nothing is
                // available; otherwise the rows are refreshed.
                if (results.count > 0)
                    notifyDataSetChanged();
                else
                    notifyDataSetInvalidated();
            }
        };
    }
}
