/*
 * Lists tasks for one menu: incoming tasks (MENU_TASKS), tasks to send, or archived tasks, with
 * pull-to-refresh, a search box, a coadjutor filter and a sort spinner. newInstance stores typeId
 * and menuId in the arguments. onCreateView reads them, then sets up the title, search, headers
 * and filters before fillData loads the filters and the list. getTasks picks the data source by
 * menuId and reads the search text and the coadjutor id saved in the preferences. Choosing a
 * coadjutor writes that preference and reloads the list. On phones the spinners and title live in
 * the activity's shared toolbar; on tablets they live in this fragment's own layout.
 */
package ru.dallarex.nornikel.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.Const;
import ru.dallarex.nornikel.MainActivity;
import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.adapters.TaskAdapter;
import ru.dallarex.nornikel.adapters.ToolBarFiltersSpinnerAdapter;
import ru.dallarex.nornikel.adapters.ToolBarTasksSpinnerAdapter;
import ru.dallarex.nornikel.custom.ExtSwipeRefreshLayout;
import ru.dallarex.nornikel.db.models.Coadjutor;
import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.utils.Utils;

public class ListTaskFragment extends NikelFragment {

    /**
     * The log tag is the base class's simple name, not this class's.
     */
    private static final String TAG = NikelFragment.class.getSimpleName();
    public static final String LIST_BUNDLE_KEY = "list";
    public static final String MENU_BUNDLE_KEY = "menu";
    /**
     * Each newInstance call overwrites this, so it points to the most recently created list
     * fragment, which need not be the one on screen.
     */
    public static ListTaskFragment self;

    private ExtSwipeRefreshLayout pullToRefresh;
    private ListView list;
    private EditText search;

    private TaskAdapter adapter;
    private Spinner userFilter;
    private Spinner sortingFilter;
    private String[] sortings;

    /**
     * -1 means no task type; selectSubMenuTitle maps it to the generic received title.
     */
    private int typeId = -1;
    private int menuId = Const.MENU_TASKS;

    private String subMenuTitle;

    /**
     * Both listeners are kept so onDestroyView can remove them from the spinners' tree observers.
     */
    private ViewTreeObserver.OnGlobalLayoutListener sortingLayoutListener;
    private ViewTreeObserver.OnGlobalLayoutListener userLayoutListener;

    public static ListTaskFragment newInstance() {
        // The no-argument form opens the incoming list with no task type (typeId -1).
        return newInstance(-1, Const.MENU_TASKS);
    }

    public static ListTaskFragment newInstance(int typeId, int menuId) {
        ListTaskFragment frag = new ListTaskFragment();
        Bundle args = new Bundle();
        args.putInt(LIST_BUNDLE_KEY, typeId);
        args.putInt(MENU_BUNDLE_KEY, menuId);
        frag.setArguments(args);
        self = frag;
        return frag;
    }

