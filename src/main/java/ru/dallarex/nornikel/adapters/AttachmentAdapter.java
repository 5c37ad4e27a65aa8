/*
 * Binds attachment rows to a RecyclerView, showing each item's name, formatted size, and a status
 * label and colour read from AttachmentManager at bind time. Clicks go through onAttachmentClick,
 * which starts a download, opens a preview dialog or hands the file to AttachmentUtil, depending
 * on the status at that moment. Progress and completion callbacks from the manager arrive through
 * ILoadListener and only re-bind the matching rows, so all download state stays in
 * AttachmentManager. With listenLoads set, registration follows the RecyclerView's window attach
 * and detach events.
 */
package ru.dallarex.nornikel.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.attachments.AttachmentManager;
import ru.dallarex.nornikel.attachments.AttachmentUtil;
import ru.dallarex.nornikel.attachments.ILoadListener;
import ru.dallarex.nornikel.custom.dialogs.ContentPreviewDialog;
import ru.dallarex.nornikel.db.models.Attachment;

/**
 * Вложения: имя, размер и состояние загрузки. Нажатие скачивает файл, а скачанный открывает в
 * ContentPreviewDialog (или во внешнем приложении, если просмотра нет). Фрагмент карточки сам
 * подписывает адаптер на AttachmentManager в onResume; в диалогах такой точки нет, там
 * listenLoads = true - адаптер подписан сам, пока его список на экране.
 */
public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.ViewHolder>
        implements ILoadListener, View.OnAttachStateChangeListener {

    private final Context context;
    private final List<Attachment> attachments;
    /**
     * When true, the adapter registers itself with AttachmentManager while its RecyclerView is in
     * a window; when false, the owner must register it.
     */
    private final boolean listenLoads;

    public AttachmentAdapter(Context context, List<Attachment> attachments) {
        this(context, attachments, false);
    }

    public AttachmentAdapter(Context context, List<Attachment> attachments, boolean listenLoads) {
        this.context = context;
        this.attachments = attachments;
        this.listenLoads = listenLoads;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (!listenLoads)
            return;
        // A window attach listener only fires on later attach events, so a RecyclerView already in
        // a window is registered right away below.
        recyclerView.addOnAttachStateChangeListener(this);
        if (recyclerView.isAttachedToWindow())
            onViewAttachedToWindow(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Runs whatever listenLoads is, removing the window listener and unregistering from
        // AttachmentManager so a dropped adapter stops getting load callbacks.
        recyclerView.removeOnAttachStateChangeListener(this);
        onViewDetachedFromWindow(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        AttachmentManager.instance().registerListener(this);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        AttachmentManager.instance().unregisterListener(this);
    }

    /**
     * contentId всех вложений списка.
     */
    public List<Long> getAttachmentIds() {
        // Ids follow list order, and repeated contentId values are kept.
        List<Long> ids = new ArrayList<>();
        for (Attachment attachment : attachments)
            ids.add(attachment.contentId);
        return ids;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_attachment, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Attachment attachment = attachments.get(position);
        holder.name.setText(attachment.content.name);
        holder.size.setText(Formatter.formatShortFileSize(context, attachment.content.size));

        int statusText;
        int statusColor;
        // The default branch covers NOT_DOWNLOADED and any other status value, giving the blue
        // not-downloaded label.
        switch (AttachmentManager.instance().getAttachmentStatus(attachment)) {
            case IS_DOWNLOADING:
                statusText = R.string.attachment_downloading;
                statusColor = R.color.trolley_grey;
                break;
            case DOWNLOADED:
                statusText = R.string.attachment_downloaded;
                statusColor = R.color.apple_green;
                break;
            default:
                statusText = R.string.attachment_not_downloaded;
                statusColor = R.color.blue_main;
        }
        holder.status.setText(statusText);
        holder.status.setTextColor(context.getResources().getColor(statusColor));

        // The listener captures the item bound at this time, and a recycled holder gets a fresh
        // listener on each bind, so a click acts on the row's current item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAttachmentClick(attachment);
            }
        });
    }

    private void onAttachmentClick(Attachment attachment) {
        // Status is read again at click time, since a download may have started or finished after
        // the row was drawn.
        switch (AttachmentManager.instance().getAttachmentStatus(attachment)) {
            case NOT_DOWNLOADED:
                AttachmentManager.instance().start(attachment);
                // Re-binding the row makes onBindViewHolder read the status again after start.
                notifyItemChanged(attachments.indexOf(attachment));
                break;
            case DOWNLOADED:
                // The extension is lower-cased before the preview check, so "DOCX" and "docx" take
                // the same path; a null extension goes straight to the external opener.
                String ext = attachment.content.extension;
                if (ext != null && AttachmentUtil.canBePreviewed(ext.toLowerCase()))
                    new ContentPreviewDialog(context, attachment).show();
                else
                    AttachmentUtil.openAttachment(context, attachment);
                break;
            default:
                // ещё загружается
                break;
        }
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    @Override
    public void onProgress(int percentComplete, long contentId) {
        // The percentage is not shown; the row is re-bound so its status label is read again from
        // AttachmentManager.
        refresh(contentId);
    }

    @Override
    public void onComplete(boolean result, long contentId) {
        // result is not read here; after re-binding, the row shows whatever status
        // AttachmentManager now reports.
        refresh(contentId);
    }

    private void refresh(long contentId) {
        // Every position with a matching contentId is notified, so duplicate entries for the same
        // content all update; no match changes nothing.
        for (int i = 0; i < attachments.size(); i++) {
            if (attachments.get(i).contentId == contentId)
                notifyItemChanged(i);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView size;
        final TextView status;

        ViewHolder(View itemView) {
            super(itemView);
            // item_attachment must contain TextViews with ids title, attachment_size and
            // attachment_status for the bindings in onBindViewHolder to work.
            name = (TextView) itemView.findViewById(R.id.title);
            size = (TextView) itemView.findViewById(R.id.attachment_size);
            status = (TextView) itemView.findViewById(R.id.attachment_status);
        }
    }
}
