/*
 * Shows a document's instruction tree one level at a time inside a dialog, grouping the
 * instructions of the current level under their authors. The current node is kept in instruction
 * and its depth in treeLevel. Tapping a row moves down and the back button moves up, and each move
 * ends in fillTree. fillTree waits 100 ms, then reloads the level from the local data manager and
 * rebuilds the header and the author groups. When network and sync are available, moving down
 * first asks the sync manager for that level and rebuilds only when the RequestTreeLevel sync
 * event arrives.
 */
package ru.dallarex.nornikel.fragments.dialogs;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.custom.dialogs.InstructionViewDialog;
import ru.dallarex.nornikel.db.models.Document;
import ru.dallarex.nornikel.db.models.Instruction;
import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.fragments.NikelFragment;
import ru.dallarex.nornikel.sync.ISyncListener;
import ru.dallarex.nornikel.sync.SyncEvent;
import ru.dallarex.nornikel.utils.Utils;

public class InstructionsHierarchyFragment extends NikelFragment implements ISyncListener {

    /**
     * True while a tree-level sync started here is pending; showProgressIndicator sets it together
     * with the spinner, so onSyncEvent rebuilds only for syncs this fragment asked for.
     */
    private boolean needSync = false;
    private LayoutInflater inflater;
    private ProgressBar progressIndicator;

    /**
     * Depth below the starting node: 0 shows the document header and the root level, each
     * moveDownTheTree adds 1 and each moveUpTheTree subtracts 1.
     */
    private int treeLevel = 0;
    private Instruction instruction;
    private View backButton;
    /**
     * Instructions of the current level keyed by author name; as a TreeMap it draws the author
     * groups in sorted name order. It is replaced on every fetch.
     */
    private Map<String, List<Instruction>> instructionMap = new TreeMap<>();
    private boolean isOpinionRequests = false;

    private Document document;

    private final Handler handler = new Handler();

