/*
 * Runs a profile editor where the user changes the avatar and the nickname. An avatar click checks
 * storage permission and then opens a chooser with three sources: gallery pick, camera capture
 * into avatarTmpFile, and get-content. handlePickResult turns the result into a file path. Images
 * under 350 px on a side are uploaded as they are, and larger ones go through the system crop into
 * avatarCropFile before upload. The upload result comes back as an EventBus event that refreshes
 * the avatar and deletes both cache files. A refused permission leads to a dialog and the settings
 * screen, and onResume checks the permission again on return; the nickname is edited in a separate
 * activity.
 */
package com.zennora.reader.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.User;
import com.zennora.reader.config.StoragePaths;
import com.zennora.reader.dialog.PermissionAskDialog;
import com.zennora.reader.json.JsonConverter;
import com.zennora.reader.mvp.presenter.AccountManager;
import com.zennora.reader.mvp.model.RespBean.UploadAvatarRespBean;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserManager;
import com.zennora.reader.view.CircleImageView;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request codes used here: 0 for storage permission, 2 for the chooser, 3 for crop, 4 for nickname
 * edit and 22 for the settings screen. Case 1 in onActivityResult crops avatarTmpFile.
 */
public class EditUserInfoActivity extends BaseActivity
{
    /**
     * The only permission checked and requested; hasStoragePermission loops over this array, so
     * adding entries makes every one of them required.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Toolbar toolbar;
    private View averageLayout;
    private CircleImageView avatarView;
    private View nickNameLayout;
    private TextView nickNameText;
    /**
     * Side in pixels of the square crop output, and also the size limit below which a picked image
     * skips cropping.
     */
    private int avatarSize = 350;
    /**
     * Camera output target; startPickChooser replaces and deletes it on every chooser launch, and
     * handlePickResult reads it when the result has no data.
     */
    private File avatarTmpFile;
    /**
     * Crop output file; case 3 uploads from it and a successful upload deletes it.
     */
    private File avatarCropFile;
    /**
     * Set in onActivityResult for request 22 and cleared by the next onResume.
     */
    private boolean fromPermissionSettings = false;
    /**
     * Makes the re-check after returning from settings run once, on the first resume that sees
     * both flags set.
     */
    private boolean pendingPermissionCheck = false;
    /**
     * Created on first use and reused, so the callbacks are attached only once.
     */
    private PermissionAskDialog permissionDialog = null;

    /**
     * initView runs before initData because initData uses the toolbar and the avatar and nickname
     * views it looks up.
     */
    @Override
    protected void setupContent()
    {
        setContentView(R.layout.ac_edit_user_info);
        initView();
        initData();
    }

    /**
     * Resets the toolbar title each time the menu is prepared; returning true keeps the menu
     * shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        toolbar.setTitle(R.string.edit_user_info);
        return true;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    /**
     * Ignores the requested color and always passes transparent to the base class.
     */
    @Override
    protected void applyStatusBarColor(int color)
    {
        super.applyStatusBarColor(R.color.transparent);
    }

    /**
     * With no stored account the method returns after setting the action bar, leaving the layout's
     * default avatar and nickname.
     */
    private void initData()
    {
        setSupportActionBar(this.toolbar);
        User.UserAccount account = UserManager.getUserAccount();
        if (account == null)
            return;
        String avatar = account.avatar;
        if (!TextUtils.isEmpty(avatar))
        {
            // The default avatar shows while loading and also replaces an image that fails to
            // load.
            Glide.with(this).load(avatar).asBitmap().centerCrop().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(avatarView);
        }

        if (!TextUtils.isEmpty(account.nickname))
        {
            String nickName = account.nickname;
            // Long nicknames are cut to 22 characters for display only; a 30-character name shows
            // its first 22.
            if (nickName.length() > 22)
            {
                nickName = nickName.substring(0, 22);
            }
            nickNameText.setText(nickName);
        }
    }

