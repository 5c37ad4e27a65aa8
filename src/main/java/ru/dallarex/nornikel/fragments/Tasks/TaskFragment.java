/*
 * Base fragment for task screens that renders a Task's note, attachments and status indicators
 * into view fields that subclasses must assign before calling setIcons or fillRecyclerDocs. The
 * note text collapses to a configured line count with a toggle. Attachments go to a horizontal
 * list whose adapter is registered with AttachmentManager between onResume and onPause. Tapping
 * the opinion indicator either opens the opinion hierarchy dialog or walks the document's reports
 * to a report view built from an instruction.
 */
package ru.dallarex.nornikel.fragments.Tasks;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.adapters.AttachmentAdapter;
import ru.dallarex.nornikel.attachments.AttachmentManager;
import ru.dallarex.nornikel.custom.dialogs.OpinionRequestsHierarchyDialog;
import ru.dallarex.nornikel.custom.dialogs.ReportViewDialog;
import ru.dallarex.nornikel.custom.dialogs.SelectReportDialog;
import ru.dallarex.nornikel.db.models.Attachment;
import ru.dallarex.nornikel.db.models.Report;
import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.fragments.NikelFragment;
import ru.dallarex.nornikel.fragments.dialogs.SelectReportFragment;

public class TaskFragment extends NikelFragment {

    protected View postpone;
    protected ImageView iconPostPone;
    protected TextView postponeText;
    protected View isSubmissionCreated;
    protected View isReportCreated;
    protected View isOpinionRequested;
    protected RecyclerView recyclerDocs;
    protected AttachmentAdapter recyclerAdapter;

