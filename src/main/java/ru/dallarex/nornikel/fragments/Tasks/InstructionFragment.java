/*
 * Builds the card screen for an instruction task. The factory packs the task, the popup flag and
 * the root flag into the fragment arguments. onCreateView reads them back, takes the instruction
 * from the task or looks it up by instructionId, inflates the tablet or phone layout and fills it.
 * When the instruction is found, fillInstruction, fillReports and fillRecyclerDocs populate the
 * sections; without it only the documents list is hidden. The popup flag decides whether the
 * activity toolbar is touched, whether taps open further dialogs and whether actions are shown.
 */
package ru.dallarex.nornikel.fragments.Tasks;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.custom.dialogs.DocumentDialog;
import ru.dallarex.nornikel.db.models.Attachment;
import ru.dallarex.nornikel.db.models.Instruction;
import ru.dallarex.nornikel.db.models.InstructionPerformer;
import ru.dallarex.nornikel.db.models.Report;
import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.db.models.User;
import ru.dallarex.nornikel.fragments.NikelFragment;
import ru.dallarex.nornikel.utils.Utils;

/**
 * Instruction card: number and date, author, performer, co-performers, controller, due date,
 * text, reports, attachments and actions.
 */
public class InstructionFragment extends TaskFragment {

    /**
     * Arguments key for the flag that makes getDialogTitle return the document title instead of
     * the instruction title.
     */
    private static final String ROOT_BUNDLE_KEY = "root";

    /**
     * Read from the arguments in onCreateView; the click handlers on the card keep using it
     * afterwards.
     */
    private Task task;
    /**
     * Null when neither the task nor the data manager supplies it; the fill methods run only when
     * it is set.
     */
    private Instruction instruction;

    /**
     * Shorthand for a non-root card, the form openTask in Utils uses.
     */
    public static InstructionFragment newInstance(Task task, boolean isPopup) {
        return newInstance(task, isPopup, false);
    }

