/*
 * Fills document selection rows, picking project or registered heading, number and date per
 * document.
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
import ru.dallarex.nornikel.db.models.Document;
import ru.dallarex.nornikel.utils.Utils;

/**
 * Строки выбора документа (SelectDocument): вид документа, номер с датой, краткое содержание.
 */
public class DocAdapter extends ArrayAdapter<Document> {

    private final LayoutInflater inflater;

    public DocAdapter(Context context, int resource, List<Document> documents) {
        super(context, resource, documents);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused when present, so every field is set on each call to overwrite the
        // previous row's text.
        View v = convertView != null ? convertView : inflater.inflate(R.layout.item_select_doc, parent, false);
        Document doc = getItem(position);
        // An empty registration number switches both the heading (project type) and the number
        // (documentNumber), while the date is picked on its own, with documentDate used only when
        // regDate is a null date; e.g. empty regNumber and null regDate give the project heading,
        // documentNumber and documentDate.
        boolean noRegNumber = Utils.isEmpty(doc.regNumber);
        // A null documentType leaves the heading empty, though a non-empty subtype is still
        // appended in parentheses.
        String type = doc.documentType == null ? ""
                : (noRegNumber ? Utils.getHeaderDocumnetProjectType(doc.documentType.id) : Utils.getHeaderDocumnetType(doc.documentType.id));
        ((TextView) v.findViewById(R.id.doc_type)).setText(
                type + (Utils.isEmpty(doc.subtypeName) ? "" : " (" + doc.subtypeName + ")"));
        ((TextView) v.findViewById(R.id.reg_num_and_date)).setText(
                (noRegNumber ? doc.documentNumber : doc.regNumber) + " \u043e\u0442 "
                        + Utils.dateToString(Utils.isNullDate(doc.regDate) ? doc.documentDate : doc.regDate));
        ((TextView) v.findViewById(R.id.summary)).setText(doc.summary);
        return v;
    }
}
