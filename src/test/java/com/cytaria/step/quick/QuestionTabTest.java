/*
 * Tests the Question tab and the idiom quiz it starts, using the MMKV keys Idioms_Integral,
 * BodyPower, power_time and Idioms_score to set stamina and scores before a screen is built and to
 * read them back after clicks. Tab tests open the fragment through openTab; quiz tests go through
 * startQuiz, which registers this instance on EventBus so onEvent records posted event names, and
 * keeps the ActivityController in `quiz`. The countdown runs on its own thread against the wall
 * clock, so some tests change the default time zone and sleep real time. restore() puts the zone
 * back and unregisters from EventBus after each test.
 */
package com.cytaria.step.quick;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytaria.step.quick.bean.IdiomQuestion;
import com.cytaria.step.quick.bean.MessageEvent;
import com.cytaria.step.quick.bean.QuestionRank;
import com.cytaria.step.quick.adapter.QuestionRankNoTagAdapter;
import com.cytaria.step.quick.dialog.*;
import com.cytaria.step.quick.ui.MainActivity;
import com.cytaria.step.quick.ui.question.IdiomsGameActivity;
import com.cytaria.step.quick.ui.question.QuestionFragment;
import com.cytaria.step.quick.util.MmkvUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Question tab: score, stamina, countdown and ranking; last prizes; rules; the idiom quiz. */
public class QuestionTabTest extends AppTestBase {
    /**
     * Names of MessageEvents posted while this instance is registered, in order; filled only after
     * startQuiz.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Read when JUnit creates the instance for a test, before the test changes the default, so
     * restore can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Subscribe
    public void onEvent(MessageEvent e) {
        events.add(e.getEvent());
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        // Also runs for tests that never registered; EventBus only logs a warning when
        // unregistering an unknown subscriber.
        EventBus.getDefault().unregister(this);
    }

    private QuestionFragment hostTab() {
        return openTab(R.id.ll_ques).getQuestionFragment();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int count(View root, int id) {
        RecyclerView.Adapter<?> a = ((RecyclerView) root.findViewById(id)).getAdapter();
        // Returns 0 while the list has no adapter, so waitFor can poll before data arrives.
        return a == null ? 0 : a.getItemCount();
    }

    @Test
    public void tabShowsScoreStaminaCountdownRankingAndStartsTheQuiz() throws Exception {
        // a zone where counting days in UTC would miss today's local midnight
        TimeZone.setDefault(TimeZone.getTimeZone(Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                .get(Calendar.HOUR_OF_DAY) >= 10 ? "GMT+14:00" : "GMT-12:00"));
        // Score 12 and stamina 60, with power_time set to now so the new-day top-up does not
        // replace the 60.
        MmkvUtil.INSTANCE.setInt("Idioms_Integral", 12);
        MmkvUtil.INSTANCE.setInt("BodyPower", 60);
        MmkvUtil.INSTANCE.set("power_time", System.currentTimeMillis());
        View v = hostTab().requireView();
        assertEquals("12", text(v, R.id.tv_my_score_no_tag));
        assertEquals("体力:60", text(v, R.id.tv_power));
        // Strips the 元 suffix; parseInt fails the test if anything else remains, and the pool must
        // lie in 5500..8000.
        int pool = Integer.parseInt(text(v, R.id.tv_all_cash).replace("元", ""));
        assertTrue(pool >= 5500 && pool <= 8000);
        waitFor(() -> count(v, R.id.rcv_pank) > 0);

        // Real sleep lets the countdown thread tick at least once; idle then runs the text updates
        // it posted to the main looper.
        Thread.sleep(1200);
        shadowOf(getMainLooper()).idle();
        String[] hms = text(v, R.id.tv_countdown_v).split(":");
        // Converts HH:mm:ss to seconds: "05:30:12" gives 5*3600+30*60+12 = 19812.
        long shown = Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
        // Next local midnight in the changed default zone; the 3-second tolerance covers the sleep
        // and the tick step.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        long left = (midnight.getTimeInMillis() - System.currentTimeMillis()) / 1000;
        assertTrue(shown + " vs " + left, Math.abs(shown - left) <= 3);

        // Starting costs 5 stamina, 60 to 55, stored and shown, and launches IdiomsGameActivity.
        v.findViewById(R.id.btn_start).performClick();
        assertEquals(55, MmkvUtil.INSTANCE.getInt("BodyPower", 0));
        assertEquals("体力:55", text(v, R.id.tv_power));
        assertEquals(IdiomsGameActivity.class.getName(),
                shadowOf((android.app.Activity) v.getContext()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Live countdown threads of the tab (QuestionFragment.countDownTime on their stack). */
    private static long countdowns() {
        // Counts every live thread in the JVM with a countDownTime frame, so the test below
        // compares against a baseline rather than an absolute number.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getMethodName().equals("countDownTime"))).count();
    }