    /**
     * The state travels in the arguments, not in constructor fields, so the framework can recreate
     * the fragment with the same values.
     */
    public static InstructionFragment newInstance(Task task, boolean isPopup, boolean isRoot) {
        InstructionFragment frag = new InstructionFragment();
        Bundle args = new Bundle();
        args.putSerializable(TASK_BUNDLE_KEY, task);
        args.putBoolean(POPUP_BUNDLE_KEY, isPopup);
        args.putBoolean(ROOT_BUNDLE_KEY, isRoot);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A popup leaves the activity toolbar alone; a full card checks it again each time it
        // comes back into view.
        if (!isPopup)
            checkToolBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view build starts from the arguments, so a recreated fragment rebuilds from the
        // same task and flag.
        task = (Task) getArguments().get(TASK_BUNDLE_KEY);
        isPopup = getArguments().getBoolean(POPUP_BUNDLE_KEY);
        fragmentType = NikelFragment.FragmentType.Task;

        // The instruction attached to the task is preferred; only when it is missing is it looked
        // up by task.instructionId.
        instruction = task.instruction;
        if (instruction == null)
            instruction = App.getDataManager().getInstruction(task.instructionId);

        View view;
        // The tablet layout carries its own type title, hidden in a popup; the phone layout puts
        // the type name on the activity toolbar instead.
        if (Utils.isTablet()) {
            view = inflater.inflate(R.layout.fragment_instruction_tablet, container, false);
            TextView titleType = (TextView) view.findViewById(R.id.title_type);
            titleType.setText(task.typeName);
            if (isPopup)
                titleType.setVisibility(View.GONE);
        } else {
            view = inflater.inflate(R.layout.fragment_instruction_phone, container, false);
            // in a dialog the activity toolbar stays as it is
            if (!isPopup) {
                // The toolbar belongs to the activity, so its back button hands off to the current
                // activity's back handling.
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

        ((TextView) view.findViewById(R.id.text_title)).setText(R.string.instruction);

        // These views go into inherited fields here, before setIcons and fillRecyclerDocs are
        // called further down.
        iconPostPone = (ImageView) view.findViewById(R.id.icon_postpone);
        postpone = view.findViewById(R.id.postpone);
        isSubmissionCreated = view.findViewById(R.id.submission_created);
        isReportCreated = view.findViewById(R.id.report_created);
        isOpinionRequested = view.findViewById(R.id.opinion_requested);
        postponeText = (TextView) view.findViewById(R.id.text_postpone);
        recyclerDocs = (RecyclerView) view.findViewById(R.id.recycler_docs);

        if (instruction != null) {
            fillInstruction(view);
            fillReports(view);
            fillRecyclerDocs(view);
        } else {
            // With no instruction there is nothing to list; INVISIBLE keeps the list's space in
            // the layout.
            recyclerDocs.setVisibility(View.INVISIBLE);
        }
        // Runs whether or not the instruction was found, because it is given the task.
        setIcons(task);

        // actions only for a task opened from the list; a dialog hides them
        View actionBtn = view.findViewById(R.id.action_button);
        // Popup: no actions. Queued task (isExecute): the action buttons when there is no server
        // message, else the message. Archived: actions only when isArchivedCreateOrder allows, so
        // otherwise the area stays as inflated. Any other task: the actions for its type.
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
     * Fills the header, people, controller, due date and text from the instruction field, so it
     * must only run once that field is non-null.
     */
    private void fillInstruction(View view) {
        TextView regNumAndDate = (TextView) view.findViewById(R.id.reg_num_and_date);
        // The number, a fixed separator and the creation date as dd.MM.yyyy; a missing date
        // formats as an empty string, leaving only the number and separator.
        regNumAndDate.setText(instruction.number + " \u043e\u0442 " + Utils.dateToString(instruction.created));
        // a tap on the card's number opens the document with the instructions hierarchy
        if (!isPopup)
            regNumAndDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DocumentDialog.showDialog(task);
                }
            });

        // Through setUser each person shows a full name and opens the user info popup on tap.
        setUser((TextView) view.findViewById(R.id.instruction_author),
                new User(instruction.authorId, instruction.authorName));
        setUser((TextView) view.findViewById(R.id.instruction_performer),
                new User(instruction.performerId, instruction.performerName));

        // co-performers: everyone but the responsible performer
        LinearLayout coPerformersList = (LinearLayout) view.findViewById(R.id.co_performers_list);
        int count = 0;
        for (InstructionPerformer performer : App.getDataManager().getInstructionPerformers(instruction.id)) {
            // Skips both the flagged responsible performer and anyone whose id equals the main
            // performer's, so the main performer is not listed twice even without the flag. For
            // example, with A responsible, B, and C holding performerId, only B is added and count
            // ends at 1.
            if (performer.isResponsible || performer.userId == instruction.performerId)
                continue;
            TextView txt = addListItem(coPerformersList);
            setUser(txt, new User(performer.userId, performer.userName));
            count++;
        }
        // The group is hidden when no co-performer was added, including when the data manager
        // returns none.
        view.findViewById(R.id.co_performers_group).setVisibility(count > 0 ? View.VISIBLE : View.GONE);

        // the controller of a controlled instruction is the author's controller, or the author
        View controllerGroup = view.findViewById(R.id.controller_group);
        if (instruction.isControlled()) {
            // With no controller on record for the author, the author is shown as the controller.
            User controller = App.getDataManager().getController(instruction.authorId);
            if (controller == null)
                controller = new User(instruction.authorId, instruction.authorName);
            setUser((TextView) view.findViewById(R.id.instruction_controller), controller);
            controllerGroup.setVisibility(View.VISIBLE);
        } else {
            controllerGroup.setVisibility(View.GONE);
        }

        View dueDateGroup = view.findViewById(R.id.due_date_group);
        // A null or non-positive date counts as missing (Utils.isNullDate) and hides the whole due
        // date row.
        if (Utils.isNullDate(instruction.performBy)) {
            dueDateGroup.setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.due_date)).setText(Utils.dateToString(instruction.performBy));
            dueDateGroup.setVisibility(View.VISIBLE);
        }

        // The summary goes through the inherited note helper together with its deploy control.
        setNoteText((TextView) view.findViewById(R.id.note_text), view.findViewById(R.id.deploy_note_text),
                instruction.summary);
    }

    /**
     * Reports on this instruction from sub-instructions and co-performers; a tap opens the report.
     */
    private void fillReports(View view) {
        // Sub-instruction reports come first, then co-performer reports, each in the order the
        // data manager returns them; a report present in both lists is shown twice.
        List<Report> reports = new ArrayList<>();
        reports.addAll(App.getDataManager().getSubInstruction(instruction.id));
        reports.addAll(App.getDataManager().fromCoPerfomers(instruction.id));

        LinearLayout reportsList = (LinearLayout) view.findViewById(R.id.reports_list);
        for (final Report report : reports) {
            TextView txt = addListItem(reportsList);
            // The author prefix appears only when an author name exists, giving "Name: text" or
            // just "text".
            txt.setText((Utils.isEmpty(report.authorName) ? "" : report.authorName + ": ") + report.report);
            txt.setTextColor(getResources().getColor(R.color.color_purple_main));
            txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the report by the instruction the report belongs to, not by this
                    // card's instruction.
                    showReport(report.instructionId);
                }
            });
        }
        // An empty combined list hides the whole reports section.
        view.findViewById(R.id.reports_group).setVisibility(reports.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * A row of the route list layout with its image hidden; returns its text view.
     */
    private TextView addListItem(LinearLayout list) {
        // Inflated with no parent, so the row gets default layout params from addView rather than
        // the ones in its XML.
        View element = LayoutInflater.from(getContext()).inflate(
                Utils.isTablet() ? R.layout.route_list_item_tablet : R.layout.route_list_item, null);
        element.findViewById(R.id.route_img).setVisibility(View.GONE);
        list.addView(element);
        return (TextView) element.findViewById(R.id.route_txt);
    }

    /**
     * The popup falls back to this User when the database has no fuller record (see
     * Utils.showUserInfoPopup).
     */
    private void setUser(TextView view, final User user) {
        view.setText(user.getFullName());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showUserInfoPopup(v, user);
            }
        });
    }

    @Override
    protected List<Attachment> getAttachments() {
        // Attachments stored under this instruction's id with the INSTRUCTION container kind.
        return App.getDataManager().getAttachmentsByContainer(instruction.id, "INSTRUCTION");
    }

    @Override
    public String getDialogTitle() {
        // the root instruction stands in the document's tab; read before the view exists
        return App.self.getString(getArguments().getBoolean(ROOT_BUNDLE_KEY) ? R.string.document : R.string.instruction);
    }
}
