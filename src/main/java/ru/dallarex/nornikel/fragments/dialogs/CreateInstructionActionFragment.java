/*
 * Builds a dialog form for composing an instruction, either from a task or with no task, and
 * stores it locally as a CreateInstruction record. newInstance packs the task and two flags into
 * the arguments. onCreateView reads them, inflates a phone or tablet layout and calls fillView,
 * which picks the instruction kind, derives the default deadline, wires the listeners and prefills
 * the author and controller. Each user picker writes its chosen id into a field and reruns
 * setColorActionBtn, which shows or shades the send buttons according to isValid and
 * hasNegativeIds. Sending inserts the record, may also record an approval of the task, and closes
 * the dialog; onDismiss then starts a sync unless a follow-up dialog was opened.
 */
package ru.dallarex.nornikel.fragments.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.adapters.UserSpinnerAdapter;
import ru.dallarex.nornikel.custom.AutoCompleteUserView;
import ru.dallarex.nornikel.custom.DatePicker;
import ru.dallarex.nornikel.custom.MultiAutoCompleteUserView;
import ru.dallarex.nornikel.custom.dialogs.ActionDialog;
import ru.dallarex.nornikel.db.models.CreateInstruction;
import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.db.models.TaskExecution;
import ru.dallarex.nornikel.db.models.User;
import ru.dallarex.nornikel.fragments.NikelFragment;
import ru.dallarex.nornikel.utils.Actions;
import ru.dallarex.nornikel.utils.Utils;

public class CreateInstructionActionFragment extends NikelFragment {
    private TextView headerText;
    private TextView headerType;
    private CheckBox isControll;
    private ImageView attachImage;
    private AutoCompleteUserView authorInput;
    private AutoCompleteUserView implementeInput;
    private AutoCompleteUserView controllerInput;
    private View negativeUserWarning;
    private MultiAutoCompleteUserView participantsInput;
    private View view;
    private Task task;
    /**
     * Due date taken from the task or its instruction; null when there is none. When set, it is
     * handed to the DatePicker, and if it has already passed, the control option is switched off.
     */
    private Calendar performBy;
    private boolean isCloseTask;
    private boolean isExistInstruction;
    private Actions.ActionTypes actionType;
    private View viewDeadline;
    private View viewController;
    private View viewAccept;
    /**
     * Rows are chosen by layout (row 0 on a tablet, row 1 on a phone) and columns by validity (0
     * invalid, 1 valid), as read in setColorActionBtn.
     */
    private int[][] btnIds = {{R.drawable.sendbut, R.drawable.sendbut_press},
            {R.drawable.log_gray, R.drawable.log_blue}
    };
    private Button action;
    private View textDeadLine;
    private RadioGroup radioGroup;
    private EditText textInput;
    /**
     * Selected ids stay null until a picker reports one. A negative id in any of them blocks
     * sending and shows negativeUserWarning.
     */
    private Long authorSelectedId = null;
    private Long implementeSelectedId = null;
    private Long controllerSelectedId = null;
    private List<Long> participantsSelected;
    private InstructionType instructionType;
    private TextView newInstruction;
    /**
     * Starts at 14 days from now and can be replaced by the task's or instruction's due date in
     * fillView, or by a date chosen in the picker.
     */
    private Calendar selectedDate;
    private View banControllerText;
    private View controllerInstructionCheckboxView;
    private View clouseBtn;

    public void setClouseBtn(View clouseBtn) {
        this.clouseBtn = clouseBtn;
    }

