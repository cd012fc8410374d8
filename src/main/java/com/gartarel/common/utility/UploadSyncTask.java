/*
 * Uploads one file described by an ApiTokenModel as a plain Runnable, holding the activity only
 * through a WeakReference. run checks the activity and the file, posts creation of a kilobyte
 * progress dialog to the UI thread, and streams the file through a TypedFile whose writeTo posts
 * each running count back to that dialog. The shared callback parses the reply, stores a cache
 * entry for uploaded videos, and deletes temporary files through UploadFinish. It then asks an
 * IActionListener activity to reload, closes the dialog, and calls the empty onFinish hook with a
 * tag naming the path taken.
 */
package com.gartarel.common.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gartarel.common.baseclasses.CancelableCallback;
import com.gartarel.common.baseclasses.IActionListener;
import com.gartarel.common.config.PrefManager;
import com.gartarel.common.model.ApiTokenModel;
import com.gartarel.common.model.dic;
import com.gartarel.common.service.ErrorReporting;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class UploadSyncTask implements Runnable {
    public ProgressDialog progressDialog;
    public final WeakReference<Activity> activityRef; // استفاده از WeakReference برای جلوگیری از نشت حافظه
    /**
     * The value 1 selects the messaging call only when processName equals the default path
     * exactly. Any other path gives 2.
     */
    public final int messageType;
    public final RestClient restClient;
    /**
     * Set by run before showDialog posts its work, then read on the UI thread as the dialog
     * maximum.
     */
    public long fileSizeKb;
    public final String mimeType;
    public final String caption;
    public final ApiTokenModel model;
    public int progress;

    public UploadSyncTask(Activity activity, ApiTokenModel model, String processName, String caption, String mimeType) {
        this.activityRef = new WeakReference<>(activity); // مقداردهی WeakReference
        this.model = model;
        this.caption = caption;
        this.mimeType = mimeType;

        if (processName == null) {
            processName = "MobileVersion/Message/SendMessageUploadFile";
        }
        this.messageType = processName.equals("MobileVersion/Message/SendMessageUploadFile") ? 1 : 2;

        // دریافت Domain
        PrefManager prefs = new PrefManager(activity.getApplicationContext());
        String domain = PrefManager.GetDefHostUrl();

        // مقداردهی Retrofit
        this.restClient = new RestClient(domain + processName);
    }

    // تعریف CancelableCallback برای مدیریت پاسخ‌های شبکه
    public final CancelableCallback callback = new CancelableCallback() {
        // There is no status check: every response is parsed. If the activity has been collected,
        // the method returns before dismissing the dialog or calling onFinish.
        @Override
        public void onSuccess(Object o, Response response) {
            Activity activity = UploadSyncTask.this.activityRef.get();
            if (activity == null) {
                // اگر `activity` دیگر معتبر نیست (مرجع گم شده)، ادامه نده
                return;
            }

            PrefManager prefs = new PrefManager(activity.getApplicationContext());

            try {
                Gson gsonBuilder = new Gson();
                String json = gsonBuilder.toJson(response);
                // The reply body must be a JSON object with an integer "message". If it is
                // missing, a JSONException leads to the error toast.
                String jsonBody = JsonHelper.GetJsonBody(new JSONObject(json));
                JSONObject jsonObject = new JSONObject(jsonBody);

                int id = jsonObject.getInt("message");
                String fileUrl = jsonObject.optString("fileurl", ""); // استفاده از optString برای جلوگیری از خطا

                // A non-negative id is success. A negative id keeps the temp file, shows the toast
                // and skips the reload.
                if (id >= 0) {
                    // عملیات موفق
                    if (!TextUtils.isEmpty(fileUrl) && model.mimeType.toLowerCase().startsWith("video")) {
                        // نرمال‌سازی آدرس دانلود
                        if (fileUrl.startsWith("/")) {
                            String baseUrl = PrefManager.GetDefHostUrl();
                            // endsWith also copes with an empty host string, which then leaves the
                            // URL unchanged apart from concatenation.
                            if (baseUrl.endsWith("/")) {
                                baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
                            }
                            fileUrl = baseUrl + fileUrl;
                        }
                        // This uses the same key scheme as UploadSync, "CacheKey" plus the
                        // absolute hash of the absolute URL, mapped to the local path.
                        String hashCode = String.valueOf(Math.abs(fileUrl.hashCode()));
                        prefs.SetStringValue("CacheKey" + hashCode, model.filePath);
                    }
                    // Deletes the temp file before the reload, so the reloaded conversation cannot
                    // depend on that local copy.
                    UploadFinish(true);
                    if (activity instanceof IActionListener) {
                        ((IActionListener) activity).ReloadConversationFromThread();
                    }
                } else {
                    // خطا در پاسخ
                    Toast.makeText(activity, "فایل بارگذاری شد", Toast.LENGTH_LONG).show();
                }

            } catch (JSONException jsonException) {
                // خطا در "parse"
                ToastUtil.showErrorToast(activity,"خطا در بارگذاری فایل");
                jsonException.printStackTrace();
            } finally {
                // بستن دیالوگ در هر حالت
                if (progressDialog != null) {
                    // This finally block closes the dialog on every path, success, negative id or
                    // parse error, as long as showDialog's posted work has created it.
                    progressDialog.dismiss();
                }
            }
            // Runs after parse errors too, because the catch does not return.
            onFinish("handleSuccess");
        }

        @Override
        public void onFailure(RetrofitError error) {
            // If the activity is gone, the dialog stays up, the temp file stays and onFinish is
            // skipped.
            Activity activity = UploadSyncTask.this.activityRef.get();
            if (activity == null) return; // مرجع از بین رفته باشد

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // A failed upload also deletes a qualifying temp file, so a retry needs the file to be
            // created again.
            UploadFinish(false);

            ErrorReporting errorReporting = new ErrorReporting(activity.getApplicationContext());
            String errorMsg = Utils.Format("can not upload file to server -> message is : {message}",
                    new dic("message", error.getMessage()));

            // The report carries the same "413:" prefix as the other upload tasks, and its outcome
            // is ignored.
            errorReporting.SendError("413:" + errorMsg, new CancelableCallback() {
                @Override
                public void onSuccess(Object o, Response response) { /* هندلینگ موفقیت */ }

                @Override
                public void onFailure(RetrofitError error) { /* هندلینگ شکست */ }
            });
            ToastUtil.showErrorToast(activity,"خطا در بارگذاری فایل");

            onFinish("handleFailure");

            Log.e("UploadSyncTask", "Upload failed: " + error.getMessage());
        }
    };

    @Override
    public void run() {
        // Each early return exits silently: no dialog, no request, no callback and no onFinish.
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return; // مرجع از بین رفته است یا فعالیت بسته شده است
        }

        File file = new File(model.filePath);
        if (!file.exists()) {
            // مدیریت فایل گم‌شده در صورت نیاز
            return;
        }
        // Whole kilobytes rounded down, so 5000 bytes gives a maximum of 4.
        fileSizeKb = file.length() / 1024;

        // If run is itself on the UI thread, runOnUiThread builds the dialog at once. Otherwise
        // the setup is queued.
        showDialog();

        TypedFile typedFile = new TypedFile(mimeType, file) {
            @Override
            public void writeTo(OutputStream out) throws IOException {
                // try-with-resources closes the stream even when a write throws. With a 1024-byte
                // buffer, each full chunk adds 1 kB to the count.
                try (FileInputStream in = new FileInputStream(super.file())) {
                    byte[] buffer = new byte[1024];
                    int read;
                    long total = 0L;
                    while ((read = in.read(buffer)) != -1) {
                        total += read;
                        final long progressKb = total / 1024L;
                        // The narrowing cast holds for counts up to Integer.MAX_VALUE kilobytes.
                        int finalProgress = (int) progressKb;

                        // بروز رسانی نوار پیشرفت در UI
                        Activity activity = UploadSyncTask.this.activityRef.get();
                        // Once the activity is collected, updates are dropped but the bytes keep
                        // flowing to the server.
                        if (activity != null) {
                            // progress is only written on the UI thread, where showDialog also
                            // reads it and, having been posted first, has made the dialog.
                            activity.runOnUiThread(() -> {
                                progress = finalProgress;
                                progressDialog.setProgress(progress);
                            });
                        }

                        // Each chunk is written after its progress is posted. The single flush
                        // comes after the last chunk.
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                }
            }
        };

        // انتخاب کردن فراخوانی داخلی
        if (messageType == 1) {
            // The messaging call sends message text and description, and the temp-file call sends
            // the bearer token. Both share the callback.
            restClient.getService().upload(typedFile,
                    model.uniqueid,
                    model.messageText,
                    model.fileDescription,
                    model.token,
                    model.roletype,
                    model.oriention,
                    callback);
        } else {
            restClient.getService().UploadTempFile(typedFile,
                    model.tokenBearer,
                    model.uniqueid,
                    model.token,
                    model.roletype,
                    model.oriention,
                    callback);
        }

    }

    /**
     * isSuccess is not read. The file is deleted only when the model is marked temporary, the file
     * exists, and its name contains "tmpsendfiletoapp" in any letter case.
     * "TmpSendFileToApp_3.jpg" is deleted and "photo.jpg" is kept. The result of delete is not
     * checked.
     */
    public void UploadFinish(boolean isSuccess) {
        // این متد برای کارهای پس از اتمام بارگذاری تعریف شده است
        // اگر فایل موقت باشد، حذف می‌شود
        if (model.isTemp) {
            File tmpFile = new File(model.filePath);
            if (tmpFile.exists() && tmpFile.getName().toLowerCase().contains("TmpSendFileToApp".toLowerCase())) {
                tmpFile.delete();
            }
        }
    }

    /**
     * A hook for subclasses, given "handleSuccess" or "handleFailure" according to the callback
     * path that ran.
     */
    public void onFinish(String method) {
        // متد برای هماهنگی‌های پس از اتمام عملیات تعریف می‌شود (خالی است)
    }

    /**
     * progressDialog stays null until the posted block runs, which is why the callback checks for
     * null before dismissing.
     */
    public void showDialog() {
        Activity activity = activityRef.get();
        activity.runOnUiThread(() -> {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgress(progress);
            // The maximum comes from fileSizeKb, so run must set the size before calling this
            // method.
            progressDialog.setMax((int) fileSizeKb);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            // نمایش نام فایل ارسال شده
            progressDialog.setMessage("در حال بارگذاری " + caption + " ...");
            // The dialog has no buttons and cannot be canceled, so only the callback closes it.
            progressDialog.setCancelable(false);

            progressDialog.show();
        });
    }
}
