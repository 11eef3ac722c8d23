/*
 * Declares the server's REST endpoints for Retrofit, which APIHandler turns into a working
 * service; each method only builds a Call, and nothing is sent until the caller executes or
 * enqueues it. Form-encoded calls send every entry of the given map as a form field, so the keys
 * must match the server's field names. Calls that need a signed-in user take the whole
 * Authorization header value from the caller, and each response is parsed by Gson into the given
 * data class.
 */
package com.app.mia.webservices

import com.app.artbookapp.model.ArtListResData
import com.app.artbookapp.model.ArtResData
import com.app.artbookapp.model.AuthData
import com.app.artbookapp.model.CategoryListResData
import com.app.artbookapp.model.FriendListResData
import com.app.artbookapp.model.FriendResData
import com.app.artbookapp.model.NotificationListResData
import com.app.artbookapp.model.NotificationResData
import com.app.artbookapp.model.PaintingListResData
import com.app.artbookapp.model.UserListResData

import java.util.HashMap

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface APIInterface {

    /**
     * Sends no Authorization header, like the forgotten password, social and sign-up calls.
     */
    @FormUrlEncoded
    @POST("login")
    fun LoginApi(
        @FieldMap requestBody: HashMap<String, String>
    ): Call<AuthData>

    @FormUrlEncoded
    @POST("forget-password")
    fun ForgotApi(
        @FieldMap requestBody: HashMap<String, String>
    ): Call<AuthData>

    @FormUrlEncoded
    @POST("change-password")
    fun ChangeApi(
        @FieldMap requestBody: HashMap<String, String>,
        @Header("Authorization") Authorization: String
    ): Call<AuthData>

    @GET("users")
    fun GetUserListApi(
        @Header("Authorization") Authorization: String
    ): Call<UserListResData>

    /**
     * Same users path as GetUserListApi, with latitude and longitude appended as query parameters,
     * e.g. users?latitude=12.5&longitude=77.1.
     */
    @GET("users")
    fun GetMapListApi(
        @Query("latitude") latitude: String,
        @Query("longitude") longitude: String,
        @Header("Authorization") Authorization: String
    ): Call<UserListResData>

    /**
     * The body is sent as given, so the caller builds the full request body, such as a multipart
     * form carrying the file; add-art and edit-art work the same way.
     */
    @POST("update-profile")
    fun UpdateProfileApi(
        @Body file: RequestBody,
        @Header("Authorization") Authorization: String
    ): Call<AuthData>

    @GET("categories")
    fun GetCategoryListApi(
        @Header("Authorization") Authorization: String
    ): Call<CategoryListResData>

    @GET("painting-sizes")
    fun GetPaintingSizeListApi(
        @Header("Authorization") Authorization: String
    ): Call<PaintingListResData>

    @GET("arts")
    fun GetMyArtListApi(
        @Header("Authorization") Authorization: String
    ): Call<ArtListResData>

    @GET("following-art")
    fun GetUserArtListApi(
        @Header("Authorization") Authorization: String
    ): Call<ArtListResData>

    @GET("notifications")
    fun GetNotificationListApi(
        @Header("Authorization") Authorization: String
    ): Call<NotificationListResData>

    /**
     * Shares the delete path with DeleteNotificationApi; only the notification_id query parameter
     * tells the two calls apart.
     */
    @GET("delete")
    fun DeleteAllNotificationApi(
        @Header("Authorization") Authorization: String
    ): Call<NotificationResData>

    /**
     * encoded = true puts the id into the path without URL-encoding it, so it must already be
     * valid as a path segment.
     */
    @GET("unblock/{id}")
    fun unblockUserApi(
        @Path("id", encoded = true) user_id: String,
        @Header("Authorization") Authorization: String
    ): Call<ArtResData>

    @GET("block-users")
    fun getBlockedUserListApi(
        @Header("Authorization") Authorization: String
    ): Call<UserListResData>

    @GET("delete")
    fun DeleteNotificationApi(
        @Query("notification_id") notification_id: String,
        @Header("Authorization") Authorization: String
    ): Call<NotificationResData>

    @GET("profile")
    fun GetProfile(
        @Header("Authorization") Authorization: String
    ): Call<AuthData>

    /**
     * Overload that adds other_user_id as a query parameter; the one above sends none.
     */
    @GET("profile")
    fun GetProfile(
        @Header("Authorization") Authorization: String,
        @Query("other_user_id") other_user_id: String
    ): Call<AuthData>

    @POST("add-art")
    fun AddArtApi(
        @Body file: RequestBody,
        @Header("Authorization") Authorization: String
    ): Call<ArtResData>

    @POST("edit-art")
    fun EditArtApi(
        @Body file: RequestBody,
        @Header("Authorization") Authorization: String
    ): Call<ArtResData>

    /**
     * Takes the header first and a single block_user_id field instead of a map.
     */
    @FormUrlEncoded
    @POST("block")
    fun blockUserApi(
        @Header("Authorization") header: String,
        @Field("block_user_id") block_user_id: String
    ): Call<ArtResData>

    @FormUrlEncoded
    @POST("send")
    fun sendRequestApi(
        @FieldMap requestBody: HashMap<String, String>,
        @Header("Authorization") Authorization: String
    ): Call<FriendResData>

    @FormUrlEncoded
    @POST("respond")
    fun respondRequestApi(
        @FieldMap requestBody: HashMap<String, String>,
        @Header("Authorization") Authorization: String
    ): Call<FriendResData>

    @FormUrlEncoded
    @POST("pendding")
    fun GetRequestListApi(
        @FieldMap requestBody: HashMap<String, String>,
        @Header("Authorization") Authorization: String
    ): Call<FriendListResData>

    /**
     * Uses HTTP DELETE with the art id in the path, inserted raw as in unblockUserApi.
     */
    @DELETE("art/{art_id}")
    fun DeleteArtApi(
        @Path("art_id", encoded = true) art_id: String,
        @Header("Authorization") Authorization: String
    ): Call<ArtResData>

    @FormUrlEncoded
    @POST("social-media-register")
    fun SocialApi(
        @FieldMap requestBody: HashMap<String, String>
    ): Call<AuthData>

    @FormUrlEncoded
    @POST("sign-up")
    fun SignupApi(
        @FieldMap requestBody: HashMap<String, String>
    ): Call<AuthData>

    @FormUrlEncoded
    @POST("report-admin")
    fun reportToAdminApi(
        @FieldMap requestBody: HashMap<String, String>,
        @Header("Authorization") header: String
    ): Call<AuthData>
}
