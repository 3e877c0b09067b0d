/*
 * Exercises the home tab of MainActivity and the screens it leads to: step count, news cards, the
 * idioms feed and its answer screen, the feed's red packets and the coin withdraw screen. Each
 * test signs in as a fresh StubServer user, sets its balances first and reads them back
 * afterwards, so server and screens are checked together. Screens are built directly from the
 * intents the previous screen started, and results are handed back by hand. Network replies arrive
 * on other threads, so tests wait on conditions or idle in real time, while timers are moved with
 * ShadowLooper.
 */
package com.cytaria.step.quick;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.data.holder.AppDataHolder;
import com.cytaria.step.quick.adapter.IdiomsAdapter;
import com.cytaria.step.quick.bean.IdiomsInfoBean;
import com.cytaria.step.quick.dialog.*;
import com.cytaria.step.quick.ui.home.*;
import com.cytaria.step.quick.ui.idioms.*;
import com.cytaria.step.quick.ui.withdraw.CoinsIngotsWithdrawActivity;
import com.cytaria.step.quick.util.MmkvUtil;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: steps and user, news, the idioms feed, answers, red packets and the withdraw screen. */
public class HomeTabTest extends AppTestBase {
    /**
     * The server user for this test's token; tests set its balances before opening screens and
     * read them after.
     */
    private StubServer.User user;

    @Before
    public void setUp() {
        user = signIn("home");
        // Clears the cached user so the step test can see it arrive from the server.
        AppDataHolder.getInstance().setUserBean(null);
        // Every media file reports a 10 ms duration, so the answer sound ends within the
        // one-second idles below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10, 0));
    }

