package ru.dallarex.nornikel.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.ArrayRes;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.BuildConfig;
import ru.dallarex.nornikel.Const;
import ru.dallarex.nornikel.MainActivity;
import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.custom.fontsView.TypeFaceProvider;
import ru.dallarex.nornikel.db.DataManager;
import ru.dallarex.nornikel.db.models.Attachment;
import ru.dallarex.nornikel.db.models.LogModel;
import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.db.models.User;
import ru.dallarex.nornikel.fragments.EmptyDetailsFragment;
import ru.dallarex.nornikel.fragments.ListTaskFragment;
import ru.dallarex.nornikel.fragments.NikelFragment;
import ru.dallarex.nornikel.fragments.Tasks.IncomingTaskFragment;
import ru.dallarex.nornikel.fragments.Tasks.InstructionFragment;
import ru.dallarex.nornikel.fragments.Tasks.ProtocolFragment;
import ru.dallarex.nornikel.fragments.Tasks.ReportFragment;
import ru.dallarex.nornikel.fragments.Tasks.TaskFragment;
import ru.dallarex.nornikel.interfaces.IFragmentMediator;
import ru.dallarex.nornikel.sync.FakeSyncManager;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Icon font in assets; its glyphs are the codes MainActivity puts on the menu icons.
     */
    public static final String ICON_FONT = "icons.ttf";

    // PIN спрашивается снова после 5 минут бездействия
    private static final long PIN_INACTIVITY_MILLIS = 5 * 60 * 1000L;
    // пользователи синхронизируются раз в сутки
    private static final long USER_SYNC_MILLIS = 24 * 60 * 60 * 1000L;

    /*------------------------------------------
     ************ Устройство
     -------------------------------------------*/

    /**
     * A tablet is a screen whose smallest side is at least 600dp, so a qualifier such as sw720dp
     * picks the tablet layouts.
     */
    public static boolean isTablet() {
        return App.self.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * App.self.getResources().getDisplayMetrics().density);
    }

    public static Point getScreenSize() {
        Point size = new Point();
        WindowManager wm = (WindowManager) App.self.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    public static String getAppVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public static AppCompatActivity getCurrentActivity() {
        return App.getCurrentActivity();
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) App.self.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasFingerprints() {
        FingerprintManagerCompat fm = FingerprintManagerCompat.from(App.self);
        return fm.isHardwareDetected() && fm.hasEnrolledFingerprints();
    }

    /**
     * true keeps the screen on (while a sync runs), false lets it sleep again.
     */
    public static void stayAwake(Activity activity, boolean awake) {
        if (activity == null) {
            return;
        }
        if (awake) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /*------------------------------------------
     ************ Строки и даты
     -------------------------------------------*/

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * A missing date comes as null or as a time at or before the epoch.
     */
    public static boolean isNullDate(Date date) {
        return date == null || date.getTime() <= 0;
    }

    public static String dateToString(Date date) {
        if (isNullDate(date)) {
            return "";
        }
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(date);
    }

    public static String timeToString(Date date) {
        if (isNullDate(date)) {
            return "";
        }
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }

    /**
     * Compares calendar days, ignoring the time: negative, 0 or positive as first is before, on or
     * after the day of second.
     */
    public static int compareDate(Calendar first, Calendar second) {
        int diff = first.get(Calendar.YEAR) - second.get(Calendar.YEAR);
        if (diff != 0) {
            return diff;
        }
        return first.get(Calendar.DAY_OF_YEAR) - second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The same by day; a missing date compares as equal.
     */
    public static int compareDate(Date first, Date second) {
        if (first == null || second == null) {
            return 0;
        }
        Calendar c1 = Calendar.getInstance();
        c1.setTime(first);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(second);
        return compareDate(c1, c2);
    }

    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /*------------------------------------------
     ************ Файлы
     -------------------------------------------*/

    /**
     * Creates the attachments and tmp folders under the files dir. clearTmp empties the tmp
     * folder (on every start), clearAttachments the downloaded files too (on logout).
     */
    public static void prepareDirectories(Context context, boolean clearTmp, boolean clearAttachments) {
        File tmp = new File(context.getFilesDir(), Const.TMP_FOLDER);
        File attachments = new File(context.getFilesDir(), Const.ATTACHMENTS_FOLDER);
        try {
            if (clearTmp && tmp.exists()) {
                FileUtils.cleanDirectory(tmp);
            }
            if (clearAttachments && attachments.exists()) {
                FileUtils.cleanDirectory(attachments);
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to clear directories", e);
        }
        tmp.mkdirs();
        attachments.mkdirs();
    }

    /**
     * The downloaded file of an attachment: <filesDir>/attachments/<contentId>_<name>. The id
     * keeps files of the same name apart.
     */
    public static File getLocalFile(Attachment attachment) {
        String name = attachment.content == null || isEmpty(attachment.content.name)
                ? "" : "_" + attachment.content.name;
        return new File(App.self.getFilesDir().getAbsolutePath() + File.separator
                + Const.ATTACHMENTS_FOLDER + attachment.contentId + name);
    }

    public static void writeLog(String event, LogModel.LogType type, String message) {
        DataManager dataManager = App.getDataManager();
        if (dataManager != null) {
            dataManager.writeLog(new LogModel(event, type, message));
        }
    }

    /*------------------------------------------
     ************ Синхронизация
     -------------------------------------------*/

    public static boolean needShowPinAfterInactivity() {
        Date last = App.getPrefs().getLastInputPinDate();
        return System.currentTimeMillis() - last.getTime() > PIN_INACTIVITY_MILLIS;
    }

    public static boolean needUserSync() {
        Date last = App.getPrefs().getUserSyncDate();
        return System.currentTimeMillis() - last.getTime() > USER_SYNC_MILLIS;
    }

    public static void startExecutionResponseSync() {
        App.getSyncManager().addSync(FakeSyncManager.GROUP_EXECUTION_RESPONSES);
    }

    /*------------------------------------------
     ************ Навигация
     -------------------------------------------*/

    /**
     * Refreshes the task list and the drawer counters after the local data changed. closeCard
     * also closes the card of the task just handled: the tablet's right pane goes back to empty,
     * on a phone the card is popped back to the list.
     */
    public static void updateListAndCounters(boolean closeCard) {
        if (!(getCurrentActivity() instanceof MainActivity)) {
            return;
        }
        MainActivity activity = (MainActivity) getCurrentActivity();
        IFragmentMediator mediator = App.getFragmentMediator();
        if (closeCard && mediator != null) {
            if (isTablet()) {
                mediator.fragmentSubClearAndPush(EmptyDetailsFragment.newInstance());
            } else if (mediator.getCurrentFragment() instanceof TaskFragment) {
                mediator.fragmentPop();
            }
        }
        // The list may lie under a card on a phone, so it is reached through its last instance.
        ListTaskFragment list = ListTaskFragment.self;
        if (list != null && list.isAdded() && list.getView() != null) {
            list.fillData();
        }
        activity.calcCntMenu();
        activity.calcCntToSendMenu();
    }

    /**
     * Opens the task's card: reports (types 7 and 8) and instructions (4, 5 and 9) in their own
     * cards, documents as a protocol or an incoming document; a task of an instruction type that
     * has no instruction shows its document.
     */
    public static void openTask(Task task) {
        IFragmentMediator mediator = App.getFragmentMediator();
        if (task == null || mediator == null) {
            return;
        }
        long typeId = task.typeId;
        NikelFragment card;
        if (typeId == 7 || typeId == 8) {
            card = ReportFragment.newInstance(task, false);
        } else if ((typeId == 4 || typeId == 5 || typeId == 9) && task.instruction != null) {
            card = InstructionFragment.newInstance(task, false);
        } else if (task.document != null && task.document.isProtocol()) {
            card = ProtocolFragment.newInstance(task);
        } else {
            card = IncomingTaskFragment.newInstance(task);
        }
        mediator.fragmentPush(card);
    }

    /**
     * Name, position, department and phone of the user, read from the database, under the view.
     */
    public static void showUserInfoPopup(View anchor, User user) {
        User full = App.getDataManager().getUserById(user.id);
        if (full == null) {
            full = user;
        }
        View content = LayoutInflater.from(anchor.getContext()).inflate(R.layout.popup_user_info, null);
        setPopupText(content, R.id.user_info_name, full.getFullName());
        setPopupText(content, R.id.user_info_position, full.position);
        setPopupText(content, R.id.user_info_department, full.department);
        setPopupText(content, R.id.user_info_phone, full.phone);

        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a tap outside close the popup.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
    }

    private static void setPopupText(View content, int id, String text) {
        TextView view = (TextView) content.findViewById(id);
        view.setText(text);
        view.setVisibility(isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows a glyph of the icon font.
     */
    public static void setImageByCode(TextView view, String code) {
        view.setTypeface(TypeFaceProvider.getTypeFace(view.getContext(), ICON_FONT));
        view.setText(code);
    }

    /*------------------------------------------
     ************ Действия карточки
     -------------------------------------------*/

    /**
     * Fills the card's action_button area with one button per action that applies to the task
     * and whose isVisible allows it.
     */
    public static void createActionView(View view, final Task task) {
        LinearLayout actions = (LinearLayout) view.findViewById(R.id.action_button);
        if (actions == null) {
            return;
        }
        actions.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        for (final Actions.IAction action : getActions(task)) {
            if (!action.isVisible(task)) {
                continue;
            }
            View item = inflater.inflate(R.layout.item_action, actions, false);
            if (action.getImageId() != -1) {
                ((ImageView) item.findViewById(R.id.action_image)).setImageResource(action.getImageId());
            }
            if (action.getTextId() != -1) {
                ((TextView) item.findViewById(R.id.action_text)).setText(action.getTextId());
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.run(task);
                }
            });
            // Buttons share a row equally, or take the full width in a column.
            LinearLayout.LayoutParams params = actions.getOrientation() == LinearLayout.HORIZONTAL
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            actions.addView(item, params);
        }
    }

    /**
     * A queued task the server refused: the action area shows the server's message instead.
     */
    public static void createErrorSync(View view, Task task) {
        LinearLayout actions = (LinearLayout) view.findViewById(R.id.action_button);
        if (actions == null) {
            return;
        }
        actions.removeAllViews();
        View item = LayoutInflater.from(view.getContext()).inflate(R.layout.item_error_sync, actions, false);
        ((TextView) item.findViewById(R.id.error_sync_text)).setText(task.responceMessage);
        actions.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * Queued: cancel. Archived: a new instruction that closes the task (the cards ask for actions
     * of an archived task only when its actionavailable allows). Otherwise by task type.
     */
    private static List<Actions.IAction> getActions(Task task) {
        List<Actions.IAction> result = new ArrayList<>();
        if (task.isExecute) {
            result.add(new Actions.Cancel());
            return result;
        }
        if (task.isArchived) {
            result.add(new Actions.CreateOrder(true));
            return result;
        }
        long typeId = task.typeId;
        switch ((int) typeId) {
            case 0: // рассмотрение
                result.add(new Actions.Consider());
                result.add(new Actions.CreateOrder());
                result.add(new Actions.Delegate());
                result.add(new Actions.Expert());
                break;
            case 1: // согласование
                result.add(new Actions.Agree());
                result.add(new Actions.RejectDocumnet());
                result.add(new Actions.Expert());
                break;
            case 2: // подписание
                result.add(new Actions.Sign());
                result.add(new Actions.RejectDocumnet());
                result.add(new Actions.Expert());
                break;
            case 3: // утверждение
                result.add(new Actions.Approve());
                result.add(new Actions.RejectDocumnet());
                result.add(new Actions.Expert());
                break;
            case 4: // поручения
            case 5:
                result.add(new Actions.Report());
                result.add(new Actions.Familiarize());
                result.add(new Actions.Postpone());
                result.add(new Actions.CreateOrder());
                result.add(new Actions.Delegate());
                break;
            case 6: // ознакомление
                result.add(new Actions.Familiarize());
                break;
            case 7: // отчёт на проверку
                result.add(new Actions.ReceiveReport());
                result.add(new Actions.Reject());
                break;
            case 8: // отчёт на доработку
                result.add(new Actions.Report());
                result.add(new Actions.Postpone());
                break;
            case 9: // запрос на перенос срока; Postpone переносит срок родительского поручения
                result.add(new Actions.ApprovePostponement());
                result.add(new Actions.Reject());
                result.add(new Actions.Postpone());
                break;
        }
        return result;
    }

    /*------------------------------------------
     ************ Тексты типов документов (по documentType.id)
     -------------------------------------------*/

    /**
     * Item id of the array, or item 0 (a plain "document") for an id the array does not hold.
     */
    private static String getDocumentTypeText(@ArrayRes int arrayId, long documentTypeId) {
        String[] texts = App.self.getResources().getStringArray(arrayId);
        return documentTypeId > 0 && documentTypeId < texts.length ? texts[(int) documentTypeId] : texts[0];
    }

    public static String getHeaderDocumnetType(long documentTypeId) {
        return getDocumentTypeText(R.array.header_document_type, documentTypeId);
    }

    public static String getHeaderDocumnetProjectType(long documentTypeId) {
        return getDocumentTypeText(R.array.header_document_project_type, documentTypeId);
    }

    public static String getCardHeaderDocumentDescriptions(long documentTypeId) {
        return getDocumentTypeText(R.array.card_header_document, documentTypeId);
    }

    public static String getcardHeaderDocumentProjectDescriptions(long documentTypeId) {
        return getDocumentTypeText(R.array.card_header_document_project, documentTypeId);
    }

    public static String getcardCaptionTexts(long documentTypeId) {
        return getDocumentTypeText(R.array.card_caption_document, documentTypeId);
    }
}
