/*
 * Drives the upload of files the user picks or photographs. UploadFileFromFileManager stores a
 * launcher and asks for the camera permission, and RequestPermissionsResult runs that launcher
 * once access is granted. onActivityResult gathers the returned URIs and asks for a message (plus
 * a description when one file was chosen) through NameDescriptionDialog; UploadResultListener then
 * fills pendingItems and calls processNextItem. processNextItem takes one item, copies a content
 * URI into a temp file, compresses videos whose size per frame is high, and passes the file to
 * startUpload, whose UploadSyncTask calls processNextItem again when it finishes, so the items
 * upload one at a time. The host activity forwards its results here and is cast to
 * IFileUploadListener when a file is too large.
 */
package com.gartarel.app.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.fxn.utility.PermUtil;
import com.gartarel.app.DialogActionListener;
import com.gartarel.app.R;
import com.gartarel.app.webview.WebAppInterface;
import com.gartarel.common.baseclasses.IFileUploadListener;
import com.gartarel.common.config.PrefManager;
import com.gartarel.common.model.ApiTokenModel;
import com.gartarel.common.model.MediaFileContext;
import com.gartarel.common.model.UploadFileItem;
import com.gartarel.common.model.namevalue;
import com.gartarel.common.utility.FileHelper;
import com.gartarel.common.utility.UploadSyncTask;
import com.vincent.videocompressor.VideoCompress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

@SuppressWarnings("deprecation")
public class FileUploadHelper {

    public final AppCompatActivity activity;
    /**
     * Static, so it is shared by every helper instance; the latest UploadFileFromFileManager call
     * sets it, and a granted request 9923 runs it.
     */
    public static Runnable onPermissionGranted;
    /**
     * Null until startUpload accepts a file, so ShowUploadDialog depends on an upload having
     * started.
     */
    public UploadSyncTask currentTask;
    /** The running video compression, which the compression dialog's cancel button stops. */
    public AsyncTask compressTask;
    /**
     * Null until UploadResultListener installs the queue; processNextItem polls it and expects it
     * to be set.
     */
    public LinkedList<UploadFileItem> pendingItems;