    private AppCompatActivity hostHome() {
        return openTab(R.id.ll_one);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(Activity a, int rv, int pos, int child) {
        RecyclerView r = a.findViewById(rv);
        // Robolectric does no layout by itself, so the list is laid out 1080 px wide and up to
        // 5000 px tall, giving view holders to the positions that fit.
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        r.layout(0, 0, 1080, r.getMeasuredHeight());
        View v = r.findViewHolderForAdapterPosition(pos).itemView;
        return child == 0 ? v : v.findViewById(child);
    }

    private static void idleFor(long ms) {
        // Idles the looper between 50 ms sleeps, giving network threads real time to reply where
        // no condition can be awaited.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    @Test
    public void stepsStartFreshOnANewDayAndGrowTheSameDay_userIsKept() {
        user.coin = 1234;
        // A save two days old with 9000 steps: the screen must start a new day in the 2000–2500
        // range instead of carrying 9000 on, and save that count under "step".
        MmkvUtil.INSTANCE.set("time", System.currentTimeMillis() - 2 * 86_400_000L);
        MmkvUtil.INSTANCE.set("step", 9000);
        AppCompatActivity host = hostHome();
        int first = Integer.parseInt(text(host, R.id.tv_step_count));
        assertTrue(first >= 2000 && first <= 2500);
        assertEquals(first, MmkvUtil.INSTANCE.getInt("step", 0));
        waitFor(() -> AppDataHolder.getInstance().getUserBean() != null);
        assertEquals("1234", AppDataHolder.getInstance().getUserBean().getCoin());

        // A second opening on the same day must add 50 to 100 steps to the saved count.
        int second = Integer.parseInt(text(hostHome(), R.id.tv_step_count));
        assertTrue(second - first >= 50 && second - first <= 100);
    }

    @Test
    public void newsCardsOpenTheirArticle_idiomIconOpensTheFeed() {
        AppCompatActivity host = hostHome();
        host.findViewById(R.id.ll_news_2).performClick();
        Intent news = shadowOf(host).getNextStartedActivity();
        // The card's index travels as the "type" extra, and ApplyNewsActivity built from that
        // intent must show the second layout only.
        assertEquals(2, news.getIntExtra("type", 0));
        Activity a = Robolectric.buildActivity(ApplyNewsActivity.class, news).setup().get();
        assertEquals("教你养成正确走路姿势", text(a, R.id.tv_title));
        assertEquals(View.VISIBLE, a.findViewById(R.id.include_news_two).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.include_news_one).getVisibility());

        host.findViewById(R.id.moveView_no_tag).performClick();
        assertEquals(InterestIdiomsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedFetchesEvery30sKeepsItsCacheAndRestoresIt() {
        ActivityController<InterestIdiomsActivity> c = Robolectric.buildActivity(InterestIdiomsActivity.class).setup();
        IdiomsAdapter adapter = c.get().getIdiomsAdapter();
        // One item at start, then one more per 30 s of looper time.
        waitFor(() -> adapter.getData().size() == 1);
        assertEquals(1, adapter.getData().get(0).getItemType());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        waitFor(() -> adapter.getData().size() == 2);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        waitFor(() -> adapter.getData().size() == 3);
        assertEquals(2, adapter.getData().get(2).getItemType()); // a friend's red packet
        c.pause().stop().destroy();
        // Destroying the screen saves its feed as JSON under "idioms".
        assertTrue(MmkvUtil.INSTANCE.getString("idioms").contains("barrageValue"));

        IdiomsAdapter restored = Robolectric.buildActivity(InterestIdiomsActivity.class).setup().get().getIdiomsAdapter();
        // The three saved items come back, and with few left pending one more is fetched at once.
        waitFor(() -> restored.getData().size() == 4); // few pending: one more is fetched at once
    }

    private IdiomsInfoBean answerFromFeed(boolean right) {
        InterestIdiomsActivity feed = Robolectric.buildActivity(InterestIdiomsActivity.class).setup().get();
        waitFor(() -> feed.getIdiomsAdapter().getData().size() == 1);
        row(feed, R.id.rv_idioms, 0, R.id.img_item_vip).performClick();
        // The first row's button starts the answer screen for a result, with the question as JSON
        // in the "value" extra.
        Intent ask = shadowOf(feed).getNextStartedActivityForResult().intent;
        IdiomsInfoBean info = new Gson().fromJson(ask.getStringExtra("value"), IdiomsInfoBean.class);
        // position is 1-based: for 一_一意 with position 2 the answer is idiom[1], and the title's
        // blank sits at index 1.
        String answer = info.getIdiom().get(info.getPosition() - 1);

        IdiomsDetailActivity detail = Robolectric.buildActivity(IdiomsDetailActivity.class, ask).setup().get();
        assertEquals(info.getPosition() - 1, text(detail, R.id.tv_idioms_title).indexOf('_'));
        // Picks the option whose match with the answer equals right: with right false and option 1
        // correct, true == false fails, so option 2 is tapped.
        int pick = answer.equals(text(detail, R.id.tv_answer_1)) == right ? R.id.tv_answer_1 : R.id.tv_answer_2;
        detail.findViewById(pick).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the sound ends, the screen answers
        assertTrue(detail.isFinishing());
        assertEquals(400, shadowOf(detail).getResultCode());
        Intent result = shadowOf(detail).getResultIntent();
        // The default is the opposite of the expected value, so a missing "statu" extra fails the
        // check.
        assertEquals(right, result.getBooleanExtra("statu", !right));
        // Hands the result back to the feed, which must then mark its first item answered.
        shadowOf(feed).receiveResult(ask, 400, result);
        assertTrue(feed.getIdiomsAdapter().getData().get(0).isAnswer());
        return info;
    }

    @Test
    public void rightAnswerIsReturnedAndMarkedInTheFeed() {
        answerFromFeed(true);
    }

    @Test
    public void wrongAnswerSaysSo() {
        answerFromFeed(false);
        assertEquals("很遗憾，没有答对", ShadowToast.getTextOfLatestToast());
    }

    /** The detail screen for 一_一意, whose first option 心 is right. */
    private static IdiomsDetailActivity detail() {
        // The question travels as JSON in the same "value" extra the feed sends.
        Intent ask = new Intent().putExtra("value", "{\"idiom\":[\"一\",\"心\",\"一\",\"意\"],\"answerLst\":[\"心\",\"意\"],\"position\":2}");
        return Robolectric.buildActivity(IdiomsDetailActivity.class, ask).setup().get();
    }

    @Test
    public void answerSoundIsReleasedWhenItEnds() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
        detail().findViewById(R.id.tv_answer_1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // END is the state after release(), so the player was released once its 10 ms sound
        // finished.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void aSecondTapWhileTheWrongSoundPlaysChangesNothing() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(p));
        IdiomsDetailActivity d = detail();
        d.findViewById(R.id.tv_answer_2).performClick();
        d.findViewById(R.id.tv_answer_1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Only the first, wrong tap counts: the result says wrong, and only one player was ever
        // created.
        assertFalse(shadowOf(d).getResultIntent().getBooleanExtra("statu", true));
        assertEquals(1, players.size());
    }

    @Test
    public void volumeKeysAreLeftToTheSystemOnBothIdiomScreens() {
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // false from dispatchKeyEvent means the screen did not consume the key.
        assertFalse(Robolectric.buildActivity(InterestIdiomsActivity.class).setup().get().dispatchKeyEvent(volume));
        assertFalse(detail().dispatchKeyEvent(volume));
    }

    @Test
    public void feedKeepsPollingAfterItsFirstFetchFails() {
        MmkvUtil.INSTANCE.set("idioms", "[{\"itemType\":2,\"nick\":\"小美\"}]"); // a saved feed
        // Port 1 on the loopback address takes no connection, so the first fetch fails; the
        // finally block restores the URL for the later fetch and for other tests.
        System.setProperty("quick.server.url", "http://127.0.0.1:1/"); // no server there
        InterestIdiomsActivity feed;
        try {
            feed = Robolectric.buildActivity(InterestIdiomsActivity.class).setup().get();
            idleFor(1500);
        } finally {
            System.setProperty("quick.server.url", server.url());
        }
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // The saved item plus the one fetched after 30 s.
        waitFor(() -> feed.getIdiomsAdapter().getData().size() == 2);
    }

    private InterestIdiomsActivity feedWithPacket() {
        user.idiomCursor = 2; // the server's next line is a friend's red packet
        InterestIdiomsActivity feed = Robolectric.buildActivity(InterestIdiomsActivity.class).setup().get();
        waitFor(() -> feed.getIdiomsAdapter().getData().size() == 1);
        // The row's add button opens the packet dialog, and its open button asks the server for
        // the reward.
        row(feed, R.id.rv_idioms, 0, R.id.img_item_add).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof InterestIdiomsDialog);
        d.findViewById(R.id.iv_idioms_open).performClick();
        return feed;
    }

    @Test
    public void redPacketRewardOpensTheResult() {
        user.coin = 3000;
        InterestIdiomsActivity feed = feedWithPacket();
        waitFor(() -> shadowOf(feed).peekNextStartedActivity() != null);
        assertTrue(feed.getIdiomsAdapter().getData().get(0).isReaOpen());
        // The 3000 coins plus a 120-coin reward, the same 120 the result screen shows.
        assertEquals(3120, user.coin);
        Intent next = shadowOf(feed).getNextStartedActivity();
        IdiomsResultActivity result = Robolectric.buildActivity(IdiomsResultActivity.class, next).setup().get();
        assertEquals("120", text(result, R.id.tv_result_coin));
        assertEquals("40", text(result, R.id.tv_qiuzhu_yb));
        assertEquals(feed.getIdiomsAdapter().getData().get(0).getNick(), text(result, R.id.tv_user_name));
        assertTrue(ShadowDialog.getLatestDialog() instanceof WithdrawReminderDialog); // progress >= 100
        result.findViewById(R.id.tv_goto_get).performClick();
        assertEquals(CoinsIngotsWithdrawActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rewardRefusedByTheServerLeavesThePacketClosed() {
        // Removing award "20" from the server's config makes the reward request fail; the finally
        // block puts it back because the server is shared by the whole class.
        String award = server.config.getAsJsonObject("awards").remove("20").getAsString();
        try {
            InterestIdiomsActivity feed = feedWithPacket();
            idleFor(1500);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(feed).getNextStartedActivity());
            assertFalse(feed.getIdiomsAdapter().getData().get(0).isReaOpen());
            // Nothing was credited to the user.
            assertEquals(0, user.coin);
        } finally {
            server.config.getAsJsonObject("awards").addProperty("20", award);
        }
    }

    @Test
    public void withdrawCoinsAfterBindingWechat() {
        user.coin = 20000;
        CoinsIngotsWithdrawActivity a = Robolectric.buildActivity(CoinsIngotsWithdrawActivity.class).setup().get();
        // 20000 coins show as about 2.00 yuan, at 10000 coins per yuan.
        waitFor(() -> "20000".equals(text(a, R.id.tv_coin)));
        assertEquals("约2.00元", text(a, R.id.tv_coin_rmb));
        a.findViewById(R.id.tv_withdraw).performClick();
        // With no WeChat account bound, the withdraw tap opens the binding dialog instead of
        // withdrawing.
        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind instanceof UnBindWechatDialog);
        bind.findViewById(R.id.tv_sure).performClick();
        waitFor(() -> user.bindWx && text(a, R.id.tv_wx_nick).startsWith("微信用户"));

        row(a, R.id.rv_coins, 1, 0).performClick(); // 1 元
        a.findViewById(R.id.tv_withdraw).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WithdrawSuccessDialog);
        assertEquals("+1元现金", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_cash)).getText().toString());
        // The 1-yuan withdrawal took 10000 of the 20000 coins.
        assertEquals(10000, user.coin);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The label shows the new balance only after the screen reloads it.
        waitFor(() -> "10000".equals(text(a, R.id.tv_coin)));
    }

    @Test
    public void withdrawalAboveTheBalanceIsRefused() {
        user.coin = 5000;
        user.bindWx = true;
        CoinsIngotsWithdrawActivity a = Robolectric.buildActivity(CoinsIngotsWithdrawActivity.class).setup().get();
        waitFor(() -> "5000".equals(text(a, R.id.tv_coin)));
        row(a, R.id.rv_coins, 1, 0).performClick(); // 1 元 is 10000 coins
        a.findViewById(R.id.tv_withdraw).performClick();
        // Nothing signals a refusal, so the test lets 1.5 s of replies arrive and then checks that
        // nothing changed.
        idleFor(1500);
        assertFalse(ShadowDialog.getLatestDialog() instanceof WithdrawSuccessDialog);
        assertEquals(5000, user.coin);
        assertEquals("5000", text(a, R.id.tv_coin));
    }
}
