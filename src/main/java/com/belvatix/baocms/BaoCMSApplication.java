/*
 * Initializes the Hawk key-value store and the global ImageLoader once at process start, and holds
 * cookieStore, a process-wide cookie string that MainActivity fills from the location lookup.
 */
package com.belvatix.baocms;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orhanobut.hawk.Hawk;

public class BaoCMSApplication extends Application {

    public static String cookieStore;

    @Override
    public void onCreate() {
        super.onCreate();
        Hawk.init(this).build();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