    public static InstructionsHierarchyFragment newInstance(Task task, boolean isPopup, boolean isOpinionRequests) {
        InstructionsHierarchyFragment frag = new InstructionsHierarchyFragment();
        Bundle args = new Bundle();
        args.putSerializable("task", task);
        args.putBoolean("popup", isPopup);
        args.putBoolean("isOpinionRequests", isOpinionRequests);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Must be called before the first rebuild runs, because createHeader shows or hides this view
     * on every rebuild.
     */
    public void setBackButton(View b) {
        backButton = b;
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveUpTheTree();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sync events reach this fragment only between onResume and onPause.
        App.getSyncManager().addListener(this);
    }

    @Override
    public void onPause() {
        App.getSyncManager().removeListener(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The task argument is required; its document supplies the level-0 header and the
        // opinion-request lookup.
        Task task = (Task) getArguments().get("task");
        isPopup = getArguments().getBoolean("popup");
        isOpinionRequests = getArguments().getBoolean("isOpinionRequests");
        document = task.document;
        if (!isOpinionRequests) {
            // Starts from the root of the task's instruction chain, and falls back to the task's
            // own instruction when that root is not stored locally.
            instruction = App.getDataManager().getInstruction(task.instruction.rootInstructionId);
            if (instruction == null) instruction = task.instruction;
        }
        treeLevel = 0;

        int layout = Utils.isTablet()
                ? R.layout.fragment_instructions_hierarchy_tab
                : R.layout.fragment_instructions_hierarchy_phone;
        View view = inflater.inflate(layout, container, false);

        progressIndicator = (ProgressBar) view.findViewById(R.id.progress_indicator);
        progressIndicator.getIndeterminateDrawable().setColorFilter(
                getContext().getResources().getColor(R.color.color_purple_main),
                PorterDuff.Mode.MULTIPLY);

        fillTree();
        return view;
    }

    @Override
    public String getDialogTitle() {
        return App.self.getString(R.string.instructions);
    }

    @Override
    public void onSyncEvent(SyncEvent event) {
        // Only tree-level syncs matter here; other sync groups leave the spinner alone.
        if (!event.syncGroup.equals("RequestTreeLevel")) return;
        // A failed sync still falls through to the rebuild below, which then shows whatever is
        // already stored locally.
        if (!event.successful) {
            Toast.makeText(getContext(), getString(R.string.instruction_tree_network_unavailable), Toast.LENGTH_SHORT).show();
        }
        if (needSync) fillTree();
        showProgressIndicator(false);
    }

    private void moveUpTheTree() {
        if (instruction == null) return;
        // A negative instructionId marks the top of a chain, so the parent is looked up by
        // rootInstructionId; otherwise instructionId is the parent's id. A null result makes
        // fillTree show nothing outside opinion mode.
        long parentId = instruction.instructionId < 0 ? instruction.rootInstructionId : instruction.instructionId;
        instruction = App.getDataManager().getInstruction(parentId);
        treeLevel--;
        fillTree();
    }

    private void moveDownTheTree(Instruction child) {
        // Taps are ignored while a sync is pending, so at most one tree-level request is in
        // flight.
        if (progressIndicator.getVisibility() == View.VISIBLE) return;

        // The node and depth change before any sync, so the later rebuild started by onSyncEvent
        // reads the new level.
        instruction = child;
        treeLevel++;

        // Without network, or with sync turned off in preferences, the level is drawn at once from
        // local data; only the offline case warns the user.
        if (!Utils.isNetworkAvailable()) {
            Toast.makeText(getContext(), getString(R.string.instruction_tree_network_unavailable), Toast.LENGTH_SHORT).show();
            fillTree();
        } else if (!App.getPrefs().isSyncEnabled())
            fillTree();
        else startSync();
    }

    private void startSync() {
        // Showing the spinner also sets needSync, which lets onSyncEvent rebuild when the result
        // comes back.
        showProgressIndicator(true);
        App.getSyncManager().updateTreeLevelId(instruction.id);
        App.getSyncManager().addSync("RequestTreeLevel");
    }

    private void fillTree() {
        // Outside opinion mode there is no level to show without a current instruction, so the
        // spinner is just cleared.
        if (!isOpinionRequests && instruction == null) {
            showProgressIndicator(false);
            return;
        }

        // rebuild the tree after a short delay; onDestroyView drops a rebuild still waiting
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable reads instruction, treeLevel and the view when it runs, so a move
                // made during the delay is what gets drawn.
                fetchInstructions();
                View v = getView();
                createHeader(v);
                createInstructions(v, inflater);
                showProgressIndicator(false);
            }
        }, 100);
    }

    private void showProgressIndicator(boolean value) {
        needSync = value;
        progressIndicator.setVisibility(value
                ? View.VISIBLE
                : View.INVISIBLE);
    }

    private void fetchInstructions() {
        List<Instruction> all = new ArrayList<>();
        // Uses one of three sources. At level 0 in opinion mode it takes the document's opinion
        // requests, and at level 0 when isRootNonFree holds it takes the root instruction alone.
        // In every other case it takes the children of the current instruction.
        if (isOpinionRequests && treeLevel == 0) {
            all = App.getDataManager().getRequestOpinionsByDocument(document.id);
        } else if (isRootNonFree() && treeLevel == 0) {
            all.add(instruction);
        } else {
            all = App.getDataManager().getInstructionsByParentId(instruction.id);
        }

        instructionMap = new TreeMap<>();
        // An empty level with a current instruction still gets one group, titled with that
        // instruction's performer and holding no rows. With no instruction, as at level 0 in
        // opinion mode with no requests, the map stays empty and nothing is drawn.
        if (all.size() == 0 && instruction != null) {
            instructionMap.put(instruction.performerName, new ArrayList<Instruction>());
            return;
        }

        //group instructions by author
        for (Instruction i : all) {
            List<Instruction> subList;
            if (instructionMap.containsKey(i.authorName)) {
                subList = instructionMap.get(i.authorName);
            } else {
                subList = new ArrayList<>();
                instructionMap.put(i.authorName, subList);
            }
            subList.add(i);
        }
    }

    private void createHeader(View rootView) {
        View rootHeader = rootView.findViewById(R.id.root_header);
        View header = rootView.findViewById(R.id.header);

        if (treeLevel == 0) {
            backButton.setVisibility(View.INVISIBLE);
            rootHeader.setVisibility(View.VISIBLE);
            header.setVisibility(View.GONE);

            TextView docTitle1 = (TextView) rootView.findViewById(R.id.doc_title1);
            TextView docTitle2 = (TextView) rootView.findViewById(R.id.doc_title2);
            TextView docNumDate = (TextView) rootView.findViewById(R.id.doc_reg_num);
            TextView docSummary = (TextView) rootView.findViewById(R.id.doc_summary);
            // At level 0 the header describes the root instruction when it has no document
            // (negative documentId); otherwise it describes the task's document.
            if (instruction != null && instruction.documentId < 0) {
                docTitle1.setText(getString(R.string.instruction));
                docTitle2.setText(""); // order/instruction has no subtype

                String instrNumDateString = instruction.number + " от " + Utils.dateToString(instruction.created);
                docNumDate.setText(instrNumDateString);
                docSummary.setText(instruction.summary);
            } else {
                docTitle1.setText(document.documentType.toString());
                docTitle2.setText(document.subtypeName);

                // Example: with an empty regNumber, documentNumber 15 shows as "15 от " plus the
                // document date; a present regNumber is shown with regDate instead.
                String docNumDateString = Utils.isEmpty(document.regNumber)
                        ? document.documentNumber + " от " + Utils.dateToString(document.documentDate)
                        : document.regNumber + " от " + Utils.dateToString(document.regDate);
                docNumDate.setText(docNumDateString);
                docSummary.setText(document.summary);
            }
        } else {
            backButton.setVisibility(View.VISIBLE);
            rootHeader.setVisibility(View.GONE);
            header.setVisibility(View.VISIBLE);

            TextView instructionAuthor = (TextView) rootView.findViewById(R.id.instruction_author);
            instructionAuthor.setText(instruction.authorName);

            TextView instructionSummary = (TextView) rootView.findViewById(R.id.instruction_summary);
            instructionSummary.setText(instruction.summary);
        }
    }

    private void createInstructions(View rootView, LayoutInflater inflater) {
        LinearLayout list = (LinearLayout) rootView.findViewById(R.id.authors);
        list.removeAllViews();
        int layoutId = Utils.isTablet()
                ? R.layout.instructions_hierarchy_item_header_tab
                : R.layout.instructions_hierarchy_item_header_phone;
        for (final String authorName : instructionMap.keySet()) {
            View authorGroup = inflater.inflate(layoutId, null, false);

            TextView authorTv = (TextView) authorGroup.findViewById(R.id.author_name);
            authorTv.setText(authorName);

            // Computed from the current instruction rather than the group, so every author group
            // shows the same due date or none. The date appears only for a controlled instruction
            // with a non-negative instructionId.
            boolean hideDate =  instruction == null || !instruction.isControlled() || instruction.instructionId < 0;
            if (hideDate) {
                authorGroup.findViewById(R.id.date_group).setVisibility(View.GONE);
            } else {
                authorGroup.findViewById(R.id.date_group).setVisibility(View.VISIBLE);
                TextView dateTv = (TextView) authorGroup.findViewById(R.id.due_date);
                dateTv.setText(Utils.dateToString(instruction.performBy));
            }

            LinearLayout elementsList = (LinearLayout) authorGroup.findViewById(R.id.elements);
            for (Instruction i : instructionMap.get(authorName)) {
                createChildElement(elementsList, inflater, i);
            }
            list.addView(authorGroup);
        }
    }

    private void createChildElement(LinearLayout list, LayoutInflater inflater, final Instruction instr) {
        int childLayout = Utils.isTablet()
                ? R.layout.instructions_hierarchy_item_element_tab
                : R.layout.instructions_hierarchy_item_element_phone;
        View element = inflater.inflate(childLayout, null, false);
        // Tapping the row descends into that instruction, while the icon set up below opens its
        // details without changing the level.
        element.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveDownTheTree(instr);
            }
        });

        TextView user = (TextView) element.findViewById(R.id.user);
        user.setText(instr.performerName);

        TextView date = (TextView) element.findViewById(R.id.due_date);
        date.setText(Utils.dateToString(instr.performBy));

        View dueDateGroup = element.findViewById(R.id.due_date_group);
        // The due date text is always filled, but its group is visible only for controlled
        // instructions.
        dueDateGroup.setVisibility(instr.isControlled() ? View.VISIBLE : View.GONE);

        TextView summary = (TextView) element.findViewById(R.id.summary);
        summary.setText(instr.summary);

        final View showInstrBtn = element.findViewById(R.id.instr_icon);
        showInstrBtn.setVisibility(View.VISIBLE);
        showInstrBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInstructionPopup(instr);
            }
        });

        list.addView(element);
    }

    private void showInstructionPopup(Instruction instr) {
        // A transient Task wraps the instruction so the instruction dialog can show it; the
        // execution status goes into typeName.
        Task t = new Task();
        t.instruction = instr;
        t.document = instr.document;
        t.typeName = instr.executionStatus;
        t.instructionId = instr.id;
        InstructionViewDialog.showDialog(t);
    }

    private boolean isRootNonFree() {
        // True for a top-level instruction (negative instructionId) that belongs to a document
        // (non-negative documentId); at level 0 such an instruction is listed itself instead of
        // its children.
        return !isOpinionRequests && instruction != null && instruction.instructionId < 0 && instruction.documentId >= 0;
    }
}
