/*
 * Shows a task in a dialog whose pages sit in a ViewPager under a tab strip, with close and back
 * buttons. A static showDialog stores the task in the arguments Bundle. onCreateView then calls
 * collectArguments before getFragments, so subclasses can read extra arguments before building
 * their own page list. getFragments may set hierarchyFragment, which onResume hands the back
 * button before sizing the window to a share of the screen.
 */
package ru.dallarex.nornikel.custom.dialogs;

import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.adapters.DocumentDialogPagerAdapter;
import ru.dallarex.nornikel.custom.fontsView.TypeFaceProvider;
import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.fragments.Tasks.IncomingTaskFragment;
import ru.dallarex.nornikel.fragments.Tasks.InstructionFragment;
import ru.dallarex.nornikel.fragments.Tasks.ProtocolFragment;
import ru.dallarex.nornikel.fragments.dialogs.InstructionsHierarchyFragment;
import ru.dallarex.nornikel.utils.Utils;

public class DocumentDialog extends DialogFragment implements ViewPager.OnPageChangeListener, Serializable, CloseableDialog {

    private static final String TAG = DocumentDialog.class.getSimpleName();

    /**
     * Filled from the arguments by collectArguments inside onCreateView, so getFragments and
     * subclass code can rely on it only from that point on.
     */
    protected Task task;

    protected View closeBtn;
    protected View backBtn;
    /**
     * Set only when getFragments adds a hierarchy page; onResume checks it for null before passing
     * the back button on.
     */
    protected InstructionsHierarchyFragment hierarchyFragment;

    /**
     * Puts the task in the fragment arguments rather than a constructor so it is kept when the
     * fragment is recreated from its Bundle; any exception while creating or showing is logged and
     * no dialog appears.
     */
    public static void showDialog(Task task) {
        Bundle b = new Bundle();
        b.putSerializable("task", task);
        try {
            DocumentDialog documentDialog = new DocumentDialog();
            documentDialog.setArguments(b);

            FragmentManager fm = Utils.getCurrentActivity().getSupportFragmentManager();
            documentDialog.show(fm, "DocumentDialog");
        } catch (Exception e) {
            Log.e(TAG, "Failed to create DocumentDialog", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must run first, because the page list built below depends on task and on any fields
        // subclasses fill in here.
        collectArguments();
        int layout;
        if (Utils.isTablet()) {
            layout = R.layout.document_dialog_tab;
        } else {
            layout = R.layout.document_dialog;
        }
        View view = inflater.inflate(layout, container);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        closeBtn = view.findViewById(R.id.close_btn);
        List<Fragment> fragments = getFragments();
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        PagerAdapter pagerAdapter = new DocumentDialogPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        PagerSlidingTabStrip pagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.pager_tab_strip);
        pagerSlidingTabStrip.setTypeface(TypeFaceProvider.getTypeFace(getContext(), "Proxima-Nova-Bold.otf"), Typeface.BOLD);
        pagerSlidingTabStrip.setViewPager(viewPager);
        // Page change callbacks come back to this dialog, whose three listener methods are empty.
        pagerSlidingTabStrip.setOnPageChangeListener(this);

        backBtn = view.findViewById(R.id.back_btn);
        // This handler only shows a toast; onResume later gives this same view to the hierarchy
        // page, if there is one.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "Back button clicked!", Toast.LENGTH_SHORT).show();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

	protected void collectArguments() {
		task = (Task) getArguments().get("task");
	}

	/**
	 * Picks the main page by checking cases in order: an instruction with a negative documentId
	 * shows its root instruction, a protocol document shows the protocol, and anything else shows
	 * the incoming task. For example, a task whose instruction has documentId -1 yields two pages,
	 * root instruction then hierarchy, while a protocol task without an instruction yields one
	 * page.
	 */
	protected List<Fragment> getFragments() {
        List<Fragment> result = new ArrayList<>();
        if(task.instruction != null && task.instruction.documentId < 0){
            Task rootInstructionTask = createRootInstructionTask(task);
            result.add(InstructionFragment.newInstance(rootInstructionTask, true, true));
        }
        else if (task.document != null && task.document.isProtocol()) {
                result.add(ProtocolFragment.newInstance(task, true));
        } else {
            result.add(IncomingTaskFragment.newInstance(task, true));
        }
        // Any task with an instruction also gets a hierarchy tab, whichever main page was chosen
        // above.
        if (task.instruction != null) {
            hierarchyFragment = InstructionsHierarchyFragment.newInstance(task, true, false);
            result.add(hierarchyFragment);
        }
        return result;
	}

	/**
	 * Builds a new Task around the root instruction looked up through the data manager by
	 * rootInstructionId; if that lookup returns null it falls back to the task's own instruction,
	 * so instructionId below is read from a non-null instruction.
	 */
	private Task createRootInstructionTask(Task task) {
        long rootInstructionId = task.instruction.rootInstructionId;
		Task result = new Task();
		result.instruction = App.getDataManager().getInstruction(rootInstructionId);
		if(result.instruction == null){
			result.instruction = task.instruction;
		}
		result.instructionId = result.instruction.id;
		if(result.document != null){
			result.documentId = result.document.id;
		}
		return result;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Handed over again on each resume so the hierarchy page always holds the current back
		// button view.
		if (hierarchyFragment != null) {
			hierarchyFragment.setBackButton(backBtn);
		}
		resize();
	}

	/**
	 * Height is 95% of the screen; width is 60% on tablets and 95% otherwise. On a 1080 by 1920
	 * phone that gives 1026 by 1824 pixels, with any fraction dropped by the int cast.
	 */
	protected void resize() {
		Point size = Utils.getScreenSize();
		int dialogHeight = (int) (size.y*0.95);
		int dialogWidth;
		if(Utils.isTablet()){
			dialogWidth = (int) (size.x*0.6);
		}
		else{
			dialogWidth = (int) (size.x*0.95);
		}
		getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
		getDialog().getWindow().setGravity(Gravity.CENTER);
	}

	/**
	 * Lets child pages that were given this dialog as a CloseableDialog shut it by dismissing the
	 * underlying Dialog.
	 */
	@Override
	public void close() {
		getDialog().dismiss();
	}
}
