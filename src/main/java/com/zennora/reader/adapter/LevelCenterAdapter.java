/*
 * Shows a level-center screen as one flat RecyclerView list. The list holds a header with the
 * user's level, grow-value progress, balance and reading time. Then come optional level-benefit,
 * daily-benefit, task and book sections, each after a title row, and a bottom spacer.
 * initPositions turns the server DataBean into an offset and size per section, and getItemCount,
 * getItemViewType, the get* lookups and every bind method read those fields to map an adapter
 * position to a row type and a list element. The constructor and setData run initPositions before
 * a redraw, while appendBooks adds pages of books after the other sections and notifies only the
 * inserted range. Taps go to one LevelClickListener, each first passing
 * ClickUtils.isFastDoubleClick.
 */
package com.zennora.reader.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.config.User;
import com.zennora.reader.mvp.model.BookInfoBean;
import com.zennora.reader.mvp.model.RespBean.UserLevelRespBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ServerTimeManager;
import com.zennora.reader.util.AvatarCircleTransform;
import com.zennora.reader.util.ClickUtils;
import com.zennora.reader.util.DensityUtil;
import com.zennora.reader.util.DeviceUtils;
import com.zennora.reader.util.ReaderConfigUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.CornerMarkView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Offsets are absolute adapter positions of a section's first element, and position 0 is the
 * header. A section with no elements keeps offset 0 and size 0, so every range test against it
 * fails.
 */
