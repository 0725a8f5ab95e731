/*
 * Tests the web-page screens under Robolectric: the URL each one loads, the links and back key,
 * the calls its page script makes through the "jsObj" bridge, and the cookies it gives the page.
 * open builds a screen from key and value extras, js calls a bridge method by reflection, and next
 * checks the next screen started. Pages get their cookies from static state:
 * Global.Dingwei_Cookie, Global.Cookie and the user saved with saveUser through UserInfos. All of
 * these, and the CookieManager singleton, are reset or set by each test as it needs. Some screens
 * reload when shown again, either after a cart change on another page or when
 * Global.SHOPCART_REFRESH is set.
 */
package com.belvatix.baocms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belvatix.baocms.activity.CloudActivity;
import com.belvatix.baocms.activity.CommonEightActivity;
import com.belvatix.baocms.activity.CommonFirstActivity;
import com.belvatix.baocms.activity.CommonFiveActivity;
import com.belvatix.baocms.activity.CommonFourActivity;
import com.belvatix.baocms.activity.CommonNineActivity;
import com.belvatix.baocms.activity.CommonSecondActivity;
import com.belvatix.baocms.activity.CommonSevenActivity;
import com.belvatix.baocms.activity.CommonSixActivity;
import com.belvatix.baocms.activity.CommonTenActivity;
import com.belvatix.baocms.activity.CommonThirdActivity;
import com.belvatix.baocms.activity.CommunityActivity;
import com.belvatix.baocms.activity.CommunityDeatailActivity;
import com.belvatix.baocms.activity.EleActivity;
import com.belvatix.baocms.activity.FunctionActivity;
import com.belvatix.baocms.activity.LoginActivity;
import com.belvatix.baocms.activity.MainActivity;
import com.belvatix.baocms.activity.MessageActivity;
import com.belvatix.baocms.activity.PanicBuyActivity;
import com.belvatix.baocms.activity.SetActivity;
import com.belvatix.baocms.activity.ShareActivity;
import com.belvatix.baocms.activity.ShopActivity;
import com.belvatix.baocms.activity.TuanActivity;
import com.belvatix.baocms.model.MsgInfos;
import com.belvatix.baocms.model.UserInfos;
import com.belvatix.baocms.utils.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends AppTestBase {

    /**
     * Extras come in key and value pairs, so open(X, "url", "/a") puts url=/a. An odd count throws
     * at extras[i + 1].
     */
    private static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Every screen built through open shows its page in R.id.first_web. The main tabs use
     * R.id.webview instead; see tab.
     */
    private static WebView web(Activity page) {
        return page.findViewById(R.id.first_web);
    }

    /** Calls the page's jsObj as the page's script would. */
    static void js(WebView web, String method, String... args) throws Exception {
        // Robolectric returns the object the screen registered with addJavascriptInterface under
        // the name "jsObj".
        Object jsObj = shadowOf(web).getJavascriptInterface("jsObj");
        // Every parameter is typed String, so the lookup matches a method with exactly as many
        // String parameters as args given.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = jsObj.getClass().getMethod(method, types);
        // getMethod finds only public methods, but the bridge's class itself may not be public,
        // and reflective calls then need setAccessible.
        m.setAccessible(true);
        // The cast spreads args as separate arguments. Exceptions thrown by the bridge come back
        // wrapped in InvocationTargetException.
        m.invoke(jsObj, (Object[]) args);
    }

    /**
     * Removes and returns the oldest unread started intent and checks its target class. It throws
     * a NullPointerException if nothing was started.
     */
    private static Intent next(Activity page, Class<?> expected) {
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Saves an account with token "tok" and the given cookie string, so screens opened afterwards
     * treat the user as logged in.
     */
    private static void saveUser(String cookie) {
        MsgInfos user = new MsgInfos();
        user.token = "tok";
        user.cookie = cookie;
        UserInfos.getInstance().saveAccount(user);
    }

    @Test
    public void pageCallsMoveDownTheTenLayersBackAndToLogin() throws Exception {
        Global.Dingwei_Cookie = "city_id=3"; // a guest: no saved user
        CommonFirstActivity first = open(CommonFirstActivity.class, "url", "/mobile/tuan/index.html");
        // A path in "url" is loaded on the screen's site host.
        assertEquals("http://www.shop.example/mobile/tuan/index.html", shadowOf(web(first)).getLastLoadedUrl());
        // A link with "undefined" as its second argument opens the next layer, and the current
        // page's path goes with it as "before_url".
        js(web(first), "HtmlcallJava", "/mobile/tuan/detail/1.html", "undefined");
        Intent intent = next(first, CommonSecondActivity.class);
        assertEquals("/mobile/tuan/index.html", intent.getStringExtra("before_url"));
        js(web(first), "goLogin");
        next(first, LoginActivity.class);

        // There are ten entries and CommonTen appears twice, so the last step checks that
        // CommonTen opens another CommonTen.
        Class<?>[] layers = {CommonSecondActivity.class, CommonThirdActivity.class, CommonFourActivity.class,
                CommonFiveActivity.class, CommonSixActivity.class, CommonSevenActivity.class, CommonEightActivity.class,
                CommonNineActivity.class, CommonTenActivity.class, CommonTenActivity.class};
        // A separate fourth-layer page stands for the cart page whose change makes the other
        // layers reload.
        CommonFourActivity cart = open(CommonFourActivity.class, "url", "/p/cart.html", "before_url", "/start.html");
        for (int i = 0; i < layers.length - 1; i++) {
            @SuppressWarnings("unchecked")
            ActivityController<Activity> controller = Robolectric.buildActivity((Class<Activity>) layers[i],
                    new Intent().putExtra("url", "/p/" + i + ".html").putExtra("before_url", "/start.html")).setup();
            // Layer i loads "/p/i.html", so step 0 builds CommonSecond with "/p/0.html" and
            // expects it to open CommonThird.
            Activity layer = controller.get();
            String page = shadowOf(web(layer)).getLastLoadedUrl();
            // Only the path is checked, because the host comes from the screen.
            assertTrue(page.endsWith("/p/" + i + ".html"));
            assertEquals(WebSettings.LOAD_NO_CACHE, web(layer).getSettings().getCacheMode());
            // The city cookie from Global.Dingwei_Cookie is set for the page's URL before it
            // loads.
            assertTrue(CookieManager.getInstance().getCookie(page).contains("city_id=3"));
            js(web(layer), "HtmlcallJava", "/p/next.html", "undefined");
            Intent down = next(layer, layers[i + 1]);
            assertEquals("/p/next.html", down.getStringExtra("url"));
            // Opening the next layer leaves this one running.
            assertFalse(layer.isFinishing());
            js(web(layer), "HtmlcallJava", "/start.html", "undefined"); // back to where the chain began
            // A link equal to the layer's "before_url" finishes the layer instead of opening
            // another.
            assertTrue(layer.isFinishing());

            // a page above it changed the cart: the layer reloads its page when shown again
            web(layer).loadUrl("about:blank");
            CookieManager.getInstance().removeAllCookies(null);
            // A second argument of "/cart.html" marks the cart as changed.
            js(web(cart), "HtmlcallJava", "/p/next.html", "/cart.html");
            // Pausing and resuming shows the layer again, which makes it reload its own page with
            // the cookies set anew.
            controller.pause().resume();
            assertEquals(page, shadowOf(web(layer)).getLastLoadedUrl());
            assertTrue(CookieManager.getInstance().getCookie(page).contains("city_id=3"));
        }
    }

    @Test
    public void pagesGetTheSessionCookiesAndKeepTheCommunityCookie() throws Exception {
        Global.Dingwei_Cookie = "city_id=3";
        CommonFirstActivity first = open(CommonFirstActivity.class, "url", "/mobile/community/index.html");
        String url = "http://www.shop.example/mobile/community/index.html";
        assertTrue(CookieManager.getInstance().getCookie(url).contains("city_id=3"));

        // The user is saved only after the page is open, so the cookie merge below reads the
        // account at page finish.
        saveUser("BAOCMS_TOKEN=tok");
        CookieManager.getInstance().setCookie(url, "community_id=12"); // set by the page
        // When a page finishes loading, its community_id cookie is added to both cookie strings
        // with ";" between them. "city_id=3" becomes "city_id=3;community_id=12", and the user's
        // "BAOCMS_TOKEN=tok" becomes "BAOCMS_TOKEN=tok;community_id=12".
        shadowOf(web(first)).getWebViewClient().onPageFinished(web(first), url);
        assertEquals("city_id=3;community_id=12", Global.Dingwei_Cookie);
        assertEquals("BAOCMS_TOKEN=tok;community_id=12", UserInfos.getInstance().loadAccount().cookie);
        // the loading dialog goes a second after the page has loaded
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Advancing the main looper by one second runs the delayed dismiss of the loading dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the community page then opens the user's community with that cookie
        CookieManager.getInstance().removeAllCookies(null);
        // All cookies were just cleared, so the community_id cookie on the detail URL is set by
        // CommunityActivity itself from the saved Global.Dingwei_Cookie.
        CommunityActivity community = open(CommunityActivity.class, "url", "/mobile/community/index.html");
        assertTrue(CookieManager.getInstance()
                .getCookie("http://www.citymall.example/mobile/community/detail/community_id/12.html")
                .contains("community_id=12"));
        assertEquals("http://www.citymall.example/mobile/community/index.html", shadowOf(web(community)).getLastLoadedUrl());
        // A page titled "我的小区" shows the web_change button.
        shadowOf(web(community)).getWebChromeClient().onReceivedTitle(web(community), "我的小区");
        assertEquals(View.VISIBLE, community.findViewById(R.id.web_change).getVisibility());
        // Links from the community page open in CommonFirstActivity.
        js(web(community), "HtmlcallJava", "/mobile/community/news/1.html", "undefined");
        assertEquals("/mobile/community/news/1.html", next(community, CommonFirstActivity.class).getStringExtra("url"));
    }

    @Test
    public void telLinksDialAndShareHandsThePageToTheShareSheet() throws Exception {
        CommonFirstActivity first = open(CommonFirstActivity.class, "url", "/mobile/shop/detail/shop_id/1.html");
        // A tel: link starts ACTION_DIAL with the same URI, so nothing is called until the user
        // confirms.
        shadowOf(web(first)).getWebViewClient().shouldOverrideUrlLoading(web(first), "tel:055112345");
        Intent call = shadowOf(first).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction()); // the user places the call
        assertEquals("tel:055112345", call.getDataString());

        // The page title becomes the share subject, and getContent gives the text that goes before
        // the page URL.
        shadowOf(web(first)).getWebChromeClient().onReceivedTitle(web(first), "面包坊");
        js(web(first), "getContent", "新鲜面包");
        first.findViewById(R.id.web_share).performClick();
        Intent share = next(first, ShareActivity.class);
        ShareActivity sheet = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        // ShareActivity wraps an ACTION_SEND text intent in a chooser and finishes itself.
        Intent chooser = shadowOf(sheet).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("面包坊", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The share text is the content, a space, and the full URL of the page.
        assertEquals("新鲜面包 http://www.shop.example/mobile/shop/detail/shop_id/1.html",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(sheet.isFinishing());
    }

    /** A link of the page's own site loads in the page; any other site opens in the browser. */
    private static void assertLinks(Activity screen, WebView web) {
        // Builds a link on the host of the loaded page.
        String site = "http://" + Uri.parse(shadowOf(web).getLastLoadedUrl()).getHost() + "/p/2.html";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, site);
        assertEquals(site, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/a.html");
        // A link to another host leaves the last loaded URL unchanged and opens an ACTION_VIEW
        // intent instead. This removes the next started intent, so callers must have read any
        // earlier ones first.
        assertEquals(site, shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://other.example/a.html", browser.getDataString());
    }

    @Test
    public void pageLinksTelLinksAndTheBackKey() throws Exception {
        // The eight screens include the layer pages, detail pages, community, function and message
        // screens, and each gets the same link, tel and back-key checks.
        Activity[] screens = {open(CommonFourActivity.class, "url", "/p/1.html", "before_url", "/start.html"),
                open(CommonFiveActivity.class, "url", "/p/1.html", "before_url", "/start.html"),
                open(CommonNineActivity.class, "url", "/p/1.html", "before_url", "/start.html"),
                open(TuanActivity.class, "tuan_id", "101"), open(ShopActivity.class, "shop_id", "101"),
                open(CommunityActivity.class, "url", "/mobile/community/index.html"),
                open(FunctionActivity.class, "url", "tuan/index"), open(MessageActivity.class, "url", "/mcenter/message/index.html")};
        for (Activity screen : screens) {
            WebView web = web(screen);
            assertLinks(screen, web);
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:055112345");
            assertEquals(Intent.ACTION_DIAL, shadowOf(screen).getNextStartedActivity().getAction());
            // one press of the back key goes one page back
            shadowOf(web).setCanGoBack(true);
            // View keeps its key listener in the private mListenerInfo.mOnKeyListener and offers
            // no getter, so the listener is read by reflection.
            View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
            keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // Down and up together make exactly one goBack call, so only one of the two events
            // goes back.
            assertEquals(1, shadowOf(web).getGoBackInvocations());
        }
    }

    @Test
    public void pagesSyncTheUsersCookieOrTheCookieOfAFailedLogin() throws Exception {
        Global.Dingwei_Cookie = "city_id=3";
        // The saved user's cookie, which carries the token, is synced to each page's URL whatever
        // the layer or screen.
        saveUser("BAOCMS_TOKEN=tok;city_id=3");
        for (Activity page : new Activity[] {open(CommonFirstActivity.class, "url", "/p/1.html"),
                open(CommonThirdActivity.class, "url", "/p/1.html", "before_url", "/start.html"),
                open(FunctionActivity.class, "url", "tuan/index")}) {
            assertTrue(CookieManager.getInstance().getCookie(shadowOf(web(page)).getLastLoadedUrl()).contains("BAOCMS_TOKEN=tok"));
        }

        // a guest whose login failed keeps the cookie that login got
        UserInfos.getInstance().clearAccount();
        // With no saved user, pages take Global.Cookie, here "city_id=2".
        Global.Cookie = "city_id=2";
        // The community screen is kept as a controller so it can be paused and resumed later.
        ActivityController<CommunityActivity> community = Robolectric.buildActivity(CommunityActivity.class,
                new Intent().putExtra("url", "/mobile/community/index.html")).setup();
        for (Activity page : new Activity[] {open(MessageActivity.class, "url", "/mcenter/message/index.html"),
                open(PanicBuyActivity.class, "url", "/mobile/huodong/index.html"), community.get()}) {
            String url = shadowOf(web(page)).getLastLoadedUrl();
            assertTrue(CookieManager.getInstance().getCookie(url).contains("city_id=2"));
        }
        // Blanking the page and clearing cookies makes the reload and the cookie sync visible.
        web(community.get()).loadUrl("about:blank");
        CookieManager.getInstance().removeAllCookies(null);
        // With Global.SHOPCART_REFRESH set, resuming makes the community screen load its index
        // again and set the guest cookie again.
        Global.SHOPCART_REFRESH = true;
        community.pause().resume();
        String url = "http://www.citymall.example/mobile/community/index.html";
        assertEquals(url, shadowOf(web(community.get())).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(url).contains("city_id=2"));
    }

    @Test
    public void expressFabuAndPostFatieButtonsOpenTheirForms() throws Exception {
        CommonFirstActivity express = open(CommonFirstActivity.class, "url", "/mcenter/express/index.html");
        // The express page shows web_fabu. The form is opened through web_right, which starts a
        // second layer on the create page.
        assertEquals(View.VISIBLE, express.findViewById(R.id.web_fabu).getVisibility());
        express.findViewById(R.id.web_right).performClick();
        assertEquals("/mcenter/express/create.html", next(express, CommonSecondActivity.class).getStringExtra("url"));

        // FunctionActivity turns the path "post/index" into "/mobile/post/index.html" on its host,
        // as with "tuan/index" below.
        ActivityController<FunctionActivity> page = Robolectric.buildActivity(FunctionActivity.class,
                new Intent().putExtra("url", "post/index")).setup();
        FunctionActivity post = page.get();
        web(post).loadUrl("about:blank");
        Global.SHOPCART_REFRESH = true; // set at login: the page reloads when shown again
        page.pause().resume();
        assertEquals("http://www.citymall.example/mobile/post/index.html", shadowOf(web(post)).getLastLoadedUrl());
        // The post page shows web_fatie and hides web_share.
        assertEquals(View.VISIBLE, post.findViewById(R.id.web_fatie).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.web_share).getVisibility());
        post.findViewById(R.id.web_fatie).performClick();
        // The fatie button opens the post form path in CommonFirstActivity.
        assertEquals("/mobile/post/fabu", next(post, CommonFirstActivity.class).getStringExtra("url"));
    }

    @Test
    public void detailPagesLoadTheirPages() throws Exception {
        // Each detail screen builds its URL from the id extra on its own host. For example, an ele
        // shop_id of 104 gives "/mobile/ele/shop/shop_id/104.html".
        assertEquals("http://www.mall-site.example/mobile/cloud/detail/goods_id/101.html",
                shadowOf(web(open(CloudActivity.class, "goods_id", "101"))).getLastLoadedUrl());
        assertEquals("http://www.portal.example/mobile/tuan/detail/tuan_id/102.html",
                shadowOf(web(open(TuanActivity.class, "tuan_id", "102"))).getLastLoadedUrl());
        assertEquals("http://www.portal.example/mobile/shop/detail/shop_id/103.html",
                shadowOf(web(open(ShopActivity.class, "shop_id", "103"))).getLastLoadedUrl());
        assertEquals("http://www.citymall.example/mobile/ele/shop/shop_id/104.html",
                shadowOf(web(open(EleActivity.class, "shop_id", "104"))).getLastLoadedUrl());
        assertEquals("http://www.shop.example/mobile/huodong/index.html",
                shadowOf(web(open(PanicBuyActivity.class, "url", "/mobile/huodong/index.html"))).getLastLoadedUrl());
        assertEquals("http://www.shop.example/mcenter/message/index.html",
                shadowOf(web(open(MessageActivity.class, "url", "/mcenter/message/index.html"))).getLastLoadedUrl());
        assertEquals("http://www.citymall.example/mobile/tuan/index.html",
                shadowOf(web(open(FunctionActivity.class, "url", "tuan/index"))).getLastLoadedUrl());
        assertEquals("http://www.citymall.example/mobile/community/detail/community_id/12.html",
                shadowOf(web(open(CommunityDeatailActivity.class, "url", "/mobile/community/detail/community_id/12.html")))
                        .getLastLoadedUrl());
    }

    @Test
    public void messagesFavouritesAndMineTabsLoadTheUsersPages() throws Exception {
        saveUser("BAOCMS_TOKEN=tok");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab fragments come up after start, so the wait is for the last tab's WebView.
        waitFor(() -> tab(main, 3) != null);
        // The message, favourites and mine tabs load their user pages on the portal host, with the
        // saved token cookie set.
        assertEquals("http://www.portal.example/mcenter/message/index.html", shadowOf(tab(main, 1)).getLastLoadedUrl());
        assertEquals("http://www.portal.example/mobile/favorites/index.html", shadowOf(tab(main, 2)).getLastLoadedUrl());
        assertEquals("http://www.portal.example/mcenter/index.html", shadowOf(tab(main, 3)).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie("http://www.portal.example/mcenter/index.html").contains("BAOCMS_TOKEN=tok"));

        for (int i = 1; i <= 3; i++) {
            assertLinks(main, tab(main, i));
        }
        // A link in the message tab opens MessageActivity, and a link in the mine tab opens
        // CommonFirstActivity.
        js(tab(main, 1), "HtmlcallJava", "/mcenter/message/detail/1.html", "undefined");
        assertEquals("/mcenter/message/detail/1.html", next(main, MessageActivity.class).getStringExtra("url"));
        js(tab(main, 3), "HtmlcallJava", "/mcenter/order/index.html", "undefined");
        assertEquals("/mcenter/order/index.html", next(main, CommonFirstActivity.class).getStringExtra("url"));
        js(tab(main, 3), "goLogin");
        next(main, LoginActivity.class);
        ((View) tab(main, 3).getParent()).findViewById(R.id.mine_set).performClick();
        // The settings button sits in the mine tab's layout next to the WebView, reached through
        // its parent, and opens SetActivity.
        next(main, SetActivity.class);
    }

    /**
     * Finds the tab fragment by FragmentPagerAdapter's "android:switcher:<pager id>:<position>"
     * tag. It returns null until both the fragment and its view exist.
     */
    private static WebView tab(MainActivity main, int position) {
        android.support.v4.app.Fragment tab = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_vp + ":" + position);
        return tab == null || tab.getView() == null ? null : (WebView) tab.getView().findViewById(R.id.webview);
    }
}
