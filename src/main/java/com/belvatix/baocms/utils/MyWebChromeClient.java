/*
 * Adds no overrides, so it behaves exactly like the default WebChromeClient.
 */
package com.belvatix.baocms.utils;

import android.webkit.WebChromeClient;

public class MyWebChromeClient extends WebChromeClient {
}
