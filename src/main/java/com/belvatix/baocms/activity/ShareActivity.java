/*
 * Relays the title, content and url extras to the system share sheet as a text/plain ACTION_SEND,
 * then finishes at once, so it never shows a screen of its own.
 */
package com.belvatix.baocms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 分享：把标题、内容和链接交给系统的分享
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        String title = i.getStringExtra("title");
        String content = i.getStringExtra("content");
        String url = i.getStringExtra("url");
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, title);
        // The text is content, or the title when content is null, plus a space and the url when
        // one is given; for example, content null, title "Deals" and url "u" give "Deals u".
        share.putExtra(Intent.EXTRA_TEXT, (content == null ? title : content) + (url == null ? "" : " " + url));
        startActivity(Intent.createChooser(share, "分享到"));
        finish();
    }
}
