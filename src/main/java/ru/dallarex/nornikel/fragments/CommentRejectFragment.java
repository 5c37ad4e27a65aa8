/*
 * Shows one rejection comment: who rejected it (name, position, department), when it was executed,
 * the comment text and the attachments linked to it. newInstance puts the comment into the
 * arguments bundle. onCreateView reads it back, picks the phone or tablet layout, binds the views
 * and calls fillView, which fills them from that comment. getAttachments and getDialogTitle are
 * overrides of TaskFragment that give the attachment list and the dialog title.
 */
package ru.dallarex.nornikel.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.db.models.Attachment;
import ru.dallarex.nornikel.db.models.CommentReject;
import ru.dallarex.nornikel.fragments.Tasks.TaskFragment;
import ru.dallarex.nornikel.utils.Utils;

public class CommentRejectFragment extends TaskFragment {

    private CommentReject comment;

    private TextView department;
    private TextView postion;
    private TextView userName;
    private TextView executeDate;
    private TextView commentView;
    private View deploy_comment;
    private View view;

    public static CommentRejectFragment newInstance(CommentReject comment) {
        CommentRejectFragment frag = new CommentRejectFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreateView. putSerializable only accepts a
        // Serializable, so CommentReject has to stay Serializable.
        args.putSerializable("COMMENTREJECT_BUNDLE_KEY", comment);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int viewId = R.layout.fragment_reject_comment_phone;
        if (Utils.isTablet()) {
            viewId = R.layout.fragment_reject_comment_tablet;
        }

        view = inflater.inflate(viewId, container, false);

        // getArguments() is only set when the fragment was built through newInstance, so other
        // construction paths leave nothing to read here.
        comment = (CommentReject) getArguments().getSerializable("COMMENTREJECT_BUNDLE_KEY");

        userName = (TextView) view.findViewById(R.id.user_reject);
        postion = (TextView) view.findViewById(R.id.position);
        department = (TextView) view.findViewById(R.id.department);
        executeDate = (TextView) view.findViewById(R.id.execute_date);
        commentView = (TextView) view.findViewById(R.id.reject_comment);
        deploy_comment = view.findViewById(R.id.deploy_reject_comment);
        // recyclerDocs is an inherited field. It is set here, before fillView reaches
        // fillRecyclerDocs.
        recyclerDocs = (RecyclerView) view.findViewById(R.id.attachments);

        fillView();

        return view;
    }

    private void fillView() {
        // With no user, position, department and name keep whatever text the layout gives them.
        // Only the date, the note and the attachments are filled.
        if (comment.user != null) {
            postion.setText(comment.user.position);
            department.setText(comment.user.department);
            userName.setText(comment.user.getFullName());
        }

        executeDate.setText(Utils.dateToString(comment.executed));
        setNoteText(commentView, deploy_comment, comment.comment);
        fillRecyclerDocs(view);
    }

    @Override
    protected List<Attachment> getAttachments()
    {
        // Attachments are looked up by the comment's partyId under the container type "PARTY", not
        // by an id of the comment itself.
        return App.getDataManager().getLinkedAttachmentsByContainer(comment.partyId, "PARTY");
    }

    @Override
    public String getDialogTitle()
    {
        return App.self.getString(R.string.comment_reject_title);
    }
}