    /**
     * The close button is set as a field rather than put in the Bundle, because a View cannot be
     * stored in arguments; fillView only wires it when it is non-null.
     */
    public static CreateInstructionActionFragment newInstance(Task task, boolean isCloseTask, View clouseBtn, boolean isExistInstruction) {
        CreateInstructionActionFragment frag = new CreateInstructionActionFragment();
        frag.setClouseBtn(clouseBtn);
        Bundle args = new Bundle();
        args.putSerializable("task", task);
        args.putBoolean("is_close_task", isCloseTask);
        args.putBoolean("is_exist_instruction", isExistInstruction);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getContext();
        // The task may be null, which makes this a free instruction; fillView and sendInstruction
        // both check for that case.
        task = (Task) getArguments().get("task");
        isCloseTask = getArguments().getBoolean("is_close_task");
        isExistInstruction = getArguments().getBoolean("is_exist_instruction");
        // Resets the shared static flag, so that a true value left by an earlier new-instruction
        // click does not suppress the sync when this dialog is dismissed.
        isFinishWithNewDialog = false;
        view = inflater.inflate(
                Utils.isTablet() ? R.layout.alert_create_instruction_tablet
                        : R.layout.alert_create_instruction_phone, null, false);
        authorInput = (AutoCompleteUserView) view
                .findViewById(R.id.input_author);
        implementeInput = (AutoCompleteUserView) view
                .findViewById(R.id.input_implemente);
        controllerInput = (AutoCompleteUserView) view
                .findViewById(R.id.input_controller);
        participantsInput = (MultiAutoCompleteUserView) view
                .findViewById(R.id.input_participants);
        participantsSelected = new ArrayList<Long>();
        attachImage = (ImageView) view.findViewById(R.id.attach_file);
        headerText = (TextView) view.findViewById(R.id.create_instruction_header_text);
        headerType = (TextView) view.findViewById(R.id.create_instruction_header_type);
        isControll = (CheckBox) view.findViewById(R.id.controll_checkbox);
        viewDeadline = view.findViewById(R.id.view_deadline);
        viewController = view.findViewById(R.id.view_controller);
        viewAccept = view.findViewById(R.id.view_accept);
        textDeadLine = view.findViewById(R.id.deadline_text);
        negativeUserWarning = view.findViewById(R.id.negative_user_warning);
        action = (Button) view.findViewById(R.id.action_btn);
        radioGroup = (RadioGroup) view.findViewById(R.id.accept_radio_group);
        textInput = (EditText) view.findViewById(R.id.input_text);
        newInstruction = (TextView) view.findViewById(R.id.action_new_instruction);
        banControllerText = view.findViewById(R.id.ban_controll_instruction);
        controllerInstructionCheckboxView = view.findViewById(R.id.controll_instruction_checkbox_view);

        fillView();
        return view;
    }

    public void setActionType(Actions.ActionTypes type) {
        actionType = type;
    }

    /**
     * Static, so one value is shared by every instance. It is set true only by the new-instruction
     * button and reset to false in onCreateView.
     */
    private static boolean isFinishWithNewDialog = false;

    /**
     * Starts the execution-response sync when the dialog closes, except when the new-instruction
     * button has just opened a follow-up dialog.
     */
    public void onDismiss() {
        if (!isFinishWithNewDialog)
            sendToServer();
    }


    @Override
    public String getDialogTitle() {
        // Only CREATE_ORDER and EXPERT have titles; any other type, or a null type, yields an
        // empty string.
        if (actionType == Actions.ActionTypes.CREATE_ORDER)
            return App.self.getString(R.string.create_instruction_title);
        if (actionType == Actions.ActionTypes.EXPERT)
            return App.self.getString(R.string.send_expert);
        return "";
    }