    private View emptyListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sort spinner's positions in this array are handed straight to
        // TaskAdapter.setSortType, so the array's order decides which sort each entry picks.
        sortings = getResources().getStringArray(R.array.sortings);
    }

    @Override
    public void onResume() {
        // On phones the activity toolbar is shared, so coming back to the list puts the main bar
        // back and hides the task bar.
        if (!Utils.isTablet()) {
            toolbar.findViewById(R.id.main_toolbar).setVisibility(View.VISIBLE);
            toolbar.findViewById(R.id.task_toolbar).setVisibility(View.GONE);
        }
        super.onResume();
        showOrHideLoadingIndicator();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment shown again through show/hide does not get onResume, so the loading indicator
        // is refreshed here as well.
        if (!hidden) {
            showOrHideLoadingIndicator();
        }
    }

    /**
     * On phones the spinners belong to the activity's toolbar, which outlives this view, so the
     * layout listeners set on them go with the view.
     */
    @Override
    public void onDestroyView() {
        // Both spinners are assigned in prepareHeadersAndFilters during onCreateView.
        sortingFilter.getViewTreeObserver().removeOnGlobalLayoutListener(sortingLayoutListener);
        userFilter.getViewTreeObserver().removeOnGlobalLayoutListener(userLayoutListener);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int viewId = R.layout.fragment_list_task_phone;
        if (Utils.isTablet()) {
            viewId = R.layout.fragment_list_task_tablet;
        }

        View v = inflater.inflate(viewId, container, false);
        // checkToolBar switches on fragmentType, so the type must be set before the call.
        fragmentType = FragmentType.List;
        checkToolBar();

        // typeId and menuId must be read before the calls below, all of which branch on them.
        typeId = getArguments().getInt(LIST_BUNDLE_KEY);
        menuId = getArguments().getInt(MENU_BUNDLE_KEY);

        list = (ListView) v.findViewById(R.id.list_task);

        emptyListView = v.findViewById(R.id.empty_list_view);
        TextView emptyListTextView = (TextView) v.findViewById(R.id.empty_text);
        emptyListTextView.setText(getEmptyListTextId());

        pullToRefresh = (ExtSwipeRefreshLayout) v.findViewById(R.id.task_list_swipe_container);
        pullToRefresh.setListView(list);
        pullToRefresh.setColorSchemeResources(R.color.color_purple_main);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d(TAG, "pullToRefresh onRefresh");
                syncData();
            }
        });

        search = (EditText) v.findViewById(R.id.list_search);

        // subMenuTitle has to exist before prepareHeadersAndFilters shows it and before
        // fillFilters hands it to the phone spinner adapter.
        selectSubMenuTitle();

        prepareSearch(v);

        // This finds userFilter and sortingFilter, which fillData needs through fillFilters and
        // getCoadjutorsAndMyself.
        prepareHeadersAndFilters(v);

        fillData();

        return v;
    }


    /**
     * Any menuId other than to-send or archived, including MENU_TASKS, gets the incoming
     * empty-list text.
     */
    private int getEmptyListTextId() {

        int resId;
        switch (menuId) {

            case Const.MENU_TASKS_TO_SEND:
                resId = R.string.empty_to_send;
                break;

            case Const.MENU_TASKS_ARCHIVED:
                resId = R.string.empty_archived;
                break;

            default:
                resId = R.string.empty_incoming;
        }

        return resId;
    }

    private void prepareHeadersAndFilters(final View rootView) {
        TextView titleView;
        if (Utils.isTablet()) {

            sortingFilter = (Spinner) rootView.findViewById(R.id.sort_spinner);
            userFilter = (Spinner) rootView.findViewById(R.id.tasks_spinner);
            // On tablets only the sort spinner is tinted here. The user spinner's tint comes from
            // changeUserFilterColor.
            sortingFilter.getBackground().setColorFilter(getResources().getColor(R.color.light_color), PorterDuff.Mode.SRC_ATOP);
            titleView = (TextView) rootView.findViewById(R.id.title_view);


        } else {
            sortingFilter = (Spinner) toolbar.findViewById(R.id.toolbar_right_btn);
            userFilter = (Spinner) toolbar.findViewById(R.id.tasks_spinner);
            titleView = (TextView) toolbar.findViewById(R.id.title_view);
        }
        // There is no default branch, so any other menuId leaves the spinners and title as the
        // layout or toolbar had them.
        switch (menuId) {

            // The to-send and archived lists have no filters: both spinners are hidden, a fixed
            // title is shown, and on tablets the separator lines go too.
            case Const.MENU_TASKS_TO_SEND:
                sortingFilter.setVisibility(View.GONE);
                userFilter.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.menu_to_send);
                if(Utils.isTablet()) {
                    rootView.findViewById(R.id.tasks_spinner_line).setVisibility(View.GONE);
                    rootView.findViewById(R.id.sort_spinner_line).setVisibility(View.GONE);
                }
                break;

            case Const.MENU_TASKS_ARCHIVED:
                sortingFilter.setVisibility(View.GONE);
                userFilter.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.menu_finished);
                if(Utils.isTablet()) {
                    rootView.findViewById(R.id.tasks_spinner_line).setVisibility(View.GONE);
                    rootView.findViewById(R.id.sort_spinner_line).setVisibility(View.GONE);
                }
                break;

            case Const.MENU_TASKS:
                sortingFilter.setVisibility(View.VISIBLE);
                userFilter.setVisibility(View.VISIBLE);
                titleView.setText(subMenuTitle);

                if (!Utils.isTablet()) {
                    // On phones this gives the sort spinner a negative right margin equal to its
                    // width minus the arrow image width. For example, a width of 200 and an image
                    // of 48 give a right margin of -152. This runs after every layout pass until
                    // onDestroyView removes the listener.
                    final Spinner sp = sortingFilter;
                    sp.getViewTreeObserver()
                            .addOnGlobalLayoutListener(sortingLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                                public void onGlobalLayout() {
                                    if(sp.getSelectedView() != null) {
                                        int diff = sp.getWidth() - sp.getSelectedView().findViewById(R.id.spinner_image).getWidth();
                                        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) sp.getLayoutParams();
                                        p.setMargins(0, 0, -diff, 0);
                                    }
                                }
                            });
                    userFilter.getViewTreeObserver()
                            .addOnGlobalLayoutListener(userLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                                public void onGlobalLayout() {
                                    // The user spinner is recoloured after every layout pass, so
                                    // its tint follows its enabled state.
                                    changeUserFilterColor();
                                }
                            });
                    // On phones the toolbar title is hidden; fillFilters gives subMenuTitle to the
                    // phone user-spinner adapter instead.
                    titleView.setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.tasks_spinner_line).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.sort_spinner_line).setVisibility(View.VISIBLE);
                }
                changeUserFilterColor();
        }
    }

    private void selectSubMenuTitle() {
        // Types 4 and 5 both get the instruction title. -1 and any value outside 0 to 9 fall to
        // the received title.
        switch (typeId) {
            case 0:
                subMenuTitle = getString(R.string.menu_consideration);
                break;
            case 1:
                subMenuTitle = getString(R.string.menu_approval);
                break;
            case 2:
                subMenuTitle = getString(R.string.menu_sign);
                break;
            case 3:
                subMenuTitle = getString(R.string.menu_adoption);
                break;
            case 4:
                subMenuTitle = getString(R.string.menu_instruction);
                break;
            case 5:
                subMenuTitle = getString(R.string.menu_instruction);
                break;
            case 6:
                subMenuTitle = getString(R.string.menu_introduction);
                break;
            case 7:
                subMenuTitle = getString(R.string.menu_inspection_report);
                break;
            case 8:
                subMenuTitle = getString(R.string.menu_for_revision_report);
                break;
            case 9:
                subMenuTitle = getString(R.string.menu_postpone);
                break;
            default:
                subMenuTitle = getString(R.string.menu_received);
                break;
        }
    }

    private void prepareSearch(final View rootView) {


        search.clearFocus();

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit reruns the whole query through fillTaskList, because getTasks reads
                // the current search text.
                searchSelect();
            }
        });

        // Hide the keyboard when the search field loses focus
        search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                }
            }
        });

        View searchBox = rootView.findViewById(R.id.search_box);
        // Search is offered only for incoming and archived tasks. The to-send query in getTasks
        // takes no search string.
        if (menuId == Const.MENU_TASKS || menuId == Const.MENU_TASKS_ARCHIVED) {
            searchBox.setVisibility(View.VISIBLE);
        } else {
            searchBox.setVisibility(View.GONE);
        }
    }

    private void searchSelect() {
        fillTaskList();
    }

    private void syncData() {
        // With sync on, MENU_TASKS starts a sync through the host activity, which must be a
        // MainActivity. Other menus start the execution-response sync instead. The list is then
        // reloaded from what is stored now, without rebuilding the filters.
        if (App.getPrefs().isSyncEnabled()) {
            if (menuId == Const.MENU_TASKS) {
                ((MainActivity) getActivity()).startSync(true);
            } else {
                Utils.startExecutionResponseSync();
            }
            notifyDataSetChanged();
        } else {
            // With sync off, the filters and the list are both rebuilt from local data.
            fillData();
        }
        // Whichever branch ran, the details pane is reset to an empty fragment, because the
        // selected task may no longer be in the list.
        App.getFragmentMediator().fragmentSubClearAndPush(EmptyDetailsFragment.newInstance());
    }

    /**
     * Needs the adapter created by fillTaskList. Only the tasks change; the menu and sort settings
     * stay as they are.
     */
    public void notifyDataSetChanged() {
        List<Task> tasks = getTasks();
        adapter.setTasks(tasks);
    }

    public void fillData() {
        // The filters come first, then the list, then the indicator state.
        fillFilters();
        fillTaskList();
        showOrHideLoadingIndicator();
    }


    /**
     * Does nothing before onCreateView or while a refresh is already showing. post defers the
     * change until the view's message queue runs it.
     */
    public void startRefreshing() {
        if (pullToRefresh != null && !pullToRefresh.isRefreshing()) {
            pullToRefresh.post(new Runnable() {
                @Override
                public void run() {
                    pullToRefresh.setRefreshing(true);
                }
            });
        }
    }

    public void stopRefreshing() {
        // Unlike startRefreshing this has no null check, so it needs onCreateView to have run.
        pullToRefresh.setRefreshing(false);
    }

    public void showOrHideLoadingIndicator() {
        App.getSyncManager().isStarted();
        App.getSyncManager().getCurrentSyncGroup();
        // showProgress starts as false and is never changed, so this always ends in stopRefreshing
        // on resume, on unhide and after fillData.
        boolean showProgress = false;
        Log.d(TAG, "showProgress=" + showProgress + ", menuId=" + menuId);
        if (showProgress) {
            startRefreshing();
        } else {
            stopRefreshing();
        }
    }

    private void fillTaskList() {
        List<Task> tasks = getTasks();
        // The adapter is refilled while its list lives; a view rebuilt after the fragment comes
        // back to the front gets a new one. The empty view is attached together with it.
        if (adapter == null || list.getAdapter() != adapter) {
            // The adapter is built with the application context, not the activity.
            adapter = new TaskAdapter(getActivity().getApplicationContext(), R.id.list_task, tasks);
            list.setAdapter(adapter);
            list.setEmptyView(emptyListView);
        } else {
            adapter.setTasks(tasks);
        }

        // The menu id is pushed on every refill, so a reused adapter stays in line with this
        // fragment.
        adapter.setMenuId(menuId);

        // To-send and archived lists always use the loaded order. MENU_TASKS keeps whatever sort
        // the sort spinner last set.
        if (menuId == Const.MENU_TASKS_ARCHIVED || menuId == Const.MENU_TASKS_TO_SEND) {
            adapter.setSortType(TaskAdapter.SORT_LOADED);
        }
        // Menu counters are recomputed only when the host is a MainActivity.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).calcCntMenu();
        }
    }

    /**
     * Returns the spinner index of the saved coadjutor. It walks the same list the spinner shows
     * and falls back to 0, the "all" entry. For example, with two coadjutors the list is [all, me,
     * c1, c2]: a saved id equal to the user's id gives 1, and -1 gives 0. Calling
     * getCoadjutorsAndMyself again reloads the coadjutors and resets the filter's enabled state.
     */
    private int getSaveCoadjuctorId()
    {
        int select = 0;
        for(Coadjutor data : getCoadjutorsAndMyself())
        {
            if(data.subId == App.getPrefs().getCoadjutorId())
            {
                return select;
            }
            select++;
        }
        return 0;
    }

    private void fillFilters() {
        switch (menuId) {
            // To-send and archived lists have no spinners to fill; prepareHeadersAndFilters hid
            // them.
            case Const.MENU_TASKS_TO_SEND:
            case Const.MENU_TASKS_ARCHIVED:
                break;
            default:
                List<Coadjutor> coadjutors = getCoadjutorsAndMyself();

                ArrayAdapter<Coadjutor> usersAdapter;

                if (Utils.isTablet()) {
                    usersAdapter = new ToolBarTasksSpinnerAdapter(getActivity(), R.layout.list_task_title_spinner, coadjutors, "");
                } else {
                    usersAdapter = new ToolBarTasksSpinnerAdapter(getActivity(), R.layout.list_task_phone_spinner, coadjutors, subMenuTitle);
                }
                usersAdapter.setDropDownViewResource(R.layout.list_task_spinner);
                userFilter.setAdapter(usersAdapter);
                // The saved coadjutor is selected before the listener is attached.
                userFilter.setSelection(getSaveCoadjuctorId());
                userFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Picking an entry saves its subId as the coadjutor id and reloads the
                        // list. The "all" entry saves -1.
                        filterByUser((Coadjutor) parent.getItemAtPosition(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                ArrayAdapter<String> sortingsAdapter;

                if (Utils.isTablet()) {
                    sortingsAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_task_title_spinner, sortings);
                } else {
                    sortingsAdapter = new ToolBarFiltersSpinnerAdapter<String>(getActivity(), R.layout.list_filters_phone_spinner, sortings);
                }

                sortingsAdapter.setDropDownViewResource(R.layout.list_task_spinner);
                sortingFilter.setAdapter(sortingsAdapter);
                sortingFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The spinner position is used directly as the adapter's sort type.
                        adapter.setSortType(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                break;
        }
    }

    private void filterByUser(Coadjutor itemAtPosition) {
        App.getPrefs().setCoadjutorId(itemAtPosition.subId);
        fillTaskList();
    }

    /**
     * Builds the user spinner list from getAllCoadjutors, inserting into that list in place. Index
     * 0 is always an "all" entry with subId -1. With at least one coadjutor it is titled
     * all_tasks, index 1 is the user with subId equal to their own id, and the filter is enabled.
     * With none, the list is just [my_tasks (-1)] and the filter is disabled. For example, 3
     * coadjutors give 5 entries.
     */
    private List<Coadjutor> getCoadjutorsAndMyself(){
        long userId = App.getPrefs().getUserId();
        List<Coadjutor> coadjutors = App.getDataManager().getAllCoadjutors();

        Coadjutor all = new Coadjutor();
        all.userId = -1L;
        all.subId = -1L;
        all.subName = coadjutors.size() > 0 ? getString(R.string.all_tasks) : getString(R.string.my_tasks);
        coadjutors.add(0, all);
        // After inserting "all", a size above 1 means at least one coadjutor came from the data
        // manager.
        if (coadjutors.size() > 1) {
            Coadjutor myself = new Coadjutor();
            myself.userId = userId;
            myself.subId = userId;
            myself.subName = getString(R.string.my_tasks);
            coadjutors.add(1, myself);
            userFilter.setEnabled(true);
        } else {
            userFilter.setEnabled(false);
        }
        changeUserFilterColor();
        return coadjutors;
    }

    /**
     * Picks one of four tints from the enabled state and the device type, then applies it to the
     * user spinner's background with SRC_ATOP.
     */
    private void changeUserFilterColor()
    {
        int userFilterColor;
        if (userFilter.isEnabled()) {
            if (Utils.isTablet()) {
                userFilterColor = R.color.light_color;
            } else {
                userFilterColor = R.color.white_main;
            }
        } else {
            if (Utils.isTablet()) {
                userFilterColor = R.color.background_main;
            } else {
                userFilterColor = R.color.color_purple_main;
            }
        }
        userFilter.getBackground().setColorFilter(App.self.getResources().getColor(userFilterColor), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * MENU_TASKS queries by saved coadjutor id, typeId and search text. To-send asks only for
     * processed tasks while a sync is running. Archived uses the search text alone. Any other
     * menuId returns an empty list.
     */
    public List<Task> getTasks() {
        String searchString = search.getText().toString();
        List<Task> result = new ArrayList<>();
        if (menuId == Const.MENU_TASKS) {
            long coadjutorId = App.getPrefs().getCoadjutorId();
            result = App.getDataManager().getTasks(coadjutorId, typeId, searchString);
        } else if (menuId == Const.MENU_TASKS_TO_SEND) {
            boolean onlyProcessed = App.getSyncManager().isStarted();
            result = App.getDataManager().getTasksToSend(onlyProcessed);
        } else if (menuId == Const.MENU_TASKS_ARCHIVED) {
            result = App.getDataManager().getTasksArchived(searchString);
        }
        return result;
    }
}