    public FileUploadHelper(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns the video frame count from the metadata. When the key is missing it falls back to
     * 15, and a non-numeric value throws NumberFormatException.
     */
    public static int getVideoFrameCount(AppCompatActivity ac, File file) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // FileProvider only maps files under the paths configured for the package's
            // ".provider" authority; any other file makes getUriForFile throw
            // IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(ac, ac.getPackageName() + ".provider", file);
            retriever.setDataSource(ac, uri);
            String frameCount = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
            if (frameCount == null) frameCount = "15";
            return Integer.parseInt(frameCount);
        } finally {
            retriever.release();
        }
    }

    /**
     * Reacts only to request codes 9921 and 9923; one denied entry opens the settings dialog, and
     * only 9923 goes on to run the stored launcher when everything is granted.
     */
    public void RequestPermissionsResult(int requestCode,
                                         @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
        if (requestCode != 9921 &&
                requestCode != 9923)
            return;
        // An interrupted request returns empty arrays: nothing was granted or denied.
        if (grantResults.length == 0) return;

        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                SetPermission(PermUtil.permissionStr);
                return;
            }
        }
        if (requestCode == 9923) {
            // Runs the FileChooserLauncher stored by the latest UploadFileFromFileManager call.
            onPermissionGranted.run();
        }
    }

    /**
     * Explains that access is missing; the positive button's action belongs to
     * DialogActionListener with code 1, and the negative button only shows a toast.
     */
    public void SetPermission(String permission) {
        new AlertDialog.Builder(activity).setIcon(R.mipmap.ic_launcher)
                .setTitle("عدم دسترسی")
                .setMessage("برنامه به " + permission + " دسترسی ندارد")
                .setPositiveButton("رفتن به تنظیمات", new DialogActionListener(1, this))
                .setNegativeButton("بستن", new PermissionDeniedClickListener(this, permission))
                .show();
    }

    public void ShowUploadDialog() {
        currentTask.showDialog();
    }

    /**
     * Stores the launcher before asking, because the permission result arrives later through
     * RequestPermissionsResult; code 9923 here must match the code that method checks.
     */
    public void UploadFileFromFileManager(String myFileName, String tokenStr,
                                          String messageText) {
        List<namevalue> permissionList = new ArrayList<>();
        permissionList.add(new namevalue("دوربین", Manifest.permission.CAMERA));
        onPermissionGranted = new FileChooserLauncher(this, myFileName, tokenStr, messageText);
        PermUtil.checkForPermissions(activity, 9923,
                permissionList, new PermissionGrantedCallback(10, this));
    }

    /**
     * Uploads only when fileSize is strictly below uploadMaxSize; equal sizes are refused, e.g.
     * with a limit of 10485760 a file of exactly 10485760 bytes gets the size dialog.
     */
    public final void startUpload(String tokenBearer,
                                  String tempServer,
                                  String mimeType,
                                  String messageText,
                                  String fileDescription,
                                  String uploadId,
                                  String mediaPath,
                                  boolean isTemp,
                                  Long fileSize,
                                  Long uploadMaxSize) {
        if (fileSize < uploadMaxSize) {
            PrefManager prefManager = new PrefManager(activity.getBaseContext());
            // A null MIME type counts as an image, so the task gets the image label.
            boolean isImage = (mimeType == null || mimeType.toLowerCase().contains("image"));
            ApiTokenModel model = new ApiTokenModel();
            model.uniqueid = uploadId;
            model.filePath = mediaPath;

            // The token and role stored in PrefManager travel in the model as well as the
            // tokenBearer argument.
            model.token = prefManager.UserToken();
            model.roletype = prefManager.RoleType();

            model.messageText = messageText;
            model.fileDescription = fileDescription;
            model.oriention = Configuration.ORIENTATION_PORTRAIT;
            model.mimeType = mimeType;
            model.tokenBearer = tokenBearer;
            model.isTemp = isTemp;
            // A new single-thread executor is made for each upload; uploads still run one after
            // another, because the next one starts only from onFinish.
            Executor executor = Executors.newSingleThreadExecutor();

            currentTask = new UploadSyncTask(
                    activity, model,
                    tempServer,
                    isImage ? "عکس" : "فایل", mimeType) {
                // The parent's onFinish gets an empty string, not the task's result, and then the
                // next queued item starts.
                @Override
                public void onFinish(String result) {
                    super.onFinish("");
                    // continue with the next queued file
                    processNextItem();
                }
            };

            executor.execute(currentTask);
        } else {
            // For an oversized file the activity's onFinish is called from the dialog button and
            // processNextItem is not called, so the items still queued are not started from here.
            new AlertDialog.Builder(activity).setCancelable(true)
                    .setMessage("حجم فایل انتخاب شده بیشتر از حد مجاز می باشد")
                    .setNegativeButton("می\u200cپذیرم",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((IFileUploadListener) activity).onFinish();
                                }
                            }
                    ).show();
        }
    }

    public final void processNextItem() {
        // An empty queue ends the chain of uploads.
        if (pendingItems.isEmpty()) return;
        UploadFileItem item = pendingItems.poll();
        Uri uri = item.uri;

        // A file URI whose path exists is used in place; a content URI usually has no real path,
        // so it is copied to a temp file below.
        String path = uri.getPath();
        String fileName;
        File tmpFile = new File(path);
        MediaFileContext mediaFileContext = new MediaFileContext();
        mediaFileContext.isTemp = false;
        if (!tmpFile.exists()) {
            // A path without a dot takes the display name from the content resolver, so an
            // extension can be found.
            if (path.lastIndexOf('.') == -1) {
                Cursor cursor = activity.getContentResolver().query(uri, FileHelper.FILE_PROJECTION, null, null, null);
                cursor.moveToFirst();
                path = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                cursor.close();
            }
            // tmplen is the index just after the last dot (0 when there is none), and fileName
            // ends up holding only an extension: "photo.jpg" gives "jpg", while a dotless display
            // name "report" gives 0 > 0 false and so the whole "report".
            int tmplen = path.lastIndexOf('.') + 1;
            // A last slash after the last dot means the dot belongs to a directory, e.g. "/a.b/c"
            // (6 > 4), so the extension comes from the MIME subtype instead, e.g. "image/png"
            // gives "png".
            if (path.lastIndexOf('/') + 1 > tmplen) {
                fileName = activity.getApplicationContext().getContentResolver().getType(uri);
                fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
            } else {
                fileName = path.substring(tmplen);
            }

            try {
                InputStream in = activity.getContentResolver().openInputStream(uri);
                // The temp file goes in the default temp directory, and its suffix carries the
                // extension found above.
                tmpFile = File.createTempFile("TmpSendFileToApp", "." + fileName);
                FileHelper.copyFile(in, tmpFile);
                // isTemp is set only after a full copy, so a failed copy leaves it false.
                mediaFileContext.isTemp = true;
            } catch (Exception e) {
                e.printStackTrace();
                // A partial copy is removed, so the missing file skips this item below.
                tmpFile.delete();
            }

            mediaFileContext.mediaFile = FileHelper.FileToMediaFile(tmpFile, true);
        } else {
            mediaFileContext.mediaFile = FileHelper.FileToMediaFile(tmpFile, false);
        }
        mediaFileContext.file = tmpFile;
        // These settings are read from WebAppInterface when each item starts, so later items use
        // whatever values are current by then.
        final String UPLOAD_ID = WebAppInterface.UPLOAD_ID;
        final Long UPLOAD_MAX_SIZE = WebAppInterface.UPLOAD_MAX_SIZE;
        final String TOKEN_BEARER_ID = WebAppInterface.TOKEN_BEARER_ID;
        final String TEMP_SERVER = WebAppInterface.TEMP_SERVER;
        try {
            File file = mediaFileContext.file;
            if (!file.exists()) {
                // A file that does not exist, such as one removed after a failed copy, is skipped
                // by moving straight to the next item.
                processNextItem();
                return;
            }
            String mimeType = mediaFileContext.mediaFile.getMimeType();
            long fileSize = file.length();

            if (mimeType.startsWith("video/")) {
                int frameCount = getVideoFrameCount(activity, file);
                // Integer kilobytes per frame, e.g. 3145728 bytes is 3072 KB, which over 300
                // frames gives 10 and uploads as is, but over 100 frames gives 30 and is
                // compressed; a frame count of 0 throws ArithmeticException, and the catch at the
                // end skips the item.
                long average = (fileSize / 1024) / frameCount;
                if (average <= 10) {
                    startUpload(TOKEN_BEARER_ID, TEMP_SERVER, mimeType, item.getMessageText(),
                            item.getFileDescription(),
                            UPLOAD_ID,
                            mediaFileContext.mediaFile.getPath(),
                            mediaFileContext.isTemp,
                            fileSize,
                            UPLOAD_MAX_SIZE);
                } else {
                    // The compressed copy goes in the app cache as CVID_ plus a timestamp to the
                    // second.
                    String destPath = activity.getCacheDir().getPath() +
                            File.separator + "CVID_" +
                            new SimpleDateFormat("yyyyMMdd_HHmmss")
                                    .format(new Date()) +
                            ".mp4";

                    ProgressDialog dialog = new ProgressDialog(activity);
                    // The task is kept in compressTask so the dialog's cancel button can stop it.
                    compressTask = VideoCompress.compressVideoLow(mediaFileContext.mediaFile.getPath(),
                            destPath, new VideoCompress.CompressListener() {
                                @Override
                                public void onStart() {
                                    dialog.setIndeterminate(false);
                                    dialog.setProgress(0);
                                    dialog.setMax(100);
                                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    dialog.setMessage("در حال فشرده سازی فیلم ... با حجم "
                                            + fileSize / 1024 + " kb");
                                    // The dialog cannot be dismissed by back or by touch, so the
                                    // cancel button is the only way to leave it during
                                    // compression.
                                    dialog.setCancelable(false);
                                    dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                                            "انصراف", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    compressTask.cancel(true);
                                                }
                                            });
                                    dialog.show();
                                }

                                @Override
                                public void onSuccess() {
                                    dialog.dismiss();
                                    // The compressed file's own size is checked against the limit;
                                    // isTemp still reflects the original file.
                                    File fl = new File(destPath);
                                    long fSize = fl.length();
                                    startUpload(TOKEN_BEARER_ID, TEMP_SERVER, mimeType,
                                            item.getMessageText(),
                                            item.getFileDescription(),
                                            UPLOAD_ID,
                                            destPath, mediaFileContext.isTemp,
                                            fSize, UPLOAD_MAX_SIZE);
                                }

                                @Override
                                public void onFail() {
                                    // Only closes the dialog; no upload or next item follows from
                                    // here.
                                    dialog.dismiss();
                                }

                                @Override
                                public void onProgress(float percent) {
                                    // The percentage is truncated, e.g. 42.7 shows as 42.
                                    dialog.setProgress((int) percent);
                                }
                            });
                }
            } else {
                startUpload(TOKEN_BEARER_ID, TEMP_SERVER, mimeType,
                        item.getMessageText(),
                        item.getFileDescription(),
                        UPLOAD_ID,
                        mediaFileContext.mediaFile.getPath(),
                        mediaFileContext.isTemp, fileSize,
                        UPLOAD_MAX_SIZE);
            }

        } catch (Exception e) {
            // Any failure while preparing an item, such as an unreadable frame count or a null
            // MIME type, skips it and moves on.
            processNextItem();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 3422 with RESULT_OK is handled; cancelled or unrelated results are ignored.
        if (requestCode != 3422 || resultCode != Activity.RESULT_OK) return;

        ArrayList<UploadFileItem> selectedItems = new ArrayList<>();

        if (data != null) {
            // Results are checked in order: several picked files in ClipData, then a single data
            // URI, then a camera thumbnail in the "data" extra.
            if (data.getClipData() != null) {
                ClipData clipData = data.getClipData();
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    selectedItems.add(new UploadFileItem(item.getUri(), false));
                }
            } else if (data.getData() != null) {
                selectedItems.add(new UploadFileItem(data.getData(), false));
            } else if (data.getExtras() != null && data.getExtras().containsKey("data")) {
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                Uri uri = null;
                try {
                    File file = File.createTempFile("captured_", ".jpg", activity.getCacheDir());
                    FileOutputStream out = new FileOutputStream(file);
                    // Saves the thumbnail as JPEG at quality 90 so it can be uploaded through a
                    // FileProvider URI like the picked files.
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();
                    uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
                } catch (IOException e) {
                }
                // On an IOException the uri stays null and the photo is dropped, which can leave
                // the list empty.
                if (uri != null) {
                    selectedItems.add(new UploadFileItem(uri, true));
                }
            }
        }

        if (selectedItems.isEmpty()) {
            Toast.makeText(activity, "هیچ فایلی انتخاب یا گرفته نشد", Toast.LENGTH_SHORT).show();
            return;
        }

        // the mime types are only queried, the result is not used
        for (UploadFileItem item : selectedItems) {
            String mime = activity.getContentResolver().getType(item.uri);
            if (mime == null || !mime.startsWith("image/")) {
                break;
            }
        }

        // One file gets the description field; for several the field is hidden and only the shared
        // message is asked for.
        if (selectedItems.size() == 1) {
            NameDescriptionDialog dialog = new NameDescriptionDialog(true, new UploadResultListener(this, true, selectedItems));

            dialog.show(activity.getSupportFragmentManager(), "name_description_dialog");
        } else {

            NameDescriptionDialog dialog = new NameDescriptionDialog(false, new UploadResultListener(this, false, selectedItems));

            dialog.show(activity.getSupportFragmentManager(), "name_description_dialog");
        }


    }

    /**
     * Asks for a file description and a message; both buttons use DialogClickListener, which reads
     * the fields and sends them to the listener.
     */
    public static class NameDescriptionDialog extends DialogFragment {

        public final OnResultListener listener;
        public final boolean showDescription;

        public EditText etFileDescription;
        public EditText etMessagetext;
        public Button btnSend;

        /**
         * showDescription decides whether the description field is visible; the listener receives
         * the text when Send is pressed.
         */
        public NameDescriptionDialog(boolean showDescription, OnResultListener listener) {
            this.showDescription = showDescription;
            this.listener = listener;
        }

        /**
         * For the fragment manager, which re-creates the dialog after a rotation or a restore. The
         * listener is not restored, so Send then only closes the dialog.
         */
        public NameDescriptionDialog() {
            this(true, null);
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater,
                                 @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.dialog_name_description, container, false);
        }

        /**
         * Sets up the window each time the dialog becomes visible: Close is wired, outside touches
         * and back cannot dismiss it, and the width is 90% of the screen, e.g. 1080 px gives 972.
         */
        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                // Close is looked up through the dialog, not the fragment view; both refer to the
                // same inflated layout.
                Button btnClose = dialog.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(new DialogClickListener(this, 0));
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int width = (int) (metrics.widthPixels * 0.9);
                dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(Color.WHITE);
                gd.setCornerRadius(32f);
                dialog.getWindow().setBackgroundDrawable(gd);
            }
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // onViewCreated runs before onStart, so the fields exist before either button can be
            // pressed.
            etFileDescription = view.findViewById(R.id.etFileDescription);
            etMessagetext = view.findViewById(R.id.etMessagetext);
            btnSend = view.findViewById(R.id.btnSend);

            // The hidden field still returns its text, which UploadResultListener ignores when
            // several files were picked.
            if (!showDescription) {
                etFileDescription.setVisibility(View.GONE);
            }

            btnSend.setOnClickListener(new DialogClickListener(this, 1));
        }

        public interface OnResultListener {
            void onResult(String fileDescription, String messageText);
        }
    }

}