    private void fillView() {
        // Every edit re-evaluates the button state, since empty text alone makes the form invalid.
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setColorActionBtn();
            }
        });
        // With no task the kind is FREE. Otherwise typeId 4, 5, 7, 8 or 9 gives INSTRUCTION and
        // any other value gives DOC.
        if (task == null)
            instructionType = InstructionType.FREE;
        else {
            if (task.typeId == 9 || task.typeId == 8 || task.typeId == 7 || task.typeId == 4 || task.typeId == 5)
                instructionType = InstructionType.INSTRUCTION;
            else
                instructionType = InstructionType.DOC;
        }

        // Default deadline is now plus 14 days; opened on the 1st of a 30-day month, it lands on
        // the 15th.
        selectedDate = Calendar.getInstance();
        selectedDate.add(Calendar.DAY_OF_MONTH, 14);

        switch (instructionType) {
            case FREE:
                headerType.setText(getContext().getString(R.string.type_free));
                headerText.setVisibility(View.GONE);
                break;
            case DOC:
                headerType.setText(getContext().getString(R.string.type_doc));
                // Shows the registration number, or the document number when that is empty,
                // followed by the registration date, or the document date when the registration
                // date is a null date.
                if (task.document != null) {
                    headerText.setText((Utils.isEmpty(task.document.regNumber) ? task.document.documentNumber : task.document.regNumber) + " от " + Utils.dateToString(Utils.isNullDate(task.document.regDate) ? task.document.documentDate : task.document.regDate));
                }
                // The task's executeBy caps the default: if it falls before now plus 14 days, the
                // deadline becomes executeBy (the same Calendar object as performBy); otherwise
                // the 14-day default stays.
                if (!Utils.isNullDate(task.executeBy)) {
                    performBy = Calendar.getInstance();
                    performBy.setTime(task.executeBy);
                    if (selectedDate.after(performBy))
                        selectedDate = performBy;
                }
                break;
            case INSTRUCTION:
                headerType.setText(getContext().getString(R.string.type_instruction));
                if (task.instruction != null) {
                    headerText.setText(task.instruction.number + " от " + Utils.dateToString(task.instruction.created));
                }
                // For INSTRUCTION tasks other than typeId 4, the deadline is set outright to the
                // instruction's performBy, whether it is earlier or later than 14 days. Type 4
                // keeps the 14-day default and leaves performBy null.
                if (task.typeId != 4) {
                    if (task.instruction != null && !Utils.isNullDate(task.instruction.performBy)) {
                        performBy = Calendar.getInstance();
                        performBy.setTime(task.instruction.performBy);
                        selectedDate = performBy;
                    }
                }
                break;
            default:

        }

        // When Utils.compareDate of today against performBy is positive, control is forced off and
        // its checkbox is hidden behind a notice. The explicit changeCheckControll call also hides
        // the deadline, controller and acceptor rows, because the checked-change listener is only
        // attached further down.
        if (performBy != null) {
            if (Utils.compareDate(Calendar.getInstance(), performBy) > 0) {
                isControll.setChecked(false);
                changeCheckControll(false);
                banControllerText.setVisibility(View.VISIBLE);
                controllerInstructionCheckboxView.setVisibility(View.GONE);
            }
        }

        if (selectedDate != null)
            ((TextView) textDeadLine).setText(new SimpleDateFormat("dd.MM.yyyy").format(selectedDate.getTime()));
        // Sets up the user pickers and prefills the author and controller before the remaining
        // listeners are attached.
        autoCompleteFill();
        attachImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The controller becomes required only while this box is checked, so each toggle shows or
        // hides the related rows and revalidates.
        isControll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeCheckControll(isChecked);

            }
        });

        viewDeadline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets the current selection and performBy. The date it returns
                // replaces selectedDate and the label, and that date is what sendInstruction
                // stores.
                new DatePicker(getContext(), selectedDate, getContext().getString(R.string.create_instruction_deadline_title), performBy, new DatePicker.OnDatePickListener() {
                    @Override
                    public void onDatePicked(Calendar date) {
                        selectedDate = date;
                        ((TextView) textDeadLine).setText(new SimpleDateFormat("dd.MM.yyyy").format(date.getTime()));
                    }
                });
            }
        });

        // Stores the instruction, which also closes the dialog. When the dialog was opened to
        // close the task, it then records the task's approval.
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValid()) {
                    sendInstruction();
                    if (isCloseTask)
                        closeTask();
                }
            }
        });

        // Saves this instruction and immediately opens a fresh create dialog for the same task.
        // The flag stops onDismiss from starting a sync for this dialog.
        newInstruction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isValid())
                    return;
                isFinishWithNewDialog = true;
                sendInstruction();
                ActionDialog.showDialog(task, actionType, isCloseTask, true);
            }
        });
        // The external close button approves the task only when closing was requested and an
        // instruction already exists; in every case it then closes the dialog without storing
        // anything.
        if (clouseBtn != null) {
            clouseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isCloseTask && isExistInstruction) {
                        closeTask();
                    }
                    closeableDialog.close();

                }
            });
        }

        // Focus and the soft keyboard are requested after a 100 ms delay rather than at once, once
        // the view has been laid out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                textInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) App.self.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(textInput, 0);
            }
        }, 100);

        // Expert actions never offer the control checkbox, though its checked state is still read
        // when sending.
        if(actionType == Actions.ActionTypes.EXPERT)
            controllerInstructionCheckboxView.setVisibility(View.GONE);
    }

    /**
     * True only when both ids are set and equal; in that case sendInstruction forces the acceptor
     * to AUTHOR.
     */
    private boolean isEqualsAuthorController() {
        return authorSelectedId != null && controllerSelectedId != null && authorSelectedId.equals(controllerSelectedId);
    }

    /**
     * Hides the acceptor row when author and controller match and shows it otherwise, but only
     * while control is checked; with control off the row keeps the state changeCheckControll left.
     */
    private void checkEqualsAuthorController() {
        int vis = isEqualsAuthorController()
                ? View.GONE : View.VISIBLE;
        if (isControll.isChecked())
            viewAccept.setVisibility(vis);
    }

    /**
     * The deadline and controller rows always follow the flag. The acceptor row follows it only
     * when author and controller differ, so with equal ids it is left as it was.
     */
    public void changeCheckControll(boolean isCheck) {
        int vis = (isCheck ? View.VISIBLE : View.GONE);
        viewDeadline.setVisibility(vis);
        viewController.setVisibility(vis);
        if (!isEqualsAuthorController())
            viewAccept.setVisibility(vis);
        setColorActionBtn();
    }

    public void sendInstruction() {
        // The record id concatenates the user id, the device ANDROID_ID and the current
        // milliseconds as text; for example, 42, "ab" and 1000 give "42ab1000".
        Long authorId = App.getPrefs().getUserId();
        String android_id = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        CreateInstruction obj = new CreateInstruction();
        obj.id = authorId + android_id + System.currentTimeMillis();
        // When task or task.document is null, the NullPointerException is caught and documentId
        // stays unset; instructionId below is handled the same way.
        try {
            obj.documentId = task.document.id;
        } catch (NullPointerException e) {

        }
        try {
            obj.instructionId = task.instructionId;
        } catch (NullPointerException e) {

        }
        obj.authorId = authorSelectedId;
        obj.performerId = implementeSelectedId;
        obj.coPerformerIds = participantsSelected;
        obj.isControl = isControll.isChecked();
        if (selectedDate != null)
            obj.performDate = selectedDate.getTime();

        // The acceptor is forced to AUTHOR when author and controller match; otherwise it is
        // mapped from the checked radio button. If no listed button is checked, it stays unset.
        if (isEqualsAuthorController()) {
            obj.acceptor = "AUTHOR";
        } else {
            switch (radioGroup.getCheckedRadioButtonId()) {
                case R.id.accept_author_checkbox:
                    obj.acceptor = "AUTHOR";
                    break;
                case R.id.accept_author_controller_checkbox:
                    obj.acceptor = "AUTHOR_AND_CONTROLLER";
                    break;
                case R.id.accept_controller_checkbox:
                    obj.acceptor = "CONTROLLER";
                    break;
            }
        }
        obj.controllerId = controllerSelectedId;
        obj.text = textInput.getText().toString();
        obj.devUserId = authorId;
        // Only expert requests carry the task, work and subwork ids, while the type name and id
        // are copied from any task.
        if (actionType == Actions.ActionTypes.EXPERT) {
            obj.taskId = task == null ? null : Long.valueOf(task.id);
            obj.workId = task == null ? null : Long.valueOf(task.workId);
            obj.subworkId = task == null ? null : Long.valueOf(task.subworkId);
        }
        obj.typeName = task == null ? null : task.typeName;
        obj.typeId = task == null ? null : Long.valueOf(task.typeId);
        // Lists and counters are refreshed only when the local insert succeeds; the sync itself is
        // started later from onDismiss.
        if (App.getDataManager().insertCreateInstruction(obj))
            Utils.updateListAndCounters(false);
        // In the action handler this close happens before closeTask, which uses only the task and
        // the preferences.
        closeableDialog.close();
    }

    private void sendToServer() {
        Utils.startExecutionResponseSync();
    }

    /**
     * Records an APPROVE execution of the task by the current user, with an empty string and a
     * null as the other arguments, and refreshes lists on success.
     */
    private void closeTask() {
        TaskExecution taskExecution = new TaskExecution(task, "APPROVE", "", null, Long.valueOf(App.getPrefs().getUserId()));
        if (App.getDataManager().insertTaskExecution(taskExecution))
            Utils.updateListAndCounters(false);
    }

    /**
     * Requires text that is not Utils.isEmpty, an author and a performer, plus a controller only
     * while control is checked, and no negative ids. Participants are optional.
     */
    private boolean isValid() {
        if (Utils.isEmpty(textInput.getText().toString()))
            return false;
        if (authorSelectedId == null) {
            return false;
        }
        if (implementeSelectedId == null) {
            return false;
        }
        if (isControll.isChecked() && controllerSelectedId == null) {
            return false;
        }
        if (hasNegativeIds()) {
            return false;
        }
        return true;
    }

    /**
     * The controller id counts only while control is checked, so a negative controller with
     * control off is ignored. Every participant id is checked.
     */
    private boolean hasNegativeIds() {
        if (authorSelectedId != null && authorSelectedId < 0)
            return true;
        if (implementeSelectedId != null && implementeSelectedId < 0)
            return true;
        if (isControll.isChecked() && controllerSelectedId != null && controllerSelectedId < 0)
            return true;

        for (Long participantsSelected : participantsSelected) {
            if (participantsSelected < 0)
                return true;
        }
        return false;

    }

    /**
     * Any negative id hides both send buttons and shows the warning. Otherwise both buttons are
     * shown and shaded by isValid; a valid form on a phone, for example, uses btnIds[1][1] and
     * blue text.
     */
    private void setColorActionBtn() {
        if (hasNegativeIds()) {
            action.setVisibility(View.GONE);
            newInstruction.setVisibility(View.GONE);
            negativeUserWarning.setVisibility(View.VISIBLE);

        } else {
            action.setVisibility(View.VISIBLE);
            newInstruction.setVisibility(View.VISIBLE);
            negativeUserWarning.setVisibility(View.GONE);
            action.setBackgroundResource(btnIds[Utils.isTablet() ? 0 : 1][isValid() ? 1 : 0]);
            newInstruction.setTextColor(getContext().getResources().getColor(isValid() ? R.color.blue_main : R.color.gainsboro1));
        }
    }

    /**
     * Each picker reports its selection through a callback that stores the id and revalidates.
     * Author and controller changes also recheck the acceptor row, because their equality decides
     * it.
     */
    private void autoCompleteFill() {
        authorInput.setAdapter(new UserSpinnerAdapter(getContext(), authorInput));
        authorInput.setChangeUserId(new AutoCompleteUserView.OnChangeUserId() {
            @Override
            public void changeId(Long id) {
                authorSelectedId = id;
                setColorActionBtn();
                checkEqualsAuthorController();
            }
        });
        implementeInput.setAdapter(new UserSpinnerAdapter(getContext(), implementeInput));
        implementeInput.setChangeUserId(new AutoCompleteUserView.OnChangeUserId() {
            @Override
            public void changeId(Long userId) {
                implementeSelectedId = userId;
                setColorActionBtn();
            }
        });
        controllerInput.setAdapter(new UserSpinnerAdapter(getContext(), controllerInput, false));
        controllerInput.setChangeUserId(new AutoCompleteUserView.OnChangeUserId() {
            @Override
            public void changeId(Long id) {
                controllerSelectedId = id;
                setColorActionBtn();
                checkEqualsAuthorController();
            }
        });
        participantsInput.setAdapter(new UserSpinnerAdapter(getContext(), participantsInput));
        participantsInput.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        participantsInput.setChangeUserIds(new MultiAutoCompleteUserView.OnChangeUserIds() {
            @Override
            public void onChanged(List<Long> ids) {
                participantsSelected = ids;
                setColorActionBtn();
            }
        });

        User user = null;

        // The author is prefilled from the task owner, or from the current user when there is no
        // task. The controller comes from getController for that user, or is the author themself
        // when that returns null.
        long targetId = task == null ? App.getPrefs().getUserId() : task.ownerId;

        user = App.getDataManager().getUserById(targetId);

        if (user != null) {
            authorInput.setSelection(user);
            User controller = App.getDataManager().getController(user.id);
            if (controller == null)
                controllerInput.setSelection(user);
            else
                controllerInput.setSelection(controller);
        }

    }

    /**
     * DOC and INSTRUCTION are chosen from the task's typeId and FREE when there is no task; the
     * kind drives the header text and the deadline default.
     */
    public enum InstructionType {
        DOC,
        INSTRUCTION,
        FREE
    }
}
