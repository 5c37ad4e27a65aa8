/*
 * Hosts the main task screen: it picks a phone or tablet layout, keeps the side menu's icons,
 * badges and theme colours in step with the stored tasks, and drives background synchronisation.
 * onResume registers the activity as a sync listener, may open the PIN screen and starts a
 * one-minute timer whose ScheduledSyncTask calls startSync when the configured period has passed.
 * Sync results arrive in onSyncEvent, which refreshes the task list, badges, attachments and
 * conflict alerts, or logs out on an authentication error. onPause undoes the listener and timer,
 * so the two must stay paired.
 */
package ru.dallarex.nornikel;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.time.DateUtils;

import ru.dallarex.nornikel.attachments.AttachmentsSync;
import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.fragments.ListTaskFragment;
import ru.dallarex.nornikel.fragments.NikelFragment;
import ru.dallarex.nornikel.frames.MainLayout;
import ru.dallarex.nornikel.frames.PhoneMainLayout;
import ru.dallarex.nornikel.frames.TabletMainLayout;
import ru.dallarex.nornikel.sync.ISyncListener;
import ru.dallarex.nornikel.sync.SyncEvent;
import ru.dallarex.nornikel.utils.Alerts;
import ru.dallarex.nornikel.utils.Utils;
import ru.cdc.optimum.auth.AuthenticationResult;

public class MainActivity extends AppCompatActivity implements ISyncListener
{
	/**
	 * Menu icon and label ids currently drawn as selected; setColotItemMenu uses them to restore
	 * the old item before highlighting a new one, and setTheme reapplies them.
	 */
	private Integer prevSelectItem = R.id.icon_text_received;
	private Integer prevTextSelectItem = R.id.menu_text_received;

	private static final String TAG = MainActivity.class.getSimpleName();
	
	/**
	 * Replaced by a fresh Timer on every updateSchedule(true), because a cancelled java.util.Timer
	 * cannot accept new tasks.
	 */
	private Timer syncTimer = new Timer();
	/**
	 * True when this resume opened the PIN screen; onPause then skips recording the last PIN date.
	 */
	private boolean showPin = false;
	public static final String KEY_FIRST_TIME = "firstTime";
	/**
	 * Defaults to true, so the PIN screen is shown on the first resume unless the starting intent
	 * passes KEY_FIRST_TIME as false.
	 */
	private boolean firstTime = true;
	private OnBackPressedListener onBackPressedListener;
	/**
	 * Maps each menu icon id to two icon-font glyphs: index 0 is the normal state, index 1 the
	 * selected state.
	 */
	private Map<Integer, String[]> colorMenuItem;

	private MainLayout frame;

	/**
	 * Task ids whose conflicts were already handled; checkConflicts alerts only for ids missing
	 * from this list.
	 */
	private List<String> syncConflictsToSend;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if(extras != null && extras.containsKey(KEY_FIRST_TIME)){
			firstTime = extras.getBoolean(KEY_FIRST_TIME, true);
		}
		
		if(Utils.isTablet()){
			//lock horizontal orientation
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			frame = new TabletMainLayout(this);
		}else{
			//lock vertical orientation
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			frame = new PhoneMainLayout(this);
		}
		// The layout must be the content view before the calls below, since they all look views up
		// with findViewById.
		setContentView(frame);

		// Badge counts are filled right after inflation so the menu shows current numbers before
		// any sync finishes.
		calcCntMenu();
		calcCntToSendMenu();

