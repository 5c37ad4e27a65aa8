/*
 * Dialog fragment that builds a report on a task's instruction from typed text, linked documents
 * and, optionally, the text, links and attachments of an existing report, then stores it as a
 * CreateReport and starts a sync. The task is read from the arguments set by newInstance, so the
 * fragment must be created through it. The docs list holds the linked document ids; addDocument
 * adds to it, each row's delete control removes from it, it is handed to the document picker, and
 * sendInstruction sends it. contentIDs is set only by fillAttach, and the action button's
 * background tracks whether the text is non-empty.
 */
package ru.dallarex.nornikel.fragments.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.adapters.AttachmentAdapter;
import ru.dallarex.nornikel.custom.SelectDocument;
import ru.dallarex.nornikel.custom.dialogs.SelectReportDialog;
import ru.dallarex.nornikel.db.models.Attachment;
import ru.dallarex.nornikel.db.models.CreateReport;
import ru.dallarex.nornikel.db.models.Document;
import ru.dallarex.nornikel.db.models.Report;
import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.fragments.NikelFragment;
import ru.dallarex.nornikel.utils.Utils;

public class CreateReportActionFragment extends NikelFragment {

	private View view;
	private Button action;
	private View copyText;
	private EditText textInput;
	private RecyclerView recyclerDocs;
	private View addLinked;
	private LinearLayout linksView;
	/**
	 * Ids of the documents shown as rows in linksView, in the order they were added; deleting a
	 * row removes its id.
	 */
	private List<Long> docs;
	private Task task;
	private AttachmentAdapter recyclerAdapter;
	/**
	 * Stays null unless a copied report had attachments, so a report built without copying is
	 * saved with null contentIDs.
	 */
	private List<Long> contentIDs;

	/**
	 * The row is picked by device kind (0 tablet, 1 phone) and the column by state (0 inactive, 1
	 * active); a phone with typed text gets btnIds[1][1].
	 */
	private int[][] btnIds = new int [][] {
			{R.drawable.sendbut, R.drawable.sendbut_press},
			{R.drawable.log_gray, R.drawable.log_blue}};
	