public class LevelCenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Server payload that feeds initPositions and the header. When it is null, initPositions
     * returns early and leaves offsets and sizes as they were.
     */
    private UserLevelRespBean.DataBean dataBean;
    /**
     * May be null; every click handler checks it before calling.
     */
    private LevelClickListener listener;

    /**
     * Taken from dataBean.level_benefits by initPositions and read by getLevelBenefit; null or
     * empty means there is no level-benefit section.
     */
    private List<UserLevelRespBean.DataBean.BenefitBean> levelBenefits;

    /**
     * Taken from dataBean.daily_benefits; read by getDailyBenefit only inside its offset range, so
     * a null list is never indexed.
     */
    private List<UserLevelRespBean.DataBean.BenefitBean> dailyBenefits;

    /**
     * Taken from dataBean.tasks; getItemViewType picks the step-task or plain-task layout from
     * each element's steps field.
     */
    private List<UserLevelRespBean.DataBean.TaskBean> tasks;

    /**
     * Position of the first level benefit: 2 when there are any (header at 0, title at 1),
     * otherwise 0.
     */
    public int levelBenefitOffset;

    public int levelBenefitSize;

    /**
     * Position of the first daily benefit, one past its title row. With 2 level benefits the daily
     * title sits at 4 and this is 5; it is 0 when there are none.
     */
    public int dailyBenefitOffset;

    public int dailyBenefitSize;

    /**
     * Written by getItemViewType, not by initPositions: it holds the last queried position whose
     * daily benefit has type 4, so it only reflects a row after that row's type was asked for.
     */
    public int lotteryPosition;

    /**
     * Position of the first task, one past the task section title; 0 when there are no tasks.
     */
    public int taskOffset;

    public int taskSize;

    /**
     * Set by appendBooks, and by initPositions once books are there.
     */
    public int bookOffset;

    /**
     * Number of appended books, equal to books.size(); only appendBooks changes it.
     */
    public int bookSize;

    /**
     * Collects every page passed to appendBooks; nothing in this class clears it, so positions in
     * it stay valid across setData.
     */
    private List<BookInfoBean> books = new ArrayList<>();


    /**
     * Positions are computed at once, so getItemCount is correct before the first layout pass.
     */
    public LevelCenterAdapter(Context context, UserLevelRespBean.DataBean dataBean, LevelClickListener listener) {
        this.context = context;
        this.dataBean = dataBean;
        this.listener = listener;
        initPositions();
    }

    /**
     * Walks a cursor through the sections in display order. With 2 level benefits, 3 daily
     * benefits and 2 tasks, the rows are: header 0, level title 1, level benefits 2–3, daily title
     * 4, daily 5–7, task title 8, tasks 9–10. That gives offsets 2, 5 and 9.
     */
    private void initPositions() {
        if (dataBean == null) {
            return;
        }
        levelBenefits = dataBean.level_benefits;
        dailyBenefits = dataBean.daily_benefits;
        tasks = dataBean.tasks;

        // headerCount is added once, after the level section, to count the header row; position is
        // the cursor and, after each section, points at the next free row.
        int headerCount = 1;
        int position = 0;
        if (levelBenefits != null && !levelBenefits.isEmpty()) {
            // One for the header and one for the section title put the first level benefit at 2.
            levelBenefitOffset = position + headerCount + 1;
            levelBenefitSize = levelBenefits.size();
            // 等级福利标题
            position++;
        } else {
            levelBenefitOffset = 0;
            levelBenefitSize = 0;
        }
        // The cursor now points past the header, the optional title and the level benefits: 4 in
        // the example, or 1 when there are no level benefits.
        position = position + headerCount + levelBenefitSize;

        if (dailyBenefits != null && !dailyBenefits.isEmpty()) {
            // The daily title takes the cursor slot, so daily benefits start one after it.
            dailyBenefitOffset = position + 1 ;
            dailyBenefitSize = dailyBenefits.size();
            // 每日福利标题
            position++;
        } else {
            dailyBenefitOffset = 0;
            dailyBenefitSize = 0;
        }
        // The cursor now points at the task title slot (8 in the example). It is not advanced past
        // the tasks, so the book offset below adds taskSize itself.
        position = position + dailyBenefitSize;
        if (tasks != null && !tasks.isEmpty()) {
            // The task title sits at the cursor and the tasks follow it.
            taskOffset = position + 1;
            taskSize = tasks.size();
        } else {
            taskOffset = 0;
            taskSize = 0;
        }
        // Books already appended follow the sections laid out now, after their own title.
        if (bookSize > 0) {
            // Tasks at 9–10 give 12, leaving 11 for the book section title. Without tasks the book
            // title takes the cursor slot, which is the same rule appendBooks uses.
            bookOffset = taskSize > 0 ? taskOffset + taskSize + 1 : position + 1;
        }

    }

    /**
     * Both benefit title rows use this holder. A row before levelBenefitOffset can only be the
     * level title at 1; any other is the daily title, which also covers position 1 when there are
     * no level benefits (offset 0). A current_level of 0 is shown as level 1.
     */
    private void bindLevelBenefitTitle(BenefitTitleViewHolder holder, int position) {
        int currentLevel = dataBean.current_level;
        if (position < levelBenefitOffset) {
            holder.titleText.setText(context.getString(R.string.level_benefit_format,
                    currentLevel == 0 ? 1 : currentLevel));
        } else {
            holder.titleText.setText(context.getString(R.string.daily_benefit_format,
                    currentLevel == 0 ? 1 : currentLevel));
        }
    }


    /**
     * Binds a non-lottery benefit row from either list. The level range is tested first, so
     * positions past it use the daily lookup. A null result (no element at that position) leaves
     * the holder as it was.
     */
    private void bindBenefit(BenefitViewHolder holder, final int position) {
        UserLevelRespBean.DataBean.BenefitBean benefit = null;
        if (position < (levelBenefitOffset + levelBenefitSize)) {
            benefit = getLevelBenefit(position);
        } else {
            benefit = getDailyBenefit(position);
        }
        if (benefit == null) {
            return;
        }
        holder.titleText.setText(benefit.title);

        // The title text ends up as the title, then on a new line the current-level text in gray
        // at 12dp (the true flag means dip units). The spans cover only that added part.
        SpannableStringBuilder builder = new SpannableStringBuilder(benefit.title);
        if (!TextUtils.isEmpty(benefit.current_level_content)) {
            // append 福利当前等级描述
            builder.append("\n");
            int start = builder.length();
            builder.append(benefit.current_level_content);
            int end = builder.length();
            builder.setSpan(new ForegroundColorSpan(
                            ContextCompat.getColor(context, R.color.gray_88)),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(12, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //标题均展示 福利内容
        holder.titleText.setText(builder);
        holder.nextLevelText.setText(benefit.next_level_content);
        // state 0 means unclaimed: the button label depends on type (2, 3, 4 or any other value)
        // and the button stays enabled.
        if (benefit.state == 0) {
            // 福利未领取
            if (benefit.type == 2) {
                // 去签到
                holder.getBenefitText.setText("去签到");
            } else if (benefit.type == 3) {
                // 去观看
                holder.getBenefitText.setText("去观看");
            } else if (benefit.type == 4) {
                // 去抽奖
                holder.getBenefitText.setText("去抽奖");
            } else {
                // 去领取
                holder.getBenefitText.setText("去领取");
            }
            // Enabling is reset on each bind because a reused holder may have been disabled by a
            // claimed row.
            holder.getBenefitText.setEnabled(true);
            // 去领取事件监听
            final UserLevelRespBean.DataBean.BenefitBean finalBenefit = benefit;
            // Captures this benefit and position; a reused holder gets a new listener when it is
            // bound next.
            holder.getBenefitText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isFastDoubleClick()) {
                        return;
                    }
                    if (listener != null) {
                        listener.onBenefitClick(position, finalBenefit);
                    }
                }
            });
        } else {
            // 福利已领取
            holder.getBenefitText.setText("已领取");
            holder.getBenefitText.setEnabled(false);
            // Dropping the listener matters with reused holders; otherwise a claimed row would
            // keep the handler of an unclaimed row bound earlier.
            holder.getBenefitText.setOnClickListener(null);
        }

        // Only the last daily benefit hides its divider; for example, with daily rows at 5–7 it is
        // hidden at 7. Level-benefit rows lie before the daily range and keep theirs.
        if (position == dailyBenefitOffset + dailyBenefitSize - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the book at position minus bookOffset; outside the book range nothing is bound.
     */
    private void bindBook(BookViewHolder holder, final int position) {
        final BookInfoBean book = getBook(position);
        if (book == null) {
            return;
        }
        // The cover is decoded as a bitmap, center-cropped and passed through the cover
        // transformation. Both the source and the result are cached on disk
        // (DiskCacheStrategy.ALL), and the default cover shows until loading ends.
        Glide.with(context).load(book.getCover()).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_default_cover).transform(new BookListAdapter.CoverTransformation(context))
                .into(holder.coverImage);

        // The tests run in this order and the first match wins. A book with the special mark on a
        // device where it is not both enabled and supported goes on to the primary, secondary and
        // tertiary tests. The integers given to setMarkType are used as they are.
        if (com.zennora.reader.constant.BookMarkUtils.isSpecialMark(book.getMark()) && DeviceUtils.isSpecialMarkEnabled()
                && DeviceUtils.isSpecialMarkSupported()) {
            holder.cornerMark.setVisibility(View.VISIBLE);
            holder.cornerMark.setMarkType(7);
        } else if (com.zennora.reader.constant.BookMarkUtils.isPrimaryMark(book.getMark())) {
            holder.cornerMark.setVisibility(View.VISIBLE);
            holder.cornerMark.setMarkType(2);
        } else if (com.zennora.reader.constant.BookMarkUtils.isSecondaryMark(book.getMark())) {
            holder.cornerMark.setVisibility(View.VISIBLE);
            holder.cornerMark.setMarkType(4);
        } else if (com.zennora.reader.constant.BookMarkUtils.isTertiaryMark(book.getMark())) {
            holder.cornerMark.setVisibility(View.VISIBLE);
            holder.cornerMark.setMarkType(5);
        } else {
            holder.cornerMark.setVisibility(View.GONE);
        }

        // Each text view is set on every bind, since holders carry the previous book's values.
        holder.nameText.setText(book.getName());

        String description = book.getDescription();
        if (description != null) {
            // Removes CRLF and LF line breaks, spaces and the full-width space U+3000 after
            // trimming, so the blurb reads as one run. replaceAll takes these as regex patterns,
            // and none contain special characters.
            description = description.trim().replaceAll("\r\n", "").replaceAll("\n", "").
                    replaceAll(" ", "").replaceAll(String.valueOf('\u3000'), "")
                    .replaceAll(String.valueOf(' '), "").replaceAll(String.valueOf('\u3000'), "");
        } else {
            // A null description becomes an empty string.
            description = "";
        }
        holder.descText.setText(description);

        // INVISIBLE keeps the view's space in the layout, unlike the GONE used for the word count
        // below.
        if (TextUtils.isEmpty(book.getAuthor_name())) {
            holder.authorText.setVisibility(View.INVISIBLE);
        } else {
            holder.authorText.setText(book.getAuthor_name());
            holder.authorText.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(book.getCate1_name())) {
            holder.categoryText.setVisibility(View.INVISIBLE);
        } else {
            holder.categoryText.setText(book.getCate1_name());
            holder.categoryText.setVisibility(View.VISIBLE);
        }

        holder.finishText.setText(book.getFinish_cn());
        holder.finishText.setVisibility(View.VISIBLE);
        // A zero count or missing formatted text hides the word count entirely.
        if (book.getWord_count() == 0 || TextUtils.isEmpty(book.getWord_count_cn())) {
            holder.wordCountText.setText("");
            holder.wordCountText.setVisibility(View.GONE);
        } else {
            holder.wordCountText.setText(book.getWord_count_cn());
            holder.wordCountText.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                if (listener != null) {
                    listener.onBookClick(position, book);
                }
            }
        });
        // The last book hides its divider; with books at 12–15 that is position 15.
        if (position == bookOffset + bookSize - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the header from dataBean, the logged-in account, the global config and the User
     * balance, and wires the header buttons to the listener.
     */
    private void bindLevelHeader(LevelHeaderViewHolder holder, final int position) {
        // The avatar background choice depends only on the DeviceUtils flag.
        if (DeviceUtils.useAvatarBorder()) {
            holder.avatarBg.setBackgroundResource(R.drawable.shape_circle_round_line);
        } else {
            holder.avatarBg.setBackgroundResource(R.drawable.default_avatar);
        }
        // The avatar loads only when a URL is present and is cut to a circle by
        // AvatarCircleTransform, built from the application context.
        if (!TextUtils.isEmpty(dataBean.avatar)) {
            Glide.with(context).load(dataBean.avatar).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new AvatarCircleTransform(context.getApplicationContext())).into(holder.avatarImage);
        }

        // Logged-in users see only their nickname; others see the login block with its promotion
        // text and button.
        if (DeviceUtils.isLoggedIn()) {
            // 只是显示用户昵称
            holder.loginLayout.setVisibility(View.GONE);
            holder.nickNameText.setText(UserManager.getUserAccount().nickname);
            holder.nickNameText.setVisibility(View.VISIBLE);
        } else {
            holder.loginLayout.setVisibility(View.VISIBLE);
            holder.nickNameText.setVisibility(View.GONE);
            // 显示登录拉新的文案，以及登录按钮
            String promote = GlobalConfigManager.getInstance().getLoginPromoteText();
            holder.loginPromoteText.setText(promote);
            if (TextUtils.isEmpty(promote)) {
                holder.loginPromoteText.setVisibility(View.GONE);
            } else {
                holder.loginPromoteText.setVisibility(View.VISIBLE);
            }

            holder.loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isFastDoubleClick()) {
                        return;
                    }
                    if (listener != null) {
                        listener.onLoginClick();
                    }
                }
            });
        }

        int userLevel = dataBean.current_level;

        // The level badge is drawn at the end of the level text at 43×24 dp. setBounds is needed
        // because setCompoundDrawablesRelative draws drawables at the bounds they already have.
        Drawable drawable = DeviceUtils.getLevelDrawable(context, userLevel);
        drawable.setBounds(0, 0, DensityUtil.dp2px(43), DensityUtil.dp2px(24));
        holder.userLevelText.setCompoundDrawablesRelative(null, null, drawable, null);

        // Levels 8 and above hide the upgrade button; lower levels show it and forward taps to
        // onUpgradeClick.
        if (userLevel >= 8) {
            holder.chargeButton.setVisibility(View.GONE);
        } else {
            holder.chargeButton.setVisibility(View.VISIBLE);
            holder.chargeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isFastDoubleClick()) {
                        return;
                    }
                    if (listener != null) {
                        listener.onUpgradeClick();
                    }
                }
            });
        }
        int nextLevelGrowValue = dataBean.next_level_grow_value;
        // A non-positive next-level requirement is treated as full: the bar is filled and the
        // numeric text hidden. This also keeps the percentage below from dividing by zero.
        if (nextLevelGrowValue <= 0) {
            // 满级
            holder.levelProgressBar.setMax(100);
            holder.levelProgressBar.setProgress(100);
            holder.levelProgressText.setVisibility(View.GONE);
            holder.levelPercentText.setText(R.string.hundred_percent);
        } else {
            holder.levelProgressText.setVisibility(View.VISIBLE);
            // The bar's max is the next-level requirement and its progress the current value, such
            // as 350 of 1000, shown as "350/1000".
            holder.levelProgressBar.setMax(nextLevelGrowValue);
            holder.levelProgressBar.setProgress(dataBean.current_grow_value);
            holder.levelProgressText.setText(String.format(Locale.getDefault(), "%d/%d",
                    dataBean.current_grow_value, nextLevelGrowValue));
            //现在等级成长百分比 = 当前成长值 / 下一等级所需成长值
            int percent = (dataBean.current_grow_value * 100) / nextLevelGrowValue;
            // The percentage was computed with integer division, so it truncates: 350/1000 gives
            // 35% and 999/1000 gives 99%.
            holder.levelPercentText.setText(String.format(Locale.getDefault(), "%d%%", percent));
        }
        // 点币余额
        holder.balanceText.setText(context.getString(R.string.point_format, User.getInstance().getBalance()));
        holder.chargeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                if (listener != null) {
                    listener.onChargeClick();
                }
            }
        });
        // Passes the tapped view itself to the listener.
        holder.weekReadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                if (listener != null) {
                    listener.onWeekReadTitleClick(v);
                }
            }
        });

        // 阅读时长，去阅读
        long duration = dataBean.read_duration;
        // The divisors treat read_duration as seconds: 86400 per day, 3600 per hour and 60 per
        // minute, with leftover seconds dropped. For example, 90061 gives 1 day, 1 hour and 1
        // minute.
        int day = (int) (duration / (24 * 60 * 60));
        // Seconds left after removing whole days.
        long tenMins = duration - day * 24 * 60 * 60;

        int hour = (int) (tenMins / (60 * 60));

        // Seconds left after removing whole hours.
        long tenMins1 = tenMins - hour * 60 * 60;
        int mins = (int) (tenMins1 / 60);
        StringBuffer buf = new StringBuffer();
        if (day > 0) {
            buf.append(day);
            buf.append("天");
        }
        // Hours are written whenever days were, so 86400 s reads 1天0小时; otherwise they are written
        // only when non-zero.
        if (buf.length() > 0 || hour > 0) {
            buf.append(hour);
            buf.append("小时");
        }

        // Minutes are written when nothing else was, so 0 s reads 0分钟, or when non-zero; 3600 s
        // reads just 1小时.
        if (buf.length() <= 0 || mins > 0) {
            buf.append(mins);
            buf.append("分钟");
        }

        holder.readDurationText.setText(buf);
        holder.goReadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                if (listener != null) {
                    listener.onReadDurationClick();
                }
            }
        });

    }

    /**
     * Binds the type-4 daily benefit chosen by getItemViewType. The title and button logic follow
     * bindBenefit, except that the unclaimed label is fixed and a lottery area and countdown are
     * added.
     */
    private void bindLotteryBenefit(LotteryBenefitViewHolder holder, final int position) {
        UserLevelRespBean.DataBean.BenefitBean benefit = null;
        if (position < (levelBenefitOffset + levelBenefitSize)) {
            benefit = getLevelBenefit(position);
        } else {
            benefit = getDailyBenefit(position);
        }
        if (benefit == null) {
            return;
        }
        holder.titleText.setText(benefit.title);

        SpannableStringBuilder builder = new SpannableStringBuilder(benefit.title);
        if (!TextUtils.isEmpty(benefit.current_level_content)) {
            // append 福利当前等级描述
            builder.append("\n");
            int start = builder.length();
            builder.append(benefit.current_level_content);
            int end = builder.length();
            builder.setSpan(new ForegroundColorSpan(
                            ContextCompat.getColor(context, R.color.gray_88)),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(12, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //标题均展示 福利内容
        holder.titleText.setText(builder);
        holder.nextLevelText.setText(benefit.next_level_content);
        if (benefit.state == 0) {
            // 去抽奖
            holder.getBenefitText.setText("去抽奖");
            holder.getBenefitText.setEnabled(true);
            // 去领取事件监听
            final UserLevelRespBean.DataBean.BenefitBean finalBenefit = benefit;
            holder.getBenefitText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isFastDoubleClick()) {
                        return;
                    }
                    if (listener != null) {
                        listener.onBenefitClick(position, finalBenefit);
                    }
                }
            });
        } else {
            // 福利已领取
            holder.getBenefitText.setText("已领取");
            holder.getBenefitText.setEnabled(false);
            holder.getBenefitText.setOnClickListener(null);
        }

        // The %% is a literal percent sign, so a lucky value of 20 shows "+20%幸运值".
        holder.lotteryTagText.setText(String.format(Locale.getDefault(), "+%d%%幸运值", dataBean.level_lucky_value));
        // Unclaimed: the lottery area is enabled and the countdown hidden. Claimed: the area is
        // disabled and the countdown shows the time left until local midnight, computed once
        // during this bind.
        if (benefit.state == 0) {
            holder.lotteryLayout.setEnabled(true);
            holder.lotteryIcon.setEnabled(true);

            holder.countDownLabel.setVisibility(View.GONE);
            holder.countDownText.setVisibility(View.GONE);
        } else {
            holder.lotteryLayout.setEnabled(false);
            holder.lotteryIcon.setEnabled(false);

            holder.countDownLabel.setVisibility(View.VISIBLE);
            holder.countDownText.setVisibility(View.VISIBLE);
            holder.updateCountDown();
        }

        final UserLevelRespBean.DataBean.BenefitBean finalBenefit = benefit;
        // The listener is attached in both states; while the layout is disabled, Android does not
        // turn its taps into clicks.
        holder.lotteryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                if (listener != null) {
                    listener.onBenefitGet(position, finalBenefit);
                }
            }
        });

        // Same divider rule as bindBenefit: hidden only on the last daily row.
        if (position == dailyBenefitOffset + dailyBenefitSize - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared by the task and book section titles: a row before taskOffset is the task title, and
     * one before bookOffset is the book title. With no tasks, taskOffset is 0, so the first test
     * fails and the book title is used.
     */
    private void bindSectionTitle(SectionTitleViewHolder holder, int position) {
        if (position < taskOffset) {
            holder.titleText.setText(R.string.level_up_task);
        } else if (position < bookOffset) {
            holder.titleText.setText(R.string.book_relief_station);
        }
    }

    /**
     * Binds a task whose steps list is non-null. Up to three steps fill fixed slots, and steps
     * beyond the third are not shown.
     */
    private void bindLevelUpStepTask(LevelUpStepTaskViewHolder holder, final int position) {
        final UserLevelRespBean.DataBean.TaskBean task = getTask(position);
        if (task == null) {
            return;
        }

        // The first task row gets the head background and the rest a white one. Both are set on
        // every bind because holders are reused between positions.
        if (position == taskOffset) {
            holder.itemView.setBackgroundResource(R.drawable.bg_level_up_task_head);
        } else {
            holder.itemView.setBackgroundResource(R.color.white_main);
        }

        List<UserLevelRespBean.DataBean.TaskBean.StepBean> steps = task.steps;

        holder.titleText.setText(task.title);
        holder.completeTaskText.setText(task.action_text);
        // The red dot needs both the config flag and an unfinished task (status 0).
        if (ReaderConfigUtil.isLevelTaskRedDotEnabled() && task.status == 0) {
            holder.redDot.setVisibility(View.VISIBLE);
        } else {
            holder.redDot.setVisibility(View.GONE);
        }
        // For a finished task, the earned value is the sum of grow_value over steps with status 1.
        // Steps worth 10 (done), 20 (done) and 30 (open) give 30.
        if (task.status == 1) {
            // 已完成
            int growValue = 0;
            if (steps != null) {
                for (UserLevelRespBean.DataBean.TaskBean.StepBean step : steps) {
                    if (step.status == 1) {
                        growValue = growValue + step.grow_value;
                    }
                }
            }
            holder.completeTaskText.setVisibility(View.GONE);

            holder.completedText.setText(context.getString(R.string.get_grow_value_format, growValue));
            holder.completedText.setVisibility(View.VISIBLE);
        } else {
            // 未完成
            holder.completeTaskText.setVisibility(View.VISIBLE);
            holder.completedText.setVisibility(View.GONE);
        }

        // The action listener is set in both states; for finished tasks the action text is hidden
        // instead.
        holder.completeTaskText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                if (listener != null) {
                    listener.onTaskClick(position, task);
                }
            }
        });
        // A non-null but empty steps list still selects this layout in getItemViewType; here it
        // hides both step containers.
        if (steps != null && !steps.isEmpty()) {
            holder.stepContainer.setVisibility(View.VISIBLE);
            holder.stepTextContainer.setVisibility(View.VISIBLE);

            // The step captions share one gray and a 13sp size converted to pixels, which is why
            // AbsoluteSizeSpan is built without the dip flag.
            int step1Color = ContextCompat.getColor(context, R.color.gray_88);
            int step1Size = DensityUtil.sp2px(13);

            if (steps.size() > 0) {
                UserLevelRespBean.DataBean.TaskBean.StepBean step1 = steps.get(0);
                // A status of 1 shows the done icon; any other status shows the value icon.
                holder.step1Icon.setImageResource(step1.status == 1 ? R.drawable.ic_28had
                        : R.drawable.ic_level_task_value);

                // Each caption is the "+value" line from add_grow_value_format, a newline, and
                // then the step title with the shared color and size.
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(context.getString(R.string.add_grow_value_format, step1.grow_value));
                builder.append("\n");
                int start = builder.length();
                builder.append(step1.title);
                int end = builder.length();
                builder.setSpan(new ForegroundColorSpan(step1Color),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(step1Size),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.step1Text.setText(builder);
            }

            if (steps.size() > 1) {
                UserLevelRespBean.DataBean.TaskBean.StepBean step2 = steps.get(1);
                holder.step2Icon.setImageResource(step2.status == 1 ? R.drawable.ic_28had
                        : R.drawable.ic_level_task_value);

                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(context.getString(R.string.add_grow_value_format, step2.grow_value));
                builder.append("\n");
                int start = builder.length();
                builder.append(step2.title);
                int end = builder.length();
                builder.setSpan(new ForegroundColorSpan(step1Color),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(step1Size),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.step2Text.setText(builder);
            } else {
                // Clearing slots 2 and 3 when a task has fewer steps stops a reused holder from
                // showing steps of a task bound before.
                holder.step2Icon.setImageDrawable(null);
                holder.step2Text.setText("");
            }

            if (steps.size() > 2) {
                UserLevelRespBean.DataBean.TaskBean.StepBean step3 = steps.get(2);
                holder.step3Icon.setImageResource(step3.status == 1 ? R.drawable.ic_28had
                        : R.drawable.ic_level_task_value);

                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(context.getString(R.string.add_grow_value_format, step3.grow_value));
                builder.append("\n");
                int start = builder.length();
                builder.append(step3.title);
                int end = builder.length();
                builder.setSpan(new ForegroundColorSpan(step1Color),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(step1Size),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.step3Text.setText(builder);
            } else {
                holder.step3Icon.setImageDrawable(null);
                holder.step3Text.setText("");
            }
            //设置分割线
            if (position == taskOffset + taskSize - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        } else {
            holder.stepContainer.setVisibility(View.GONE);
            holder.stepTextContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a task without steps: the reward message, grow value, completion state, limit label
     * and action button.
     */
    private void bindLevelUpTask(LevelUpTaskViewHolder holder, final int position) {
        final UserLevelRespBean.DataBean.TaskBean task = getTask(position);
        if (task == null) {
            return;
        }

        if (position == taskOffset) {
            holder.itemView.setBackgroundResource(R.drawable.bg_level_up_task_head);
        } else {
            holder.itemView.setBackgroundResource(R.color.white_main);
        }


        holder.titleText.setText(task.title);

        if (TextUtils.isEmpty(task.rewards_msg)) {
            holder.rewardsText.setVisibility(View.GONE);
        } else {
            holder.rewardsText.setText(task.rewards_msg);
            holder.rewardsText.setVisibility(View.VISIBLE);
        }
        holder.growValueText.setText(context.getString(R.string.add_grow_value_format, task.grow_value));

        // The grow-value label gets a 20dp left margin only when the reward text is gone. The cast
        // requires the label's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.growValueText.getLayoutParams();
        if (holder.rewardsText.getVisibility() == View.GONE) {
            layoutParams.leftMargin = DensityUtil.dp2px(20);
        } else {
            layoutParams.leftMargin = 0;
        }
        // Setting the params again makes the changed margin request a new layout.
        holder.growValueText.setLayoutParams(layoutParams);
        holder.completeTaskText.setText(task.action_text);
        if (ReaderConfigUtil.isLevelTaskRedDotEnabled() && task.status == 0) {
            holder.redDot.setVisibility(View.VISIBLE);
        } else {
            holder.redDot.setVisibility(View.GONE);
        }

        if (task.status == 1) {
            // 已完成
            holder.completeTaskText.setVisibility(View.GONE);
            // Finished plain tasks show total_grow_value from the server, unlike step tasks, which
            // sum their finished steps.
            holder.completedText.setText(context.getString(R.string.get_grow_value_format, task.total_grow_value));
            holder.completedText.setVisibility(View.VISIBLE);
        } else {
            // 未完成
            holder.completeTaskText.setVisibility(View.VISIBLE);
            holder.completedText.setVisibility(View.GONE);
        }

        // The limit label appears only for a task with times_limit 1 that is not yet finished.
        if (task.times_limit == 1 && task.status == 0) {
            holder.taskLimitText.setVisibility(View.VISIBLE);
        } else {
            holder.taskLimitText.setVisibility(View.GONE);
        }

        holder.completeTaskText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                if (listener != null) {
                    listener.onTaskClick(position, task);
                }
            }
        });
        //设置分割线
        if (position == taskOffset + taskSize - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Recomputes benefit, task and book positions. books and bookSize are left as they were.
     */
    public void setData(UserLevelRespBean.DataBean dataBean) {
        this.dataBean = dataBean;
        initPositions();
        // A full refresh is used because any section can change size, which moves every later
        // position and view type.
        notifyDataSetChanged();
    }

    /**
     * Counts one for the header, a title plus elements for each non-empty section, and one for the
     * bottom spacer. With 2 level benefits, 3 daily, 2 tasks and 4 books: 1+3+4+3+5+1 = 17, with
     * the spacer at 16.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        count++;
        if (levelBenefitSize > 0) {
            count++;
            count = count + levelBenefitSize;
        }

        if (dailyBenefitSize > 0) {
            count = count + dailyBenefitSize;
            count++;
        }

        if (taskSize > 0) {
            count = count + taskSize;
            count++;
        }

        if (bookSize > 0) {
            count = count + bookSize;
            count++;
        }
        // 底部 + 1个 底部margin占位
        count++;
        return count;
    }

    /**
     * Tests the position against section bounds in display order. Each test runs only after
     * earlier sections are ruled out, so a "below offset" check picks that section's title row.
     * Empty sections have offset 0 and size 0 and never match.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_TYPE_HEADER;
        }

        if (position < levelBenefitOffset) {
            return ITEM_TYPE_BENEFIT_TITLE;
        }
        if (position < levelBenefitOffset + levelBenefitSize) {
            return ITEM_TYPE_BENEFIT;
        }

        if (position < dailyBenefitOffset) {
            return ITEM_TYPE_BENEFIT_TITLE;
        }

        // A daily row uses the lottery layout when its benefit type is 4, and records that
        // position in lotteryPosition on the way.
        if (position < dailyBenefitOffset + dailyBenefitSize) {
            // 抽奖福利
            UserLevelRespBean.DataBean.BenefitBean benefit = getDailyBenefit(position);
            if (benefit != null && benefit.type == 4) {
                // 抽奖福利
                lotteryPosition = position;
                return ITEM_TYPE_LOTTERY_BENEFIT;
            }
            return ITEM_TYPE_BENEFIT;
        }

        if (position < taskOffset) {
            return ITEM_TYPE_SECTION_TITLE;
        }

        // A task whose steps list is non-null, even an empty one, uses the step-task layout.
        if (position < taskOffset + taskSize) {
            // 任务类型
            UserLevelRespBean.DataBean.TaskBean task = getTask(position);
            if (task != null && task.steps != null) {
                return ITEM_TYPE_LEVEL_UP_STEP_TASK;
            }
            return ITEM_TYPE_LEVEL_UP_TASK;
        }

        if (position < bookOffset) {
            return ITEM_TYPE_SECTION_TITLE;
        }

        // Anything after the books, or after the last section when there are no books, is the
        // bottom spacer.
        if (position < bookOffset + bookSize) {
            return ITEM_TYPE_BOOK;
        }

        // 底部 + 1个 底部margin占位

        return ITEM_TYPE_SPACER;

    }

    /**
     * Adds a page of books after the other sections; null or empty input changes nothing and sends
     * no notification.
     */
    public void appendBooks(List<BookInfoBean> books) {
        if (books == null || books.isEmpty()) {
            return;
        }
        // The last index of the old count is the spacer, so new rows are inserted there and push
        // the spacer down.
        int itemCount = getItemCount();
        int lastPos = itemCount - 1;
        this.books.addAll(books);
        // The book title goes right after the last non-empty section. With none, the header at 0
        // and the title at 1 put the books at 2.
        if (taskOffset > 0) {
            bookOffset = taskOffset + taskSize + 1;
        } else if (dailyBenefitOffset > 0) {
            bookOffset = dailyBenefitOffset + dailyBenefitSize + 1;
        } else if (levelBenefitOffset > 0) {
            bookOffset = levelBenefitOffset + levelBenefitSize + 1;
        } else {
            bookOffset = 2;
        }
        // Grows with every page, since books holds all pages appended so far.
        bookSize = this.books.size();
        // The inserted count is the growth in getItemCount: the first page adds its books plus the
        // section title, and later pages add only books. A count of 12 (spacer at 11) plus 4 books
        // gives 17, inserting 5 rows at 11; 3 more books then insert 3 rows at 16.
        notifyItemRangeInserted(lastPos, getItemCount() - itemCount);
    }

    /**
     * Dispatches on the holder's class, which onCreateViewHolder chose from getItemViewType.
     * Spacer holders match no branch and get no binding.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LevelHeaderViewHolder) {
            bindLevelHeader((LevelHeaderViewHolder) holder, position);
        } else if (holder instanceof BenefitTitleViewHolder) {
            bindLevelBenefitTitle((BenefitTitleViewHolder) holder, position);
        } else if (holder instanceof BenefitViewHolder) {
            bindBenefit((BenefitViewHolder) holder, position);
        } else if (holder instanceof LotteryBenefitViewHolder) {
            bindLotteryBenefit((LotteryBenefitViewHolder) holder, position);
        } else if (holder instanceof SectionTitleViewHolder) {
            bindSectionTitle((SectionTitleViewHolder) holder, position);
        } else if (holder instanceof LevelUpTaskViewHolder) {
            // 任务
            bindLevelUpTask((LevelUpTaskViewHolder) holder, position);
        } else if (holder instanceof LevelUpStepTaskViewHolder) {
            // 阶梯式任务
            bindLevelUpStepTask((LevelUpStepTaskViewHolder) holder, position);
        } else if (holder instanceof BookViewHolder) {
            // 书籍
            bindBook((BookViewHolder) holder, position);
        }
    }


    /**
     * These are the values getItemViewType returns; onCreateViewHolder maps each to its layout.
     */
    private static final int ITEM_TYPE_HEADER = 1; // 头部内容：等级、积分、时长等信息
    private static final int ITEM_TYPE_BENEFIT_TITLE = 2; // 普通权益标题：你当前等级福利
    private static final int ITEM_TYPE_BENEFIT = 3; // 普通权益：涨价券
    private static final int ITEM_TYPE_LOTTERY_BENEFIT = 4; // 抽奖权益
    private static final int ITEM_TYPE_SECTION_TITLE = 5; // 任务组头部内容：升级任务、阅读补给站
    private static final int ITEM_TYPE_LEVEL_UP_TASK = 6; // 任务：一次任务
    private static final int ITEM_TYPE_LEVEL_UP_STEP_TASK = 7; // 阶梯式任务: 连续阅读固定天数
    private static final int ITEM_TYPE_BOOK = 8; // 书籍
    /**
     * The bottom spacer row, built in code instead of inflated; onCreateViewHolder also uses it
     * for any value not listed above.
     */
    private static final int ITEM_TYPE_SPACER = 9;

    /**
     * Each layout is inflated with the parent for its layout params but not attached, as
     * RecyclerView requires.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (ITEM_TYPE_HEADER == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_level_header,
                    parent, false);
            return new LevelHeaderViewHolder(view);
        } else if (ITEM_TYPE_BENEFIT_TITLE == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_benefit_title,
                    parent, false);
            return new BenefitTitleViewHolder(view);
        } else if (ITEM_TYPE_BENEFIT == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_benefit,
                    parent, false);
            return new BenefitViewHolder(view);
        } else if (ITEM_TYPE_LOTTERY_BENEFIT == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_lottery_benefit,
                    parent, false);
            return new LotteryBenefitViewHolder(view);
        } else if (ITEM_TYPE_SECTION_TITLE == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_section_title,
                    parent, false);
            return new SectionTitleViewHolder(view);
        } else if (ITEM_TYPE_LEVEL_UP_TASK == viewType) {
            // 任务
            View view = LayoutInflater.from(context).inflate(R.layout.item_level_up_task,
                    parent, false);
            return new LevelUpTaskViewHolder(view);
        } else if (ITEM_TYPE_LEVEL_UP_STEP_TASK == viewType) {
            // 阶梯式任务
            View view = LayoutInflater.from(context).inflate(R.layout.item_level_up_step_task,
                    parent, false);
            return new LevelUpStepTaskViewHolder(view);
        } else if (ITEM_TYPE_BOOK == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_level_list_book,
                    parent, false);
            return new BookViewHolder(view);
        }

        // Fallback for ITEM_TYPE_SPACER and any unknown type: a full-width row 12dp tall with a
        // colored background.
        View spacerView = new View(context);
        spacerView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dp2px(12)));
        spacerView.setBackgroundResource(R.color.color_e5e5e5);
        return new SpacerViewHolder(spacerView);

    }

    /**
     * Subtracting bookOffset indexes the books list, so with bookOffset 12, position 14 returns
     * books[2]. Any position outside the range returns null, so callers may pass any position.
     */
    public BookInfoBean getBook(int position) {
        if (position >= bookOffset && position < bookOffset + bookSize) {
            return books.get(position - bookOffset);
        }
        return null;
    }

    /**
     * When the daily list was null or empty, its size is 0, the range is empty and the list is
     * never read.
     */
    public UserLevelRespBean.DataBean.BenefitBean getDailyBenefit(int position) {
        if (position >= dailyBenefitOffset && position < dailyBenefitOffset + dailyBenefitSize) {
            return dailyBenefits.get(position - dailyBenefitOffset);
        }
        return null;
    }

    /**
     * Same range rule for level benefits: position 3 with offset 2 returns element 1.
     */
    public UserLevelRespBean.DataBean.BenefitBean getLevelBenefit(int position) {
        if (position >= levelBenefitOffset && position < levelBenefitOffset + levelBenefitSize) {
            return levelBenefits.get(position - levelBenefitOffset);
        }
        return null;
    }

    /**
     * Same range rule for tasks; bind methods and getItemViewType rely on the null result outside
     * the range.
     */
    public UserLevelRespBean.DataBean.TaskBean getTask(int position) {
        if (position >= taskOffset && position < taskOffset + taskSize) {
            return tasks.get(position - taskOffset);
        }
        return null;
    }

    /**
     * Looks up the header's views once per inflated view, so each bind reuses them.
     */
    static class LevelHeaderViewHolder extends RecyclerView.ViewHolder {
        View avatarBg;
        ImageView avatarImage;
        TextView nickNameText;
        View loginLayout;
        TextView loginButton;
        TextView loginPromoteText;
        TextView userLevelText;
        TextView chargeButton;
        ProgressBar levelProgressBar;
        TextView levelProgressText;
        TextView levelPercentText;
        TextView balanceText;
        TextView chargeText;
        TextView weekReadText;
        TextView readDurationText;
        TextView goReadText;

        public LevelHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarBg = itemView.findViewById(R.id.v_avatar_bg);
            avatarImage = itemView.findViewById(R.id.iv_avatar);
            nickNameText = itemView.findViewById(R.id.tv_nick_name);
            loginLayout = itemView.findViewById(R.id.layout_login);
            loginButton = itemView.findViewById(R.id.tv_login);
            loginPromoteText = itemView.findViewById(R.id.tv_login_promote);
            userLevelText = itemView.findViewById(R.id.tv_user_level);
            chargeButton = itemView.findViewById(R.id.btn_charge);
            levelProgressBar = itemView.findViewById(R.id.pb_level);
            levelProgressText = itemView.findViewById(R.id.tv_level_progress);
            levelPercentText = itemView.findViewById(R.id.tv_level_percent);
            balanceText = itemView.findViewById(R.id.tv_balance);
            chargeText = itemView.findViewById(R.id.tv_charge);
            weekReadText = itemView.findViewById(R.id.tv_week_read);
            readDurationText = itemView.findViewById(R.id.tv_read_duration);
            goReadText = itemView.findViewById(R.id.tv_go_read);
        }
    }

    /**
     * Holds the spacer view built in onCreateViewHolder; nothing is bound to it.
     */
    static class SpacerViewHolder extends RecyclerView.ViewHolder {

        SpacerViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Used for both the level and the daily benefit titles; bindLevelBenefitTitle decides the text
     * by position.
     */
    static class BenefitTitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        public BenefitTitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_benefits_title);
        }
    }

    static class BenefitViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView getBenefitText;
        TextView nextLevelText;
        View divider;
        public BenefitViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            // The line spacing is set once here and spaces the two-line title that bindBenefit
            // builds.
            titleText.setLineSpacing(0, 1.2f);
            getBenefitText = itemView.findViewById(R.id.tv_get_benefit);
            nextLevelText = itemView.findViewById(R.id.tv_next_level_content);
            divider = itemView.findViewById(R.id.v_divider);
        }
    }

    /**
     * Holds the lottery row and computes its own countdown from server time.
     */
    public static class LotteryBenefitViewHolder extends RecyclerView.ViewHolder {
        /**
         * One instance per holder, used only by updateCountDown to show a duration as hours,
         * minutes and seconds.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

        TextView titleText;
        TextView getBenefitText;
        TextView nextLevelText;
        View lotteryLayout;
        TextView lotteryTagText;
        ImageView lotteryIcon;

        TextView countDownLabel;
        TextView countDownText;
        View divider;

        public LotteryBenefitViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            // The same 1.2 spacing as BenefitViewHolder, for the same two-line title.
            titleText.setLineSpacing(0, 1.2f);
            getBenefitText = itemView.findViewById(R.id.tv_get_benefit);
            nextLevelText = itemView.findViewById(R.id.tv_next_level_content);
            lotteryLayout = itemView.findViewById(R.id.layout_lottery);
            lotteryTagText = itemView.findViewById(R.id.tv_lottery_tag);
            lotteryIcon = itemView.findViewById(R.id.iv_get_lottery);
            countDownLabel = itemView.findViewById(R.id.tv_count_down_label);
            countDownText = itemView.findViewById(R.id.tv_count_down);
            divider = itemView.findViewById(R.id.v_divider);
        }

        /**
         * Shows the time left until midnight in the device's zone, based on server time. At
         * 22:30:15.500 that is 2 hours minus 30 minutes, 15 seconds and 500 ms, which is 5,384,500
         * ms.
         */
        public void updateCountDown() {
            Calendar calendar = Calendar.getInstance();
            // Server time is used instead of the device clock; Calendar splits it into fields in
            // the default time zone.
            calendar.setTimeInMillis(ServerTimeManager.getInstance().getServerTime());
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int milliSecond = calendar.get(Calendar.MILLISECOND);
            // 多少小时
            long hourMilli = (24 - hour) * 60 * 60 * 1000;
            // 减去分钟
            long minutesMilli = hourMilli - calendar.get(Calendar.MINUTE) * 60 * 1000;
            // 减去秒
            long secondMilli = minutesMilli - calendar.get(Calendar.SECOND) * 1000;
            // 减去毫秒
            long result = secondMilli - milliSecond;

            // The duration is then formatted as if it were a clock time: subtracting the zone's
            // raw offset cancels the offset that SimpleDateFormat adds back. In UTC+8, 5,384,500 −
            // 28,800,000 is a negative instant that still formats as 01:29:44.
            long afterMills = result - TimeZone.getDefault().getRawOffset();
            Date afterDate = new Date(afterMills);
            String countDown = dateFormat.format(afterDate);
            countDownText.setText(countDown);
        }
    }

    /**
     * Shared by the task and book section titles; bindSectionTitle picks the string by position.
     */
    static class SectionTitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        public SectionTitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * 升级任务
     */
    static class LevelUpTaskViewHolder extends RecyclerView.ViewHolder {
        /**
         * growValueText must sit in a RelativeLayout, because bindLevelUpTask casts its layout
         * params to that type.
         */
        View redDot;
        TextView titleText;
        TextView rewardsText;
        TextView growValueText;
        TextView completeTaskText;
        TextView taskLimitText;
        TextView completedText;
        View divider;
        public LevelUpTaskViewHolder(@NonNull View itemView) {
            super(itemView);
            redDot = itemView.findViewById(R.id.v_red_dot);
            titleText = itemView.findViewById(R.id.tv_title);
            rewardsText = itemView.findViewById(R.id.tv_rewards);
            growValueText = itemView.findViewById(R.id.tv_grow_value);
            completeTaskText = itemView.findViewById(R.id.tv_complete_task);
            taskLimitText = itemView.findViewById(R.id.tv_task_limit);
            completedText = itemView.findViewById(R.id.tv_completed);
            divider = itemView.findViewById(R.id.v_divider);
        }
    }

    /**
     * Has three fixed step slots; bindLevelUpStepTask fills the slots present and clears the rest.
     */
    static class LevelUpStepTaskViewHolder extends RecyclerView.ViewHolder {
        View redDot;
        TextView titleText;
        TextView completeTaskText;
        TextView completedText;
        View divider;
        View stepContainer;
        View stepTextContainer;
        ImageView step1Icon;
        TextView step1Text;
        ImageView step2Icon;
        TextView step2Text;

        ImageView step3Icon;
        TextView step3Text;

        public LevelUpStepTaskViewHolder(@NonNull View itemView) {
            super(itemView);
            redDot = itemView.findViewById(R.id.v_red_dot);
            titleText = itemView.findViewById(R.id.tv_title);
            completeTaskText = itemView.findViewById(R.id.tv_complete_task);
            completedText = itemView.findViewById(R.id.tv_completed);
            divider = itemView.findViewById(R.id.v_divider);
            stepContainer = itemView.findViewById(R.id.ll_task_step);
            stepTextContainer = itemView.findViewById(R.id.ll_step_text);
            step1Icon = itemView.findViewById(R.id.iv_step1);
            step1Text = itemView.findViewById(R.id.tv_step1);
            // The 1.5 spacing separates the value line from the step title inside each caption.
            step1Text.setLineSpacing(0, 1.5f);
            step2Icon = itemView.findViewById(R.id.iv_step2);
            step2Text = itemView.findViewById(R.id.tv_step2);
            step2Text.setLineSpacing(0, 1.5f);
            step3Icon = itemView.findViewById(R.id.iv_step3);
            step3Text = itemView.findViewById(R.id.tv_step3);
            step3Text.setLineSpacing(0, 1.5f);

        }
    }

    /**
     * Holds the book row's views; cornerMark's type and visibility are set from the book's mark in
     * bindBook.
     */
    static class BookViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView nameText;
        TextView descText;
        TextView authorText;
        TextView categoryText;
        TextView finishText;
        TextView wordCountText;
        CornerMarkView cornerMark;
        View divider;
        public BookViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.img_view_book_bg);
            nameText = itemView.findViewById(R.id.txt_book_name);
            descText = itemView.findViewById(R.id.txt_desc);
            authorText = itemView.findViewById(R.id.txt_auth);
            categoryText = itemView.findViewById(R.id.txt_cate);
            finishText = itemView.findViewById(R.id.txt_finish);
            wordCountText = itemView.findViewById(R.id.txt_word_count);
            cornerMark = itemView.findViewById(R.id.corner_mark_view);
            divider = itemView.findViewById(R.id.v_divider);
        }
    }

    /**
     * Receives every tap from the list after the double-click guard; each method corresponds to
     * one button or row.
     */
    public interface LevelClickListener {
        void onLoginClick();
        void onUpgradeClick();

        void onWeekReadTitleClick(View view);

        void onChargeClick();
        void onReadDurationClick();

        /**
         * onBenefitClick comes from a benefit's claim button, while onBenefitGet comes from the
         * lottery area; both receive the adapter position and the bound benefit.
         */
        void onBenefitClick(int position, UserLevelRespBean.DataBean.BenefitBean benefit);
        void onBenefitGet(int position, UserLevelRespBean.DataBean.BenefitBean benefit);
        void onBookClick(int position, BookInfoBean book);
        void onTaskClick(int position, UserLevelRespBean.DataBean.TaskBean task);
    }
}
