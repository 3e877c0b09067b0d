/*
 * Drives HomeFragment inside a bare AppCompatActivity against the shared StubServer, and each test
 * first edits the server's record for its own token. Rx computation timers run on a TestScheduler
 * and main-thread Rx work runs at once, so countdowns move only when a test advances that clock.
 * Network replies are awaited with waitFor. Tests then tap bubbles, buttons and dialogs and check
 * dialog chains, labels, started activities, server counters and the ongoing notification. setUp
 * must run before open(), and resetRx undoes the global Rx hooks after each test.
 */
package com.cytaria.step.quick;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.net.*;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;
import androidx.appcompat.app.AppCompatActivity;
import com.cytaria.step.quick.dialog.*;
import com.cytaria.step.quick.ui.home.HomeFragment;
import com.cytaria.step.quick.util.MmkvUtil;
import com.cytaria.step.quick.view.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.TimeUnit;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.*;
import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** HomeFragment (a screen of another version) hosted in a plain activity, against the server stand-in. */
public class HomeFragmentTest extends AppTestBase {
    private static final String WITHDRAW = "com.cytaria.step.quick.ui.withdraw.CoinsIngotsWithdrawActivity";
    private static final String GAME = "com.cytaria.step.quick.ui.question.IdiomsGameActivity";
    /**
     * Replaces the computation scheduler, so the fragment's Rx timers and countdowns fire only on
     * triggerActions or advanceTimeBy, and waits of minutes take no real time.
     */
    private final TestScheduler clock = new TestScheduler();
    /**
     * Seconds since the epoch, the unit the bubble and packet times on the server user are set in
     * below.
     */
    private final long now = System.currentTimeMillis() / 1000;
    private String token;
    private AppCompatActivity activity;
    private HomeFragment fragment;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true); // frames only as the clock moves: the red packet floats forever
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // Work sent to Rx's main-thread scheduler runs at once on the calling thread instead of
        // waiting for the looper.
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // A new random token per test gives each test a fresh user on the server shared by the
        // class.
        token = UUID.randomUUID().toString();
        MmkvUtil.INSTANCE.set("token", token);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The active network is reported as Wi-Fi.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // Step counting is allowed by default; the permission test revokes it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
    }

    @After
    public void resetRx() {
        // The plugins are global, so the real schedulers and the error handler one test installs
        // must be restored or they leak into later tests.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /** A user who had the new-user packet and signed in today: no dialog opens by itself. */
    private StubServer.User returning() {
        StubServer.User u = server.user(token);
        u.newUserDone = u.againDone = u.signedToday = true;
        u.day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return u;
    }

    private void open() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = new HomeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        frames();
        // The screen counts as loaded once both its red packet details and its account have
        // arrived; triggerActions then runs the Rx work due at the scheduler's current time
        // without moving it, which starts the countdowns.
        waitFor(() -> fragment.getRedDetailBean() != null && fragment.getAccount() != null);
        clock.triggerActions();
        frames();
    }

    /** Lets a second of animation frames (the balances counting up) run. */
    private static void frames() {
        // 70 frames of 16 ms move the paused looper clock by 1120 ms.
        for (int i = 0; i < 70; i++) shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    private <T extends View> T view(int id) {
        return fragment.requireView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        // Waits until the newest dialog is of the given type and showing; an older dialog of that
        // type does not count unless it is the newest.
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private String started() {
        // getNextStartedActivity removes the intent it returns, so each call sees a later start
        // and null means nothing new was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void tap(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void claimedBubbleComesBackAfterItsMinute() {
        StubServer.User u = returning();
        // Only the second of the four times is 0; the dialog opened by btn_get_coins reports
        // position 4, and after the claim bubble_2 waits and 4 leaves the item list.
        u.bubbleAt = new long[]{now, 0, now, now};
        open();
        view(R.id.btn_get_coins).performClick();
        GetCoinDialog get = shown(GetCoinDialog.class);
        assertEquals(4, get.getPosition());
        tap(get, R.id.iv_getcoin_open);
        CoinNextDialog next = shown(CoinNextDialog.class);
        assertEquals("100", text(next, R.id.tv_g_glod));
        Object before = fragment.getRedDetailBean();
        tap(next, R.id.iv_coinnext_close);
        // A reference check: the refresh after closing the dialog installs a new details object,
        // which marks that the reply arrived.
        waitFor(() -> fragment.getRedDetailBean() != before);
        clock.triggerActions();
        RedPacketBubble bubble = view(R.id.bubble_2);
        assertFalse(bubble.getPacketState().isAvailable() || fragment.getItemList().contains(4));
        // Sixty seconds on the TestScheduler make bubble_2 claimable again and put 4 back in the
        // list.
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        assertTrue(bubble.getPacketState().isAvailable() && fragment.getItemList().contains(4));
    }

    @Test
    public void refusedBubbleGivesItsButtonsBack() {
        returning().bubbleAt = new long[]{now, 0, now, now};
        open();
        view(R.id.btn_get_coins).performClick();
        GetCoinDialog get = shown(GetCoinDialog.class);
        // Raising the server's count to its daily maximum after the dialog opened makes the claim
        // fail, and the dialog must then show both buttons again and stay open.
        server.user(token).bubbleCount = server.config.get("bubbleMax").getAsInt(); // the day's last bubble went meanwhile
        tap(get, R.id.iv_getcoin_open);
        waitFor(() -> get.findViewById(R.id.iv_getcoin_close).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, get.findViewById(R.id.iv_getcoin_open).getVisibility());
        assertTrue(get.isShowing());
    }

    @Test
    public void bubbleNotYetClaimableOpensNothing() {
        // The first time is 30 s old, so bubble_1 has about 30 s left; the pattern accepts 00:20
        // to 00:39 to allow for elapsed time.
        returning().bubbleAt = new long[]{now - 30, now, now, now};
        open();
        RedPacketBubble bubble = view(R.id.bubble_1);
        assertTrue(bubble.getTextView().getText().toString().matches("00:[23][0-9]"));
        bubble.performClick();
        view(R.id.btn_get_coins).performClick();
        shadowOf(getMainLooper()).idle();
        // Neither tap may open a dialog while the only pending bubble is still counting down.
        assertNull(ShadowDialog.getLatestDialog());
        // 31 s pass the 30 s left, after which bubble_1 shows its claim text and 3 joins the item
        // list.
        clock.advanceTimeBy(31, TimeUnit.SECONDS);
        assertEquals("领取金币", bubble.getTextView().getText().toString());
        assertTrue(fragment.getItemList().contains(3));
    }

    @Test
    public void bubbleOneWithStepPermissionRefusedShowsUnpermissionDialog() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        returning();
        open();
        view(R.id.bubble_1).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, asked.requestedPermissions);
        // -1 is PackageManager.PERMISSION_DENIED, delivered as the user's refusal.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        shown(UnpermissionDialog.class);
    }

    @Test
    public void bubbleOneAtTheDailyCapToastsAndOpensNothing() {
        returning().bubbleCount = server.config.get("bubbleMax").getAsInt();
        open();
        view(R.id.bubble_1).performClick();
        waitFor(() -> "今日红包已抢完，请明日再来".equals(toast()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void countingDownBubbleOpensNothingAfterTwoRefreshes() {
        returning().bubbleAt = new long[]{now, 0, now, now};
        open();
        // Two refreshes before the claim, each waiting for a new details object before the next
        // one starts.
        for (int i = 0; i < 2; i++) {
            Object before = fragment.getRedDetailBean();
            fragment.getCommonLisenter().reFresh();
            waitFor(() -> fragment.getRedDetailBean() != before);
        }
        view(R.id.btn_get_coins).performClick();
        tap(shown(GetCoinDialog.class), R.id.iv_getcoin_open);
        Object before = fragment.getRedDetailBean();
        tap(shown(CoinNextDialog.class), R.id.iv_coinnext_close);
        waitFor(() -> fragment.getRedDetailBean() != before);
        clock.triggerActions();
        RedPacketBubble bubble = view(R.id.bubble_2);
        assertFalse(bubble.getPacketState().isAvailable());
        bubble.performClick();
        shadowOf(getMainLooper()).idle();
        // The newest dialog is the closed CoinNextDialog, so the tap must have opened nothing new.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signInRewardAndRulePage() {
        StubServer.User u = returning();
        // Not signed in today, so the sign-in dialog opens by itself when the screen loads.
        u.signedToday = false;
        open();
        SignRewardDialog sign = shown(SignRewardDialog.class);
        tap(sign, R.id.btn_sign);
        SignRewardResultDialog result = shown(SignRewardResultDialog.class);
        assertEquals("300", text(result, R.id.tv_1));
        tap(result, R.id.btn_now_get);
        waitFor(() -> fragment.getAccount().getCoin().equals("300"));
        // Lets the coin label finish counting up before its text is read.
        frames();
        assertEquals("300", text(R.id.tv_home_coin));

        view(R.id.tv_makemoney_rule).performClick();
        RuleDialog rule = shown(RuleDialog.class);
        WebView web = rule.findViewById(R.id.webView);
        // Robolectric loads no page, so the test calls the WebViewClient's onPageFinished itself;
        // the script then run must store the user's token.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("'token','" + token + "'"));
    }

    @Test
    @Config(shadows = DebugSwitch.class)
    public void rulePageIsNotInspectableOutsideADebugBuild() {
        // Cleared first, so the assertion proves the rule page made the call during this test, and
        // with false.
        DebugSwitch.on = null;
        returning();
        open();
        view(R.id.tv_makemoney_rule).performClick();
        shown(RuleDialog.class);
        assertEquals(Boolean.FALSE, DebugSwitch.on);
    }

    @Test
    public void newUserChainThenSignIn() {
        // Without returning() the user is new, so the new-user dialogs open one after another and
        // the sign-in dialog follows them.
        open();
        NewUserRewardDialog first = shown(NewUserRewardDialog.class);
        tap(first, R.id.iv_open_new_user);
        NewUserNextDialog next = shown(NewUserNextDialog.class);
        assertEquals("1000", text(next, R.id.tv_1));
        tap(next, R.id.iv_get_now);
        NewUserResultDialog again = shown(NewUserResultDialog.class);
        tap(again, R.id.iv_again);
        NewUsrEndDialog end = shown(NewUsrEndDialog.class);
        assertEquals("500", text(end, R.id.tv_1));
        tap(end, R.id.iv_end_get_now);
        SignRewardDialog sign = shown(SignRewardDialog.class);
        // The first dialog of the chain must be closed by the time the sign-in dialog shows.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof NewUserRewardDialog && d.isShowing());
        tap(sign, R.id.btn_sign);
        assertEquals("300", text(shown(SignRewardResultDialog.class), R.id.tv_1));
    }

    @Test
    public void balancesWithdrawShortcutsAndBarrage() {
        StubServer.User u = returning();
        u.coin = 1234;
        u.ingot = 567;
        u.cash = new BigDecimal("0.39");
        open();
        // 1234 coins show as 0.12 yuan, which fits 10000 coins per yuan, and 0.39 cash shows as
        // 0.3, cut rather than rounded. The progress figures across these tests fit 3000 coins as
        // 100%: 1234 gives 41, 100 gives 3, and 3300 is capped at 100.
        assertEquals("1234", text(R.id.tv_home_coin));
        assertEquals("=0.12元", text(R.id.tv_home_coin_1));
        assertEquals("0.3", text(R.id.tv_home_redpacket));
        assertEquals("提现进度： 41%", text(R.id.tv_progress));
        ViewFlipper barrage = view(R.id.vf_history);
        assertEquals(5, barrage.getChildCount());
        assertFalse(((TextView) barrage.getChildAt(0).findViewById(R.id.tv_desc)).getText().toString().isEmpty());

        view(R.id.iv_gold_withdrawal).performClick();
        assertEquals(WITHDRAW, started());
        view(R.id.btn_wd).performClick();
        // Below 100% the withdraw button starts no screen.
        assertNull(started());
        view(R.id.iv_redpacket_withdrawal).performClick();
        WithdrawCashDialog cash = shown(WithdrawCashDialog.class);
        assertEquals("满1元即可微信提现", text(cash, R.id.tv_cash_config));
        // The dialog's list fills only after a network reply.
        waitFor(() -> ((ViewGroup) cash.findViewById(R.id.vf_cash)).getChildCount() > 0);
        tap(cash, R.id.iv_continue_earn);
        assertEquals(GAME, started());
    }

    @Test
    public void progressOverHundred() {
        // 3300 coins are past the 100% mark, so progress is capped and the reminder dialog opens.
        returning().coin = 3300;
        open();
        assertEquals("提现进度： 100%", text(R.id.tv_progress));
        assertTrue(shown(WithdrawReminderDialog.class).isShowing());
        view(R.id.btn_wd).performClick();
        assertEquals(WITHDRAW, started());
    }

    @Test
    public void floatingRedPacketAfterItsWait() {
        returning().packetCount = 1;
        // The packet time is 10 s old; the expected 04:4x–04:5x countdown and the 291 s advance
        // below fit a five-minute wait, which ends 290 s from now, so 291 s passes it.
        server.user(token).packetAt = now - 10;
        open();
        RedPacketFloatView floating = view(R.id.float_red_packet_view);
        assertEquals(View.VISIBLE, view(R.id.cl_home_red).getVisibility());
        assertTrue(text(R.id.tv_m_time).matches("04:[45][0-9]"));
        assertNotEquals(View.VISIBLE, floating.floatLayout.getVisibility());
        clock.advanceTimeBy(291, TimeUnit.SECONDS);
        assertEquals(View.GONE, view(R.id.cl_home_red).getVisibility());
        assertEquals(View.VISIBLE, floating.floatLayout.getVisibility());

        floating.floatLayout.performClick();
        WdRedPacketDialog packet = shown(WdRedPacketDialog.class);
        assertEquals(7, packet.getType());
        tap(packet, R.id.iv_hongbao_open);
        RedPacketResultDialog result = shown(RedPacketResultDialog.class);
        assertEquals("+0.05元", text(result, R.id.tv_result_add));
        tap(result, R.id.iv_goto);
        assertEquals(2, MmkvUtil.INSTANCE.getInt("current", 0));
        // Opening the packet was counted on the server, taking the user's count from 1 to 2.
        assertEquals(2, server.user(token).packetCount);

        view(R.id.moveView).performClick();
        assertEquals(8, shown(WdRedPacketDialog.class).getType());
    }

    @Test
    public void leavingDuringTheFloatCountdownStopsIt() {
        returning().packetAt = now - 10;
        open();
        List<Throwable> errors = new ArrayList<>();
        // Rx errors that cannot be delivered are collected instead of crashing, so the final check
        // sees any the countdown raises once the fragment is gone.
        RxJavaPlugins.setErrorHandler(errors::add);
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        assertEquals(Collections.emptyList(), errors);
    }

    @Test
    public void ongoingNotificationAfterReward() {
        returning();
        open();
        view(R.id.bubble_1).performClick();
        tap(shown(GetCoinDialog.class), R.id.iv_getcoin_open);
        shown(CoinNextDialog.class);
        Context app = RuntimeEnvironment.getApplication();
        // Reads the app's notification by the id it posts under.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1539853);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Inflates the notification's RemoteViews to read its texts; the 100 coins just won show
        // as 0.01 yuan and 3%.
        View shade = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("0.01元", ((TextView) shade.findViewById(R.id.tv_notification)).getText().toString());
        assertEquals("3%", ((TextView) shade.findViewById(R.id.tv_progress)).getText().toString());
        // FLAG_NO_CREATE returns the PendingIntent already registered for this request code and
        // intent and creates none, so the immutability check applies to the app's own one.
        PendingIntent back = PendingIntent.getActivity(app, 4, new Intent(app, com.cytaria.step.quick.ui.MainActivity.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        assertTrue(shadowOf(back).isImmutable());
    }
}
