/*
 * Tests the recommend grid and the screens behind it: the wheel with its boxes, love family,
 * hourly coins with their record, and the rule page. The RxJava computation scheduler is swapped
 * for a TestScheduler that tap() advances by 3 s before each click, so throttled clicks are never
 * swallowed. user(token) selects the server user through the MMKV token and stamps its day with
 * today, and at(hour) pins the server clock. reset() restores the scheduler hooks and the real
 * server clock after each test.
 */
package com.cytaria.step.quick;

import android.app.*;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.data.holder.AppDataHolder;
import com.cytaria.step.quick.adapter.LoveFamilyAdapter;
import com.cytaria.step.quick.bean.*;
import com.cytaria.step.quick.dialog.*;
import com.cytaria.step.quick.ui.home.*;
import com.cytaria.step.quick.ui.idioms.InterestIdiomsActivity;
import com.cytaria.step.quick.ui.web.OtherH5Activity;
import com.cytaria.step.quick.util.MmkvUtil;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.umeng.analytics.MobclickAgent;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The recommend grid and its screens: wheel, love family, hourly coins and their record, the rule page. */
public class RecommendTest extends AppTestBase {
    private final TestScheduler clicks = new TestScheduler(); // RxUtils' 2-second click throttle

    @Before
    public void clock() {
        // Every computation scheduler request gets the same TestScheduler, which runs only when
        // advanced.
        RxJavaHooks.setOnComputationScheduler(s -> clicks);
    }

    @After
    public void reset() {
        RxJavaHooks.reset();
        // A null clock makes the server use real time again.
        server.setNow(null);
    }

    private static StubServer.User user(String token) {
        // The stored token makes the app's requests act as this user; the day is today in the
        // yyyy-MM-dd form the records also use.
        MmkvUtil.INSTANCE.set("token", token);
        StubServer.User u = server.user(token);
        u.day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return u;
    }

    private void tap(View v) {
        // Advancing past the throttle window lets this click through; performClick returns true
        // only when a listener is attached, and idle runs what the click posted.
        clicks.advanceTimeBy(3, TimeUnit.SECONDS);
        assertTrue(v.performClick());
        shadowOf(getMainLooper()).idle();
    }

    private static <T extends View> T view(Object in, int id) {
        // Takes an Activity, Dialog or View; anything else fails with a ClassCastException.
        return in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
    }

    private static String text(Object in, int id) {
        return ((TextView) view(in, id)).getText().toString();
    }

