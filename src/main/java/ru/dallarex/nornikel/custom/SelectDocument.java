/*
 * Builds and immediately shows a non-cancelable alert dialog that lists documents limited to the
 * given ids, with a search field that refilters the list on every edit. The constructor stores its
 * arguments and calls createView, which inflates the tablet or phone layout, wires the buttons and
 * the list, and fills the list the first time. fillList asks the data manager for documents that
 * match the current search text and docIds, then swaps in a new adapter. Tapping a row hides the
 * keyboard, passes that Document to the listener and dismisses the dialog. The close and back
 * buttons dismiss without calling the listener.
 */
package ru.dallarex.nornikel.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.adapters.DocAdapter;
import ru.dallarex.nornikel.db.models.Document;
import ru.dallarex.nornikel.utils.Utils;

public class SelectDocument {

    private View back;
    private View clouse;
    private EditText searchView;
    private ListView list;
    private String title;
    private Context context;

    /**
     * Called only from the row click handler, so closing the dialog through a button reports no
     * selection.
     */
    public OnDocumentSelect listener;

    public interface OnDocumentSelect {
        public void onSelect(Document document);
    }

    private View view;
    private AlertDialog alert;
    private TextView titleView;
    private View searchClouse;
    private List<Long> docIds;

    public SelectDocument(Context context, String title, List<Long> docIds, OnDocumentSelect listener) {
        this.context = context;
        this.title = title;
        this.listener = listener;
        this.docIds = docIds;

        // Creating the object is enough to display the dialog, because createView calls show
        // itself.
        createView();
    }

    private void createView()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        alert = builder.create();

        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(Utils.isTablet() ? R.layout.alert_select_document_tablet : R.layout.alert_select_document_phone, null, false);
        alert.setView(view);
        alert.show();
        // With cancelable off, the back key and outside taps do nothing, so the dialog closes only
        // through the two buttons or a row selection.
        alert.setCancelable(false);

        back = view.findViewById(R.id.back);
        clouse = view.findViewById(R.id.clouse);
        searchView = (EditText) view.findViewById(R.id.list_search);
        list = (ListView) view.findViewById(R.id.list_docs);

        titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(title);

        searchClouse = view.findViewById(R.id.search_clouse);

        clouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                InputMethodManager in = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The tapped row's window token is used to drop a keyboard left open by the search
                // field before the dialog goes away.
                in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                // The cast relies on the adapter built in fillList returning Document items.
                listener.onSelect((Document) adapterView.getItemAtPosition(position));
                alert.dismiss();
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable et) {
                // Every edit runs a fresh query and rebuilds the adapter with the full current
                // text.
                fillList();
            }
        });

        searchClouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires afterTextChanged, which refills the list with an empty
                // search string.
                searchView.setText("");
            }
        });

        // The first fill runs with whatever the search field holds after inflation.
        fillList();
    }

    private void fillList()
    {
        String search = searchView.getText().toString();

        // A new adapter is built on every call instead of updating the old one, so earlier filter
        // results are simply replaced.
        DocAdapter adapter = new DocAdapter(context, R.id.list_docs, App.getDataManager().getDocuments(search, docIds));
        list.setAdapter(adapter);
    }

}
