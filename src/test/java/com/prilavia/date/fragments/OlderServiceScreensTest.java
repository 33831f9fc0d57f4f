/*
 * Drives the older matchmaking screens end to end under Robolectric against the shared
 * ReplacementServer. Each test logs in with a fixture account through AppRun and opens either the
 * sliding-menu home or a service fragment. It waits with AppRun.idleUntil for the screen to fill
 * from the server, then checks the views, the next started intent and the account state the server
 * holds. Payment results come from PayTask's static paid flag, which makes pay answer status 9000
 * instead of 6001. Every test that sets the flag puts it back to false in a finally block, so
 * later tests see unpaid orders again.
 */
package com.prilavia.date.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.prilavia.date.AppRun;
import com.prilavia.date.PrilaviaDateHomeActivity;
import com.prilavia.date.R;
import com.prilavia.date.activity.BuyWebBrowserActivity;
import com.prilavia.date.activity.HomeActivity;
import com.prilavia.date.activity.PrefferUserActivity;
import com.prilavia.date.been.admire.AdmireUser;
import com.prilavia.date.been.admire.LikeListSearchResponse;
import com.prilavia.date.server.ReplacementServer;
import com.prilavia.date.utils.CommonUtils;
import com.prilavia.date.utils.SeachListUtils;
import com.prilavia.date.utils.Utils;
import com.prilavia.date.wxapi.ServiceWebActivity;
import com.prilavia.date.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older matchmaking and service screens: the sliding-menu home's pages and the H5 service pages. */
@RunWith(RobolectricTestRunner.class)
public class OlderServiceScreensTest {

