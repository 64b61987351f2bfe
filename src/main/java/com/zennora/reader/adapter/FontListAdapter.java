package com.zennora.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.bean.ReadFontNodeWraper;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.database.model.FontInfoModel;
import com.zennora.reader.glide.GlideUtils;
import com.zennora.reader.tianman.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading fonts: a font shows its cover (or its name) and what a tap does with it — download
 * it, pause or resume its download with the progress, use it, or that it is in use. Download status
 * 1 is downloaded, 4 downloading, 2 paused; the system font (id -1) is always there.
 */
public class FontListAdapter extends RecyclerView.Adapter<ViewHolder> {

    public interface OnFontClickListener {
        void onStartDownload(ReadFontNodeWraper fontWraper, FontInfoModel fontInfoModel);

        void onPauseDownload(ReadFontNodeWraper fontWraper, FontInfoModel fontInfoModel);

        void onResumeDownload(ReadFontNodeWraper fontWraper, FontInfoModel fontInfoModel);

        void onFontSelected(ReadFontNodeWraper fontWraper, FontInfoModel fontInfoModel);
    }

    private static final int STATUS_DOWNLOADED = 1;
    private static final int STATUS_PAUSED = 2;
    private static final int STATUS_DOWNLOADING = 4;

    private final Context context;
    private final List<ReadFontNodeWraper> fonts = new ArrayList<>();
    private final List<Integer> progress = new ArrayList<>();
    private OnFontClickListener listener;

    public FontListAdapter(Context context) {
        this.context = context;
    }

    public void setOnFontClickListener(OnFontClickListener listener) {
        this.listener = listener;
    }

    public void setFonts(List<ReadFontNodeWraper> data) {
        fonts.clear();
        progress.clear();
        if (data != null) {
            fonts.addAll(data);
            for (int i = 0; i < data.size(); i++) {
                progress.add(0);
            }
        }
        notifyDataSetChanged();
    }

    private int indexOf(FontInfoModel model) {
        for (int i = 0; model != null && i < fonts.size(); i++) {
            FontInfoModel data = fonts.get(i).getData();
            if (data != null && data.getId() == model.getId()) {
                return i;
            }
        }
        return -1;
    }

    /** Shows how far a font's download has come. */
    public void updateProgress(FontInfoModel model, long current, long total) {
        int index = indexOf(model);
        if (index >= 0) {
            fonts.get(index).getData().setDownload_status(STATUS_DOWNLOADING);
            progress.set(index, total > 0 ? (int) (current * 100 / total) : 0);
            notifyItemChanged(index);
        }
    }

    /** Takes a font's new state (downloaded, failed ...). */
    public void updateFont(FontInfoModel model) {
        int index = indexOf(model);
        if (index >= 0) {
            fonts.get(index).getData().setDownload_status(model.getDownload_status());
            notifyItemChanged(index);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_font_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ReadFontNodeWraper wraper = fonts.get(position);
        final FontInfoModel font = wraper.getData();
        if (font == null) {
            return;
        }
        boolean hasCover = !TextUtils.isEmpty(font.getCover());
        holder.setVisibility(R.id.item_font_cover_image, hasCover ? View.VISIBLE : View.GONE);
        holder.setVisibility(R.id.item_font_cover_textview, hasCover ? View.GONE : View.VISIBLE);
        if (hasCover) {
            GlideUtils.loadImgFromUrl(context, font.getCover(), (ImageView) holder.getView(R.id.item_font_cover_image));
        } else {
            holder.setText(R.id.item_font_cover_textview, font.getId() == -1
                    ? context.getString(R.string.font_default) : font.getDownload_filename());
        }
        final boolean downloaded = font.getId() == -1 || font.getDownload_status() == STATUS_DOWNLOADED;
        String status;
        if (downloaded) {
            status = context.getString(ReaderConfig2.getInstance().getReadFontStyleId() == font.getId()
                    ? R.string.font_in_use : R.string.font_use);
        } else if (font.getDownload_status() == STATUS_DOWNLOADING) {
            status = context.getString(R.string.font_progress, progress.get(position));
        } else if (font.getDownload_status() == STATUS_PAUSED) {
            status = context.getString(R.string.font_paused);
        } else {
            status = context.getString(R.string.font_download);
        }
        holder.setText(R.id.tv_status, status);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (downloaded) {
                    listener.onFontSelected(wraper, font);
                } else if (font.getDownload_status() == STATUS_DOWNLOADING) {
                    font.setDownload_status(STATUS_PAUSED);
                    listener.onPauseDownload(wraper, font);
                    notifyItemChanged(holder.getAdapterPosition());
                } else if (font.getDownload_status() == STATUS_PAUSED) {
                    font.setDownload_status(STATUS_DOWNLOADING);
                    listener.onResumeDownload(wraper, font);
                    notifyItemChanged(holder.getAdapterPosition());
                } else {
                    listener.onStartDownload(wraper, font);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }
}
