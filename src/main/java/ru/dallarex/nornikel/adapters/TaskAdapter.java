/*
 * Displays tasks in a ListView and keeps them in a chosen sort order. The list given to the
 * constructor is the ArrayAdapter's backing list; the adapter keeps a separate copy in load order
 * and rebuilds the backing list from that copy whenever the tasks or sort type change. Row
 * bindings depend on menuId, which decides whether the unviewed marker applies, and a click marks
 * the task viewed before opening it through Utils.openTask.
 */
package ru.dallarex.nornikel.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.Const;
import ru.dallarex.nornikel.MainActivity;
import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.db.models.Document;
import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.utils.Utils;

/**
 * Строки списка задач. Тип сортировки - позиция в R.array.sortings: 0 по дате поступления (новые
 * сверху), 1 по сроку исполнения (без срока в конце), 2 по типу; 3 - порядок, в котором список
 * загружен (списки к отправке и архив). Нажатие открывает карточку и отмечает задачу просмотренной.
 */
public class TaskAdapter extends ArrayAdapter<Task> {

    public static final int SORT_RECEIVED = 0;
    public static final int SORT_DUE_DATE = 1;
    public static final int SORT_TYPE = 2;
    public static final int SORT_LOADED = 3;

    private final LayoutInflater inflater;
    /**
     * Same list object passed to super, so clearing and refilling it changes what the ArrayAdapter
     * shows; it is also the caller's list, rewritten in place.
     */
    private final List<Task> tasks;
    /**
     * Copy in load order that sorting never touches, which lets SORT_LOADED restore the original
     * order.
     */
    private List<Task> loaded;
    private int menuId = Const.MENU_TASKS;
    private int sortType = SORT_RECEIVED;

    public TaskAdapter(Context context, int resource, List<Task> tasks) {
        super(context, resource, tasks);
        this.inflater = LayoutInflater.from(context);
        this.tasks = tasks;
        this.loaded = new ArrayList<>(tasks);
        sortTasks();
    }

    public void setTasks(List<Task> tasks) {
        // The argument is copied, so later changes to it reach the adapter only through another
        // setTasks call.
        loaded = new ArrayList<>(tasks);
        sortTasks();
    }

    public void setMenuId(int menuId) {
        // Bold titles and the new marker depend on menuId, so all rows are redrawn.
        this.menuId = menuId;
        notifyDataSetChanged();
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
        sortTasks();
    }

    private void sortTasks() {
        List<Task> sorted = new ArrayList<>(loaded);
        Comparator<Task> comparator = getComparator();
        // A null comparator (SORT_LOADED or any unknown value) keeps load order; Collections.sort
        // is stable, so tasks with equal keys also keep it.
        if (comparator != null)
            Collections.sort(sorted, comparator);
        tasks.clear();
        tasks.addAll(sorted);
        notifyDataSetChanged();
    }

    private Comparator<Task> getComparator() {
        switch (sortType) {
            case SORT_RECEIVED:
                return new Comparator<Task>() {
                    @Override
                    public int compare(Task t1, Task t2) {
                        // Arguments are swapped for newest first, and empty dates still go last
                        // because compareDates checks them before comparing; e.g. t1.created empty
                        // and t2.created set gives compareDates(t2.created, t1.created) with d2
                        // empty, returning -1 and placing t2 before t1.
                        return compareDates(t2.created, t1.created);
                    }
                };
            case SORT_DUE_DATE:
                return new Comparator<Task>() {
                    @Override
                    public int compare(Task t1, Task t2) {
                        return compareDates(t1.executeBy, t2.executeBy);
                    }
                };
            case SORT_TYPE:
                return new Comparator<Task>() {
                    @Override
                    public int compare(Task t1, Task t2) {
                        // Ascending typeId; equal types keep load order.
                        return t1.typeId < t2.typeId ? -1 : (t1.typeId == t2.typeId ? 0 : 1);
                    }
                };
            default:
                return null;
        }
    }