    /**
     * Shows the summary, then waits for layout to decide whether deployView becomes an
     * expand/collapse toggle or is hidden because the text already fits.
     */
    protected void setNoteText(final TextView noteText, final View deployView, String summary) {
        final int defaultLinesCount = getContext().getResources().getInteger(R.integer.task_note_max_lines);
        noteText.setText(summary);

        // Line count is only known after the TextView is laid out, so the check runs in a global
        // layout callback instead of directly after setText.
        noteText.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (noteText.getLineCount() > defaultLinesCount) {
                            deployView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Toggles between collapsed and full height; with a default of
                                    // 3 and a 7-line note, the first click sets max lines to 7 and
                                    // the next click sets it back to 3.
                                    if (noteText.getMaxLines() == defaultLinesCount) {
                                        noteText.setMaxLines(noteText.getLineCount());
                                    } else {
                                        noteText.setMaxLines(defaultLinesCount);
                                    }
                                }
                            });
                        } else {
                            deployView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    protected void fillRecyclerDocs(View rootView) {
        List<Attachment> attachments = getAttachments();

        // With no attachments the warning is shown only if the layout contains it, and the list is
        // made INVISIBLE so it keeps its space; no adapter is created in this case.
        if ((attachments == null) || attachments.isEmpty()) {
            TextView docWarning = (TextView) rootView.findViewById(R.id.kt_doc_warning_attachment);
            if (docWarning != null) {
                docWarning.setVisibility(View.VISIBLE);
                docWarning.setText(R.string.no_files_warning);
            }
            recyclerDocs.setVisibility(View.INVISIBLE);
            return;
        }
        // Horizontal, not reversed, so attachments scroll sideways in list order.
        LinearLayoutManager moreDocsLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerDocs.setLayoutManager(moreDocsLayoutManager);
        recyclerAdapter = new AttachmentAdapter(getContext(), attachments);
        recyclerDocs.setAdapter(recyclerAdapter);

        AttachmentManager.instance().unregisterListener(recyclerAdapter);
    }

    /**
     * Subclasses must override this; the base version throws, so fillRecyclerDocs fails on a
     * subclass that does not supply attachments.
     */
    protected List<Attachment> getAttachments() {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void onPause() {
        // Unregisters the same adapter that onResume registered, so AttachmentManager only reaches
        // the adapter while the fragment is resumed.
        AttachmentManager.instance().unregisterListener(recyclerAdapter);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AttachmentManager.instance().registerListener(recyclerAdapter);
    }

    /**
     * True only when actionavailable is exactly 1; any other value gives false.
     */
    protected boolean isArchivedCreateOrder(Task task){
        return (task.actionavailable == 1)
                ? true
                : false;
    }

    /**
     * Each indicator is first made visible and then hidden when its condition is absent, so a
     * reused view never keeps the state of a previous task.
     */
    public void  setIcons(final Task task){
        postpone.setVisibility(View.VISIBLE);
        // Only the statuses CREATED, REJECTED and ACCEPTED get an icon and text; null or any other
        // status hides the postpone row.
        if (task.postponeStatus != null) {
            if (task.postponeStatus.equals("CREATED")) {
                iconPostPone.setImageResource(R.drawable.r_period);
                postponeText.setText(R.string.pospone_created);
            }
            else if  (task.postponeStatus.equals("REJECTED")) {
                iconPostPone.setImageResource(R.drawable.r_rejected);
                postponeText.setText(R.string.pospone_rejected);
            }
            else if  (task.postponeStatus.equals("ACCEPTED")) {
                iconPostPone.setImageResource(R.drawable.r_approved);
                postponeText.setText(R.string.pospone_accepted);
            }
            else{
                postpone.setVisibility(View.GONE);
            }
        }
        else{
            postpone.setVisibility(View.GONE);
        }
        isSubmissionCreated.setVisibility(View.VISIBLE);
        if (!task.isSubmissionCreated){
            isSubmissionCreated.setVisibility(View.GONE);
        }
        isReportCreated.setVisibility(View.VISIBLE);
        if (!task.isReportCreated){
            isReportCreated.setVisibility(View.GONE);
        }

        isOpinionRequested.setVisibility(View.VISIBLE);
        // A null flag hides the indicator and attaches no click listener; true shows the "back"
        // text and icon, false the plain request text and icon.
        if (task.isOpinionRequested == null){
            isOpinionRequested.setVisibility(View.GONE);
        }else{
            if (task.isOpinionRequested){
                ((TextView) isOpinionRequested.findViewById(R.id.text_opinion_requested)).setText(getString(R.string.opinion_requested_back));
                ((ImageView) isOpinionRequested.findViewById(R.id.icon_opinion_requested)).setImageResource(R.drawable.expert_back);
            }else{
                ((TextView) isOpinionRequested.findViewById(R.id.text_opinion_requested)).setText(getString(R.string.opinion_requested));
                ((ImageView) isOpinionRequested.findViewById(R.id.icon_opinion_requested)).setImageResource(R.drawable.expert);
            }
            isOpinionRequested.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOpinionClick(task);
                }
            });
        }
    }

    /**
     * Reached only from the listener set when isOpinionRequested is non-null; true leads to report
     * selection, false to the opinion hierarchy dialog.
     */
    private void onOpinionClick(Task task){
        if (task.isOpinionRequested){
            //open instruction
            showSelectReportDialog(task);
        }else {
            OpinionRequestsHierarchyDialog.showDialog(task);
        }
    }

    /**
     * With 0 reports an Empty-type selection dialog is shown, with exactly 1 its instruction opens
     * directly, and with more an Expert-type selection dialog is shown; each dialog callback opens
     * the chosen report's instruction.
     */
    private void showSelectReportDialog(Task task){
        List<Report> reports = App.getDataManager().getReportWithoutRejectByDocument(task.document.id);
        if (reports == null || reports.size() == 0){
            SelectReportDialog.showDialog(task, SelectReportFragment.typeFromList.Empty, new SelectReportDialog.OnReportSelect() {
                @Override
                public void onSelect(Report report) {
                    showReport( report.instructionId);
                }
            });
        }else if (reports.size() == 1){
            showReport( reports.get(0).instructionId);
        }else if (reports.size() > 1){
            SelectReportDialog.showDialog(task, SelectReportFragment.typeFromList.Expert, new SelectReportDialog.OnReportSelect() {
                @Override
                public void onSelect(Report report) {
                    showReport( report.instructionId);
                }
            });
        }
    }

    /**
     * Builds a fresh Task around the instruction loaded by id, copying its id and document id and
     * setting typeId to 7, then hands it to the report view dialog without storing it.
     */
    protected void showReport( Long id){
        Task t = new Task();
        t.instruction = App.getDataManager().getInstruction(id);
        t.instructionId = t.instruction.id;
        t.documentId = t.instruction.documentId;
        t.typeId = 7L;
        ReportViewDialog.showDialog(t);
    }
}
