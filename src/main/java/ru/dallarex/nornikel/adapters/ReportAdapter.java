/*
 * Renders report rows in a list, flagging rejected reports.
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
import ru.dallarex.nornikel.db.models.Report;
import ru.dallarex.nornikel.utils.Utils;

/**
 * Строки выбора отчёта: автор, дата, текст; отклонённый отчёт помечен.
 */
public class ReportAdapter extends ArrayAdapter<Report> {

    private final LayoutInflater inflater;

    public ReportAdapter(Context context, int resource, List<Report> reports) {
        super(context, resource, reports);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused, so the rejection marker's visibility is reset for every row.
        View v = convertView != null ? convertView : inflater.inflate(R.layout.item_report, parent, false);
        Report report = getItem(position);
        ((TextView) v.findViewById(R.id.author_name)).setText(report.authorName);
        ((TextView) v.findViewById(R.id.execute_date)).setText(Utils.dateToString(report.created));
        ((TextView) v.findViewById(R.id.summary)).setText(report.report);
        // GONE rather than INVISIBLE means the marker takes no space in rows of reports that were
        // not rejected.
        v.findViewById(R.id.user_reject).setVisibility(report.isRejected ? View.VISIBLE : View.GONE);
        return v;
    }
}