    private static View row(RecyclerView rv, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a row not laid out, which fails here.
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static Dialog shown() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void gridOpensEachScreenWithItsEvent() {
        // A plain AppCompatActivity hosts the fragment alone, outside MainActivity.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RecommendFragment()).commitNow();
        shadowOf(getMainLooper()).idle();
        // Cleared after setup, so only the grid taps' events are compared.
        MobclickAgent.events.clear();
        int[] icons = {R.id.iv_turn, R.id.iv_redp, R.id.iv_idiom, R.id.iv_coin};
        Class<?>[] screens = {TurntableActivity.class, LoveFamilyActivity.class, InterestIdiomsActivity.class,
                HourGrabCoinsActivity.class};
        for (int i = 0; i < icons.length; i++) {
            tap(host.findViewById(icons[i]));
            assertEquals(screens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
        // One analytics event per icon, in tap order.
        assertEquals(Arrays.asList("xydzp", "tchbq", "qwccy", "zdqjb"), MobclickAgent.events);
    }

    private TurntableActivity wheel(String token, int used) {
        // Sets today's used spins, then waits for the count left: used 3 shows 47.
        user(token).turnCount = used;
        TurntableActivity a = Robolectric.buildActivity(TurntableActivity.class).setup().get();
        waitFor(() -> text(a, R.id.tv_residue).equals("剩余抽奖次数：" + (50 - used) + "次"));
        return a;
    }

    /** Lets the wheel turn to its slot and returns the result dialog it opens. */
    private static TurnDialog afterTurn(Dialog before) {
        // Five seconds of looper time for the spin; `before` excludes the previous dialog, so a
        // new TurnDialog must appear.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> shown() != before && shown() instanceof TurnDialog);
        return (TurnDialog) shown();
    }

    @Test
    public void spinTurnsToTheAwardReportsItAndSpinsOnInAutoMode() {
        TurntableActivity a = wheel("wheel", 0);
        tap(a.findViewById(R.id.iv_indicator));
        // The chosen award is read before the spin ends.
        TurnAwardBean award = a.getMViewModel().getAwardLiveData().getValue();
        TurnDialog dialog = afterTurn(null);
        assertEquals(award.getId(), dialog.getType());
        // Rotation mod 360 divided by 45 gives one of eight slots: 1530° gives 90, slot 2. The
        // table lists allowed slots per award id, e.g. id 2 allows 1 or 5; id 0 allows none.
        int slot = (int) (a.findViewById(R.id.iv_turntable).getRotation() % 360) / 45; // where the wheel stopped
        assertTrue(slot + " for " + award, new String[]{"", "3", "15", "7", "26", "04"}[award.getId()].contains("" + slot));
        // The server counts the spin.
        waitFor(() -> server.user("wheel").turnCount == 1);
        if (dialog.getType() == 2) { // the gift has no close: its result dialog hands the dismiss on
            tap(view(dialog, R.id.cl_gift));
            waitFor(() -> shown() instanceof RedPacketResultDialog);
            tap(view(shown(), R.id.iv_result_close));
        } else {
            tap(view(dialog, R.id.iv_dia_turn_close));
        }
        waitFor(() -> text(a, R.id.tv_residue).equals("剩余抽奖次数：49次"));
        assertNotNull("auto mode spins again", a.getMViewModel().getAwardLiveData().getValue());
    }

    @Test
    public void thanksAndCoinResultsAreClaimed() {
        TurntableActivity a = wheel("results", 3);
        tap(a.findViewById(R.id.turn_statu)); // manual mode
        // Setting the value directly drives the wheel to award 3 without a server pick.
        a.getMViewModel().getAwardLiveData().setValue(new TurnAwardBean(3, "谢谢参与", 20)); // a spin's pick
        TurnDialog thanks = afterTurn(null);
        assertEquals(View.VISIBLE, view(thanks, R.id.tv_statu_thanks).getVisibility());
        waitFor(() -> server.user("results").turnCount == 4); // reported with its own fresh order
        tap(view(thanks, R.id.iv_next_turn));
        // 50 - 4 spins leaves 46.
        waitFor(() -> text(a, R.id.tv_residue).equals("剩余抽奖次数：46次"));

        a.getMViewModel().getAwardLiveData().setValue(new TurnAwardBean(4, "金币", 30));
        TurnDialog coins = afterTurn(thanks);
        // A coin award shows +200; doubling opens a new dialog with +400 and counts no extra spin,
        // so turnCount stays 5.
        waitFor(() -> text(coins, R.id.tv_coins).equals("+200"));
        tap(view(coins, R.id.iv_double_award));
        TurnDialog doubled = afterTurn(coins);
        waitFor(() -> text(doubled, R.id.tv_coins).equals("+400"));
        assertEquals(5, server.user("results").turnCount);
    }

    @Test
    public void noSpinsLeft() {
        TurntableActivity a = wheel("used-up", 50);
        tap(a.findViewById(R.id.iv_indicator));
        assertEquals("今日抽奖次数已用完，请明天再来",
                text(ShadowToast.getLatestToast().getView(), android.R.id.message));
        assertNull(a.getMViewModel().getAwardLiveData().getValue());
    }

    @Test
    public void boxOpensOnceThenShowsClaimed() {
        // Eight spins used: box 1 is open, box 2 is not.
        TurntableActivity a = wheel("box", 8);
        android.widget.ImageView box = a.findViewById(R.id.iv_box_1);
        tap(box);
        TurnDialog dialog = (TurnDialog) shown();
        // The box dialog has type 14.
        assertEquals(14, dialog.getType());
        tap(view(dialog, R.id.ic_zp_open));
        // Waits for the result dialog, the server recording box 1, and the icon switching to its
        // opened image.
        waitFor(() -> shown() instanceof RedPacketResultDialog && server.user("box").boxes.contains(1)
                && shadowOf(box.getDrawable()).getCreatedFromResId() == R.mipmap.turn_box_opened_1);
        Dialog result = shown();
        result.dismiss();
        tap(box); // claimed: a second tap opens nothing
        tap(a.findViewById(R.id.iv_box_2)); // not unlocked before 20 spins
        // Neither tap opened a new dialog.
        assertSame(result, shown());
    }

    @Test
    public void loveFamilyOpensARedPacketSavesAndRestores() {
        user("family");
        // The controller is kept so the activity can be destroyed below.
        ActivityController<LoveFamilyActivity> c = Robolectric.buildActivity(LoveFamilyActivity.class).setup();
        LoveFamilyAdapter adapter = c.get().getLoveFamilyAdapter();
        // The first template has three rows.
        waitFor(() -> adapter.getData().size() == 3);
        RecyclerView rv = c.get().findViewById(R.id.red_lovefamily_rv);
        // Row 2's interaction opens an InterestIdiomsDialog.
        tap(row(rv, 2, R.id.item_interact_img));
        tap(view((InterestIdiomsDialog) shown(), R.id.iv_idioms_open));
        waitFor(() -> adapter.getData().size() == 6); // opening asks for the next template
        assertEquals(View.VISIBLE, row(rv, 2, R.id.item_interact_left_love_img).getVisibility());
        // Destroying saves the list; a new instance restores 6 rows, row 2 open and type 2.
        c.pause().stop().destroy();

        LoveFamilyActivity again = Robolectric.buildActivity(LoveFamilyActivity.class).setup().get();
        assertEquals(6, again.getLoveFamilyAdapter().getData().size());
        assertTrue(again.getLoveFamilyAdapter().getData().get(2).isOpen());
        assertEquals(2, again.getCurrentType());
    }

    @Test
    public void loveFamilyWithAnEmptyListSavedLoadsTheFirstTemplate() throws Exception {
        user("family-empty");
        // Mode 0 is MODE_PRIVATE; the file replaces whatever an earlier save left.
        try (java.io.OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("data.txt", 0)) {
            out.write("[]".getBytes()); // what save() writes after an empty answer
        }
        LoveFamilyActivity a = Robolectric.buildActivity(LoveFamilyActivity.class).setup().get();
        // An empty saved list falls back to loading the first template of three rows.
        waitFor(() -> a.getLoveFamilyAdapter().getData().size() == 3);
    }

    @Test
    public void loveFamilyTextRowHidesTheEmojiOfTheRowItReuses() {
        user("family-reuse");
        LoveFamilyActivity a = Robolectric.buildActivity(LoveFamilyActivity.class).setup().get();
        LoveFamilyAdapter adapter = a.getLoveFamilyAdapter();
        // One holder of view type 1 is bound twice to check reuse.
        BaseViewHolder holder = adapter.createViewHolder(a.findViewById(R.id.red_lovefamily_rv), 1);
        NewBarrageBean emoji = new NewBarrageBean(1);
        emoji.setBarrageValueType(2);
        emoji.setBarrageValue("早上好{太阳}");
        adapter.convert(holder, emoji);
        NewBarrageBean text = new NewBarrageBean(1);
        text.setBarrageValueType(1);
        text.setBarrageValue("{nick}今天走了一万步");
        text.setNick("A");
        // {nick} is replaced by the row's nick.
        adapter.convert(holder, text);
        assertEquals("A今天走了一万步", ((TextView) holder.getView(R.id.item_interact_left_challenge_select_text)).getText().toString());
        // The text bind must hide the expression view the emoji bind showed.
        assertEquals(View.GONE, holder.getView(R.id.item_interact_left_challenge_select_expression).getVisibility());
    }

    /** Pulls down to refresh or up to load more; the spinner must finish. */
    private static void pull(SmartRefreshLayout layout, boolean down) {
        assertTrue(down ? layout.autoRefresh() : layout.autoLoadMore());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // RefreshState.None means the spinner has finished.
        assertEquals(RefreshState.None, layout.getState());
    }

    /**
     * Pins server time to today at hour:30 in the local zone.
     */
    private static void at(int hour) {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, hour);
        now.set(Calendar.MINUTE, 30);
        server.setNow(now.getTimeInMillis());
    }

    private HourGrabCoinsActivity grab(String token) {
        // Server time 10:30; a fresh UserBean keeps coins cached by earlier tests out; the list
        // has 16 hourly rows.
        at(10);
        user(token);
        AppDataHolder.getInstance().setUserBean(new UserBean());
        HourGrabCoinsActivity a = Robolectric.buildActivity(HourGrabCoinsActivity.class).setup().get();
        waitFor(() -> a.getAdapter().getData().size() == 16);
        return a;
    }

    @Test
    public void hourlyGrabWarnsClaimsTheOpenHourAndRefreshes() {
        HourGrabCoinsActivity a = grab("grab");
        RecyclerView rv = a.findViewById(R.id.rl_hour_coin);
        tap(row(rv, 4, R.id.img_item)); // 11:00
        assertEquals("本轮尚未开始", text(shown(), R.id.tv_dialog_title));
        tap(row(rv, 2, R.id.img_item)); // 09:00
        assertEquals("来晚了，本轮已结束", text(shown(), R.id.tv_dialog_title));
        tap(row(rv, 3, R.id.img_item)); // 10:00, open now
        tap(view((HourCoinPlayDialog) shown(), R.id.iv_dialog_play));
        waitFor(() -> shown() instanceof HourCoinDialog);
        assertEquals("88", text(shown(), R.id.tv_golds));
        // The 10:00 row reaches status 3 and the total shows 88.
        waitFor(() -> a.getAdapter().getData().get(3).getRabStatus() == 3 && text(a, R.id.tv_hour_coin_num).equals("88"));
        // The server records only hour 10 as claimed.
        assertEquals(Set.of(10), server.user("grab").robClaimed);

        // Moving to 11:30 and refreshing opens the 11:00 row, status 1.
        at(11);
        pull(a.findViewById(R.id.refreshLayout), true);
        waitFor(() -> a.getAdapter().getData().get(4).getRabStatus() == 1);
        pull(a.findViewById(R.id.refreshLayout), false); // a pull up reloads the same list
    }

    @Test
    public void recordPagesUntilTheLastAndShowsEmpty() {
        StubServer.User u = user("record");
        for (int i = 1; i <= 12; i++) {
            // Twelve records of 88 coins each; the total 1056 = 12 × 88 covers all records, not
            // only the 10 shown.
            u.robRecords.add(new HashMap<>(Map.of("addTime", u.day + " 10:00:00", "note", "整点抢金币", "targetValue", 88)));
        }
        AppDataHolder.getInstance().setUserBean(new UserBean());
        HourCoinRecordActivity a = Robolectric.buildActivity(HourCoinRecordActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_hour_coin);
        // The first page holds 10.
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        assertEquals("1056", text(a, R.id.tv_hour_coin_amount));
        pull(a.findViewById(R.id.refreshLayout), false);
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        pull(a.findViewById(R.id.refreshLayout), false); // the last page is empty: nothing is added
        waitFor(() -> a.getMViewModel().getRecordData().getValue().getList().isEmpty());
        assertEquals(12, rv.getAdapter().getItemCount());
        pull(a.findViewById(R.id.refreshLayout), true); // a refresh starts again from the first page
        waitFor(() -> rv.getAdapter().getItemCount() == 10);

        // A second user with no records gets the empty tip.
        user("no-records");
        HourCoinRecordActivity empty = Robolectric.buildActivity(HourCoinRecordActivity.class).setup().get();
        waitFor(() -> empty.getMViewModel().getRecordData().getValue() != null);
        assertEquals("暂无金币记录", text(empty, R.id.tvEmptyTip));
    }

    @Test
    @Config(shadows = DebugSwitch.class)
    public void rulePageShowsTheTokenToThePage() {
        // Cleared so the value checked at the end must be set during this test.
        DebugSwitch.on = null;
        HourGrabCoinsActivity grab = grab("rule");
        tap(grab.findViewById(R.id.tv_hour_coin_rule));
        Intent intent = shadowOf(grab).getNextStartedActivity();
        OtherH5Activity page = Robolectric.buildActivity(OtherH5Activity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://h5.app.example/"));
        // The page-finished callback is invoked directly; the page then stores the token through
        // JavaScript and reloads once.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals("window.localStorage.setItem('token','rule');", shadowOf(web).getLastEvaluatedJavascript());
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(Boolean.FALSE, DebugSwitch.on); // not a debuggable build: no remote debugging
    }
}
