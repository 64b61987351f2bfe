/*
 * Shows up to three of the bean's favorite tags as fixed-color chips in a flow layout, with a tip
 * text and a more button. buildTagModels turns the bean's DataBean list into TagModel objects,
 * which the lazily created TagFlowAdapter displays. The more button hands the full, untruncated
 * favorite list to the listener.
 */
package com.zennora.reader.adapter.bookstore;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.adapter.TagFlowAdapter;
import com.zennora.reader.adapter.ActiveRecommendAdapter.BookItemClickListener;
import com.zennora.reader.bean.ActiveSelectCategoryBean;
import com.zennora.reader.mvp.model.ReqBean.ActiveAppRecommendCategoryBean;
import com.zennora.reader.mvp.model.RespBean.TagModel;
import com.zennora.reader.tianman.R;
import com.zennora.reader.view.FlowlayoutListView;

import java.util.ArrayList;
import java.util.List;

public class SelectCategoryViewHolder extends RecyclerView.ViewHolder {
    private final FlowlayoutListView tagList;
    private TagFlowAdapter tagAdapter;
    private final Context context;
    private final BookItemClickListener listener;
    private final TextView tipView;
    private final TextView moreButton;

    public SelectCategoryViewHolder(View itemView, BookItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        context = itemView.getContext();
        LayoutInflater.from(itemView.getContext());
        tagList = itemView.findViewById(R.id.flowLayoutListView);
        tipView = itemView.findViewById(R.id.tv_category_tip);
        moreButton = itemView.findViewById(R.id.tv_more_category);
    }

    /**
     * Returns null for a null or empty list; otherwise it returns a list that may be empty.
     * Entries that are null or have an empty name are skipped, and every remaining entry gets the
     * same fixed text and background colors.
     */
    private List<TagModel> buildTagModels(List<ActiveAppRecommendCategoryBean.DataBean> tags) {
        if (tags == null || tags.size() == 0) {
            return null;
        }
        List<TagModel> models = new ArrayList<>();
        for (ActiveAppRecommendCategoryBean.DataBean data : tags) {
            if (data != null && !TextUtils.isEmpty(data.getName())) {
                // The id stays unset when it is empty, not an integer, or negative. For example,
                // "12" sets 12, while "abc" or "-3" leave the model's default.
                int id = -1;
                if (!TextUtils.isEmpty(data.getId())) {
                    try {
                        id = Integer.parseInt(data.getId());
                    } catch (Exception e) {
                    }
                }
                TagModel model = new TagModel();
                if (id >= 0) {
                    model.setId(id);
                }
                model.setText_color("#999999");
                model.setBg_color("#E5E5E5");
                model.setName(data.getName());
                // Only the first three valid entries are kept. Later ones are still parsed but
                // dropped, so 5 valid tags yield 3 models.
                if (models.size() < 3) {
                    models.add(model);
                }
            }
        }
        return models;
    }

    /**
     * Created once per holder and reused; each bind replaces its tags.
     */
    private TagFlowAdapter getTagAdapter(Context context) {
        if (tagAdapter == null) {
            tagAdapter = new TagFlowAdapter(context);
        }
        return tagAdapter;
    }

    public void bind(final int position, final ActiveSelectCategoryBean info) {
        if (info == null) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        // The tag list is hidden when the favorites are missing or when none survive
        // buildTagModels, for example when all names are empty.
        if (info.getFavorite_tags() != null && info.getFavorite_tags().size() > 0) {
            List<TagModel> models = buildTagModels(info.getFavorite_tags());
            if (models != null && models.size() > 0) {
                TagFlowAdapter tagAdapter = getTagAdapter(context);
                tagAdapter.setTags(models);
                tagList.setAdapter(tagAdapter);
                tagList.setVisibility(View.VISIBLE);
            } else {
                tagList.setVisibility(View.GONE);
            }
        } else {
            tagList.setVisibility(View.GONE);
        }
        tipView.setText(info.getTag_tips());
        // The click passes info.getFavorite_tags() as given, including entries beyond the three
        // shown.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreCategoryClick(info.getFavorite_tags());
                }

            }
        });
    }
}
