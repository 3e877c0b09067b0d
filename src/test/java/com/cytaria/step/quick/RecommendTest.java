package com.cytaria.step.quick;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.data.holder.AppDataHolder;
import com.cytaria.step.quick.adapter.LoveFamilyAdapter;
import com.cytaria.step.quick.bean.TurnAwardBean;
import com.cytaria.step.quick.bean.UserBean;
import com.cytaria.step.quick.dialog.*;
import com.cytaria.step.quick.ui.home.*;
import com.cytaria.step.quick.ui.idioms.InterestIdiomsActivity;
import com.cytaria.step.quick.ui.web.OtherH5Activity;
import com.cytaria.step.quick.util.MmkvUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
        RxJavaHooks.setOnComputationScheduler(s -> clicks);
    }

    @After
    public void reset() {
        RxJavaHooks.reset();
        server.setNow(null);
    }

    private static StubServer.User user(String token) {
        MmkvUtil.INSTANCE.set("token", token);
        StubServer.User u = server.user(token);
        u.day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return u;
    }

    private void tap(View v) {
        clicks.advanceTimeBy(3, TimeUnit.SECONDS);
        assertTrue(v.performClick());
        shadowOf(getMainLooper()).idle();
    }

    private static <T extends View> T view(Dialog d, int id) {
        return d.findViewById(id);
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static View row(RecyclerView rv, int position, int id) {
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void gridOpensEachScreenWithItsEvent() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RecommendFragment()).commitNow();
        shadowOf(getMainLooper()).idle();
        MobclickAgent.events.clear();
        int[] icons = {R.id.iv_turn, R.id.iv_redp, R.id.iv_idiom, R.id.iv_coin};
        Class<?>[] screens = {TurntableActivity.class, LoveFamilyActivity.class, InterestIdiomsActivity.class,
                HourGrabCoinsActivity.class};
        for (int i = 0; i < icons.length; i++) {
            tap(host.findViewById(icons[i]));
            assertEquals(screens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(Arrays.asList("xydzp", "tchbq", "qwccy", "zdqjb"), MobclickAgent.events);
    }

    private TurntableActivity wheel(String token, int used) {
        user(token).turnCount = used;
        TurntableActivity a = Robolectric.buildActivity(TurntableActivity.class).setup().get();
        waitFor(() -> ((TextView) a.findViewById(R.id.tv_residue)).length() > 0);
        return a;
    }

    /** Lets the wheel turn to its slot and returns the result dialog it opens. */
    private static TurnDialog afterTurn() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TurnDialog);
        return (TurnDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void spinTurnsToTheAwardReportsItAndSpinsOnInAutoMode() {
        StubServer.User u = user("wheel");
        TurntableActivity a = wheel("wheel", 0);
        assertEquals("剩余抽奖次数：50次", ((TextView) a.findViewById(R.id.tv_residue)).getText().toString());
        tap(a.findViewById(R.id.iv_indicator));
        TurnAwardBean award = a.getMViewModel().getAwardLiveData().getValue();
        TurnDialog dialog = afterTurn();
        assertEquals(award.getId(), dialog.getType());
        int slot = (int) (a.findViewById(R.id.iv_turntable).getRotation() % 360) / 45; // where the wheel stopped
        assertTrue(slot + " for " + award, new String[]{"", "3", "15", "7", "26", "04"}[award.getId()].contains("" + slot));
        waitFor(() -> u.turnCount == 1);
        if (dialog.getType() == 2) { // the gift has no close: opening it hands the dismiss on to its result
            tap(view(dialog, R.id.cl_gift));
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof RedPacketResultDialog);
            tap(view(ShadowDialog.getLatestDialog(), R.id.iv_result_close));
        } else {
            tap(view(dialog, R.id.iv_dia_turn_close));
        }
        waitFor(() -> ((TextView) a.findViewById(R.id.tv_residue)).getText().toString().equals("剩余抽奖次数：49次"));
        assertNotNull("auto mode spins again", a.getMViewModel().getAwardLiveData().getValue());
    }

    @Test
    public void coinAwardIsClaimedCountedUpAndDoubled() {
        TurntableActivity a = wheel("coins", 3);
        a.getMViewModel().getAwardLiveData().setValue(new TurnAwardBean(4, "金币", 30)); // the pick of a spin
        TurnDialog dialog = afterTurn();
        waitFor(() -> "+200".contentEquals(((TextView) view(dialog, R.id.tv_coins)).getText()));
        tap(view(dialog, R.id.iv_double_award));
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        TurnDialog doubled = (TurnDialog) ShadowDialog.getLatestDialog();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("+400", ((TextView) view(doubled, R.id.tv_coins)).getText().toString());
        assertEquals(View.VISIBLE, view(doubled, R.id.iv_next_turn).getVisibility());
        assertEquals(4, server.user("coins").turnCount);
    }

    @Test
    public void noSpinsLeft() {
        TurntableActivity a = wheel("used-up", 50);
        assertEquals("剩余抽奖次数：0次", ((TextView) a.findViewById(R.id.tv_residue)).getText().toString());
        tap(a.findViewById(R.id.iv_indicator));
        assertEquals("今日抽奖次数已用完，请明天再来", toast());
        assertNull(a.getMViewModel().getAwardLiveData().getValue());
    }

    @Test
    public void boxOpensOnceThenShowsClaimed() {
        TurntableActivity a = wheel("box", 8);
        View box = a.findViewById(R.id.iv_box_1);
        tap(box);
        TurnDialog dialog = (TurnDialog) ShadowDialog.getLatestDialog();
        assertEquals(14, dialog.getType());
        tap(view(dialog, R.id.ic_zp_open));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RedPacketResultDialog);
        waitFor(() -> server.user("box").boxes.contains(1)
                && shadowOf(((android.widget.ImageView) box).getDrawable()).getCreatedFromResId() == R.mipmap.turn_box_opened_1);
        Dialog result = ShadowDialog.getLatestDialog();
        result.dismiss();
        tap(box); // claimed: a second tap opens nothing
        assertSame(result, ShadowDialog.getLatestDialog());
        tap(a.findViewById(R.id.iv_box_2)); // not unlocked before 20 spins
        assertSame(result, ShadowDialog.getLatestDialog());
    }

    @Test
    public void loveFamilyOpensARedPacketSavesAndRestores() {
        user("family");
        ActivityController<LoveFamilyActivity> c = Robolectric.buildActivity(LoveFamilyActivity.class).setup();
        LoveFamilyActivity a = c.get();
        LoveFamilyAdapter adapter = a.getLoveFamilyAdapter();
        waitFor(() -> adapter.getData().size() == 3);
        RecyclerView rv = a.findViewById(R.id.red_lovefamily_rv);
        tap(row(rv, 2, R.id.item_interact_img));
        InterestIdiomsDialog dialog = (InterestIdiomsDialog) ShadowDialog.getLatestDialog();
        tap(view(dialog, R.id.iv_idioms_open));
        waitFor(() -> adapter.getData().size() == 6); // opening asks for the next template
        assertTrue(adapter.getData().get(2).isOpen());
        assertEquals(View.VISIBLE, row(rv, 2, R.id.item_interact_left_love_img).getVisibility());
        c.pause().stop().destroy();

        LoveFamilyActivity again = Robolectric.buildActivity(LoveFamilyActivity.class).setup().get();
        assertEquals(6, again.getLoveFamilyAdapter().getData().size());
        assertTrue(again.getLoveFamilyAdapter().getData().get(2).isOpen());
        assertEquals(2, again.getCurrentType());
    }

    /** Pulls down to refresh or up to load more, and checks the spinner is finished. */
    private static void pull(SmartRefreshLayout layout, boolean down) {
        assertTrue(down ? layout.autoRefresh() : layout.autoLoadMore());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(RefreshState.None, layout.getState());
    }

    private static void at(int hour) {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, hour);
        now.set(Calendar.MINUTE, 30);
        server.setNow(now.getTimeInMillis());
    }

    private HourGrabCoinsActivity grab(String token, int hour) {
        at(hour);
        user(token);
        AppDataHolder.getInstance().setUserBean(new UserBean());
        HourGrabCoinsActivity a = Robolectric.buildActivity(HourGrabCoinsActivity.class).setup().get();
        waitFor(() -> a.getAdapter().getData().size() == 16);
        return a;
    }

    @Test
    public void hourlyGrabClaimsTheOpenHourAndRefreshes() {
        HourGrabCoinsActivity a = grab("grab", 10);
        RecyclerView rv = a.findViewById(R.id.rl_hour_coin);
        assertEquals(1, a.getAdapter().getData().get(3).getRabStatus()); // 10:00
        tap(row(rv, 3, R.id.img_item));
        HourCoinPlayDialog play = (HourCoinPlayDialog) ShadowDialog.getLatestDialog();
        tap(view(play, R.id.iv_dialog_play));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof HourCoinDialog);
        assertEquals("88", ((TextView) view(ShadowDialog.getLatestDialog(), R.id.tv_golds)).getText().toString());
        waitFor(() -> a.getAdapter().getData().get(3).getRabStatus() == 3);
        waitFor(() -> "88".contentEquals(((TextView) a.findViewById(R.id.tv_hour_coin_num)).getText()));

        at(11);
        SmartRefreshLayout refresh = a.findViewById(R.id.refreshLayout);
        pull(refresh, true);
        waitFor(() -> a.getAdapter().getData().get(4).getRabStatus() == 1);
        pull(refresh, false); // a pull up reloads the same list
        waitFor(() -> a.getAdapter().getData().get(4).getRabStatus() == 1);
    }

    @Test
    public void aRoundNotYetOpenOrOverWarns() {
        HourGrabCoinsActivity a = grab("warn", 10);
        RecyclerView rv = a.findViewById(R.id.rl_hour_coin);
        tap(row(rv, 4, R.id.img_item)); // 11:00
        assertEquals("本轮尚未开始", ((TextView) view(ShadowDialog.getLatestDialog(), R.id.tv_dialog_title)).getText().toString());
        tap(row(rv, 2, R.id.img_item)); // 09:00
        assertEquals("来晚了，本轮已结束", ((TextView) view(ShadowDialog.getLatestDialog(), R.id.tv_dialog_title)).getText().toString());
        assertTrue(server.user("warn").robClaimed.isEmpty());
    }

    @Test
    public void recordPagesUntilTheLastAndShowsEmpty() {
        StubServer.User u = user("record");
        for (int i = 1; i <= 12; i++) {
            Map<String, Object> r = new HashMap<>();
            r.put("addTime", u.day + " 10:00:00");
            r.put("note", "整点抢金币 " + i);
            r.put("targetValue", 88);
            u.robRecords.add(r);
        }
        AppDataHolder.getInstance().setUserBean(new UserBean());
        HourCoinRecordActivity a = Robolectric.buildActivity(HourCoinRecordActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_hour_coin);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        assertEquals("1056", ((TextView) a.findViewById(R.id.tv_hour_coin_amount)).getText().toString());
        SmartRefreshLayout more = a.findViewById(R.id.refreshLayout);
        pull(more, false);
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        pull(more, false); // the last page is empty: nothing is added
        waitFor(() -> a.getMViewModel().getRecordData().getValue().getList().isEmpty());
        assertEquals(12, rv.getAdapter().getItemCount());
        pull(more, true); // a refresh starts again from the first page
        waitFor(() -> rv.getAdapter().getItemCount() == 10);

        user("no-records");
        HourCoinRecordActivity empty = Robolectric.buildActivity(HourCoinRecordActivity.class).setup().get();
        waitFor(() -> empty.getMViewModel().getRecordData().getValue() != null);
        assertEquals("暂无金币记录", ((TextView) empty.findViewById(R.id.tvEmptyTip)).getText().toString());
    }

    @Test
    public void rulePageShowsTheTokenToThePage() {
        HourGrabCoinsActivity grab = grab("rule", 10);
        tap(grab.findViewById(R.id.tv_hour_coin_rule));
        Intent intent = shadowOf(grab).getNextStartedActivity();
        OtherH5Activity page = Robolectric.buildActivity(OtherH5Activity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://h5.app.example/"));
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "page");
        assertEquals("规则", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals("window.localStorage.setItem('token','rule');", shadowOf(web).getLastEvaluatedJavascript());
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }
}