    private void initView()
    {
        toolbar = findViewById(R.id.toolbar);
        averageLayout = findViewById(R.id.average_layout);
        avatarView = findViewById(R.id.average_head);
        nickNameLayout = findViewById(R.id.nick_name_layout);
        nickNameText = findViewById(R.id.nick_name_tv);
        // The avatar click reports a stats click with type 0, then starts the permission check and
        // pick flow.
        averageLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", 0);
                    // Only JSONObject.put can throw here; catching the exception keeps the click
                    // working when the report payload fails.
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr7401", "wkr740101", -1, null, System.currentTimeMillis(), -1, jsonObject);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                checkPermissionAndPick();
            }
        });
        // The nickname click reports type 1 and opens ModifyNickNameActivity under request 4,
        // which onActivityResult handles.
        nickNameLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", 1);
                    StatReporter.getInstance().reportNativeClick(getExtSourceId(), getPageId(), "wkr7401", "wkr740101", -1, null, System.currentTimeMillis(), -1, jsonObject);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                Intent intent = new Intent(EditUserInfoActivity.this, ModifyNickNameActivity.class);
                startActivityForResult(intent, 4);
            }
        });
    }

    /**
     * 调用系统的裁剪功能
     */
    public void cropImage(Uri uri)
    {
        // Asks for a 1:1 crop scaled to avatarSize x avatarSize and written to avatarCropFile.
        // Because return-data is false, case 3 of onActivityResult reads the file and not the
        // result intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // From Android N the input URI comes from FileProvider, and the crop app needs these
        // grants to read it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", avatarSize);
        intent.putExtra("outputY", avatarSize);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(avatarCropFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("scale", true);
        startActivityForResult(intent, 3);
    }

    /**
     * Deletes earlier files first, so the length checks in handlePickResult and case 3 only see
     * output from this run.
     */
    private void startPickChooser()
    {
        avatarTmpFile = new File(StoragePaths.resolveCacheFile("avatar_tmp.jpg"));
        if (avatarTmpFile.exists())
        {
            avatarTmpFile.delete();
        }
        avatarCropFile = new File(StoragePaths.resolveCacheFile("avatar_crop.jpg"));
        if (avatarCropFile.exists())
        {
            avatarCropFile.delete();
        }
        // Parent directories are created so the camera and the crop app can write into them.
        if (!avatarTmpFile.getParentFile().exists())
        {
            avatarTmpFile.getParentFile().mkdirs();
        }
        if (!avatarCropFile.getParentFile().exists())
        {
            avatarCropFile.getParentFile().mkdirs();
        }
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        pickIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri outUri = Uri.fromFile(avatarTmpFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            outUri = FileProvider.getUriForFile(context, "com.zennora.reader.tianman.fileprovider", avatarTmpFile);
            captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        Intent getContent = new Intent(Intent.ACTION_GET_CONTENT);
        getContent.setType("image/*");
        getContent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        getContent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        // The gallery pick is the chooser's main target; camera and get-content are added as extra
        // entries, and all three return under request 2.
        Intent chooserIntent = Intent.createChooser(pickIntent, getString(R.string.choose_image_source));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent, getContent});
        startActivityForResult(chooserIntent, 2);
    }

    /**
     * A null intent is treated as a camera capture that wrote avatarTmpFile; File.length() is 0
     * when nothing was written, so the method returns.
     */
    private void handlePickResult(Intent data)
    {
        String filePath = null;
        Uri uri = null;
        int sdkVersion = Build.VERSION.SDK_INT;
        if (data == null)
        {
            if (avatarTmpFile.length() > 0)
                filePath = avatarTmpFile.getAbsolutePath();
        }
        else
        {
            uri = data.getData();
            if (uri == null || TextUtils.isEmpty(uri.toString()))
            {
                return;
            }
            // A media document URI carries an id such as "image:42". The part after the colon is
            // used as the MediaStore _ID to look up the file path.
            if (sdkVersion >= 19 && DocumentsContract.isDocumentUri(this, uri) && "com.android.providers.media.documents".equals(uri.getAuthority()))
            {
                String id = DocumentsContract.getDocumentId(uri);
                String[] split = id.split(":");
                String selection = MediaStore.Images.Media._ID + " = ?";
                String[] selectionArgs = {split[1]};
                String[] projection = {MediaStore.Images.Media.DATA};

                // The projection has only DATA, so column 0 holds the file path.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        int columnIndex = 0;
                        filePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
            }
            else
            {
                if ("file".equals(uri.getScheme()))
                {
                    filePath = uri.getPath();
                }
                else
                {
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                    if (cursor != null)
                    {
                        if (cursor.moveToFirst())
                        {
                            int column_index = 0;
                            filePath = cursor.getString(column_index);
                        }
                        cursor.close();
                    }
                }
            }
        }
        if (TextUtils.isEmpty(filePath))
            return;
        // inJustDecodeBounds reads only the dimensions without loading pixels. If the file cannot
        // be decoded the sizes are -1, so it counts as small.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opt);
        // images smaller than the crop size are uploaded as they are
        if (opt.outHeight < avatarSize || opt.outWidth < avatarSize)
        {
            // Example: a 200x800 image fails the width test and is uploaded without cropping,
            // while 1000x800 goes on to cropImage.
            AccountManager.getInstance().uploadAvatar(filePath);
            return;
        }

        File img = new File(filePath);
        // As with the camera, the crop app needs a content URI from Android N on and a file URI
        // before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            uri = FileProvider.getUriForFile(this, "com.zennora.reader.tianman.fileprovider", img);
        }
        else
        {
            uri = Uri.fromFile(img);
        }
        cropImage(uri);
    }

    private void openImageSource()
    {
        startPickChooser();
    }

    /**
     * 是否有权限：读写sd卡
     */
    private boolean hasStoragePermission()
    {
        // Returns false at the first permission that is not granted.
        for (String permission : PERMISSIONS)
        {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * A request with code 0 is answered in onRequestPermissionsResult, which opens the picker or
     * shows the explanation dialog.
     */
    private void checkPermissionAndPick()
    {
        if (hasStoragePermission())
        {
            openImageSource();
        }
        else
        {
            requestRuntimePermissions(PERMISSIONS, 0);
        }
    }

    private void showPermissionDialog()
    {
        // Showing a dialog on a finishing activity can fail, so it is skipped.
        if (EditUserInfoActivity.this.isFinishing())
        {
            return;
        }

        if (permissionDialog == null)
        {
            permissionDialog = new PermissionAskDialog(this);
            permissionDialog.setDialogTitle(getResources().getString(R.string.average_permission_title));
            permissionDialog.setMessage(getResources().getString(R.string.average_permission_message));
            permissionDialog.setCancelText("取消");
            permissionDialog.setOkText("去授权");

            // Confirm opens the app's settings screen under request 22, and the return is handled
            // through onActivityResult and onResume; cancel leaves the flow ended.
            permissionDialog.setCallback(new PermissionAskDialog.PermissionCallback()
            {
                @Override
                public void onConfirm()
                {
                    openPermissionSettings(22);
                }

                @Override
                public void onCancel()
                {

                }
            });
        }

        // Prevents a second show when a repeated refusal arrives while the dialog is still up.
        if (permissionDialog != null && !permissionDialog.isShowing())
        {
            permissionDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Checks the permission again instead of reading grantResults, so a grant made by any path
        // counts.
        if (requestCode == 0)
        {
            if (hasStoragePermission())
            {
                openImageSource();
            }
            else
            {
                showPermissionDialog();
            }
        }
    }

    /**
     * Delivered on the main thread. Code 0 is success, -3 shows the network tip, and any other
     * code shows a generic failure toast. Each outcome reports result 0 or 1 under the same event
     * id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUploadAvatar(UploadAvatarRespBean avatarRespBean)
    {
        if (avatarRespBean.getCode() != 0)
        {
            if (avatarRespBean.getCode() == -3)
            {
                ToastUtil.show(WKRApplication.getInstance(), R.string.network_exception_tips);
            }
            else
            {
                ToastUtil.show(WKRApplication.getInstance(), "上传失败，请重试");
            }
            try
            {
                JSONObject jsonData = new JSONObject();
                jsonData.put("result", 0);
                StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageId(), null, "wkr2701077", -1, null, System.currentTimeMillis(), jsonData);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return;
        }
        try
        {
            JSONObject jsonData = new JSONObject();
            jsonData.put("result", 1);
            StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageId(), null, "wkr2701077", -1, null, System.currentTimeMillis(), jsonData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        ToastUtil.show(WKRApplication.getInstance(), getString(R.string.avatar_upload_success));
        // Falls back to the stored account avatar when the response carries none.
        String avatar = avatarRespBean.getData().getAvatar();
        if (TextUtils.isEmpty(avatar))
        {
            avatar = UserManager.getUserAccount().avatar;
        }
        Glide.with(this).load(avatar).asBitmap().centerCrop().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(avatarView);
        // The temp files are deleted only after success; after a failure they stay until the next
        // chooser launch deletes them.
        if (avatarTmpFile != null && avatarTmpFile.canRead())
        {
            avatarTmpFile.delete();
        }
        if (avatarCropFile != null && avatarCropFile.canRead())
        {
            avatarCropFile.delete();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only successful results run the avatar and nickname handling; a non-OK result is
        // reported only for the crop.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case 1:
                    // Crops avatarTmpFile directly, using the same per-version URI choice as
                    // handlePickResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        Uri imgUri = FileProvider.getUriForFile(this.context, "com.zennora.reader.tianman.fileprovider", avatarTmpFile);
                        cropImage(imgUri);
                    }
                    else
                    {
                        cropImage(Uri.fromFile(avatarTmpFile));
                    }
                    StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageId(), null, "wkr2701075", -1, null, System.currentTimeMillis(), null);
                    break;
                case 2:
                    // Both the direct upload and the crop path start inside handlePickResult; the
                    // stats event is sent even when that method returns early.
                    handlePickResult(data);
                    StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageId(), null, "wkr2701075", -1, null, System.currentTimeMillis(), null);
                    break;
                case 3:
                    // The upload starts only when the crop activity wrote avatarCropFile. The image
                    // itself is read from avatarCropFile.
                    if (avatarCropFile.length() > 0)
                    {
                        AccountManager.getInstance().uploadAvatar(avatarCropFile.getAbsolutePath());
                    }
                    try
                    {
                        JSONObject jsonData = new JSONObject();
                        jsonData.put("action", 1);
                        StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageId(), null, "wkr2701076", -1, null, System.currentTimeMillis(), jsonData);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    // A new nickname is saved into the stored account and persisted as JSON before
                    // being shown cut to 22 characters; an empty one changes nothing.
                    if (data != null)
                    {
                        String nickName = data.getStringExtra("nick_name");
                        if (!TextUtils.isEmpty(nickName))
                        {
                            User.UserAccount account = UserManager.getUserAccount();
                            account.nickname = nickName;
                            UserManager.saveAccountJson(new JsonConverter().toJson(account));
                            if (nickName.length() > 22)
                            {
                                nickName = nickName.substring(0, 22);
                            }
                            nickNameText.setText(nickName);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        else
        {
            switch (requestCode)
            {
                // A crop that ended without RESULT_OK is reported with action 0.
                case 3:
                    try
                    {
                        JSONObject jsonData = new JSONObject();
                        jsonData.put("action", 0);
                        StatReporter.getInstance().reportCustomEvent(getExtSourceId(), getPageId(), null, "wkr2701076", -1, null, System.currentTimeMillis(), jsonData);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }

        }
        // Checked outside both branches, so the return from settings sets the flags whatever
        // result code it brings.
        if (requestCode == 22)
        {
            fromPermissionSettings = true;
            pendingPermissionCheck = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The resume right after returning from settings runs the permission check and picker
        // launch, then clears both flags.
        if (fromPermissionSettings && pendingPermissionCheck)
        {
            pendingPermissionCheck = false;
            if (hasStoragePermission())
            {
                openImageSource();
            }
        }
        // Cleared on every resume, so only the first resume after settings can run the check.
        if (fromPermissionSettings)
        {
            fromPermissionSettings = false;
        }
    }

    /**
     * Page id attached to every stats report sent from this screen.
     */
    @Override
    protected String getPageId()
    {
        return "wkr74";
    }
}
