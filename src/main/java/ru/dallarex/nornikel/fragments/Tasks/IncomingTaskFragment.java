/*
 * Builds the detail screen for one incoming task from the Task passed in the fragment arguments.
 * newInstance stores the task and a popup flag in a Bundle, and onCreateView reads them back
 * before it inflates a tablet or phone layout. onCreateView then fills the document header, note,
 * due date, action area, attachments and route, and wires views into fields inherited from
 * TaskFragment. Popup mode hides the due date and the action button. When the document heading
 * matches one of two fixed values, the fragment shows warnings instead of actions and attachments.
 */
package ru.dallarex.nornikel.fragments.Tasks;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.custom.RouteView;
import ru.dallarex.nornikel.db.models.Attachment;
import ru.dallarex.nornikel.db.models.Document;
import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.fragments.NikelFragment;
import ru.dallarex.nornikel.utils.Utils;

public class IncomingTaskFragment extends TaskFragment {
    private static final String TAG = IncomingTaskFragment.class.getSimpleName();
    /**
     * Read back from the arguments in onCreateView; every later step dereferences it and its
     * document.
     */
    private Task task;
    private RouteView route;
    /**
     * Stays false unless the heading check in onCreateView matches, including when that check
     * throws.
     */
    private boolean isKt = false;


    /**
     * Same as the two-argument factory with the popup flag off.
     */
    public static IncomingTaskFragment newInstance(Task task) {
        return newInstance(task, false);
    }

    /**
     * The task goes into the Bundle as a Serializable under "task", so Task must be serializable.
     * onCreateView reads both keys back.
     */
    public static IncomingTaskFragment newInstance(Task task, boolean isPopup) {
        IncomingTaskFragment frag = new IncomingTaskFragment();
        Bundle args = new Bundle();
        args.putSerializable("task", task);
        args.putBoolean("popup", isPopup);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Re-applies the toolbar state each time the fragment returns to the foreground, not only when
     * the view is first built.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkToolBar();
    }

