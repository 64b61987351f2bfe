/*
 * Lists download records in an expandable list with two groups, unfinished tasks and finished
 * ones, each backed by a cursor queried from the download content provider during initData. The
 * edit text view toggles an edit mode that shows a selection menu. The select-all checkbox and
 * both item-selection listeners write into one shared set of selected items, and confirming delete
 * removes those tasks on a background thread before the screen returns to normal mode. Tapping a
 * finished item opens its file: APKs go through ad stat reporting and the ad download manager,
 * other files open through a FileProvider view intent.
 */
package com.zennora.reader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.reader.adapter.DownloadListAdapter;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderConfig2;
import com.zennora.reader.dialog.LoadingDialog;
import com.zennora.reader.download.AdDownloadManager;
import com.zennora.reader.download.DownloadContract;
import com.zennora.reader.download.DownloadHelper;
import com.zennora.reader.download.ad.model.DownloadAdInfo;
import com.zennora.reader.downloader.DownloadUtil;
import com.zennora.reader.downloadmanager.task.DownloadService;
import com.zennora.reader.downloadmanager.task.DownloadTaskConfig;
import com.zennora.reader.mvp.model.NewDownloadAdStatReportBean;
import com.zennora.reader.report.download.DownloadStatUtil;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.DownloadUtils;
import com.zennora.reader.util.StringUtils;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.view.WkListView;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class DownloadManagerActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Created on first use by showLoadingDialog and reused after that.
   */
  private LoadingDialog           loadingDialog     = null;
  /**
   * True while not editing. toggleEditMode flips it, and a finished delete sets it back to true.
   */
  private boolean                 isNormalMode      = true;
  /**
   * Time in milliseconds of the last click that isClickAllowed accepted.
   */
  private long                    lastClickTime     = 0;
  private DownloadListAdapter     adapter;
  private DownloadHelper          downloadHelper;
  private Toolbar                 toolbar;
  /**
   * Stays null if the query threw or returned null. Edit mode and selection sync both refuse to
   * run in that case.
   */
  private Cursor                  downloadingCursor;
  private Cursor                  downloadedCursor;
  private ViewGroup               selectionMenu;
  private AppCompatCheckBox       selectAllCheckBox;
  private ImageView               deleteIcon;
  private TextView                deleteText;
  private View                    deleteLayout;
  private View                    checkAllLayout;
  private WkListView              listView;
  /**
   * Relies on DownloadItem.equals/hashCode, so adding the same record again (for example during a
   * select-all rebuild) does not grow the set.
   */
  private Set<DownloadItem>       selectedItems     = new HashSet<>();
  private TextView                editText;
  /**
   * When checked, rebuilds the set from every row of both cursors. When unchecked, it clears the
   * set only if the user pressed the box. A programmatic setChecked(false) from
   * updateSelectionState, after one item was deselected, therefore keeps the remaining selection.
   */
  private CompoundButton.OnCheckedChangeListener checkAllListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      if (isChecked) {
        selectedItems.clear();
        if (downloadingCursor != null) {
          // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop adds
          // nothing.
          downloadingCursor.moveToFirst();
          while (!downloadingCursor.isAfterLast()) {
            int sourceDb = getSourceDb(downloadingCursor);
            long downloadId = getDownloadId(downloadingCursor);

            DownloadItem item = new DownloadItem();
            item.sourceDb = sourceDb;
            item.downloadId = downloadId;

            selectedItems.add(item);
            downloadingCursor.moveToNext();
          }
        }

        if (downloadedCursor != null) {
          downloadedCursor.moveToFirst();
          while (!downloadedCursor.isAfterLast()) {
            int sourceDb = getSourceDb(downloadedCursor);
            long downloadId = getDownloadId(downloadedCursor);

            DownloadItem item = new DownloadItem();
            item.sourceDb = sourceDb;
            item.downloadId = downloadId;

            selectedItems.add(item);
            downloadedCursor.moveToNext();
          }
        }
      } else if (buttonView.isPressed()){
        selectedItems.clear();
      }
      // Delete controls are enabled only while at least one item is selected.
      if (selectedItems.size() == 0) {
        deleteText.setEnabled(false);
        deleteIcon.setEnabled(false);
      } else {
        deleteText.setEnabled(true);
        deleteIcon.setEnabled(true);
      }
      ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
    }
  };

  private View.OnClickListener menuClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.load_checkbox_all:
          // Tapping the row inverts the checkbox. When turning it off, the set is cleared here
          // first, because the programmatic setChecked(false) is not a press and checkAllListener
          // would keep the selection.
          boolean checkAll = !selectAllCheckBox.isChecked();
          if (!checkAll) {
            selectedItems.clear();
          }
          selectAllCheckBox.setChecked(checkAll);
          break;
        case R.id.load_deselect_all:
          // The confirm dialog opens only when something is selected.
          if (selectedItems.size() != 0) {
            showDeleteDialog();
          }
          break;
      }
    }
  };
  /**
   * Both selection listeners share the same set. After every change, updateSelectionState re-syncs
   * the select-all box and the delete controls.
   */
  private DownloadListAdapter.ItemSelectionListener downloadingSelectionListener = new DownloadListAdapter.ItemSelectionListener() {
    @Override
    public boolean isSelected(DownloadManagerActivity.DownloadItem item) {
      return selectedItems.contains(item);
    }

    @Override
    public void setSelected(DownloadManagerActivity.DownloadItem item, boolean selected) {
      if (selected) {
        selectedItems.add(item);
      } else {
        selectedItems.remove(item);
      }
      updateSelectionState();
    }
  };
  private DownloadListAdapter.ItemSelectionListener downloadedSelectionListener = new DownloadListAdapter.ItemSelectionListener() {
    @Override
    public boolean isSelected(DownloadManagerActivity.DownloadItem item) {
      return selectedItems.contains(item);
    }

    @Override
    public void setSelected(DownloadManagerActivity.DownloadItem item, boolean selected) {
      if (selected) {
        selectedItems.add(item);
      } else {
        selectedItems.remove(item);
      }
      updateSelectionState();
    }
  };
  private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
      // A visible selection menu means edit mode, where taps select rows instead of opening files.
      boolean canOpen = selectionMenu.getVisibility() == View.GONE;
      // Only group 1 (finished downloads) opens files, and only after the one-second debounce.
      // Returning false leaves the list's default click handling in place.
      if(groupPosition == 1 && canOpen && isClickAllowed()) {
        if (downloadedCursor == null) {
          return false;
        }

        // Points the shared cursor at the tapped row before openDownloadedFile reads its columns.
        downloadedCursor.moveToPosition(childPosition);
        openDownloadedFile(downloadedCursor);
      }
      return false;
    }
  };

  private void dismissLoadingDialog() {
    if (isFinishing()) {
      return;
    }
    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }
  }

  /**
   * Debounce: a click counts only if more than 1000 ms have passed since the last accepted one.
   * Rejected clicks do not move the timestamp: with acceptance at 4500, a click at 5000 is
   * rejected and one at 5600 is accepted.
   */
  private boolean isClickAllowed() {
    long nowTime = System.currentTimeMillis();
    if(nowTime - lastClickTime > 1000) {
      lastClickTime = nowTime;
      return true;
    }
    return false;
  }

  /**
   * Needs both cursors. With 2 unfinished and 3 finished rows, 5 selected items checks the box and
   * any other count unchecks it. The isChecked guards avoid firing checkAllListener when the state
   * already matches.
   */
  private void updateSelectionState() {
    if (downloadingCursor == null || downloadedCursor == null) {
      return;
    }
    int count = downloadingCursor.getCount();
    count += downloadedCursor.getCount();
    if (selectedItems.size() == count) {
      if (!selectAllCheckBox.isChecked()) {
        selectAllCheckBox.setChecked(true);
      }
    } else {
      if (selectAllCheckBox.isChecked()) {
        selectAllCheckBox.setChecked(false);
      }
    }
    if (selectedItems.size() == 0) {
      deleteText.setEnabled(false);
      deleteIcon.setEnabled(false);
    } else {
      deleteText.setEnabled(true);
      deleteIcon.setEnabled(true);
    }
  }

  /**
   * With a null bean it sends an empty JSON object alongside the page and event ids. Any exception
   * is only printed.
   */
  private void reportInstallClick(NewDownloadAdStatReportBean newDownloadAdStatReportBean){
    try {
      JSONObject jsonObject = new JSONObject();

      if (newDownloadAdStatReportBean != null) {
        jsonObject.put("uniqid", newDownloadAdStatReportBean.getUniqid());
        jsonObject.put("slotId", newDownloadAdStatReportBean.getSlotId());
        jsonObject.put("adId", newDownloadAdStatReportBean.getAdId());
        jsonObject.put("adPageType", newDownloadAdStatReportBean.getAdPageType());
        jsonObject.put("source", newDownloadAdStatReportBean.getSource());
        jsonObject.put("adConductType", newDownloadAdStatReportBean.getAdConductType());
        jsonObject.put("isBtn", newDownloadAdStatReportBean.isBtn() ? 1 : 0);
        jsonObject.put("downloader_type", ReaderConfig2.getInstance().getAdDownloaderConf());
        jsonObject.put("creative_type", newDownloadAdStatReportBean.getCreativeType());
        jsonObject.put("render_type", newDownloadAdStatReportBean.getRenderType());
        jsonObject.put("qid", newDownloadAdStatReportBean.getQid());
        jsonObject.put("sid", newDownloadAdStatReportBean.getSid());
      }
      StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr12401", "wkr1240101", -1, query(), System.currentTimeMillis(), -1, jsonObject);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns -1 when reading the column throws IllegalStateException. openDownloadedFile treats -1
   * as "do nothing".
   */
  private long getDownloadId(Cursor cursor) {
    long downloadId = -1;
    try {
      downloadId = cursor.getLong(cursor.getColumnIndex("_id"));
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }

    return downloadId;
  }

  /**
   * Selects visible rows whose status is neither 200 nor 500. If any exist and
   * DownloadTaskConfig.SWITCH_KEY is not empty, it also starts DownloadService. Failures while
   * starting the service are swallowed.
   */
  private void loadDownloadingCursor() {
    //未完成且可见的下载任务
    Cursor notDownloaderCloud = null;
    try {
      notDownloaderCloud = context.getContentResolver()
          .query(DownloadContract.CONTENT_URI, null,
              "dc_status!='200' AND dc_status!='500' AND is_visible_in_downloads_ui!='0'", null, null);
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      if(notDownloaderCloud!= null && notDownloaderCloud.getCount() >0) {
        if(StringUtils.isNotEmpty(DownloadTaskConfig.SWITCH_KEY)){
          // Android O and later require startForegroundService for this start.
          if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, DownloadService.class));
          } else {
            context.startService(new Intent(context, DownloadService.class));
          }
        }
      }
    } catch (Exception e) {
    }

    // Wraps the single result in a MergeCursor. If the query failed, the field stays null.
    if (null != notDownloaderCloud) {
      downloadingCursor = new MergeCursor(new Cursor[]{notDownloaderCloud});
    }
  }

  /**
   * A null or empty message shows the plain loading view.
   */
  private void showLoadingDialog(String msg) {
    if (isFinishing()) {
      return;
    }
    if (null == loadingDialog) {
      loadingDialog = new LoadingDialog(this);
    }
    if (TextUtils.isEmpty(msg)) {
      loadingDialog.showLoading();
    } else {
      loadingDialog.showLoadingWithMessage(msg);
    }
  }

  /**
   * Defaults to 0 when the column read throws IllegalStateException.
   */
  private int getSourceDb(Cursor cursor) {
    int sourceDb = 0;
    try {
      sourceDb = cursor.getInt(cursor.getColumnIndex("source_db"));
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }

    return sourceDb;
  }

  /**
   * Only status 200 rows land here, so status 500 rows appear in neither group.
   */
  private void loadDownloadedCursor() {
    //已完成且可见的下载任务
    Cursor downloaderCloud = null;
    try {
      downloaderCloud = context.getContentResolver()
          .query(DownloadContract.CONTENT_URI, null,
              "dc_status='200' AND is_visible_in_downloads_ui!='0'", null, null);
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (null != downloaderCloud) {
      downloadedCursor = new MergeCursor(new Cursor[]{downloaderCloud});
    }
  }

  /**
   * Reads the stored path from _data and aborts if it yields no path or the id is -1. An existing
   * APK triggers one install-click report per report bean (or a single report with null when the
   * list is empty, and none without an ad task), then an ad pending-status update and removal from
   * DownloadUtil. Any other existing file opens in a viewer. A missing file shows a toast and
   * deletes the record. All exceptions are printed and swallowed.
   */
  private void openDownloadedFile(Cursor cursor) {
    try {
      long downloadId = getDownloadId(cursor);

      final String filename = cursor.getString(cursor.getColumnIndex("_data"));
      File f = new File(filename);
      Uri uri = Uri.parse(Uri.fromFile(f).toString());
      if (null == uri || null == uri.getPath() || downloadId == -1) {
        return;
      }
      File file = new File(uri.getPath());
      if (file.exists()) {
        // The check is on the text ending only, with no dot required.
        if (file.getAbsolutePath().endsWith("apk")) {
          DownloadAdInfo downloadAdInfo = AdDownloadManager.getInstance().getDownloadTask(downloadId);
          if (downloadAdInfo != null) {
            List<NewDownloadAdStatReportBean> list = downloadAdInfo.getReportBeans();
            if (list == null || list.isEmpty()) {
              reportInstallClick(null);
            } else {
              for (NewDownloadAdStatReportBean bean : list) {
                reportInstallClick(bean);
              }
            }
          }
          AdDownloadManager.getInstance().setPendingStatus(downloadId, 3);
          DownloadUtil.from(WKRApplication.getInstance()).remove(downloadId);
        } else {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          // The FileProvider authority is the package name plus ".fileprovider". The MIME type
          // comes from the row's mimetype column.
          intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), cursor.getString(cursor.getColumnIndex("mimetype")));
          // The read grant lets the receiving app open the content URI. NEW_TASK is set because
          // the intent is started from context.
          intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
        }
      } else {
        ToastUtil.show(context.getString(R.string.download_apk_file_notfound));
        // A record whose file no longer exists is removed so it stops appearing.
        downloadHelper.removeTask(downloadId);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Both cursors must be loaded before the adapter is built, because they are passed to it (either
   * may be null).
   */
  private void initData() {
    setSupportActionBar(toolbar);
    setTitle("下载管理");

    downloadHelper = new DownloadHelper(context);
    loadDownloadingCursor();
    loadDownloadedCursor();

    listView.setHeaderView(getLayoutInflater().inflate(R.layout.dm_down_list_group, listView, false));

    adapter = new DownloadListAdapter(context, downloadingCursor, downloadedCursor, listView, downloadHelper,
        downloadingSelectionListener, downloadedSelectionListener);
    listView.setAdapter(adapter);
    listView.setOnChildClickListener(childClickListener);

    // Both groups start expanded.
    listView.expandGroup(0);
    listView.expandGroup(1);
  }

  private void initView() {
    setContentView(R.layout.activity_download_manager);
    toolbar = findViewById(R.id.toolbar);
    editText = findViewById(R.id.tv_edit);
    selectionMenu = findViewById(R.id.load_selection_menu);
    selectAllCheckBox = findViewById(R.id.load_checkbox_select);
    deleteLayout = findViewById(R.id.load_deselect_all);
    checkAllLayout = findViewById(R.id.load_checkbox_all);
    deleteIcon = findViewById(R.id.iv_delete);
    deleteText = findViewById(R.id.tv_delete);
    listView = findViewById(R.id.explistview);

    // The check-all row and the delete row share menuClickListener, which branches on the view id.
    checkAllLayout.setOnClickListener(menuClickListener);
    selectAllCheckBox.setOnCheckedChangeListener(checkAllListener);
    deleteLayout.setOnClickListener(menuClickListener);
    // Nothing is selected at start, so delete starts disabled.
    deleteText.setEnabled(false);
    deleteIcon.setEnabled(false);
    editText.setOnClickListener(this);
  }

  /**
   * Asks for confirmation. On OK it shows the loading dialog and runs the removals on a
   * DeleteThread, then returns to the UI thread to leave edit mode.
   */
  private void showDeleteDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(R.string.download_dialog_warm_prompt);
    View view = LayoutInflater.from(context).inflate(R.layout.dm_down_dialog_message, null);
    builder.setView(view);
    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        showLoadingDialog(null);
        new DeleteThread(new DeleteCallback() {
          // Resets to normal mode: edit label, hidden menu, adapter out of edit mode, refreshed
          // rows.
          public void onDeleteFinished() {
            dismissLoadingDialog();
            isNormalMode = true;
            editText.setText(R.string.download_manager_edit);
            supportInvalidateOptionsMenu();
            selectionMenu.setVisibility(View.GONE);
            adapter.setEditMode(false);
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

          }

          @Override
          public void delete() {

            Iterator<DownloadItem> it = selectedItems.iterator();
            while (it.hasNext()) {
              DownloadItem item = it.next();

              long id = item.downloadId;
              // Each item's task is removed from the helper, cancelled in DownloadUtils, and
              // reported with a stat event keyed by its id.
              downloadHelper.removeTask(id);
              DownloadUtils.getInstance().cancel(id);
              DownloadStatUtil.reportEvent("download_funid_04", DownloadStatUtil.buildId(id));

              // Removing through the iterator allows removal during the loop and leaves the set
              // empty for the next edit session.
              it.remove();

            }

            // View changes in onDeleteFinished must run on the main thread.
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                onDeleteFinished();
              }
            });

          }
        }).start();

      }
    });
    builder.setNegativeButton(android.R.string.cancel, null);
    builder.show();
  }

  /**
   * True hides the menu and ends edit mode in the adapter. False shows it and starts edit mode.
   * toggleEditMode passes isNormalMode, so normal mode means hidden.
   */
  private void toggleSelectionMenu(boolean uninstallMenu) {
    if (uninstallMenu) {
      selectionMenu.setVisibility(View.GONE);
      selectionMenu.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dm_footer_disappear));

      adapter.setEditMode(false);
    } else {
      selectionMenu.setVisibility(View.VISIBLE);
      selectionMenu.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dm_footer_appear));

      adapter.setEditMode(true);
    }

    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
  }

  @Override
  protected void initContent() {
    // Views are found before initData, which uses the toolbar and listView.
    initStatusBar();
    initView();
    initData();
  }

  /**
   * Does nothing when either cursor is null or both are empty.
   */
  public void toggleEditMode() {

    //没有下载记录时不能编辑
    if(downloadingCursor == null || downloadedCursor == null) {
      return;
    }

    if (downloadingCursor.getCount() == 0 && downloadedCursor.getCount() == 0) {
      return;
    }
    if (isNormalMode) {
      isNormalMode = false;
      editText.setText(R.string.download_manager_cancel);
    } else {
      isNormalMode = true;
      editText.setText(R.string.download_manager_edit);
    }
    toggleSelectionMenu(isNormalMode);
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.tv_edit) {
      toggleEditMode();
    }
  }

  @Override
  protected int getBackgroundColorRes() {
    return R.color.transparent;
  }

  @Override
  protected boolean isSwipeBackEnabled() {
    return true;
  }

  @Override
  protected String getPageId() {
    // Also passed to the stat report in reportInstallClick.
    return "wkr124";
  }

  @Override
  protected boolean isStatusBarFullscreen() {
    return false;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Closing each MergeCursor also closes the provider cursor it wraps.
    if (downloadingCursor != null) {
      downloadingCursor.close();
    }
    if (downloadedCursor != null) {
      downloadedCursor.close();
    }
  }

  /**
   * Runs the callback's delete() on its own thread. A null callback makes the thread a no-op.
   */
  private class DeleteThread extends Thread {

    private DeleteCallback callback;

    public DeleteThread(DeleteCallback callback) {
      this.callback = callback;
    }

    @Override
    public void run() {
      super.run();
      if (callback != null) {
        callback.delete();
      }
    }
  }

  /**
   * Declares only delete(). onDeleteFinished is an extra method of the anonymous implementation,
   * which calls it itself.
   */
  private interface DeleteCallback {

    void delete();
  }


  /**
   * One row's identity is the pair (sourceDb, downloadId), so the same id from different source
   * databases counts as two items.
   */
  public static class DownloadItem {
    public long downloadId;
    public int sourceDb;

    @Override
    public boolean equals(Object obj) {
      if (obj instanceof DownloadItem) {
        DownloadItem other = (DownloadItem) obj;
        if (other.sourceDb == this.sourceDb &&
            other.downloadId == this.downloadId) {
          return true;
        }
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Consistent with equals because equal items share sourceDb. All items from one source
      // database share a hash value.
      return sourceDb;

    }

    @Override
    public String toString() {
      return "DownloadItem{" +
          "downloadId=" + downloadId +
          ", sourceDb=" + sourceDb +
          '}';
    }
  }
}
