/*
 * Builds the card for a meeting protocol task. newInstance stores a serialized Task and a popup
 * flag in the arguments, and onCreateView reads them back, inflates a tablet or phone layout and
 * fills the header, due date, note, meeting place and time, chairman, secretary, participants,
 * attachments and route. Views that inherited helpers such as setIcons and fillRecyclerDocs use
 * are assigned to TaskFragment fields before those helpers are called. Participants come from the
 * document's performers, and when there are three or more they start collapsed behind a toggle
 * icon.
 */
package ru.dallarex.nornikel.fragments.Tasks;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.custom.RouteView;
import ru.dallarex.nornikel.db.models.Attachment;
import ru.dallarex.nornikel.db.models.Document;
import ru.dallarex.nornikel.db.models.Performer;
import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.db.models.User;
import ru.dallarex.nornikel.fragments.NikelFragment;
import ru.dallarex.nornikel.utils.AnimationCollapseUtils;
import ru.dallarex.nornikel.utils.Utils;

public class ProtocolFragment extends TaskFragment {

    /**
     * Stage route of the document; assigned in onCreateView before fillRoute inflates it, so
     * fillRoute must not run earlier.
     */
    private RouteView route;

    /**
     * Argument key shared by newInstance, which writes the Task, and onCreateView, which reads it
     * back.
     */
    public static final String TASK_BUNDLE_KEY = "task";
    private Task task;

    /**
     * Stays false when the document has no heading, because the NullPointerException from reading
     * it is swallowed; when true, attachments and action views are not built.
     */
    private boolean isKt=false;

    /**
     * Shorthand for a non-popup card.
     */
    public static ProtocolFragment newInstance(Task task) {
        return newInstance(task, false);
    }

