/*
 * Shows a search screen: when it opens it fetches a list of suggested keywords from the API and
 * shows them in a grid, and it also accepts a typed keyword. Tapping a grid item or the search
 * button opens CommonFirstActivity with a relative URL of the form
 * /mobile/<segment>/index/keyword/<keyword>.html. For grid items the segment comes from each
 * item's type code. For typed searches it comes from search_type, which the type dialog's callback
 * overwrites and the search button reads. The first successful keyword response also stores the
 * response cookie string in BaoCMSApplication.cookieStore if none is stored yet.
 */
package com.belvatix.baocms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvatix.baocms.BaoCMSApplication;
import com.belvatix.baocms.R;
import com.belvatix.baocms.adapter.KeywordAdapter;
import com.belvatix.baocms.dialog.TypeDialog;
import com.belvatix.baocms.model.BaoRepo;
import com.belvatix.baocms.model.MsgInfos;
import com.belvatix.baocms.utils.ApiModule;
import com.belvatix.baocms.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchActivity extends Activity implements View.OnClickListener {

    private ImageView mBackIv;

    TextView mTitleTv;

    GridView mKeywordGridView;

    /**
     * Starts empty and is replaced by the response list on success; the grid's click handler reads
     * items from it by position.
     */
    private List<MsgInfos> msgInfos = new ArrayList<MsgInfos>();

    KeywordAdapter keywordAdapter;

    EditText mSearchEt;

    TextView mSearchBtn;

    TextView mBusinessTv;

    /**
     * Path segment for typed searches, starting as "shop"; only the type dialog changes it, and
     * the keyword grid never reads it.
     */
    String search_type = "shop";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        mKeywordGridView = (GridView) findViewById(R.id.search_keyword);
        mSearchEt = (EditText) findViewById(R.id.search_search);
        mSearchBtn = (TextView) findViewById(R.id.search_searchbtn);
        mBusinessTv = (TextView) findViewById(R.id.search_business);
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mTitleTv.setText("搜索");
        mBackIv.setOnClickListener(this);
        mBusinessTv.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);

        // Runs once per onCreate; the grid stays empty and unclickable until a successful response
        // arrives.
        requestKeyword();


    }


    private void requestKeyword() {
        ApiModule.apiService().requestKeyword("index", "keywords", "appv2", new Callback<BaoRepo>() {
            @Override
            public void success(BaoRepo jhRepo, Response response) {
                // Captures the cookie only when none is stored, so the first response that gets
                // here sets it and later responses leave it alone.
                if (BaoCMSApplication.cookieStore == null) {
                    BaoCMSApplication.cookieStore = Utils.getCookieString(response);
                }
                // A ret of 0 means success; any other value leaves the grid without an adapter or
                // a click listener.
                if (jhRepo.ret == 0) {
                    msgInfos = jhRepo.msg;
                    keywordAdapter = new KeywordAdapter(SearchActivity.this, msgInfos);
                    mKeywordGridView.setAdapter(keywordAdapter);
                    mKeywordGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                            Intent i = new Intent();
                            String type = null;
                            // Maps the item's type code to a path segment: "0" or "1" gives shop,
                            // "2", "5" and "6" give tuan, "3" gives life and "4" gives mall; any
                            // other code leaves type null, and string concatenation then puts the
                            // text null into the path.
                            if (msgInfos.get(position).type.equals("0")||msgInfos.get(position).type.equals("1")) {
                                type = "shop";
                            } else if (msgInfos.get(position).type.equals("2")) {
                                type = "tuan";
                            } else if (msgInfos.get(position).type.equals("3")) {
                                type = "life";
                            } else if (msgInfos.get(position).type.equals("4")) {
                                type = "mall";
                            } else if (msgInfos.get(position).type.equals("5")) {
                                type = "tuan";
                            } else if (msgInfos.get(position).type.equals("6")) {
                                type = "tuan";
                            }
                            // Every case builds the same URL and opens the same activity, so
                            // position only matters through the item it selects; for example, an
                            // item with type "3" and keyword pizza opens
                            // /mobile/life/index/keyword/pizza.html.
                            switch (position) {
                                case 0:
                                    i.setClass(SearchActivity.this, CommonFirstActivity.class);
                                    i.putExtra("url", "/mobile/" + type + "/index/keyword/" + msgInfos.get(position).keyword + ".html");
                                    SearchActivity.this.startActivity(i);
                                    break;
                                case 1:
                                    i.setClass(SearchActivity.this, CommonFirstActivity.class);
                                    i.putExtra("url", "/mobile/" + type + "/index/keyword/" + msgInfos.get(position).keyword + ".html");
                                    SearchActivity.this.startActivity(i);
                                    break;
                                case 2:
                                    i.setClass(SearchActivity.this, CommonFirstActivity.class);
                                    i.putExtra("url", "/mobile/" + type + "/index/keyword/" + msgInfos.get(position).keyword + ".html");
                                    SearchActivity.this.startActivity(i);
                                    break;
                                case 3:
                                    i.setClass(SearchActivity.this, CommonFirstActivity.class);
                                    i.putExtra("url", "/mobile/" + type + "/index/keyword/" + msgInfos.get(position).keyword + ".html");
                                    SearchActivity.this.startActivity(i);
                                    break;
                                case 4:
                                    i.setClass(SearchActivity.this, CommonFirstActivity.class);
                                    i.putExtra("url", "/mobile/" + type + "/index/keyword/" + msgInfos.get(position).keyword + ".html");
                                    SearchActivity.this.startActivity(i);
                                    break;
                                case 5:
                                    i.setClass(SearchActivity.this, CommonFirstActivity.class);
                                    i.putExtra("url", "/mobile/" + type + "/index/keyword/" + msgInfos.get(position).keyword + ".html");
                                    SearchActivity.this.startActivity(i);
                                    break;
                                case 6:
                                default:
                                    i.setClass(SearchActivity.this, CommonFirstActivity.class);
                                    i.putExtra("url", "/mobile/" + type + "/index/keyword/" + msgInfos.get(position).keyword + ".html");
                                    SearchActivity.this.startActivity(i);
                                    break;
                            }
                        }
                    });

                }
            }

            // Failures are ignored: no message is shown and the grid stays empty.
            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                SearchActivity.this.finish();
                break;
            case R.id.search_searchbtn:
                // The text is used exactly as typed, so an empty box with the default type gives
                // /mobile/shop/index/keyword/.html.
                String edit = mSearchEt.getText().toString();
                Intent i = new Intent();
                i.setClass(SearchActivity.this,CommonFirstActivity.class);
                i.putExtra("url","/mobile/"+search_type+"/index/keyword/"+edit+".html");
                SearchActivity.this.startActivity(i);
                break;
            case R.id.search_business:
                // The callback returns a label to display and a path segment; the two are kept
                // separately in the label view and search_type.
                TypeDialog typeDialog = new TypeDialog(this, R.style.DialogTheme,new TypeDialog.OnTypeDialogListener() {
                    @Override
                    public void Type(String type,String url) {
                        mBusinessTv.setText(type);
                        // The choice lasts until the dialog is used again and affects only the
                        // search button, not grid taps.
                        search_type = url;
                    }
                });
                typeDialog.show();
                break;
        }
    }
}
