/*
 * Uploads one file described by an ApiTokenModel, either as a message attachment or as a temporary
 * file, while a horizontal progress dialog counts kilobytes. onPreExecute builds the dialog.
 * doInBackground sets its maximum from the file size and sends a TypedFile whose writeTo publishes
 * the running kilobyte count. onProgressUpdate then moves the bar on the UI thread. The shared
 * callback parses the reply, records a cache entry for uploaded videos, asks the activity to
 * reload its conversation, and calls OnFinish, an empty hook that subclasses can override. On the
 * success path the activity must implement IActionListener, or the cast throws.
 */
package com.gartarel.common.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class UploadSync extends AsyncTask {
    /**
     * Kilobytes sent so far, written by onProgressUpdate and used as the initial bar position in
     * ShowDialog.
     */
    public int progress = 0;
    public ProgressDialog mProgress;
    public final Activity activity;
    /**
     * The value 1 selects the messaging upload call, and any other process path selects
     * UploadTempFile.
     */
    public final int messageType;
    public final RestClient restClient;
    /**
     * Starts at 100 from the constructor so the dialog has a maximum before the real size is
     * known. doInBackground replaces it with the file length in whole kilobytes.
     */
    public Long fileSizeKb;
    public final String mimeType;
    public final String fileName;
    /**
     * Set in doInBackground and read by the callback for the model's mime type and local path, so
     * it stays null if the request never starts.
     */
    public ApiTokenModel uploadModel = null;
    public static final int DEFAULT_CODE = 0;
    /**
     * The same object serves as the service callback and as the target of the cancel button.
     */
    public final CancelableCallback callback = new CancelableCallback() {
        @Override
        public void onSuccess(Object data, Response response) {
            try { mProgress.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE); }catch (Exception ignore) {}
            int id = -1; // اگر id خالی یا نامعتبر باشه مشکل ایجاد میشه، برای همین باید مقدار اولیه بگیره
            String fileUrl = "";
            Gson gsonBuilder = new Gson();

            // A non-200 reply closes the dialog and skips both the reload and the cache entry, but
            // OnFinish still runs below.
            if(response.getStatus()!=200){
                mProgress.dismiss();
                String json = gsonBuilder.toJson(response);
                try {
                    JsonHelper.GetJsonBody(new JSONObject(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else
            {
                try {
                    String json = gsonBuilder.toJson(response);
                    // The body is expected to be a JSON object whose "message" is an integer id
                    // and which may include "fileurl".
                    String value= JsonHelper.GetJsonBody(new JSONObject(json));

                    JSONObject jsonObject = new JSONObject(value);

                    // If "message" is missing or not numeric, getInt throws, and id stays -1,
                    // which leads to the toast branch.
                    id = jsonObject.getInt("message");
                    if (jsonObject.has("fileurl")) {
                        fileUrl = jsonObject.getString("fileurl");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mProgress.dismiss();
                // A negative id, including the -1 left after a parse error, skips the reload and
                // only shows the toast.
                if(id>=0) {
                    // The check uses the model's mime type, not this task's mimeType field, so
                    // "video/mp4" in the model qualifies.
                    if(!TextUtils.isEmpty(fileUrl) && uploadModel.mimeType.toLowerCase().startsWith("video")) {
                        // نرمال‌سازی آدرس دانلود به آدرس مطلق
                        String absFileUrl = fileUrl;
                        if (absFileUrl.startsWith("/")) {
                            String baseUrl = PrefManager.GetDefHostUrl();
                            if (baseUrl.charAt(baseUrl.length() - 1) == '/') {
                                baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
                            }
                            absFileUrl = baseUrl + absFileUrl;
                        }
                        // The key is "CacheKey" plus the absolute value of the URL's hashCode.
                        // Integer.MIN_VALUE stays negative under Math.abs, which gives
                        // "CacheKey-2147483648". The stored value is the local file path.
                        String hashCode = String.valueOf(Math.abs(absFileUrl.hashCode()));
                        PrefManager prefManager = new PrefManager(activity.getBaseContext());
                        prefManager.SetStringValue("CacheKey" + hashCode, uploadModel.filePath);
                    }
                    ((IActionListener) activity).ReloadConversationFromThread();
                }else{
                    Toast toast = Toast.makeText(activity, "فایل بارگذاری شد", Toast.LENGTH_LONG);
                    toast.show();
                }

            }
            // OnFinish runs after every onSuccess path, including non-200 replies and parse
            // errors.
            OnFinish();

        }

        @Override
        public void onFailure(RetrofitError error) {
            // Failure hides the cancel button and closes the dialog, sends the same
            // "413:"-prefixed report as the success handler's error path with an empty callback,
            // and ends with OnFinish.
            mProgress.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
            mProgress.dismiss();
            ErrorReporting errorReporting = new ErrorReporting(activity.getBaseContext());
            // ایجاد رشته با استفاده از متد Format
            String errorMessage = Utils.Format("can not upload file to server -> message is : {message}",
                    new dic("message", error.getMessage())
            );

            // ارسال خطا به سرویس خطایابی
            errorReporting.SendError("413:" + errorMessage, new CancelableCallback() {
                @Override
                public void onSuccess(Object o, Response response) {
                    // عملیات موفقیت‌آمیز (در صورت نیاز)
                }

                @Override
                public void onFailure(RetrofitError error) {
                    // عملیات شکست (در صورت نیاز)
                }
            });

            Log.e("UploadSync", "onFailure");
            OnFinish();
        }

    };

    /**
     * Builds the determinate dialog in kilobytes. With the constructor default, the maximum starts
     * at 100 until doInBackground sets the real size.
     */
    public void ShowDialog() {
        mProgress = new ProgressDialog(activity);
        mProgress.setIndeterminate(false);

        // این خط برای پیشرفت بار است
        mProgress.setProgress(progress);

        // The Long is turned into text and parsed back to int, which throws NumberFormatException
        // if fileSizeKb is null or larger than Integer.MAX_VALUE.
        mProgress.setMax(Integer.valueOf(String.valueOf(fileSizeKb)));

        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.setMessage("در حال بارگذاری " + fileName + " ...");
        mProgress.setCancelable(false);
        mProgress.setButton(DialogInterface.BUTTON_POSITIVE, "انصراف", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.cancel();
            }
        });
        // This button does not touch the callback, so the upload keeps running after the dialog
        // goes away.
        mProgress.setButton(DialogInterface.BUTTON_NEUTRAL, "نمایش در پس زمینه", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mProgress.hide();
            }
        });
        mProgress.show();


    }

    public void OnFinish() {
    }

    public UploadSync(String processName,Activity activity, String fileName, String mimeType) {
        this.activity = activity;
        if(processName==null){
            processName="/Mobile/Messaging";
        }
        this.messageType = processName.equals("/Mobile/Messaging")?1:2;
        this.fileName = fileName;
        this.mimeType = mimeType;

        PrefManager  prefs = new PrefManager(activity.getBaseContext());
        String domain =   PrefManager.GetDefHostUrl();

        this.restClient = new RestClient( domain+processName);
        this.fileSizeKb=100L ;

    }

    @Override
    public final Object doInBackground(Object[] params) {
        // As in UploadFileSync, execute must receive an ApiTokenModel[] itself, or this cast
        // throws outside the try.
        ApiTokenModel[] models = (ApiTokenModel[]) params;
        try {
            ApiTokenModel model = models[0];
            this.uploadModel = model;
            File file = new File(model.filePath);
            // Integer division rounds down, so a 1500-byte file gives 1 and a file under 1024
            // bytes gives 0. File.length returns 0 for a missing file.
            this.fileSizeKb = file.length() / 1024;
            mProgress.setMax(Integer.valueOf(String.valueOf(this.fileSizeKb)));
            TypedFile typedFile = new TypedFile(this.mimeType, file) {
                @Override
                public void writeTo(OutputStream out) throws IOException {
                    // Streams in 4096-byte chunks. Before each write it flushes, then publishes
                    // the cumulative kilobytes, so after three full chunks, 12288 bytes, it
                    // reports "12".
                    byte[] buffer = new byte[4096];
                    FileInputStream in = new FileInputStream(this.file());
                    long total = 0L;

                    try {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            total += read;
                            out.flush();
                            UploadSync.this.reportProgress(new String[]{String.valueOf(total / 1024L)});
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        in.close();
                    }

                }
            };
            // The messaging call also sends the message text and file description. The temp-file
            // call sends the bearer token instead.
            if(this.messageType==1) {
                restClient.getService().upload(typedFile, model.uniqueid, model.messageText, model.fileDescription, model.token, model.roletype, model.oriention, callback);
            }else{
                restClient.getService().UploadTempFile(typedFile,  model.tokenBearer, model.uniqueid, model.token, model.roletype, model.oriention, callback);
            }
        } catch (Exception e) {
            // String.valueOf turns a null exception message into "null" for the log.
            Log.e("UploadSync", String.valueOf(e.getMessage()));
            return false;
        }

        return true;
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        String[] uploadProgress = (String[]) values;
        // Each value is a decimal kilobyte count produced by writeTo, so parsing back to int
        // succeeds.
        progress = Integer.valueOf(uploadProgress[0]);
        this.mProgress.setProgress(progress);
    }

    @Override
    public final void onPostExecute(Object result) {
        Boolean success = (Boolean) result;
        if (success) {
            Log.e("UploadSync", "Upload zip successfully");

        } else {
            Log.e("UploadSync", "Upload zip failed");
        }
    }

    /**
     * Called from writeTo on the upload thread. publishProgress queues onProgressUpdate on the UI
     * thread.
     */
    void reportProgress(String... values) {
        this.publishProgress(values);
    }

    @Override
    public void onPreExecute() {
        // Create progress dialog

        ShowDialog();
    }


}
