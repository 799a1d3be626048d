/*
 * Declares the Retrofit endpoints of the HTTP API, each returning an RxJava Observable that
 * performs the request when subscribed. Calls typed Observable<Void> carry no parsed response
 * body. signIn submits a verification code together with the phone fields that verifyCodes posts.
 * The form-encoded methods send their @Field values as the request body.
 */
package com.soltefen.barry.api

import com.soltefen.barry.model.Baby
import com.soltefen.barry.model.Feeds
import com.soltefen.barry.model.Hello
import com.soltefen.barry.model.Invitation
import com.soltefen.barry.model.SimpleFeed
import com.soltefen.barry.model.UserAuth

import retrofit.http.DELETE
import retrofit.http.Field
import retrofit.http.FormUrlEncoded
import retrofit.http.GET
import retrofit.http.POST
import retrofit.http.PUT
import retrofit.http.Path
import retrofit.http.Query

import rx.Observable

interface SoltefenService {

    //region User
    @POST("users/sign_in")
    @FormUrlEncoded
    fun signIn(@Field("user[login]") phone: String, @Field("user[phone_code]") phoneCode: String, @Field("verify_code") verificationCode: String): Observable<UserAuth>

    @POST("verify_codes")
    @FormUrlEncoded
    fun verifyCodes(@Field("phone") phone: String, @Field("phone_code") phoneCode: String): Observable<Void>

    @GET("hello")
    fun hello(): Observable<Hello>

    @PUT("user/auth")
    fun auth(): Observable<UserAuth>
    //endregion

    //region Events
    @GET("feeds")
    fun feeds(@Query("max") max: Long?): Observable<Feeds>

    @GET("feeds/{id}")
    fun feed(@Path("id") id: String): Observable<SimpleFeed>

    @POST("events/{id}/likes")
    fun likeEvent(@Path("id") eventId: Long): Observable<Void>

    /**
     * Removes the like with DELETE on the same path that likeEvent posts to.
     */
    @DELETE("events/{id}/likes")
    fun dislikeEvent(@Path("id") eventId: Long): Observable<Void>

    @POST("events/{id}/comments")
    @FormUrlEncoded
    fun commentEvent(@Path("id") eventId: Long, @Field("comment[content]") comment: String): Observable<Void>
    //endregion

    //region Invitation
    @GET("invitations")
    fun invitations(): Observable<List<Invitation>>

    /**
     * Kotlin callers that omit v send v=2 as a query parameter.
     */
    @GET("invite_codes/{code}")
    fun invitationByCode(@Path("code") code: String, @Query("v") v: Int = 2): Observable<List<Invitation>>

    /**
     * Responds to an invitation by id, sending an op string and a relation as form fields.
     */
    @PUT("invitations/{id}")
    @FormUrlEncoded
    fun handleInvitation(@Path("id") id: Long, @Field("op") operation: String, @Field("relation") relation: String): Observable<Void>

    @PUT("invite_codes/{code}")
    @FormUrlEncoded
    fun acceptInvitation(@Path("code") code: String, @Field("baby_ids") babyIds: String, @Field("relation") relation: String?): Observable<List<Baby>>
    //endregion

}