		// icon font codes: normal and selected state
		colorMenuItem = new HashMap<>();
		colorMenuItem.put(R.id.icon_text_received, new String[]{"\ue91a", "\ue91b"});
		colorMenuItem.put(R.id.icon_text_approval, new String[]{"\ue916", "\ue917"});
		colorMenuItem.put(R.id.icon_text_sign, new String[]{"\ue90c", "\ue90d"});
		colorMenuItem.put(R.id.icon_text_consideration, new String[]{"\ue912", "\ue913"});
		colorMenuItem.put(R.id.icon_text_performance, new String[]{"\ue900", "\ue901"});
		colorMenuItem.put(R.id.icon_text_introduction, new String[]{"\ue90a", "\ue90b"});
		colorMenuItem.put(R.id.icon_text_postpone, new String[]{"\ue91c", "\ue91d"});
		colorMenuItem.put(R.id.icon_text_inspection_report, new String[]{"\ue910", "\ue911"});
		colorMenuItem.put(R.id.icon_text_instruction, new String[]{"\ue90e", "\ue90f"});
		colorMenuItem.put(R.id.icon_text_adoption, new String[]{"\ue918", "\ue919"});
		colorMenuItem.put(R.id.icon_text_for_revision_report, new String[]{"\ue906", "\ue907"});
		colorMenuItem.put(R.id.icon_text_to_send, new String[]{"\ue902", "\ue903"});
		colorMenuItem.put(R.id.icon_text_settings, new String[]{"\ue914", "\ue915"});
		colorMenuItem.put(R.id.icon_text_finished, new String[]{"\ue908", "\ue909"});
		colorMenuItem.put(R.id.icon_text_create_order, new String[]{"\ue904", "\ue905"});

		// Every icon starts in its normal glyph; setTheme below then switches the one in
		// prevSelectItem to the selected glyph.
		for (Map.Entry<Integer, String[]> entry : colorMenuItem.entrySet()) {
			Utils.setImageByCode(((TextView) findViewById(entry.getKey())), entry.getValue()[0]);
		}

		// Must run after colorMenuItem is filled, because setTheme calls setColotItemMenu, which
		// reads glyphs from that map.
		setTheme();

		setGroupMenu();

