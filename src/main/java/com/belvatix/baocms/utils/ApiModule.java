/*
 * Builds a Retrofit client for JHApiService on each call. Its endpoint is the api.url system
 * property, or Api.API_URL when that property is unset. Every request carries
 * BaoCMSApplication.cookieStore as its Cookie header whenever the store is non-null.
 */
package com.belvatix.baocms.utils;

import com.belvatix.baocms.BaoCMSApplication;
import com.belvatix.baocms.model.JHApiService;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class ApiModule {

    // 接口地址，系统属性api.url可以指向别的服务器
    public static JHApiService apiService() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("api.url", Api.API_URL))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // The static store is read when each request is made, so a cookie saved
                        // after the client was built is still sent.
                        if (BaoCMSApplication.cookieStore != null) {
                            request.addHeader("Cookie", BaoCMSApplication.cookieStore);
                        }
                    }
                })
                .build();
        return restAdapter.create(JHApiService.class);
    }
}