	public static CreateReportActionFragment newInstance(Task task) {
		CreateReportActionFragment frag = new CreateReportActionFragment();

		Bundle args = new Bundle();
		args.putSerializable("task", task);
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Throws if the fragment was built without newInstance, because getArguments() is then
		// null.
		task = (Task) getArguments().get("task");

		int layoutId = (Utils.isTablet()) ? R.layout.alert_create_instruction_report_tablet : R.layout.alert_create_instruction_report_phone;
		view = inflater.inflate(layoutId, null, false);

		docs = new ArrayList<>();
		action = (Button) view.findViewById(R.id.action_btn);
		copyText = view.findViewById(R.id.action_copy_text);
		textInput = (EditText) view.findViewById(R.id.input_text);
		addLinked = view.findViewById(R.id.action_add_linked);
		linksView = (LinearLayout) view.findViewById(R.id.links_view);
		recyclerDocs = (RecyclerView) view.findViewById(R.id.recycler_docs);
		textInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				setColorActionBtn();
			}
		});

		// Depends on task already being read, since the check queries reports by
		// task.instructionId.
		setVisibleCopyButton();

		copyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard so it does not cover the report picker.
				InputMethodManager in = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

				// Choosing a report overwrites the typed text. Its linked documents not yet linked
				// are added after those already linked, and its attachments replace the current ones.
				SelectReportDialog.showDialog(task, SelectReportFragment.typeFromList.SubInstruction, new SelectReportDialog.OnReportSelect() {
					@Override
					public void onSelect(Report report) {
						textInput.setText(report.report);
						if(report.linkDocs != null){
							for(Document document: report.linkDocs){
								if(!docs.contains(document.id))
									addDocument(document);
							}
						}

						if(report.attachments != null){
							fillAttach(report.attachments);
						}
					}
				});
			}
		});

		addLinked.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager in = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
				// Passes the live docs list, so the picker sees exactly the ids linked at the
				// moment it opens.
				new SelectDocument(getContext(), getContext().getString(R.string.select_document_title_linked), docs, new SelectDocument.OnDocumentSelect() {
					@Override
					public void onSelect(Document document) {
						addDocument(document);
					}
				});
			}
		});

		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text is ignored without feedback; only the button background signals that
				// sending is unavailable.
				if(isValid())
					sendInstruction();
			}
		});
		return view;
	}

	/**
	 * Each call builds a new adapter and a new contentIDs list. An empty list hides the recycler
	 * and leaves contentIDs as an empty list rather than null.
	 */
	private void fillAttach(List<Attachment> attachmentList){

		LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		recyclerDocs.setLayoutManager(horizontalLayoutManager);
		recyclerAdapter = new AttachmentAdapter(getContext(), attachmentList, true);
		recyclerDocs.setVisibility((attachmentList.size() > 0) ? View.VISIBLE : View.GONE);
		recyclerDocs.setAdapter(recyclerAdapter);

		contentIDs = new ArrayList<>();

		for (Attachment attachment: attachmentList) {
			contentIDs.add(attachment.contentId);
		}
	}

	public void setVisibleCopyButton(){
		List<Report> reports = new ArrayList<>();
		// Sub-instruction reports and co-performer reports are combined, and only whether any
		// exist matters.
		reports.addAll(App.getDataManager().getSubInstruction(task.instructionId));
		reports.addAll(App.getDataManager().fromCoPerfomers(task.instructionId));

		if (reports.size() > 0)
			copyText.setVisibility(View.VISIBLE);
		else
			copyText.setVisibility(View.GONE);
	}

	@Override
	public String getDialogTitle() {
		return App.self.getString(R.string.create_instruction_report_title);
	}
	
	private void addDocument(final Document doc){
		// The id is recorded before the row is inflated, so docs and the visible rows stay in
		// step.
		docs.add(doc.id);
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		final View v = inflater.inflate((Utils.isTablet()) ?R.layout.item_doc_tablet: R.layout.item_doc_phone, null);
		((TextView)v.findViewById(R.id.doc_type)).setText(doc.documentType.name);
		((TextView)v.findViewById(R.id.reg_num_and_date)).setText(((Utils.isEmpty(doc.regNumber))? doc.documentNumber : doc.regNumber) +" от "+Utils.dateToString((doc.regDate == null)? doc.documentDate : doc.regDate));

		final TextView noteText = (TextView)v.findViewById(R.id.summary);
		final View deployView = v.findViewById(R.id.deploy_note_text);
		setNoteText(noteText, deployView, doc.summary);
		v.findViewById(R.id.delete_doc).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				linksView.removeView(v);
				// Removes the first matching id, which belongs to this row because ids are
				// appended in row order.
				docs.remove(doc.id);
			}
		});
		// New rows go to the end of linksView.
		linksView.addView(v);
	}
	/**
	 * The expand control stays only when the summary exceeds the task_note_max_lines integer
	 * resource. Clicking it toggles between the full line count and that limit. The listener runs
	 * on the first layout pass only.
	 */
	private void setNoteText(final TextView noteText, final View deployView, String summary){
		// The limit is read once and captured by the listeners below.
		final int defaultLinesCount = getContext().getResources().getInteger(R.integer.task_note_max_lines);
		noteText.setText(summary);
		noteText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed right away so the line-count check runs on the first layout only, once
				// the text has been measured.
				noteText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				if(noteText.getLineCount() > defaultLinesCount){
					deployView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// When collapsed, it expands to the current line count; otherwise it
							// collapses back to the limit.
							if(noteText.getMaxLines() == defaultLinesCount)
								noteText.setMaxLines(noteText.getLineCount());
							else
								noteText.setMaxLines(defaultLinesCount);
						}
					});
				}else
					deployView.setVisibility(View.GONE);
			}
		});
	}

	public void sendInstruction(){
		Long userId = App.getPrefs().getUserId();
	    String android_id = Settings.Secure.getString(getContext().getContentResolver(),
	            Settings.Secure.ANDROID_ID);
		CreateReport obj = new CreateReport();
		// The id joins user id, device id and current millis as text; user 42, device "abc" and
		// time 1000 give "42abc1000".
		obj.id = userId+android_id+System.currentTimeMillis();
		obj.instructionId = task.instructionId;
		obj.text = textInput.getText().toString();
		obj.devUserId = userId;
		// The list is stored by reference, not copied.
		obj.linkIds = docs;
		obj.contentIDs = contentIDs;
		obj.task = task;
			// Lists, counters and sync are refreshed only when the insert succeeds, but the dialog
			// closes in both cases.
			if(App.getDataManager().insertCreateReport(obj)){
				Utils.updateListAndCounters(true);
				Utils.startExecutionResponseSync();
			}
		closeableDialog.close();
}

	private boolean isValid() {
		// Valid only when Utils.isEmpty rejects the text; this same check drives the button colour
		// and the send.
		return (!Utils.isEmpty(textInput.getText().toString()));
	}

	private void setColorActionBtn() {
		action.setBackgroundResource(btnIds[Utils.isTablet() ? 0 : 1][isValid() ? 1 : 0]);
	}
}