    /**
     * Used to read an account back after a screen has acted, for example its accountType or its id
     * in a URL.
     */
    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.shared();
    }

    /** Logs in from the start and opens the sliding-menu home, as the host would. */
    private static PrilaviaDateHomeActivity slidingHome(String phone, String password) throws Exception {
        // The login activity only serves as the Context of the explicit intent; the cast holds
        // because the intent names PrilaviaDateHomeActivity.
        Activity home = AppRun.launch(AppRun.startLoggedIn(phone, password));
        return (PrilaviaDateHomeActivity) AppRun.launch(new Intent(home, PrilaviaDateHomeActivity.class));
    }

    private static boolean shows(Activity activity, String text) throws InterruptedException {
        // Gives false when the text has not appeared within 10 seconds, so callers wrap it in
        // assertTrue.
        return AppRun.idleUntil(() -> AppRun.texts(activity.getWindow().getDecorView()).contains(text), 10000);
    }

    /** The names of the members a match-maker grid shows. */
    private static String names(GridView grid) {
        StringBuilder names = new StringBuilder();
        // The adapter is checked for null on every pass, so a grid with no adapter yet gives an
        // empty string instead of a NullPointerException; callers poll until the names arrive.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            // The cast assumes every adapter item is an AdmireUser. A space follows each nickname
            // and trim drops the last one, so two members give "A B" and one member gives just its
            // name.
            names.append(((AdmireUser) grid.getAdapter().getItem(i)).getOppInfo().getNickName()).append(' ');
        }
        return names.toString().trim();
    }

    private static void show(FragmentActivity activity, Fragment fragment) {
        // commitNow runs the replace synchronously, so the fragment's view exists when this
        // returns; the test calls getView() right after.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.slidingmenumain, fragment).commitNow();
    }

    @Test
    public void theMenusMatchmakingPageListsTheFinishedRequestsAndOpensTheMember() throws Exception {
        PrilaviaDateHomeActivity home = slidingHome("13800000002", "secret2");
        // The love_line menu item opens the matchmaking page, whose count header and grid fill
        // asynchronously from the server.
        home.findViewById(R.id.love_line).performClick();
        assertTrue(shows(home, "我的牵线次数: 3"));
        GridView grid = (GridView) home.findViewById(R.id.gv_fragment_content);
        assertTrue(AppRun.idleUntil(() -> names(grid).equals("陈刚"), 10000));
        // Idles 300 ms on a condition that never holds, so pending layout and posted work settle
        // and the grid's first child exists before it is clicked.
        AppRun.idleUntil(() -> false, 300);
        grid.getChildAt(0).findViewById(R.id.iv_item_gv_find_love).performClick();
        // nextStarted waits up to 10 seconds for the intent the click started; launching it lets
        // the test read the profile screen's title.
        Activity profile = AppRun.launch(AppRun.nextStarted(10000));
        assertEquals(PrefferUserActivity.class, profile.getClass());
        assertEquals("陈刚", ((TextView) profile.findViewById(R.id.preferred_title_tv)).getText().toString());

        // the split lists, each filled by the like list of its type as its handler expects
        Fragment_Match_Maker_UnderWay underWay = new Fragment_Match_Maker_UnderWay();
        show(home, underWay);
        // Each list request is made by hand with 5 for the underway page and 6 for the finished
        // page. The fragment's own handler and static searchResult are the targets, so the
        // response lands where that fragment reads it.
        SeachListUtils.SearchLikeList(home, 5, underWay.handler, 40, Fragment_Match_Maker_UnderWay.searchResult);
        GridView inProgress = (GridView) underWay.getView().findViewById(R.id.gv_fragment_content);
        assertTrue(AppRun.idleUntil(() -> names(inProgress).equals("张伟"), 10000));
        Fragment_Match_Maker_Complete complete = new Fragment_Match_Maker_Complete();
        show(home, complete);
        SeachListUtils.SearchLikeList(home, 6, complete.handler, 40, Fragment_Match_Maker_Complete.searchResult);
        GridView finished = (GridView) complete.getView().findViewById(R.id.gv_fragment_content);
        assertTrue(AppRun.idleUntil(() -> names(finished).equals("陈刚"), 10000));
    }

    @Test
    public void aLikeListOfSeveralPagesIsWholeWhenItsEndIsReported() throws Exception {
        AppRun.launch(AppRun.startLoggedIn("13800000001", "secret1"));
        LikeListSearchResponse likes = new LikeListSearchResponse();
        // A one-element array so the lambda can write it: -1 means no message yet, -2 means a
        // message other than completion, and any other value is the list size at completion.
        int[] atEnd = {-1};
        Handler handler = new Handler(msg -> {
            // The size is read when the completion message arrives, so the assertion sees what
            // likes held at that moment, not later.
            atEnd[0] = msg.what == SeachListUtils.COMMIN_HTTP_REQUEST_COMPLETE ? likes.getResult().getList().size() : -2;
            return true;
        });
        // The application context is enough here; results are written into likes, the same object
        // the handler reads.
        SeachListUtils.SearchLikeList(RuntimeEnvironment.getApplication(), 2, handler, 1, likes);
        assertTrue(AppRun.idleUntil(() -> atEnd[0] != -1, 10000));
        assertEquals(2, atEnd[0]);
    }

    @Test
    public void othersGetTheServiceCentreWithTheirAccountAndAnOlderPackageOpensOnlyWhenPaid() throws Exception {
        PrilaviaDateHomeActivity home = slidingHome("13800000003", "secret3");
        home.findViewById(R.id.love_line).performClick();
        assertTrue(shows(home, "红娘牵线"));
        // This account's page shows the matchmaking title and then its empty-message panel.
        assertTrue(AppRun.idleUntil(() -> home.findViewById(R.id.rl_fragment_empty_msg_root).isShown(), 10000));

        PrilaviaDateHomeActivity other = slidingHome("13800000001", "secret1");
        other.findViewById(R.id.love_line).performClick();
        assertTrue(shows(other, "0次"));
        other.findViewById(R.id.btn_half_year_package).performClick();
        // The package button starts the buy browser rather than paying in place; the test launches
        // that intent itself so it can play the page.
        Intent buy = AppRun.nextStarted(5000);
        assertEquals(BuyWebBrowserActivity.class.getName(), buy.getComponent().getClassName());
        Activity page = AppRun.launch(buy);
        // With the paid flag still false, PayTask.pay answers status 6001, so the page shows the
        // cancelled-payment toast and the server's accountType stays 0.
        assertTrue(AppRun.playPage((WebView) page.findViewById(R.id.wv_date_webview), "").contains("人工半年包"));
        assertTrue(AppRun.toastShows("已取消支付", 5000));
        assertEquals(0, server.findUser("13800000001").profile.optInt("accountType"));

        // With the flag set, pay answers status 9000 and echoes the order, so replaying the same
        // intent reaches the success toast and finishes with RESULT_OK.
        PayTask.setPaid(true);
        try {
            Activity paid = AppRun.launch(buy);
            AppRun.playPage((WebView) paid.findViewById(R.id.wv_date_webview), "");
            assertTrue(AppRun.toastShows("人工半年包开通成功", 5000));
            assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
        } finally {
            PayTask.setPaid(false);
        }
    }

    @Test
    public void aMonthPackageCardBuysTheMonthPackageWithAMonthMore() throws Exception {
        Activity home = AppRun.launch(AppRun.startLoggedIn("13800000001", "secret1"));
        CommonUtils.leaveToBuyActivity(home, 3); // the 立即使用 of a card of type 2000
        Activity page = AppRun.launch(AppRun.nextStarted(5000));
        // The flag is set before the page is played, because pay reads it when the page places its
        // order.
        PayTask.setPaid(true);
        try {
            assertTrue(AppRun.playPage((WebView) page.findViewById(R.id.wv_date_webview), "").contains("自助单月包买一送一"));
            assertTrue(AppRun.toastShows("会员服务开通成功", 5000));
        } finally {
            PayTask.setPaid(false);
        }
    }

    @Test
    public void theH5ServiceTabShowsTheMatchmakingServicesToOthersAndTheListsToPremiumMembers() throws Exception {
        HomeActivity home = (HomeActivity) AppRun.launch(AppRun.startLoggedIn("13800000001", "secret1"));
        MatchServiceFragment services = new MatchServiceFragment();
        // Added to the activity's own container with commitNow, so the fragment and its child tabs
        // start at once.
        home.getSupportFragmentManager().beginTransaction().add(R.id.container, services).commitNow();
        // The result is not asserted: this only waits until the child tab fragment exists before
        // the web view is read.
        AppRun.idleUntil(() -> services.getChildFragmentManager().findFragmentByTag(MatchServiceQXFragment.TAG) != null, 10000);
        WebView qx = (WebView) services.getView().findViewById(R.id.match_service_wv);
        // playPage runs the loaded page with "-" and returns its text, which for this account must
        // offer the six-month matchmaking membership.
        assertTrue(AppRun.playPage(qx, "-").contains("6个月牵线会员"));
        MatchServiceWPFragment wp = new MatchServiceWPFragment(); // the membership tab of the other flavours
        home.getSupportFragmentManager().beginTransaction().add(R.id.container, wp).commitNow();
        WebView membership = (WebView) wp.getView().findViewById(R.id.match_service_wv);
        // The membership tab loads its URL only after its progress bar has run, so the test waits
        // for a loaded URL before playing the page.
        AppRun.idleUntil(() -> shadowOf(membership).getLastLoadedUrl() != null, 5000); // after its progress bar's run
        assertTrue(AppRun.playPage(membership, "-").contains("1个月相亲会员"));

        HomeActivity premium = (HomeActivity) AppRun.launch(AppRun.startLoggedIn("13800000002", "secret2"));
        premium.getSupportFragmentManager().beginTransaction().add(R.id.container, new MatchServiceFragment()).commitNow();
        // For the second account the service fragment is expected to put MatchFragment into the
        // activity's fragment manager under its TAG instead of the service pages.
        assertTrue(AppRun.idleUntil(() -> premium.getSupportFragmentManager().findFragmentByTag(MatchFragment.TAG) instanceof MatchFragment, 10000));
    }

    @Test
    public void theServicePageLoadsTheAddressItIsGivenAndBuysThroughThePayEntry() throws Exception {
        Activity home = AppRun.launch(AppRun.startLoggedIn("13800000001", "secret1"));
        Activity web = AppRun.launch(new Intent(home, ServiceWebActivity.class)
                .putExtra("service_web_request_url", Utils.getServiceWPH5Url()));
        WebView webView = (WebView) web.findViewById(R.id.service_web_wv);
        // The loaded URL must start with the server base, the /xqservice path and the logged-in
        // account's id followed by '&', so uid is the first query parameter and more follow it.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(server.getUrl() + "/xqservice?uid=" + server.findUser("13800000001").id + "&"));
        // Choosing xq01_2 on the page starts the pay entry activity, whose pay_request_url must
        // carry that type.
        assertTrue(AppRun.playPage(webView, "xq01_2").contains("1个月相亲会员"));
        Intent pay = AppRun.nextStarted(5000);
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getStringExtra("pay_request_url").contains("type=xq01_2"));
    }
}
