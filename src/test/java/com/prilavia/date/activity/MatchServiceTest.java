/*
 * Exercises the matchmaking tab, the service centre, buying a plan, the order centre and the
 * matchmaker page against the replacement server. Each test logs in through
 * `AppRun.startLoggedIn`, opening home on a chosen tab through the `PushTag` extra or starting a
 * screen directly. Checks poll the visible texts through `shows`, toasts, started intents, or the
 * server's user records. The payment tests flip a paid flag on the payment SDK class and reset it
 * in a `finally`, so later tests start unpaid.
 */
package com.prilavia.date.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.prilavia.date.AppRun;
import com.prilavia.date.R;
import com.prilavia.date.fragments.MatchFragment;
import com.prilavia.date.server.ReplacementServer;
import com.prilavia.date.server.ServiceApi;
import com.prilavia.date.wxapi.ServiceMatchWebService;
import com.prilavia.date.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The matchmaking tab, the service centre, buying a service, the orders and the matchmaker page. */
@RunWith(RobolectricTestRunner.class)
public class MatchServiceTest {

    /**
     * Used to read users' account type and orders and to settle a payment.
     */
    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.shared();
    }

    /** Logs in from the start and opens the home screen on its matchmaking tab. */
    private Activity matchTab(String phone, String password) throws Exception {
        Intent home = AppRun.startLoggedIn(phone, password);
        // `PushTag` 400 opens home on the matchmaking tab.
        home.putExtra("PushTag", 400);
        return AppRun.launch(home);
    }

    private static boolean shows(Activity activity, String text, long millis) throws InterruptedException {
        // Polls the window's texts, so it waits for content loaded off the main thread.
        return AppRun.idleUntil(() -> AppRun.texts(activity.getWindow().getDecorView()).contains(text), millis);
    }

    /** Taps the first member of a matchmaking list and returns the name the profile opened shows. */
    private static String openFirst(View list) throws Exception {
        // The list is a pull-to-refresh wrapper; its inner grid holds the member items to click.
        android.widget.GridView grid = ((com.prilavia.date.pullrefresh.view.PullToRefreshGridView) list).getRefreshableView();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent profile = AppRun.nextStarted(10000);
        // A member tapped in either list opens the same profile screen, whose title shows the
        // member's name.
        assertEquals(PrefferUserActivity.class.getName(), profile.getComponent().getClassName());
        return ((android.widget.TextView) AppRun.launch(profile).findViewById(R.id.preferred_title_tv)).getText().toString();
    }

    /** Clicks the button of the list row that shows the text. */
    private static void clickInRow(Activity activity, int listId, String text, int buttonId) {
        ListView list = (ListView) activity.findViewById(listId);
        // Only rows currently laid out are searched, so the row must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).findViewById(buttonId).performClick();
                return;
            }
        }
        // Fails the test with the missing text rather than clicking nothing.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void aPremiumMembersMatchmakingTabListsTheRequestsInProgressAndFinished() throws Exception {
        Activity home = matchTab("13800000002", "secret2");
        assertTrue(shows(home, "陈刚，40", 10000)); // each list loads on its own thread
        assertTrue(shows(home, "张伟，38", 10000));
        MatchFragment match = (MatchFragment) ((HomeActivity) home).getSupportFragmentManager().findFragmentByTag(MatchFragment.TAG);
        // The in-progress list holds only the member still being matched; the finished one is
        // marked as a successful match.
        assertTrue(AppRun.texts(match.doFragment.getView()).contains("张伟，38"));
        assertFalse(AppRun.texts(match.doFragment.getView()).contains("陈刚，40"));
        assertTrue(AppRun.texts(match.finishFragment.getView()).contains("牵线成功"));
        // each member opens from the list
        assertEquals("张伟", openFirst(match.doFragment.getView().findViewById(R.id.match_child_ptrgv)));
        assertEquals("陈刚", openFirst(match.finishFragment.getView().findViewById(R.id.match_child_ptrgv)));
    }

    @Test
    public void theServiceCentreAndMyServicesShowThePriceListAndTheAccount() throws Exception {
        Activity home = matchTab("13800000001", "secret1");
        // The service centre shows the premium price list and its price, but not the one-month
        // plan.
        assertTrue(shows(home, "6个月牵线会员", 10000));
        assertTrue(AppRun.texts(home.getWindow().getDecorView()).contains("￥1598"));
        assertFalse(AppRun.texts(home.getWindow().getDecorView()).contains("1个月相亲会员"));

        home.findViewById(R.id.me_rb).performClick();
        // The me tab's rows exist only after the tab has been built, so the click waits for the
        // row.
        AppRun.idleUntil(() -> home.findViewById(R.id.myuser_myservice_ll) != null, 5000);
        home.findViewById(R.id.myuser_myservice_ll).performClick(); // 我的服务
        Activity services = AppRun.launch(AppRun.nextStarted(5000));
        assertEquals(UserServicePageActivity.class, services.getClass());
        // A plain member's services page shows the ordinary tier and the one-month plan, not the
        // five-matches plan.
        assertTrue(shows(services, "普通用户", 10000));
        assertTrue(AppRun.texts(services.getWindow().getDecorView()).contains("1个月相亲会员"));
        assertFalse(AppRun.texts(services.getWindow().getDecorView()).contains("5次人工牵线"));
    }

    @Test
    public void aMembersServicesShowTheEndOfTheTerm() throws Exception {
        Activity home = matchTab("13800000003", "secret3");
        Activity services = AppRun.launch(new Intent(home, UserServicePageActivity.class));
        assertTrue(shows(services, "会员到期时间：2027-03-02", 10000));
    }

    @Test
    public void aPurchaseChangesNothingUnlessPaidThenTheAccountIsReloaded() throws Exception {
        Activity home = matchTab("13800000001", "secret1");
        Activity services = AppRun.launch(new Intent(home, UserServicePageActivity.class));
        assertTrue(shows(services, "普通用户", 10000));
        clickInRow(services, R.id.match_service_lv, "6个月牵线会员", R.id.match_price_btn);
        Intent buy = AppRun.nextStarted(5000);
        assertEquals(BuyWebBrowserActivity.class.getName(), buy.getComponent().getClassName());

        Activity unpaid = AppRun.launch(buy);
        // Playing the page with the SDK unpaid gives the cancellation toast, keeps the screen open
        // and leaves the account type at 0 on the server.
        AppRun.playPage((WebView) unpaid.findViewById(R.id.wv_date_webview), "");
        assertTrue(AppRun.toastShows("已取消支付", 5000));
        assertFalse(unpaid.isFinishing());
        assertEquals(0, server.findUser("13800000001").profile.optInt("accountType"));

        // Turns the payment call into a success; the `finally` restores the unpaid default even if
        // an assertion fails.
        PayTask.setPaid(true);
        try {
            Activity paid = AppRun.launch(buy);
            String page = AppRun.playPage((WebView) paid.findViewById(R.id.wv_date_webview), "");
            assertTrue(AppRun.toastShows("6个月牵线会员开通成功", 5000));
            assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
            // Takes the order number from the page's `out_trade_no="…"` field so the server can be
            // told it was paid.
            Matcher order = Pattern.compile("out_trade_no=\"(\\w+)\"").matcher(page);
            assertTrue(order.find());
            ServiceApi.settle(server, order.group(1)); // Alipay's notice of the payment to the server
        } finally {
            PayTask.setPaid(false);
        }
        // Hands the buy screen's OK result to the services page, which reloads the account; six
        // matches and the premium plan then show.
        shadowOf(services).receiveResult(buy, Activity.RESULT_OK, null);
        assertTrue(shows(services, "我的牵线次数：6次", 10000));
        assertTrue(AppRun.texts(services.getWindow().getDecorView()).contains("牵线会员"));
        assertTrue(AppRun.texts(services.getWindow().getDecorView()).contains("5次人工牵线"));
    }

    @Test
    public void anH5ServicePageBuysThroughThePayEntryWithAlipayOrWeChat() throws Exception {
        Activity home = matchTab("13800000002", "secret2");
        Activity web = AppRun.launch(new Intent(home, ServiceMatchWebService.class));
        AppRun.playPage((WebView) web.findViewById(R.id.match_service_wv), "xq05");
        Intent pay = AppRun.nextStarted(5000);
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());

        // The controller is kept so later payment outcomes can be delivered as new intents to the
        // same entry screen.
        ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup();
        AppRun.playPage((WebView) entry.get().findViewById(R.id.pay_wv), "");
        assertTrue(AppRun.toastShows("已取消支付", 5000));
        // Clears earlier toasts so the next check must see a fresh cancellation toast.
        ShadowToast.reset();
        entry.newIntent(new Intent());
        assertTrue(AppRun.toastShows("已取消支付", 5000));

        // With the WeChat flag set, the same new-intent delivery now reports success, finishes the
        // screen and sets `RESULT_OK`.
        WXAPIFactory.setPaid(true);
        try {
            entry.newIntent(new Intent());
            assertTrue(AppRun.toastShows("服务开通成功", 10000));
            assertTrue(entry.get().isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(entry.get()).getResultCode());
        } finally {
            WXAPIFactory.setPaid(false);
        }
    }

    @Test
    public void ordersListUnpaidAndPaidOnesAndAnUnpaidOneIsPaidOrCancelled() throws Exception {
        Activity home = matchTab("13800000002", "secret2");
        // A cancelled purchase of plan 4 leaves an unpaid order for the order centre to list.
        Activity buy = AppRun.launch(new Intent(home, BuyWebBrowserActivity.class).putExtra("buytag", 4));
        AppRun.playPage((WebView) buy.findViewById(R.id.wv_date_webview), "");
        assertTrue(AppRun.toastShows("已取消支付", 5000));

        Activity orders = AppRun.launch(new Intent(home, OrderCenterActivity.class));
        assertTrue(shows(orders, "5次人工牵线", 10000));
        // The second order the server holds for her; the pay button must pass this id on as
        // `buyorderid`.
        String orderId = server.findUser("13800000002").orders.get(1).getString("orderID");
        orders.findViewById(R.id.pay_now).performClick();
        Intent pay = AppRun.nextStarted(5000);
        assertEquals(orderId, pay.getStringExtra("buyorderid"));
        Activity payPage = AppRun.launch(pay);
        // The pay screen loads its page with the order id in the query.
        assertTrue(shadowOf((WebView) payPage.findViewById(R.id.wv_date_webview)).getLastLoadedUrl().contains("&orderid=" + orderId));

        orders.findViewById(R.id.cancel_order).performClick();
        // Cancelling needs the confirmation dialog's OK; the server then holds one order and the
        // unpaid list is empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_alter_ok).performClick();
        assertTrue(shows(orders, "暂无订单", 10000));
        assertEquals(1, server.findUser("13800000002").orders.size());

        // The paid tab lists the earlier paid order by its number.
        orders.findViewById(R.id.order_payed_rb).performClick();
        assertTrue(shows(orders, "XQ2026021101", 10000));
    }

    @Test
    public void theMeTabsMatchmakerRowOpensThePageWithTheMembersKey() throws Exception {
        Intent start = AppRun.startLoggedIn("13800000002", "secret2");
        // `PushTag` 500 opens home where the me tab's rows can be clicked directly.
        Activity home = AppRun.launch(start.putExtra("PushTag", 500));
        home.findViewById(R.id.myuser_myclould_ll).performClick(); // 我的红娘
        Activity matchmaker = AppRun.launch(AppRun.nextStarted(5000));
        assertEquals(MatchmakerWebBrowserActivity.class, matchmaker.getClass());
        WebView webView = (WebView) matchmaker.findViewById(R.id.wv_date_webview);
        // The page is loaded from the server's assistant path with the member's key in the query.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(server.getUrl() + "/assistant?key="));
        String page = AppRun.playPage(webView, "");
        // The played page names the member's own matchmaker and her remaining matches.
        assertTrue(page.contains("李娜的专属红娘"));
        assertTrue(page.contains("剩余牵线次数：3次"));
    }
}