    @Test
    public void aGoneTabsCountdownStopsOrTopsUpWithoutItsView() throws Exception {
        openTab(R.id.ll_ques); // a first opening loads the classes, so the two below open quickly
        // now and day set the zone offset below: if now % day is 3600000, the offset is 86400000 -
        // 3600000 - 10000 = 82790000 ms, making local time 23:59:50 and midnight 10 s away.
        long now = System.currentTimeMillis(), day = 86400000L;
        // a zone whose midnight is 10 s away, so the countdowns reach zero after their views are gone
        TimeZone.setDefault(new SimpleTimeZone((int) (day - now % day - 10000), "T"));
        MmkvUtil.INSTANCE.setInt("BodyPower", 30);
        // power_time now means no new-day top-up at opening; reaching 100 must come from a
        // countdown hitting zero.
        MmkvUtil.INSTANCE.set("power_time", now);
        long before = countdowns();
        MainActivity detached = openTab(R.id.ll_ques);
        // Detaching destroys this fragment's view but keeps the fragment, so its countdown keeps
        // running without a view.
        detached.getSupportFragmentManager().beginTransaction().detach(detached.getQuestionFragment()).commitNow();
        MainActivity removed = openTab(R.id.ll_ques);
        // Both new tabs have their own live countdown thread.
        assertEquals(before + 2, countdowns());
        // Removing destroys the second fragment; its thread must end within the 300 ms slept
        // below.
        removed.getSupportFragmentManager().beginTransaction().remove(removed.getQuestionFragment()).commitNow();
        Thread.sleep(300);
        assertEquals(before + 1, countdowns()); // the destroyed fragment's countdown has stopped
        // Sleeps until 12 s after `now`, 2 s past local midnight, then runs what the countdown
        // posted to the main looper.
        Thread.sleep(Math.max(0, now + 12000 - System.currentTimeMillis()));
        shadowOf(getMainLooper()).idle();
        assertEquals(100, MmkvUtil.INSTANCE.getInt("BodyPower", 0)); // the viewless one still tops up
    }

    @Test
    public void aNewDayTopsStaminaUp() {
        MmkvUtil.INSTANCE.setInt("BodyPower", 30);
        // A power_time two days old counts as a new day, so stamina 30 is topped to 100 on
        // opening, both shown and stored.
        MmkvUtil.INSTANCE.set("power_time", System.currentTimeMillis() - 2 * 86400000L);
        View v = hostTab().requireView();
        assertEquals("体力:100", text(v, R.id.tv_power));
        assertEquals(100, MmkvUtil.INSTANCE.getInt("BodyPower", 0));
    }

