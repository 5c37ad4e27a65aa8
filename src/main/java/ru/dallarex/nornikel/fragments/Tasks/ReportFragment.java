/*
 * Builds the card for a report task. The factory stores the task and the popup flag in the
 * arguments. onCreateView loads the instruction the report is on, finds the report with
 * findReport, then fills the header, author, date, text, linked documents and attachments. Each
 * section copes with a missing instruction or report by hiding itself or falling back to other
 * text, so the card still renders with neither. The report is set before the documents list is
 * filled and is what getAttachments returns from.
 */
package ru.dallarex.nornikel.fragments.Tasks;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.LinkedDocsView;
import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.db.models.Attachment;
import ru.dallarex.nornikel.db.models.Document;
import ru.dallarex.nornikel.db.models.Instruction;
import ru.dallarex.nornikel.db.models.Report;
import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.db.models.User;
import ru.dallarex.nornikel.fragments.NikelFragment;
import ru.dallarex.nornikel.utils.Utils;

/**
 * Report card: the report on the task's instruction with its text, author, linked documents,
 * attachments and actions.
 */
public class ReportFragment extends TaskFragment {

    private Task task;
    private Instruction instruction;
    /**
     * Null when no matching report is found; every use in this class checks for that.
     */
    private Report report;

    public static ReportFragment newInstance(Task task, boolean isPopup) {
        ReportFragment frag = new ReportFragment();
        Bundle args = new Bundle();
        args.putSerializable(TASK_BUNDLE_KEY, task);
        args.putBoolean(POPUP_BUNDLE_KEY, isPopup);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isPopup)
            checkToolBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        task = (Task) getArguments().get(TASK_BUNDLE_KEY);
        isPopup = getArguments().getBoolean(POPUP_BUNDLE_KEY);
        fragmentType = NikelFragment.FragmentType.Task;

        // Prefers the instruction on the task, else looks it up by task.instructionId; it may
        // still end up null.
        instruction = task.instruction;
        if (instruction == null)
            instruction = App.getDataManager().getInstruction(task.instructionId);
        // Must come after the instruction is set, since the fallback search uses the instruction's
        // parent id.
        report = findReport();

        View view;
        if (Utils.isTablet()) {
            view = inflater.inflate(R.layout.fragment_report_tablet, container, false);
            TextView titleType = (TextView) view.findViewById(R.id.title_type);
            titleType.setText(task.typeName);
            if (isPopup)
                titleType.setVisibility(View.GONE);
        } else {
            view = inflater.inflate(R.layout.fragment_report_phone, container, false);
            // in a dialog the activity toolbar stays as it is
            if (!isPopup) {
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
        }

        ((TextView) view.findViewById(R.id.text_title)).setText(R.string.card_report);

        // the instruction the report is made on
        TextView regNumAndDate = (TextView) view.findViewById(R.id.reg_num_and_date);
        // With no instruction the header has nothing to name, so it is hidden.
        if (instruction != null)
            regNumAndDate.setText(getString(R.string.card_report_on_instruction) + " " + instruction.number
                    + " \u043e\u0442 " + Utils.dateToString(instruction.created));
        else
            regNumAndDate.setVisibility(View.GONE);

        // the report is written by the instruction's performer
        TextView author = (TextView) view.findViewById(R.id.report_author);
        // Author: the report's own author when non-empty, else the instruction's performer, else
        // null, which leaves the view empty. For example, a report with an empty authorName on an
        // instruction performed by X shows X.
        String authorName = report != null && !Utils.isEmpty(report.authorName) ? report.authorName
                : instruction != null ? instruction.performerName : null;
        author.setText(authorName);
        // The popup is keyed by the performer's id, so it is wired only when the instruction
        // exists.
        if (instruction != null) {
            final User user = new User(instruction.performerId, authorName);
            author.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.showUserInfoPopup(v, user);
                }
            });
        }

        View reportDateGroup = view.findViewById(R.id.report_date_group);
        // The date row shows only for a found report with a real creation date.
        if (report == null || Utils.isNullDate(report.created)) {
            reportDateGroup.setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.report_date)).setText(Utils.dateToString(report.created));
            reportDateGroup.setVisibility(View.VISIBLE);
        }

        // Without a report the text area shows the "not found" string instead.
        setNoteText((TextView) view.findViewById(R.id.note_text), view.findViewById(R.id.deploy_note_text),
                report != null ? report.report : getString(R.string.card_report_not_found));

        // inflate receives null when there is no report; the group is hidden for null or an empty
        // list.
        List<Document> linkedDocs = report != null ? report.linkDocs : null;
        LinkedDocsView linkedDocsView = (LinkedDocsView) view.findViewById(R.id.linked_docs);
        linkedDocsView.inflate(linkedDocs);
        view.findViewById(R.id.linked_docs_group).setVisibility(
                linkedDocs == null || linkedDocs.isEmpty() ? View.GONE : View.VISIBLE);

        // Assigned to the inherited field before fillRecyclerDocs is called.
        recyclerDocs = (RecyclerView) view.findViewById(R.id.recycler_docs);
        fillRecyclerDocs(view);

        // actions only for a task opened from the list; a dialog hides them
        View actionBtn = view.findViewById(R.id.action_button);
        // Same action rules as the instruction card: none in a popup, the server message for a
        // refused queued task, archived tasks only when isArchivedCreateOrder allows.
        if (isPopup) {
            actionBtn.setVisibility(View.INVISIBLE);
        } else if (task.isExecute) {
            if (Utils.isEmpty(task.responceMessage))
                Utils.createActionView(view, task);
            else
                Utils.createErrorSync(view, task);
        } else if (task.isArchived) {
            if (isArchivedCreateOrder(task))
                Utils.createActionView(view, task);
        } else {
            Utils.createActionView(view, task);
        }
        return view;
    }

    /**
     * The report on task's instruction: among the document's reports, else among the reports on
     * the parent instruction's sub-instructions and co-performers.
     */
    private Report findReport() {
        // The document's reports are searched first. Only when none matches, and an instruction is
        // known, are the reports under its parent (instruction.instructionId) searched; with no
        // instruction the result stays null.
        Report result = findReport(App.getDataManager().getReportByDocumnet(task.documentId));
        if (result == null && instruction != null) {
            List<Report> reports = new ArrayList<>();
            reports.addAll(App.getDataManager().getSubInstruction(instruction.instructionId));
            reports.addAll(App.getDataManager().fromCoPerfomers(instruction.instructionId));
            result = findReport(reports);
        }
        return result;
    }

    /**
     * Linear search returning the first report whose instructionId equals the task's; null for an
     * empty list or no match.
     */
    private Report findReport(List<Report> reports) {
        for (Report r : reports) {
            if (r.instructionId == task.instructionId)
                return r;
        }
        return null;
    }

    @Override
    protected List<Attachment> getAttachments() {
        // Without a report this returns null rather than an empty list.
        return report != null ? report.attachments : null;
    }

    @Override
    public String getDialogTitle() {
        return App.self.getString(R.string.card_report);
    }
}