    /**
     * Пустые даты всегда в конце, при любом направлении.
     */
    private static int compareDates(Date d1, Date d2) {
        boolean empty1 = Utils.isNullDate(d1);
        boolean empty2 = Utils.isNullDate(d2);
        if (empty1 || empty2)
            return empty1 == empty2 ? 0 : (empty1 ? 1 : -1);
        return d1.compareTo(d2);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : inflater.inflate(R.layout.item_task, parent, false);
        final Task task = getItem(position);

        ((TextView) v.findViewById(R.id.task_type)).setText(task.typeName);
        ((TextView) v.findViewById(R.id.task_date)).setText(Utils.dateToString(task.created));

        TextView title = (TextView) v.findViewById(R.id.task_title);
        title.setText(getTitle(task));
        // непросмотренные входящие выделены жирным и точкой
        boolean isNew = menuId == Const.MENU_TASKS && !task.isViewed;
        title.setTypeface(null, isNew ? Typeface.BOLD : Typeface.NORMAL);
        v.findViewById(R.id.task_new).setVisibility(isNew ? View.VISIBLE : View.INVISIBLE);

        // The instruction's summary takes precedence over the document's, and if both are absent
        // or empty the summary view is hidden.
        String summary = task.instruction != null ? task.instruction.summary
                : (task.document != null ? task.document.summary : null);
        TextView summaryView = (TextView) v.findViewById(R.id.task_summary);
        summaryView.setText(summary);
        summaryView.setVisibility(Utils.isEmpty(summary) ? View.GONE : View.VISIBLE);

        TextView dueDate = (TextView) v.findViewById(R.id.task_due_date);
        if (Utils.isNullDate(task.executeBy)) {
            dueDate.setVisibility(View.GONE);
        } else {
            dueDate.setVisibility(View.VISIBLE);
            dueDate.setText(getContext().getString(R.string.task_due_date, Utils.dateToString(task.executeBy)));
            // просроченный срок красным
            boolean overdue = !task.isArchived && task.executeBy.before(new Date());
            dueDate.setTextColor(getContext().getResources().getColor(overdue ? R.color.carmine_pink : R.color.trolley_grey));
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTask(task);
            }
        });
        return v;
    }

    /**
     * Заголовок как в карточке: вид документа, номер и дата; для поручения без документа - его номер.
     */
    private String getTitle(Task task) {
        Document doc = task.document;
        if (doc == null || doc.documentType == null)
            return task.instruction != null ? task.instruction.number : "";
        // Same choice as the document selection rows: an empty regNumber picks the project heading
        // and documentNumber, and documentDate replaces a null regDate.
        return (Utils.isEmpty(doc.regNumber) ? Utils.getHeaderDocumnetProjectType(doc.documentType.id)
                : Utils.getHeaderDocumnetType(doc.documentType.id))
                + " "
                + (Utils.isEmpty(doc.regNumber) ? doc.documentNumber : doc.regNumber)
                + " \u043e\u0442 "
                + Utils.dateToString(Utils.isNullDate(doc.regDate) ? doc.documentDate : doc.regDate);
    }

    private void openTask(Task task) {
        // Only in the incoming tasks menu and only on the first click, so repeat clicks do not
        // call isViewedTask again.
        if (menuId == Const.MENU_TASKS && !task.isViewed) {
            App.getDataManager().isViewedTask(task.ownerId, task.workId, task.subworkId, task.id);
            // The local flag is set at once so the redraw drops the bold title and marker without
            // reloading the list.
            task.isViewed = true;
            notifyDataSetChanged();
            Activity activity = Utils.getCurrentActivity();
            // Menu counters are recalculated only when the current activity is MainActivity.
            if (activity instanceof MainActivity)
                ((MainActivity) activity).calcCntMenu();
        }
        // Opens the task whether or not it was just marked viewed.
        Utils.openTask(task);
    }
}
