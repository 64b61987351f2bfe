/*
 * Lists up to four stored fonts and lets the reader pick one as the reading font, or close the
 * dialog. onCreate wires the item view, the list and the close view to onClick, loads fonts
 * through loadFonts and binds each font to a row. Tapping a row saves that font's id in
 * ReaderConfig2, then goes through onClick as if the list itself was tapped, which calls
 * onFontSelected and dismisses. The close view calls onClose instead. setListener returns the
 * dialog for chaining.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennora.reader.adapter.BaseRecyclerAdapter;
import com.zennora.reader.adapter.bookstore.ViewHolder;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.data.FontDbManager;
import com.zennora.reader.database.model.FontInfoModel;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.StringUtils;

import java.util.List;

public class FontChangeDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private View itemView;
    private RecyclerView recyclerView;
    private View closeView;

    private FontChangeListener listener;

    private List<FontInfoModel> fontList;
    private BaseRecyclerAdapter<FontInfoModel> adapter;

    public FontChangeDialog(@NonNull Context context) {
        // Touches outside the dialog do not cancel it; it closes through its own views.
        super(context, R.style.IOSDialogStyle);
        setCanceledOnTouchOutside(false);
        this.context = context;
    }

    /**
     * Keeps only the first four fonts in query order, because clearing the subList removes those
     * entries from fontList itself. A null or empty result leaves the adapter without data.
     */
    private void loadFonts() {
        fontList = FontDbManager.getInstance().queryAll();
        if (fontList != null && fontList.size() > 4) {
            fontList.subList(4, fontList.size()).clear();
        }
    }

    public FontChangeDialog setListener(FontChangeListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The item view, the list and every row tap all count as a selection. The listener
            // gets no font argument, so it has to read the choice from ReaderConfig2.
            case R.id.font_change_item:
            case R.id.font_change_recyclerView:
                if (listener != null) {
                    listener.onFontSelected();
                }
                dismiss();
                break;
            case R.id.font_change_close:
                if (listener != null) {
                    listener.onClose();
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_font_change_layout);

        itemView = findViewById(R.id.font_change_item);
        recyclerView = findViewById(R.id.font_change_recyclerView);
        closeView = findViewById(R.id.font_change_close);

        itemView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        recyclerView.setOnClickListener(this);

        //加载字体列表
        loadFonts();

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new BaseRecyclerAdapter<FontInfoModel>(context, R.layout.item_font_change_dialog) {
            @Override
            public void convert(ViewHolder holder, int position, final FontInfoModel fontInfoModel) {
                // A row's tap keeps its font as the reading font, then selects as the list does.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReaderConfig2.getInstance().setReadFontStyleId(fontInfoModel.getId());
                        // Passing recyclerView routes the tap into the selection branch of
                        // onClick.
                        FontChangeDialog.this.onClick(recyclerView);
                    }
                });
                // A font without a cover shows its download file name as text where the image
                // would be.
                if (StringUtils.isEmpty(fontInfoModel.getCover())) {
                    holder.setVisibility(R.id.item_font_cover_image, View.GONE);
                    holder.setVisibility(R.id.item_font_cover_textview, View.VISIBLE);
                    holder.setText(R.id.item_font_cover_textview, fontInfoModel.getDownload_filename());
                } else {
                    holder.setVisibility(R.id.item_font_cover_image, View.VISIBLE);
                    holder.setVisibility(R.id.item_font_cover_textview, View.GONE);
                    holder.setImageUrl(R.id.item_font_cover_image, fontInfoModel.getCover());
                }
            }
        };

        recyclerView.setAdapter(adapter);
        // Data is set only for a non-empty list, so an empty query shows an empty list.
        if (fontList != null && !fontList.isEmpty()) {
            adapter.setData(fontList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Neither callback carries data, and the dialog dismisses itself after calling either one.
     */
    public interface FontChangeListener {


        void onClose();

        void onFontSelected();
    }
}
