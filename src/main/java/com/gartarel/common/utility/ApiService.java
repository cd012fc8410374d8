/*
 * In Retrofit 1, a method that returns void and ends with a Callback runs asynchronously and hands
 * its result to that callback.
 */
package com.gartarel.common.utility;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

/**
 * The school server's calls. Each RestClient is made for one whole address, so every call posts
 * to that address itself.
 */
public interface ApiService {

    /**
     * The message upload: the file plus the text, description, sender and orientation, each as its
     * own multipart part named as the server expects.
     */
    @Multipart
    @POST("/")
    void upload(@Part("file") TypedFile file,
                @Part("uniqueid") String uniqueid,
                @Part("messageText") String messageText,
                @Part("fileDescription") String fileDescription,
                @Part("token") String token,
                @Part("roletype") String roletype,
                @Part("oriention") int oriention,
                Callback<Object> callback);

    /**
     * The temporary upload carries tokenBearer and no message text or description.
     */
    @Multipart
    @POST("/")
    void UploadTempFile(@Part("file") TypedFile file,
                        @Part("tokenBearer") String tokenBearer,
                        @Part("uniqueid") String uniqueid,
                        @Part("token") String token,
                        @Part("roletype") String roletype,
                        @Part("oriention") int oriention,
                        Callback<Object> callback);

    /**
     * Sends the file part alone, with no sender fields.
     */
    @Multipart
    @POST("/")
    void UploadFile(@Part("file") TypedFile file, Callback<Object> callback);

    /**
     * Sent as form fields, not multipart; version is the versionCode, or 0 when it cannot be read.
     */
    @FormUrlEncoded
    @POST("/")
    void SendError(@Field("text") String text, @Field("version") int version, Callback<Object> callback);
}