    @Test
    public void lastPrizeListShowsYesterdaysWinners() {
        View v = hostTab().requireView();
        // The button is pressed only once the ranking has loaded.
        waitFor(() -> count(v, R.id.rcv_pank) > 0);
        v.findViewById(R.id.btn_winner_list).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof IdiomsLastPrizeListDialog && dialog.isShowing());
        // Yesterday's date in the default zone; the first row of the dialog must carry it.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > 0
                && yesterday.equals(((QuestionRankNoTagAdapter) list.getAdapter()).getData().get(0).getDateStr()));
    }

    @Test
    public void rulesDialogOpensAndCloses() {
        View v = hostTab().requireView();
        v.findViewById(R.id.btn_all_cash).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof IdiomsAnswerRulesDialog && dialog.isShowing());
        // The rules text must mention 体力, the same word the stamina label uses.
        assertTrue(((TextView) dialog.findViewById(R.id.tv_rules)).getText().toString().contains("体力"));
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Controller of the last quiz startQuiz built;
     * aRecreatedQuizOpensItsThreeRightPacketOnlyWhenTapped recreates it.
     */
    private ActivityController<IdiomsGameActivity> quiz;

    private IdiomsGameActivity startQuiz(int power) {
        // Sets stamina and zeroes both scores before the activity reads them, registers for
        // events, then waits for the award info that carries the round; a second call in one test
        // would register twice, which EventBus rejects with an exception.
        MmkvUtil.INSTANCE.setInt("BodyPower", power);
        MmkvUtil.INSTANCE.setInt("Idioms_Integral", 0);
        MmkvUtil.INSTANCE.setInt("Idioms_score", 0);
        EventBus.getDefault().register(this);
        quiz = Robolectric.buildActivity(IdiomsGameActivity.class).setup();
        IdiomsGameActivity game = quiz.get();
        waitFor(() -> game.getMViewModel().getAwardInfo().getValue() != null);
        return game;
    }

    private static IdiomQuestion question(IdiomsGameActivity game, int i) {
        // getAnswerPos is used below as an index into ANSWERS, so it must be 0..3.
        return game.getMViewModel().getAwardInfo().getValue().getIdiomQuestionList().get(i);
    }

    /**
     * Position 0..3 of the right answer maps to these buttons in this order.
     */
    private static final int[] ANSWERS = {R.id.tv_answer_1, R.id.tv_answer_2, R.id.tv_answer_3, R.id.tv_answer_4};

    @Test
    public void fiveRightAnswersPassALevelAndRankUp() {
        IdiomsGameActivity game = startQuiz(50);
        // Each right answer adds 1 to Idioms_Integral; the third shows the three-right dialog; a
        // second of looper time brings the next question.
        for (int i = 0; i < 5; i++) {
            game.findViewById(ANSWERS[question(game, i).getAnswerPos()]).performClick();
            assertEquals(i + 1, MmkvUtil.INSTANCE.getInt("Idioms_Integral", 0));
            if (i == 2) assertTrue(ShadowDialog.getLatestDialog() instanceof IdiomsAnswerThreeQuestionDialog);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Answering costs no stamina: still 50.
        assertEquals(50, MmkvUtil.INSTANCE.getInt("BodyPower", 0));
        assertTrue(events.contains("getIdiomsSuccess"));
        // Five right answers count as one passed level in Idioms_score.
        assertEquals(1, MmkvUtil.INSTANCE.getInt("Idioms_score", 0));
        Dialog five = ShadowDialog.getLatestDialog();
        assertTrue(five instanceof IdiomsAnswerFiveQuestionDialog);
        // Opening the five-right packet, then two seconds of looper time, leads to the result
        // dialog showing 150.
        five.findViewById(R.id.iv_five_chai).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof IdiomsAnswerFiveResultDialog);
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("150", ((TextView) result.findViewById(R.id.tv_1)).getText().toString());
        // Closing the result shows the rank-up dialog with the first title; closing that finishes
        // the quiz.
        result.findViewById(R.id.tv_happy).performClick();
        Dialog rankUp = ShadowDialog.getLatestDialog();
        assertTrue(rankUp instanceof IdiomsShengGuanSuccessDialog && rankUp.isShowing());
        assertEquals("秀才", ((TextView) rankUp.findViewById(R.id.tv_title)).getText().toString());
        rankUp.findViewById(R.id.iv_close).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void rankSalaryIsClaimedFromTheLadderAndLeavingAsksFirst() {
        IdiomsGameActivity game = startQuiz(50);
        game.findViewById(R.id.iv_reward).performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView ladder = ShadowDialog.getLatestDialog().findViewById(R.id.rv_idioms_reward);
        // The reward ladder lists 8 ranks.
        assertEquals(8, ladder.getAdapter().getItemCount());
        // Claiming the first row's salary shows a dialog with 100.
        ladder.getChildAt(0).findViewById(R.id.tv_get).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof IdiomsFengluDialog);
        assertEquals("100", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_1)).getText().toString());

        // Leaving asks first with a reminder whose title mentions 1关; confirming finishes the
        // quiz.
        game.onBackPressed();
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder instanceof IdiomsRewardReminderDialog);
        assertTrue(((TextView) reminder.findViewById(R.id.tv_title)).getText().toString().contains("1关"));
        reminder.findViewById(R.id.tv_confirm).performClick();
        assertTrue(game.isFinishing());
    }

    private static long salaries(String coin) {
        // Uses every dialog shown during the test, not only the latest, so a result popped up
        // twice for one claim counts 2.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof IdiomsFengluDialog
                && coin.equals(((TextView) d.findViewById(R.id.tv_1)).getText().toString())).count();
    }

    @Test
    public void eachSalaryClaimShowsItsOwnResultOnce() {
        // A server score of 1 opens the first two ladder rows.
        signIn("salaries").score = 1; // 童生 and 秀才 both open
        IdiomsGameActivity game = startQuiz(50);
        game.findViewById(R.id.iv_reward).performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView ladder = ShadowDialog.getLatestDialog().findViewById(R.id.rv_idioms_reward);
        ladder.getChildAt(0).findViewById(R.id.tv_get).performClick();
        // Exactly one 100 result, closed before the second claim.
        waitFor(() -> salaries("100") == 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        ladder.getChildAt(1).findViewById(R.id.tv_get).performClick();
        // The second claim shows 200 once and must not show the first claim's 100 again.
        waitFor(() -> salaries("200") > 0);
        assertEquals(1, salaries("100"));
        assertEquals(1, salaries("200"));
    }

    @Test
    public void theRankUpDialogClaimsItsSalary() {
        // A fresh user, so the rank-up dialog's salary is not yet claimed.
        signIn("rank-up");
        IdiomsGameActivity game = startQuiz(50);
        answerRight(game, 0, 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_five_chai).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof IdiomsAnswerFiveResultDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_happy).performClick();
        // The claim button must be visible in the rank-up dialog; tapping it shows one 200 salary
        // result.
        View claim = ShadowDialog.getLatestDialog().findViewById(R.id.lottie_get);
        assertEquals(View.VISIBLE, claim.getVisibility());
        claim.performClick();
        waitFor(() -> salaries("200") == 1);
    }

    @Test
    public void aWrongAnswerEndsTheRound() {
        IdiomsGameActivity game = startQuiz(50);
        // (pos + 1) % 4 picks a wrong button: pos 3 gives 0.
        game.findViewById(ANSWERS[(question(game, 0).getAnswerPos() + 1) % 4]).performClick();
        Dialog wrong = ShadowDialog.getLatestDialog();
        assertTrue(wrong instanceof IdiomsAnswerWrongDialog);
        // A wrong answer adds no score and takes no stamina.
        assertEquals(0, MmkvUtil.INSTANCE.getInt("Idioms_Integral", 0));
        assertEquals(50, MmkvUtil.INSTANCE.getInt("BodyPower", 0));
        wrong.findViewById(R.id.iv_close).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void noStaminaBlocksTheStartUntilTenAreTaken() {
        // With 0 stamina the PowerNotEnoughDialog opens and no question is filled in.
        IdiomsGameActivity game = startQuiz(0);
        Dialog power = ShadowDialog.getLatestDialog();
        assertTrue(power instanceof PowerNotEnoughDialog);
        assertEquals("", ((TextView) game.findViewById(R.id.tv_answer_1)).getText().toString());
        // Confirming grants 10 stamina, posts getPowerSuccess, shows the coin dialog and fills the
        // first question.
        power.findViewById(R.id.tv_sure).performClick();
        assertEquals(10, MmkvUtil.INSTANCE.getInt("BodyPower", 0));
        assertTrue(events.contains("getPowerSuccess"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof IdiomsPowerCoinRewardDialog);
        assertFalse(((TextView) game.findViewById(R.id.tv_answer_1)).getText().toString().isEmpty());
    }

    /** Answers questions from up to (not including) to right, a second apart. */
    private static void answerRight(IdiomsGameActivity game, int from, int to) {
        // `from` is inclusive and `to` exclusive, with a second of looper time after each answer.
        for (int i = from; i < to; i++) {
            game.findViewById(ANSWERS[question(game, i).getAnswerPos()]).performClick();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Answers the first three right and opens the red packet they earn; returns its result dialog. */
    private static Dialog openThreeRightPacket(IdiomsGameActivity game) {
        answerRight(game, 0, 3);
        // Opens the three-right dialog's packet; two seconds of looper time then lead to the
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_chai).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RedPacketResultDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void threeRightPacketShowsTheCashCredited() {
        StubServer.User u = signIn("three");
        Dialog result = openThreeRightPacket(startQuiz(50));
        // The server credited cash, and the dialog shows it as "+" followed by its string form and
        // 元.
        assertTrue(u.cash.signum() > 0);
        assertEquals("+" + u.cash + "元", ((TextView) result.findViewById(R.id.tv_result_add)).getText().toString());
    }

    @Test
    public void aRecreatedQuizOpensItsThreeRightPacketOnlyWhenTapped() {
        signIn("recreated");
        IdiomsGameActivity game = startQuiz(50);
        // Kept before recreating; the view model outlives recreate, so the answers below still
        // match the round.
        List<IdiomQuestion> round = game.getMViewModel().getAwardInfo().getValue().getIdiomQuestionList();
        openThreeRightPacket(game);
        quiz.recreate(); // e.g. the system's dark theme switched: the same view model, the round starts again
        for (int i = 0; i < 3; i++) {
            quiz.get().findViewById(ANSWERS[round.get(i).getAnswerPos()]).performClick();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // After recreating, three right answers show the tap-to-open dialog again rather than
        // opening the packet by themselves.
        assertTrue(ShadowDialog.getLatestDialog() instanceof IdiomsAnswerThreeQuestionDialog);
    }

    @Test
    public void afterARoundTheTabScoreIsTheRankingScore() {
        StubServer.User u = signIn("round");
        IdiomsGameActivity game = startQuiz(50);
        openThreeRightPacket(game);
        answerRight(game, 3, 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_five_chai).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof IdiomsAnswerFiveResultDialog);

        // After the round, the tab's own score must equal the score in the user's ranking row,
        // found by nick; get() fails if the row is missing.
        View v = hostTab().requireView();
        waitFor(() -> count(v, R.id.rcv_pank) > 0);
        RecyclerView list = v.findViewById(R.id.rcv_pank);
        QuestionRank mine = ((QuestionRankNoTagAdapter) list.getAdapter()).getData().stream()
                .filter(q -> u.name().equals(q.getNick())).findFirst().get();
        assertEquals(text(v, R.id.tv_my_score_no_tag), String.valueOf(mine.getScore()));
    }
}
