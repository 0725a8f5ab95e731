/*
 * Declares the Retrofit endpoints of the site API: every call is a GET to /index.php whose first
 * three arguments go out as the m, a and g query values, followed by call-specific parameters.
 * Each method returns void and reports through its Callback, so results arrive asynchronously
 * rather than as return values. The callback type sets the shape the body is read into: JHRepo for
 * a single MsgInfos, LoginRepo for a status with a text message, BaoRepo for a list.
 */
package com.belvatix.baocms.model;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Retrofit builds the implementation from these annotations; the paths are relative, so the base
 * URL comes from wherever the adapter is created.
 */
public interface JHApiService {
    //数据接口APP
	@GET("/index.php")
	void requestInfo(
            @Query("m") String m,
            @Query("a") String a,
            @Query("g") String g,
            @Query("BAOCMS_TOKEN") String token,
            Callback<JHRepo> cb);
	/**
	 * Passes city_id instead of a token, and reads the result into JHRepo like requestInfo.
	 */
	@GET("/index.php")
	void requestIndex(
            @Query("m") String m,
            @Query("a") String a,
            @Query("g") String g,
            @Query("city_id") String city_id,
            Callback<JHRepo> cb);
	/**
	 * Sends lat and lng as strings, so callers format the coordinates themselves; the reply is
	 * read as JHRepo.
	 */
	@GET("/index.php")
	void requestDingwei(
            @Query("m") String m,
            @Query("a") String a,
            @Query("g") String g,
            @Query("lat") String lat,
            @Query("lng") String lng,
            Callback<JHRepo> cb);


    //注册接口
    @GET("/index.php")
    void requestRegister(
            @Query("m") String m,
            @Query("a") String a,
            @Query("g") String g,
            @Query("account") String account,
            @Query("scode") String scode,
            @Query("password") String password,
            Callback<LoginRepo> cb);

    //登录接口
    @GET("/index.php")
    void requestLogin(
            @Query("m") String m,
            @Query("a") String a,
            @Query("g") String g,
            @Query("account") String account,
            @Query("password") String password,
            Callback<LoginRepo> cb);

    //忘记接口
    @GET("/index.php")
    void requestNewPassword(
            @Query("m") String m,
            @Query("a") String a,
            @Query("g") String g,
            @Query("account") String account,
            @Query("scode") String scode,
            @Query("password") String password,
            Callback<LoginRepo> cb);

    //短信接口
    @GET("/index.php")
    void requestSms(
            @Query("m") String m,
            @Query("a") String a,
            @Query("g") String g,
            @Query("account") String account,
            Callback<LoginRepo> cb);

    //退出接口
    @GET("/index.php")
    void requestLogout(
            @Query("m") String m,
            @Query("a") String a,
            @Query("g") String g,
            Callback<LoginRepo> cb);

    //我的接口
    @GET("/index.php")
    void requestRemind(
            @Query("m") String m,
            @Query("a") String a,
            @Query("g") String g,
            @Query("BAOCMS_TOKEN") String token,
            Callback<LoginRepo> cb);
	/**
	 * Takes only m, a and g, and is the one call whose body is read into BaoRepo, giving a list of
	 * MsgInfos.
	 */
	@GET("/index.php")
	void requestKeyword(
            @Query("m") String m,
            @Query("a") String a,
            @Query("g") String g,
            Callback<BaoRepo> cb);
}
