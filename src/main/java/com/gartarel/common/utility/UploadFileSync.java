/*
 * Uploads one file to a path on the configured host while a non-cancelable progress dialog with a
 * cancel button is shown. onPreExecute creates the dialog, doInBackground hands the file and the
 * shared callback to the REST service, and the callback closes the dialog. doInBackground returns
 * true whenever the service call returns without throwing. The server's actual answer arrives only
 * through the callback, and the callback alone reports failures to the error service.
 */
package com.gartarel.common.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.gartarel.common.baseclasses.CancelableCallback;
import com.gartarel.common.baseclasses.IActionListener;
import com.gartarel.common.config.PrefManager;
import com.gartarel.common.model.SendTmpFileModel;
import com.gartarel.common.model.dic;
import com.gartarel.common.service.ErrorReporting;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * AsyncTask that shows a progress dialog while it posts the first SendTmpFileModel passed to
 * execute, as a TypedFile, to the upload address. When listener gets a 200 response, it forwards
 * uploadName and uploadValue to actionListener as "UploadUrlFile".
 */
public class UploadFileSync extends AsyncTask {
    public final Activity activity;
    /**
     * Created in onPreExecute. The callback dereferences it, so it relies on onPreExecute having
     * run first.
     */
    public ProgressDialog progressDialog;
    public final IActionListener actionListener;

    public final String fileName;
    public final String mimeType;
    public final RestClient restClient;
    public static final int DEFAULT_CODE = 0;
    /**
     * The same callback object is given to the service and to the cancel button, so the button's
     * cancel call acts on the request in flight.
     */
    public final CancelableCallback listener = new CancelableCallback() {
        @Override
        public void onSuccess(Object o, Response response) {
            try {
                // Hides the cancel button once an answer arrives. Any exception, for example a
                // missing button, is swallowed so the response is still handled.
                progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
            }catch (Exception ignore) {}
            // Only status 200 counts as success. Any other status, even another 2xx, takes the
            // else branch and never reaches actionListener.
            if(response.getStatus()==200){
                actionListener.onCallFunction("UploadUrlFile",uploadName,uploadValue);
            }else{
                // The whole Response is serialized with Gson and passed through
                // JsonHelper.GetJsonBody. A JSONException is only printed.
                String result = new Gson ().toJson (response);
                try {
                    JsonHelper.GetJsonBody (new JSONObject (result));
                } catch (JSONException e) {
                    e.printStackTrace ();
                }
            }

            // The dialog closes on both the 200 and non-200 paths.
            progressDialog.dismiss ();
        }

        @Override
        public void onFailure(RetrofitError error) {
            // Unlike onSuccess, these two calls are not wrapped in a try.
            progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
            progressDialog.dismiss();
            // The report text gets a fixed "413:" prefix. Both methods of the callback are empty,
            // so whether the report reaches the server has no effect here.
            ErrorReporting errorReporting = new ErrorReporting(activity.getBaseContext());
            // ایجاد رشته با استفاده از متد Format
            String errorMessage = Utils.Format("can not upload file to server -> message is : {message}",
                    new dic("message", error.getMessage())
            );

            // ارسال خطا به سرویس خطایابی
            errorReporting.SendError("413:"+errorMessage, new CancelableCallback() {
                @Override
                public void onSuccess(Object o, Response response) {
                    // عملیات موفقیت‌آمیز (در صورت نیاز)
                }

                @Override
                public void onFailure(RetrofitError error) {
                    // عملیات شکست (در صورت نیاز)
                }
            });



            // Failure does not call actionListener, so the listener hears only about status-200
            // uploads.
            Log.e("UploadFileSync", "onFailure");
        }
    };
/**
 * These two fields hold the values the constructor receives and are read only by the callback on a
 * 200 response.
 */
private String uploadName="";
private String uploadValue="";

    public UploadFileSync(Activity activity, IActionListener actionListener, String name, String mimeType, String url,String uploadName,String uploadValue) {
        this.activity = activity;
        this.actionListener = actionListener;
        this.fileName = name;
        this.mimeType = mimeType;
        String uploadUrl = PrefManager.GetDefHostUrl() + url;
        this.restClient = new RestClient(uploadUrl);
        this.uploadName=uploadName;
        this.uploadValue=uploadValue;
    }

    @Override
    public final Object doInBackground(Object[] objects) {
        // The cast needs execute to receive a SendTmpFileModel[] as its argument array. A plain
        // Object[] throws ClassCastException here, outside the try.
        SendTmpFileModel[] models = (SendTmpFileModel[]) objects;
        try {
            // Only the first model is used. An empty array throws inside the try and makes the
            // result false.
            SendTmpFileModel model = models[0];
            File file = new File(model.filePath);
            // TypedFile ساخته و به سرور ارسال می‌شود
            restClient.getService().UploadFile(new TypedFile(this.mimeType, file), listener);
        } catch (Exception e) {
            Log.e("UploadFileSync", e.getMessage());
            return false;
        }

        // true means only that the request was handed to the service without an exception.
        return true;
    }
    @Override
    public final void onProgressUpdate(Object[] progress) {
        // Expects string values and shows the first one as the dialog message.
        String[] uploadProgress = (String[]) progress;
        this.progressDialog.setMessage(uploadProgress[0]);
    }
    @Override
    public final void onPostExecute(Object result) {
        // The Boolean from doInBackground is only logged, and the dialog is left to the callback.
        Boolean success = (Boolean)result;
        if (success) {
            Log.e("UploadFileSync", "Upload zip successfully");

        } else {
            Log.e("UploadFileSync", "Upload zip failed");
        }
    }

    @Override
        public void onPreExecute() {

            // Create progress dialog
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("در حال بارگذاری "+fileName+" ...");
            // With cancelable false, back presses and outside touches cannot close the dialog.
            // Only the button or the callback can.
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "انصراف", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The button click also closes the dialog through AlertDialog's default
                    // handling, so cancel only has to stop the callback.
                    listener.cancel();

                }
            });
            progressDialog.show();
        }


}