    /*------------------------------------------
     ************ Overrides
     -------------------------------------------*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read here rather than in onCreate, so task and isPopup are set before any
        // view code runs.
        task = (Task) getArguments().get("task");
        this.isPopup = getArguments().getBoolean("popup");
        this.fragmentType = NikelFragment.FragmentType.Task;
        View view;
        // Tablet layouts carry their own title. On phones the activity's shared toolbar gets the
        // type name and a back action instead.
        if (Utils.isTablet()) {
            view = inflater.inflate(R.layout.fragment_incoming_task_tablet, container, false);
            ((TextView) view.findViewById(R.id.title_type)).setText(task.typeName);
            ((TextView) view.findViewById(R.id.title_type)).setText(task.typeName);
        } else {
            view = inflater.inflate(R.layout.fragment_incoming_task_phone, container, false);
            toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            checkToolBar();
            toolbar.findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.getCurrentActivity().onBackPressed();
                }
            });
            ((TextView) toolbar.findViewById(R.id.toolbar_text)).setText(task.typeName);
        }

        Document doc = task.document;
        TextView titleAddress = (TextView) view.findViewById(R.id.title_address);
        titleAddress.setText(doc.entity);

        // Archived and live tasks use different header description helpers. Within each, an empty
        // regNumber selects the project variant and documentNumber. For example, with an empty
        // regNumber, subtype "X" and number "12", the text is the project description, " (X) 12",
        // a fixed literal and the date. documentDate is used when regDate is a null date.
        if (!task.isArchived)
            ((TextView) view.findViewById(R.id.reg_num_and_date)).setText(
                    (Utils.isEmpty(doc.regNumber) ? Utils.getcardHeaderDocumentProjectDescriptions(doc.documentType.id) :
                            Utils.getCardHeaderDocumentDescriptions(doc.documentType.id))
                            + " "
                            + (Utils.isEmpty(doc.subtypeName) ? "" : "(" + doc.subtypeName + ") ")
                            + (Utils.isEmpty(doc.regNumber) ? doc.documentNumber : doc.regNumber)
                            + " \u043e\u0442 "
                            + Utils.dateToString(Utils.isNullDate(doc.regDate) ? doc.documentDate : doc.regDate)
            );
        else {
            ((TextView) view.findViewById(R.id.reg_num_and_date)).setText(
                    (Utils.isEmpty(doc.regNumber) ? Utils.getHeaderDocumnetProjectType(doc.documentType.id) :
                            Utils.getHeaderDocumnetType(doc.documentType.id))
                            + " "
                            + (Utils.isEmpty(doc.subtypeName) ? "" : "(" + doc.subtypeName + ") ")
                            + (Utils.isEmpty(doc.regNumber) ? doc.documentNumber : doc.regNumber)
                            + " \u043e\u0442 "
                            + Utils.dateToString(Utils.isNullDate(doc.regDate) ? doc.documentDate : doc.regDate)
            );
        }
        TextView noteText = (TextView) view.findViewById(R.id.note_text);
        View deployView = view.findViewById(R.id.deploy_note_text);
        setNoteText(noteText, deployView, doc.note);

        TextView dueDate = (TextView) view.findViewById(R.id.due_date);
        dueDate.setText(Utils.dateToString(task.executeBy));
        View dueDateGroup = view.findViewById(R.id.due_date_group);
        // The due-date row is shown only outside popup mode and only when executeBy holds a real
        // date.
        dueDateGroup.setVisibility(isPopup || Utils.isNullDate(task.executeBy) ? View.GONE : View.VISIBLE);
        // The heading is upper-cased and compared with two fixed literals. A null document or
        // heading throws here, the exception is swallowed, and isKt stays false.
        try {
            isKt = task.document.heading.toUpperCase().equals("\u041f\u0414\u041d") || task.document.heading.toUpperCase().equals("\u041a\u04221");
        } catch (NullPointerException e) {
        }
        // These assignments fill fields declared in TaskFragment and must run before the branches
        // below and setIcons read them.
        iconPostPone = (ImageView) view.findViewById(R.id.icon_postpone);
        postpone = view.findViewById(R.id.postpone);
        isSubmissionCreated = view.findViewById(R.id.submission_created);
        isReportCreated = view.findViewById(R.id.report_created);
        isOpinionRequested = view.findViewById(R.id.opinion_requested);
        postponeText = (TextView) view.findViewById(R.id.text_postpone);
        recyclerDocs = (RecyclerView) view.findViewById(R.id.recycler_docs);
        route = (RouteView) view.findViewById(R.id.route);

        if (isKt) {
            view.findViewById(R.id.kt_doc_warning).setVisibility(View.VISIBLE);
            view.findViewById(R.id.kt_doc_warning_attachment).setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the list's space in the layout while the warnings
            // show.
            recyclerDocs.setVisibility(View.INVISIBLE);
        } else {
            // An executed task shows actions only when it has no response message, and otherwise
            // shows the sync-error view. An archived task shows actions only if
            // isArchivedCreateOrder allows it. Any other task always gets the action view.
            if (task.isExecute) {
                if (Utils.isEmpty(task.responceMessage))
                    Utils.createActionView(view, task);
                else
                    Utils.createErrorSync(view, task);
            } else if (task.isArchived) {
                if (isArchivedCreateOrder(task))
                    Utils.createActionView(view, task);
            } else
                Utils.createActionView(view, task);
            fillRecyclerDocs(view);
        }
        fillRoute();
        setIcons(task);
        ((TextView) view.findViewById(R.id.text_title)).setText(Utils.getcardCaptionTexts(doc.documentType.id));
        if (isPopup) {
            // Not every layout may contain this button, hence the null check before hiding it.
            View actionBtn = view.findViewById(R.id.action_button);
            if (actionBtn != null)
                actionBtn.setVisibility(View.INVISIBLE);
            if (Utils.isTablet()) {
                view.findViewById(R.id.title_type).setVisibility(View.GONE);
            }
        }
        View themeView = view.findViewById(R.id.view_theme_doc);
        // The theme block is shown only when the document has a non-empty summary, and it uses the
        // same expandable-text helper as the note.
        if (task.document != null && !Utils.isEmpty(task.document.summary)) {
            TextView themeText = (TextView) view.findViewById(R.id.theme_doc);
            View deployThemeView = view.findViewById(R.id.deploy_note_theme);
            setNoteText(themeText, deployThemeView, task.document.summary);
            themeView.setVisibility(View.VISIBLE);
        } else {
            themeView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Requires the route view to be bound first. It loads the document's stages by document id and
     * hands them to the view.
     */
    private void fillRoute() {
        route.inflate(App.getDataManager().getStagesByDocumentId(task.document.id));
    }

    @Override
    protected List<Attachment> getAttachments() {
        // Attachments are looked up by the task's documentId under the container type "DOCUMENT".
        return App.getDataManager().getAttachmentsByContainer(task.documentId, "DOCUMENT");
    }

    @Override
    public String getDialogTitle() {
        return App.self.getString(R.string.document);
    }
}