    /**
     * The Task goes into the Bundle through putSerializable, so it must be Serializable; the
     * "popup" flag is read back in onCreateView.
     */
    public static ProtocolFragment newInstance(Task task, boolean isPopup) {
        ProtocolFragment frag = new ProtocolFragment();
        Bundle args = new Bundle();

        args.putSerializable(TASK_BUNDLE_KEY, task);
        args.putBoolean("popup", isPopup);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reapplies the toolbar state on every resume, because on phones the toolbar belongs to the
     * activity and is shared by its fragments.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkToolBar();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Reads the Task from the arguments each time the view is created, so the fragment must be
        // built through newInstance or getArguments returns null.
        task = (Task) getArguments().get(TASK_BUNDLE_KEY);
        isPopup = getArguments().getBoolean("popup");
        fragmentType = NikelFragment.FragmentType.Task;

        View view;
        String title = (task.typeName);

        // On tablets the type title sits inside the layout; on phones it goes into the activity
        // toolbar, whose back button forwards to the current activity's back handling.
        if (Utils.isTablet()) {
            view = inflater.inflate(R.layout.fragment_protocol_tablet, container, false);

            ((TextView) view.findViewById(R.id.title_type)).setText(title);

        } else {
            view = inflater.inflate(R.layout.fragment_protocol_phone, container, false);
            toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            checkToolBar();

            toolbar.findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.getCurrentActivity().onBackPressed();
                }
            });
            ((TextView) toolbar.findViewById(R.id.toolbar_text)).setText(title);
        }


        Document doc = task.document;

        TextView titleAddress = (TextView) view.findViewById(R.id.title_address);
        titleAddress.setText(doc.entity);

        // Archived and active tasks differ only in which Utils lookup names the document type.
        // Both prefer regNumber over documentNumber and fall back to documentDate when regDate is
        // a null date. For example, an empty regNumber, documentNumber "15" and subtype "A" give
        // "<project description> (A) 15 от <date>".
        if (!task.isArchived) {
            ((TextView) view.findViewById(R.id.reg_num_and_date)).setText(
                    (Utils.isEmpty(doc.regNumber) ?
                            Utils.getcardHeaderDocumentProjectDescriptions(doc.documentType.id)
                            : Utils.getCardHeaderDocumentDescriptions(doc.documentType.id))

                            + " "
                            + (!Utils.isEmpty(doc.subtypeName) ? "(" + doc.subtypeName + ") " : "")+(Utils.isEmpty(doc.regNumber) ? doc.documentNumber : doc.regNumber)
                            + " от "
                            + Utils.dateToString(Utils.isNullDate(doc.regDate) ? doc.documentDate : doc.regDate));
        }
        else{
            ((TextView) view.findViewById(R.id.reg_num_and_date)).setText(
                    (Utils.isEmpty(doc.regNumber) ?
                            Utils.getHeaderDocumnetProjectType(doc.documentType.id)
                            : Utils.getHeaderDocumnetType(doc.documentType.id))

                            + " "
                            + (!Utils.isEmpty(doc.subtypeName) ? "(" + doc.subtypeName + ") " : "")+(Utils.isEmpty(doc.regNumber) ? doc.documentNumber : doc.regNumber)
                            + " от "
                            + Utils.dateToString(Utils.isNullDate(doc.regDate) ? doc.documentDate : doc.regDate));
        }

        View dueDateGroup = view.findViewById(R.id.due_date_group);
        // The due date is hidden in popups and when executeBy is a null date.
        if (isPopup || Utils.isNullDate(task.executeBy)) {
            dueDateGroup.setVisibility(View.GONE);
        } else {
            TextView dueDate = (TextView) view.findViewById(R.id.due_date);
            dueDate.setText(Utils.dateToString(task.executeBy));
            dueDateGroup.setVisibility(View.VISIBLE);
        }

        TextView noteText = (TextView) view.findViewById(R.id.note_text);
        View deployView = view.findViewById(R.id.deploy_note_text);
        setNoteText(noteText, deployView, doc.note);

        ((TextView) view.findViewById(R.id.protocol_city)).setText(doc.meetingLocation);
        ((TextView) view.findViewById(R.id.protocol_date)).setText(Utils.dateToString(doc.meetingTime));

        // These fields are filled here so that setIcons, called further down, has the views it
        // updates.
        iconPostPone = (ImageView) view.findViewById(R.id.icon_postpone);
        postpone = view.findViewById(R.id.postpone);

        isSubmissionCreated = view.findViewById(R.id.submission_created);
        isReportCreated = view.findViewById(R.id.report_created);
        isOpinionRequested = view.findViewById(R.id.opinion_requested);
        postponeText = (TextView) view.findViewById(R.id.text_postpone);

        setUsers(view, doc);


        // recyclerDocs must be set before fillRecyclerDocs and route before fillRoute; both run
        // later in this method.
        recyclerDocs = (RecyclerView) view.findViewById(R.id.recycler_docs);
        route = (RouteView) view.findViewById(R.id.route);

        // Documents headed "ПДН" or "КТ1" show a warning instead of their attachments
        try{
            // A null heading throws here, and the empty catch leaves isKt false.
            isKt = task.document.heading.toUpperCase().equals("ПДН") || task.document.heading.toUpperCase().equals("КТ1");
        }catch (NullPointerException ex){}

        // INVISIBLE keeps the space of the attachment list while hiding it; no action view is
        // created for these documents.
        if(isKt) {
            view.findViewById(R.id.kt_doc_warning).setVisibility(View.VISIBLE);
            view.findViewById(R.id.kt_doc_warning_attachment).setVisibility(View.VISIBLE);
            recyclerDocs.setVisibility(View.INVISIBLE);
        }
        else{
            // An executed task gets the action view only when there is no response message;
            // otherwise it shows a sync error. Archived tasks get actions only if
            // isArchivedCreateOrder allows it, and any other task always gets them.
            if (task.isExecute) {
                if (Utils.isEmpty(task.responceMessage)) {
                    Utils.createActionView(view, task);
                } else {
                    Utils.createErrorSync(view, task);
                }
            } else if (task.isArchived) {

                if (isArchivedCreateOrder(task))
                    Utils.createActionView(view, task);
            } else {
                Utils.createActionView(view, task);
            }

            fillRecyclerDocs(view);
        }

        fillRoute();

        setIcons(task);


        // Popups hide the action button, if the layout has one, so the card is read-only there.
        if (isPopup) {
            View actionBtn = view.findViewById(R.id.action_button);
            if (actionBtn != null) {
                actionBtn.setVisibility(View.INVISIBLE);
            }
        }
        ((TextView) view.findViewById(R.id.text_title)).setText(Utils.getcardCaptionTexts(doc.documentType.id));

        View themeView = view.findViewById(R.id.view_theme_doc);
        // The theme block is shown only when the document has a non-empty summary.
        if (task.document!=null && !Utils.isEmpty(task.document.summary)) {
            TextView themeText = (TextView) view.findViewById(R.id.theme_doc);
            View deployThemeView = view.findViewById(R.id.deploy_note_theme);
            setNoteText(themeText, deployThemeView, task.document.summary);

            themeView.setVisibility(View.VISIBLE);
        } else
            themeView.setVisibility(View.GONE);

        return view;
    }

    /**
     * Chairman and secretary are each hidden together with their title when their name is empty.
     * The User objects are built before that check but are only used by the click listeners.
     */
    private void setUsers(View view, Document doc){

        List<User> userList = getUserList(doc.id);
        final User chairman = new User(doc.chairmanId, doc.chairmanName);
        final User secretary = new User(doc.secretaryId, doc.secretaryName);

        TextView protocolChairman = (TextView) view.findViewById(R.id.protocol_chairman);
        if (StringUtils.isNotEmpty(doc.chairmanName)) {
            protocolChairman.setText(chairman.getFullName());
            protocolChairman.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.showUserInfoPopup(v, chairman);
                }
            });
        } else {
            protocolChairman.setVisibility(View.GONE);
            view.findViewById(R.id.protocol_chairman_title).setVisibility(View.GONE);

        }

        TextView protocolSecretary = (TextView) view.findViewById(R.id.protocol_secretary);
        if (StringUtils.isNotEmpty(doc.secretaryName)) {
            protocolSecretary.setText(secretary.getFullName());
            protocolSecretary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.showUserInfoPopup(v, secretary);
                }
            });
        } else {
            protocolSecretary.setVisibility(View.GONE);
            view.findViewById(R.id.protocol_secrteary_title).setVisibility(View.GONE);

        }

        TextView participantsTitle = (TextView) view.findViewById(R.id.participants_title);
        String participantsTitleText;
        // Below three participants the toggle icon is hidden and the title is left as in the
        // layout; from three on, the count is appended, so five performers give "<title> (5)".
        if (userList.size() < 3) {
            view.findViewById(R.id.participants_img).setVisibility(View.GONE);
            participantsTitleText = participantsTitle.getText().toString();
        } else
            participantsTitleText = participantsTitle.getText() + " (" + userList.size() + ")";

        // The whole participants block disappears when the document has no performers.
        view.findViewById(R.id.participants).setVisibility(userList.size() > 0 ? View.VISIBLE : View.GONE);
        participantsTitle.setText(participantsTitleText);
        View participants_img = view.findViewById(R.id.participants_img);
        LinearLayout participantsList = (LinearLayout) view.findViewById(R.id.participants_list);
        createExpandableParticipantsList(participantsList, participants_img, userList);
    }

    @Override
    protected List<Attachment> getAttachments(){
        return App.getDataManager().getAttachmentsByContainer(task.documentId, "DOCUMENT");
    }


    /**
     * Adds one route-style row per user with its icon hidden; tapping a name opens that user's
     * info popup.
     */
    private void createExpandableParticipantsList(final LinearLayout participantsList, View participantsImg, final List<User> userList) {
        LinearLayout element;
        for (final User user : userList) {
            if (Utils.isTablet())
                element = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.route_list_item_tablet, null);
            else
                element = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.route_list_item, null);
            TextView txt = (TextView) element.findViewById(R.id.route_txt);
            txt.setText(user.getFullName());
            txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.showUserInfoPopup(v, user);
                }
            });
            View img = element.findViewById(R.id.route_img);
            img.setVisibility(View.GONE);
            participantsList.addView(element);
        }

        final AnimationCollapseUtils animation = new AnimationCollapseUtils();
        // Runs once after the first layout. It records the list's full height for the expand
        // animation while the list is still visible and measurable, then hides lists of three or
        // more and removes itself so later layouts do not re-hide the list.
        participantsList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                animation.setHeight(participantsList.getHeight());
                if (userList.size() >= 3) participantsList.setVisibility(View.GONE);
                participantsList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // The icon toggles by the current visibility, collapsing a visible list and expanding a
        // hidden one to the recorded height.
        participantsImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (participantsList.getVisibility() == View.VISIBLE)
                    animation.collapse(participantsList);
                else
                    animation.expand(participantsList);

            }
        });
    }

    /**
     * Maps each performer of the document to a User, keeping the data manager's order; an empty
     * performer list yields an empty list.
     */
    public List<User> getUserList(long documentId) {
        List<User> userList = new ArrayList<User>();
        List<Performer> performerList = App.getDataManager().getPerformers(documentId);
        for (Performer performer : performerList) {
            userList.add(new User(performer.userId, performer.userName));
        }
        return userList;
    }

    /**
     * Loads the stages of the task's document and hands them to the RouteView to draw.
     */
    private void fillRoute() {
        route.inflate(App.getDataManager().getStagesByDocumentId(task.document.id));
    }

    /**
     * Title shown when this card appears as a dialog.
     */
    @Override
    public String getDialogTitle() {
        return App.self.getString(R.string.document);
    }

}