		syncConflictsToSend = new ArrayList<>();
	}


	public void setSyncConflictsToSend(List<String> syncConflictsToSend) {
		this.syncConflictsToSend = syncConflictsToSend;
	}

	/**
	 * Both ids must be keys present in the layout, and idItem also a key of colorMenuItem, since
	 * the looked-up array is indexed directly. Text colours change only for the light theme (0).
	 * When idItem equals the previous item, the icon is first reset and then set selected, so it
	 * ends highlighted.
	 */
	public void setColotItemMenu(Integer idItem, Integer idText)
	{
		Utils.setImageByCode(((TextView) findViewById(prevSelectItem)), colorMenuItem.get(prevSelectItem)[0]);
		Utils.setImageByCode(((TextView) findViewById(idItem)), colorMenuItem.get(idItem)[1]);

		if(App.getPrefs().getSettingsTheme() == 0) {
			((TextView) findViewById(prevSelectItem)).setTextColor(App.self.getApplicationContext().getResources().getColor(R.color.trolley_grey));
			((TextView) findViewById(idItem)).setTextColor(App.self.getApplicationContext().getResources().getColor(R.color.color_purple_main));
			((TextView) findViewById(prevTextSelectItem)).setTextColor(App.self.getApplicationContext().getResources().getColor(R.color.dark_jungle_green4));
			((TextView) findViewById(idText)).setTextColor(App.self.getApplicationContext().getResources().getColor(R.color.color_purple_main));
		}

		prevTextSelectItem = idText;
		prevSelectItem = idItem;
	}

	public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
		this.onBackPressedListener = onBackPressedListener;
	}
	
	public interface OnBackPressedListener{

		boolean onBackPressed();
	}

	public interface FrameMethods{
		void setGroupMenu();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * With no listener registered the back press is consumed and nothing happens; with one, the
	 * default back action runs only when the listener returns true.
	 */
	@Override
	public void onBackPressed() {

		if(onBackPressedListener != null) {

			if(onBackPressedListener.onBackPressed())
				super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		
		// Paired with removeListener in onPause, so sync events reach the activity only while it
		// is in the foreground.
		App.getSyncManager().addListener(this);
		
		//asks pin
		if (firstTime || Utils.needShowPinAfterInactivity()) {
			
			Intent toPin = new Intent(this, PinActivity.class);
			// PIN is requested on the first resume and whenever Utils reports enough inactivity;
			// showPin remembers which case applied for onPause.
			toPin.setClassName(this, "ru.dallarex.nornikel.PinActivity");
			startActivity(toPin);
			showPin = true;
			firstTime = false;
		} else
			showPin = false;
		
		updateSchedule(true);
	}

	@Override
	protected void onPause() {

		// The timer is stopped and attachment downloads are halted so no scheduled sync starts
		// while the activity is not resumed.
		App.getSyncManager().removeListener(this);
		AttachmentsSync.instance().stop();
		updateSchedule(false);

		// The last PIN date is refreshed only when this session did not just show the PIN screen.
		if (!showPin)
			App.getPrefs().setLastInputPinDate(new Date());

		super.onPause();
	}

	/**
	 * Builds the list of sync groups to load and hands it to the sync manager. Example: first sync
	 * already done, skip flag false and a user sync due gives CommonTasks, TaskUpdate,
	 * ExecutionResponses, User. The wake lock is taken before starting and released here only if
	 * the manager refuses to start; otherwise onSyncSuccess or onSyncFail releases it.
	 */
	public void startSync(boolean skipExecutionResponsesLoading) {

		//установка режима сна

		Utils.stayAwake(this, true);

		List<String> loadableSyncGroups = new ArrayList<>();

		if (App.getPrefs().isNeedFirstSync())
			loadableSyncGroups.add("FirstTasks");
		else
			loadableSyncGroups.add("CommonTasks");

		loadableSyncGroups.add("TaskUpdate");

		if (!skipExecutionResponsesLoading)
			loadableSyncGroups.add("ExecutionResponses");

		if (Utils.needUserSync())
			loadableSyncGroups.add("User");

		String[] loadableArr = loadableSyncGroups.toArray(new String[loadableSyncGroups.size()]);
		boolean started = App.getSyncManager().startSync(loadableArr);

		//дата последней синхронизации
		App.getPrefs().setTaskSyncDate(new Date());

		if (!started)
			Utils.stayAwake(this, false); //возобновление режима сна
		else
		{
			// Starts the pull-to-refresh indicator only when the visible fragment is a task list.
			NikelFragment currentFragment = App.getFragmentMediator().getCurrentFragment();
			if (currentFragment instanceof ListTaskFragment)
				((ListTaskFragment)currentFragment).startRefreshing();
		}
	}

	@Override
	public void onSyncEvent(SyncEvent event)
	{
		Log.i(TAG, "sync event = " + event.toString());

		if (event.successful)
			onSyncSuccess(event);
		else
			onSyncFail(event);
	}

	private void onSyncSuccess(SyncEvent event)
	{
		// A success event without a group is ignored, including its wake-lock release.
		if (event.syncGroup == null) return;

		switch (event.syncGroup)
		{
		// After the initial load the flag is cleared so later syncs request CommonTasks instead,
		// and a storage period of "14" is created if none exists.
		case "FirstTasks":
			Log.i(TAG, "First sync completed");
			App.getPrefs().setNeedFirstSync(false);
			refreshTaskList();

			App.getDataManager().createStoragePeriodIfNotExists("14");
			break;
		case "CommonTasks":

			Log.i(TAG, "TaskList sync completed");
			refreshTaskList();
			break;
		// Here, in ExecutionResponses and in the default case the wake lock is released;
		// FirstTasks, CommonTasks and User leave it held.
		case "TaskUpdate":

			refreshTaskList();
			downloadAttachments();
			Utils.stayAwake(this, false);
			break;

		case "User":
			Log.i(TAG, "User sync completed");
			App.getPrefs().setUserSyncDate(new Date());
			break;
	
		// Execution results may change which tasks wait to be sent, so the to-send badge is
		// recounted and new conflicts are checked.
		case "ExecutionResponses":
			
			Utils.stayAwake(this, false);
			App.getDataManager().checkTaskExecution();
			refreshTaskList();
			calcCntToSendMenu();
			checkConflicts();
			break;
			
		default:
			Log.i(TAG, "Sync " + event.syncGroup + " completed");
			
			// возобновляем режим сна
			Utils.stayAwake(this, false);
			break;
		}
	}
	
	/**
	 * Shows at most one alert per call: on the first conflicting task id not yet in
	 * syncConflictsToSend, it alerts and empties that list. With no conflicts, or all already
	 * listed, nothing happens.
	 */
	private void checkConflicts()
	{
		List<String> conflicts = App.getDataManager().getSyncConflicts();
		for (String taskId : conflicts)
		{
			//if task isn't already processed
			if (!syncConflictsToSend.contains(taskId))
			{
				Alerts.showSyncConflictAlert();
				syncConflictsToSend.clear();
				return;
			}
		}
	}

	/**
	 * A visible task list reloads its data; any other fragment gets only the menu badges
	 * recounted.
	 */
	private void refreshTaskList()
	{
		NikelFragment fragment = App.getFragmentMediator().getCurrentFragment();
		if (fragment instanceof ListTaskFragment)
		{
			Log.i(TAG, "Tasks updated, updating task list");
			((ListTaskFragment)fragment).fillData();
		}
		else {
			//for update badges
			calcCntMenu();
			Log.i(TAG, "Tasks updated, not updating task list");
		}
	}

	/**
	 * Releases the wake lock, stops the task-list refresh indicator if one is shown, then logs out
	 * on an authentication ERROR or shows a failure alert for other authentication results.
	 * Failures without an authentication result show no alert.
	 */
	private void onSyncFail(SyncEvent event)
	{
		Utils.stayAwake(this, false); //возобновление режима сна

		NikelFragment fragment = App.getFragmentMediator().getCurrentFragment();
		if (fragment instanceof ListTaskFragment)
		{
			Log.d(TAG, "onSyncFail " + event.toString());
			((ListTaskFragment) fragment).stopRefreshing();
			((ListTaskFragment) fragment).notifyDataSetChanged();
		}
		else
		{
			Log.d(TAG, "Unknown fragment");
		}

		if (event.authenticationResult != null)
		{
			if (event.authenticationResult.getCode() == AuthenticationResult.Code.ERROR)
				exit();
			else
				Alerts.showSyncFailedAlert();
		}
	}

	/**
	 * Counts all tasks of the type, viewed or not, so a menu item stays visible while any task of
	 * that type exists.
	 */
	private boolean isViewedSubMenuItem(List<Task> tasks, int idType) {
		return getCntById(tasks, idType, true) > 0;
	}

	/**
	 * Returns the unviewed count of one type as text, or an empty string when it is 0, leaving the
	 * badge blank.
	 */
	private String getCntById(List<Task> tasks, int idType) {

		int cnt = getCntById(tasks, idType, false);

		return cnt != 0 ? String.valueOf( cnt ) : "";
	}

	/**
	 * Counts unviewed tasks of every type; an empty string means none, which calcCntMenu uses to
	 * hide the total badge.
	 */
	private String getCntById(List<Task> tasks) {

		int cnt = 0;

		for(Task t : tasks)
			if(!t.isViewed) cnt++;

		return cnt != 0 ? String.valueOf( cnt ) : "";
	}

	/**
	 * With isAllViewed true every task of the type counts; with false only tasks whose isViewed is
	 * false. Example: types [2, 2, 3] with viewed [true, false, false] and idType 2 gives 2 or 1.
	 */
	private int getCntById(List<Task> tasks, int idType, boolean isAllViewed) {

		int cnt = 0;

		for(Task t : tasks) {

			if(t.typeId == idType) {

				if(isAllViewed) cnt++;
				else {

					if(!t.isViewed) cnt++;
				}
			}
		}

		return cnt;
	}

	/**
	 * Shows the sub-menu item, and on tablets its bar icon, while any task of the type exists,
	 * with the unviewed count as badge text; otherwise both are hidden.
	 */
	private void setCntSubMenuItem(List<Task> tasks, int idType, int idTxtCntJmMenu, int idIconMenuView, int idIconBarView) {

		if(isViewedSubMenuItem(tasks, idType)) {

			((TextView) findViewById(idTxtCntJmMenu)).setText(String.valueOf(getCntById(tasks, idType)));
			findViewById(idIconMenuView).setVisibility(View.VISIBLE);
			if(Utils.isTablet())
				findViewById(idIconBarView).setVisibility(View.VISIBLE);
		}
		else {

			findViewById(idIconMenuView).setVisibility(View.GONE);
			if(Utils.isTablet())
				findViewById(idIconBarView).setVisibility(View.GONE);
		}
	}


	public void calcCntToSendMenu() {

		int size = App.getDataManager().getCountTaskToSend();
		calcCntToSendMenu(size);
	}

	/**
	 * A count of 0 hides the to-send badge; the number is still written into the view.
	 */
	public void calcCntToSendMenu(int size) {

		findViewById(R.id.menu_cnt_to_send).setVisibility(size == 0 ? View.GONE : View.VISIBLE);
		((TextView) findViewById(R.id.menu_cnt_to_send)).setText(String.valueOf(size));
	}
	
	public void calcCntMenu() {

		long coadjutorId = App.getPrefs().getCoadjutorId();
		calcCntMenu(coadjutorId);
	}

	/**
	 * Loads the tasks for the given coadjutor id once and reuses the list for the total badge and
	 * all ten type badges.
	 */
	public void calcCntMenu(long coadjutorId) {

		List<Task> tasks = App.getDataManager().getTasks(coadjutorId);

		findViewById(R.id.menu_cnt_all).setVisibility(getCntById(tasks).equals("") ? View.GONE : View.VISIBLE);
		((TextView) findViewById(R.id.menu_cnt_all)).setText(String.valueOf(getCntById(tasks)));

		// Task type ids 0 to 9 each map to one sub-menu item, its badge text and its tablet bar
		// icon.
		setCntSubMenuItem(tasks, 0, R.id.menu_cnt_consider, R.id.sub_menu_consider, R.id.sub_menu_consider_bar);
		setCntSubMenuItem(tasks, 1, R.id.menu_cnt_agree, R.id.sub_menu_agree, R.id.sub_menu_agree_bar);
		setCntSubMenuItem(tasks, 2, R.id.menu_cnt_sign, R.id.sub_menu_sign, R.id.sub_menu_sign_bar);
		setCntSubMenuItem(tasks, 3, R.id.menu_cnt_adoption, R.id.sub_menu_adoption, R.id.sub_menu_adoption_bar);
		setCntSubMenuItem(tasks, 4, R.id.menu_cnt_instruction, R.id.sub_menu_instruction, R.id.sub_menu_instruction_bar);
		setCntSubMenuItem(tasks, 5, R.id.menu_cnt_contoll_instruction, R.id.sub_menu_controll_instruction, R.id.sub_menu_controll_instruction_bar);
		setCntSubMenuItem(tasks, 6, R.id.menu_cnt_introduction, R.id.sub_menu_introduction, R.id.sub_menu_introduction_bar);
		setCntSubMenuItem(tasks, 7, R.id.menu_cnt_inspection_report, R.id.sub_menu_inspection_report, R.id.sub_menu_inspection_report_bar);
		setCntSubMenuItem(tasks, 8, R.id.menu_cnt_for_revision_report, R.id.sub_menu_for_revision_report, R.id.sub_menu_for_revision_report_bar);
		setCntSubMenuItem(tasks, 9, R.id.menu_cnt_postpone, R.id.sub_menu_postpone, R.id.sub_menu_postpone_bar);
	}

	/**
	 * Runs on the Timer's background thread and immediately posts its work to the UI thread, since
	 * startSync touches views and the fragment mediator.
	 */
	private class ScheduledSyncTask extends TimerTask
	{
		@Override
		public void run()
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Each tick is skipped unless sync is enabled, this activity is current, the
					// network is up and no sync is running.
					if (!App.getPrefs().isSyncEnabled())
						return; // отключаем авторасписание если sync отключен
					
					if (!(Utils.getCurrentActivity() instanceof MainActivity))
					{
						Log.d(TAG, "Current activity != MainActivity, skipping scheduled run");
						return;
					}
					
					if (!Utils.isNetworkAvailable())
					{
						Log.d(TAG, "Network is unavailable, skipping scheduled run");
						return;
					}
					
					if (App.getSyncManager().isStarted())
					{
						Log.d(TAG, "Already started sync, skipping scheduled run");
						return;
					}
					
					boolean needSync = needSync();
					if (needSync)
					{
						Log.d(TAG, "Starting scheduled sync");
						startSync(false);
					}
				}
			});
		}
		
		/**
		 * Returns true when no sync date is stored yet, false when the period is 0, and otherwise
		 * true once the period has elapsed. Example: frequency 2 gives 30 minutes, so the first
		 * tick more than 30 minutes after the last recorded sync starts one.
		 */
		private boolean needSync()
		{
			boolean res = true;
			int period = getSyncPeriodInMinutes();
			
			Date lastSyncDate = App.getPrefs().getTaskSyncDate();
			if (lastSyncDate == null)
				return res;
			
			if (period == 0)
			{
				res = false;
			}
			else
			{
				Date nextSyncDate = DateUtils.addMinutes(lastSyncDate, period);
				
				Date now = new Date();
				res = now.after(nextSyncDate);
			}
			
			return res;
		}
		
		/**
		 * Maps the frequency setting 1, 2, 3 to 15, 30, 60 minutes; any other value gives 0, which
		 * disables scheduled sync.
		 */
		private int getSyncPeriodInMinutes()
		{
			int res;
			int freq = App.getPrefs().getSettingsFrequency();
			
			switch (freq)
			{
			case 1:
				res = 15;
				break;
			case 2:
				res = 30;
				break;
			case 3:
				res = 60;
				break;
			default:
				res = 0;
				break;
			}
			
			return res;
		}
	}

	public void setGroupMenu() {

		frame.setGroupMenu();
	}

	/**
	 * Always cancels and purges the current timer first, so a second start never leaves two
	 * schedules running. Starting schedules ScheduledSyncTask after 1 second and then every 60000
	 * ms; the timer only checks conditions, while needSync decides whether a sync actually starts.
	 */
	public void updateSchedule(boolean start)
	{
		Log.d(TAG, "updateSchedule start=" + start);
		
		// stopping
		syncTimer.cancel();
		syncTimer.purge();
		
		if (!start)
			return;
		
		int period = 60000; // every minute
		syncTimer = new Timer();
		syncTimer.schedule(new ScheduledSyncTask(), 1000L, period);
	}
	
	/**
	 * Clears preferences and prepared directories and stops the schedule. The database is wiped
	 * and App reinitialised only when no sync is running; otherwise canExit is set to false. Then
	 * the listener is removed and the login screen replaces this activity.
	 */
	public void exit()
	{
		App.getPrefs().clear();
		Utils.prepareDirectories(this, true, true);

		updateSchedule(false);
		
		if (!App.getSyncManager().isStarted())
		{
			Log.d(TAG, "clear DB from settings");
			App.getDataManager().clearDB(this);
		
			App.init();
		}
		else
			App.getPrefs().setCanExit(false);
		
		App.getSyncManager().removeListener(this);
		
		Intent toLoginActivity = new Intent(this, LoginActivity.class);
		startActivity(toLoginActivity);
		finish();
	}

	/**
	 * A running attachment download is stopped and started again, so every call begins a fresh
	 * pass.
	 */
	public void downloadAttachments()
	{
		Log.d(TAG, "AttachmentsSync. Start downloading all attachments");
		
		if (AttachmentsSync.instance().isRunning())
		{
			Log.i(TAG, "AttachmentsSync is already running, stopping");
			AttachmentsSync.instance().stop();
		}
		AttachmentsSync.instance().start();
	}

	/**
	 * Theme 1 is dark and 0 is light; any other value keeps current colours but still reapplies
	 * the selected menu item.
	 */
	public void setTheme() {

		int type = App.getPrefs().getSettingsTheme();

		//Темная тема
		if (type == 1) {
			setThemeDetails(R.color.color_purple_main, R.color.white_main,R.color.white_main, R.color.white_main_10);
		//светлая тема
		} else if (type == 0) {
			setThemeDetails(R.color.white_main, R.color.dark_jungle_green4,R.color.trolley_grey, R.color.black_main_10);
		}

		setColotItemMenu(prevSelectItem, prevTextSelectItem);
	}

	/**
	 * Colours views by their tag: "menu_separate" gets the separator colour, "menu_text" the text
	 * colour, "menu_icon" and "menu_cnt" the menu text colour, and "menu_scroll" the background
	 * colour. Views without a tag are left unchanged. On tablets the side bar's views are included
	 * as well.
	 */
	private void setThemeDetails(@ColorRes int backGroundColorId,
								 @ColorRes int textColorId,
								 @ColorRes int menuTextColorId,
								 @ColorRes int separeteColoId) {

		List<View> views = new ArrayList<>();

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.relativeLayoutRoot);
		views.addAll(getAllChildren(linearLayout));

		if(Utils.isTablet()) {

			View linearLayoutBar = findViewById(R.id.menu_scroll_bar);
			views.addAll(getAllChildren(linearLayoutBar));
		}

		for(View view : views) {

			if(view.getTag() != null) {

				if (view.getTag().equals("menu_separate")) {
					view.setBackgroundColor(App.self.getApplicationContext().getResources().getColor(separeteColoId));
				} else if (view.getTag().equals("menu_text")) {
					((TextView) view).setTextColor(App.self.getApplicationContext().getResources().getColor(textColorId));
				} else if (view.getTag().equals("menu_icon")) {
					((TextView) view).setTextColor(App.self.getApplicationContext().getResources().getColor(menuTextColorId));
				} else if (view.getTag().equals("menu_cnt")) {
					((TextView) view).setTextColor(App.self.getApplicationContext().getResources().getColor(menuTextColorId));
				} else if (view.getTag().equals("menu_scroll")) {
					view.setBackgroundColor(App.self.getApplicationContext().getResources().getColor(backGroundColorId));
				}
			}
		}
	}

	/**
	 * A non-group view returns a list holding only itself; a group returns the flattened
	 * descendants of each child, with the group itself appended after each child's entries, so
	 * groups also reach the tag checks in setThemeDetails.
	 */
	private ArrayList<View> getAllChildren(View v) {

		if (!(v instanceof ViewGroup)) {
			ArrayList<View> viewArrayList = new ArrayList<View>();
			viewArrayList.add(v);
			return viewArrayList;
		}

		ArrayList<View> result = new ArrayList<View>();

		ViewGroup vg = (ViewGroup) v;
		for (int i = 0; i < vg.getChildCount(); i++) {

			View child = vg.getChildAt(i);

			ArrayList<View> viewArrayList = new ArrayList<View>();
			viewArrayList.addAll(getAllChildren(child));

			result.addAll(viewArrayList);

			result.add(v);
		}
		return result;
	}

	
}
