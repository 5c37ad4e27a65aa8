/*
 * Shows the documents linked to another one as stacked rows, inflating one tablet or phone layout
 * per document. Each row gets a title built from the document's type, subtype, number and date,
 * plus its summary, a hidden user label, and an image that opens the document in a dialog.
 */
package ru.dallarex.nornikel;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.dallarex.nornikel.custom.dialogs.DocumentDialog;
import ru.dallarex.nornikel.db.models.Document;
import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.db.models.User;
import ru.dallarex.nornikel.utils.Utils;

public class LinkedDocsView extends LinearLayout {


    public LinkedDocsView(Context context) {
        super(context);
    }

    public LinkedDocsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkedDocsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LinkedDocsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void inflate(List<Document> linkedDocs) {
        // A null list adds nothing. Otherwise rows are appended to any existing children, so a
        // second call adds the same documents again.
        if (linkedDocs == null) return;

        for (final Document linkedDoc : linkedDocs) {

            LinearLayout child;
            if (Utils.isTablet()) {
                child = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.linked_doc_item_tablet, null);

            } else {
                child = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.linked_doc_item, null);
            }
            TextView linkedDocUser = (TextView) child.findViewById(R.id.linked_doc_user);
            // The user label is hidden, so its text and click listener never show.
            linkedDocUser.setVisibility(GONE);

            final User authorDoc = new User(0L, "");
            linkedDocUser.setText(authorDoc.getFullName());
            linkedDocUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    User u = new User(authorDoc.id, authorDoc.getFullName());
                    Utils.showUserInfoPopup(v, u);
                }
            });

            TextView linkedDocTitle = (TextView) child.findViewById(R.id.linked_doc_title1);

            // Documents with a regNumber use the type header and regNumber, and those with an
            // empty regNumber use the project header and documentNumber. The date is regDate
            // unless it is a null date, in which case it is documentDate. Example: with an empty
            // regNumber, no subtype and documentNumber 7, the title is the project header, then "7
            // от", then the documentDate text.
            linkedDocTitle.setText(
                    ((Utils.isEmpty(linkedDoc.regNumber) ? Utils.getHeaderDocumnetProjectType(linkedDoc.documentType.id) : Utils.getHeaderDocumnetType(linkedDoc.documentType.id)) + " ") +
                            (Utils.isEmpty(linkedDoc.subtypeName) ? "" : "(" + linkedDoc.subtypeName + ") ") +
                            (Utils.isEmpty(linkedDoc.regNumber) ? linkedDoc.documentNumber : linkedDoc.regNumber) + " от " +
                            Utils.dateToString(Utils.isNullDate(linkedDoc.regDate) ? linkedDoc.documentDate : linkedDoc.regDate));

            TextView linkedDocSummary = (TextView) child.findViewById(R.id.linked_doc_summary);
            linkedDocSummary.setText(linkedDoc.summary);

            View linkedDocImg = child.findViewById(R.id.linked_doc_img);

            // A fresh Task per row, holding only the document and its id, so each click listener
            // opens its own document.
            final Task task = new Task();
            task.document = linkedDoc;
            task.documentId = linkedDoc.id;

            linkedDocImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DocumentDialog.showDialog(task);
                }
            });

            addView(child);
        }
    }
}
