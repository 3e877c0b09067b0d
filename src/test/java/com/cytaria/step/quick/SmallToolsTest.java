/*
 * Drives the BMI calculator, the drink-water tracker and the two launcher activities through
 * Robolectric, checking shown text, toasts, stored counts and started intents. Before each test
 * the computation schedulers of both RxJava 1 and RxJava 2 are replaced with test schedulers, so
 * the click throttle and the water countdown move only when a test advances them. Both hook sets
 * are reset after each test. The touch helper ties this together: it moves the throttle clock,
 * sends a real down/up pair, then drains the main looper and the countdown scheduler so the tap's
 * effects are visible to the next assertion.
 */
package com.cytaria.step.quick;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytaria.step.quick.ui.home.*;
import com.cytaria.step.quick.util.MmkvUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import rx.plugins.RxJavaHooks;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The BMI calculator, the drink-water tracker and the two launchers. */
public class SmallToolsTest extends AppTestBase {
    /**
     * Virtual clock for RxJava 1 computation work. Time passes only when touch advances it, so
     * successive taps are spaced three seconds apart on this clock.
     */
    private final rx.schedulers.TestScheduler clicks = new rx.schedulers.TestScheduler(); // RxUtils' throttle
    /**
     * Virtual clock for RxJava 2 computation work. The countdown ticks only through triggerActions
     * or advanceTimeBy.
     */
    private final TestScheduler ticks = new TestScheduler(); // the water countdown

    @Before
    public void clocks() {
        // The handlers ignore the default scheduler they receive and always return the test one.
        // They are installed before any activity in a test is built, so subscriptions made during
        // setup use them.
        RxJavaHooks.setOnComputationScheduler(s -> clicks);
        RxJavaPlugins.setComputationSchedulerHandler(s -> ticks);
    }

    @After
    public void reset() {
        // The hooks are global to the JVM, so leaving them set would carry the virtual clocks into
        // later test classes.
        RxJavaHooks.reset();
        RxJavaPlugins.reset();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A finger's tap: a view that is not clickable ignores it. */
    private void touch(View v) {
        // Advancing the throttle clock before the tap keeps a window opened by the previous tap
        // from swallowing this one.
        clicks.advanceTimeBy(3, TimeUnit.SECONDS);
        long t = SystemClock.uptimeMillis();
        // A down and an up at (1,1), 50 ms apart, form a tap that the view's own touch handling
        // turns into a click.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // The looper is idled, then any countdown actions due now are fired, then the looper is
        // idled again so work those actions post back to the main thread also runs.
        shadowOf(getMainLooper()).idle();
        ticks.triggerActions();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Fills the three fields, taps calculate, and joins the value and status with a space. When
     * the input is refused both stay empty, so the result is a single space.
     */
    private String bmi(Activity a, String age, String height, String weight) {
        ((EditText) a.findViewById(R.id.et_age)).setText(age);
        ((EditText) a.findViewById(R.id.et_height)).setText(height);
        ((EditText) a.findViewById(R.id.et_weight)).setText(weight);
        touch(a.findViewById(R.id.tv_cal_bmi));
        return text(a, R.id.tv_bmi_value) + " " + text(a, R.id.tv_health_status);
    }

    @Test
    public void bmiIsComputedAndClassedByTheChosenTable() {
        Activity a = Robolectric.buildActivity(BMICalculatorActivity.class).setup().get();
        // Worked example: 70 / (1.70 × 1.70) = 70 / 2.89 ≈ 24.22, shown as "24.2". The default
        // table classes it as normal, while after rb_jin the same number is classed as overweight,
        // so the radio button changes only the classification.
        assertEquals("24.2 正常", bmi(a, "30", "170", "70"));
        a.findViewById(R.id.rb_jin).performClick();
        assertEquals("24.2 过重", bmi(a, "30", "170", "70"));
        // Worked example: 51.2 / (1.705 × 1.705) = 51.2 / 2.907 ≈ 17.61, shown as "17.6" and
        // classed as underweight.
        assertEquals("17.6 偏瘦", bmi(a, "30", "170.5", "51.2"));
    }

    @Test
    public void bmiRefusesAnEmptyOrZeroInput() {
        Activity a = Robolectric.buildActivity(BMICalculatorActivity.class).setup().get();
        // An empty weight gives the "not enough input" toast and leaves both result fields empty.
        assertEquals(" ", bmi(a, "30", "170", ""));
        assertEquals("条件不足！", ShadowToast.getTextOfLatestToast());
        bmi(a, "0", "170", "70");
        assertEquals("年龄输入有误！", ShadowToast.getTextOfLatestToast());
        bmi(a, "30", "0", "70");
        assertEquals("身高输入有误！", ShadowToast.getTextOfLatestToast());
        assertEquals(" ", bmi(a, "30", "170", "0"));
        assertEquals("体重输入有误！", ShadowToast.getTextOfLatestToast());
        // "0.0" is expected to be refused just like "0", for height and for weight.
        bmi(a, "30", "0.0", "70");
        assertEquals("身高输入有误！", ShadowToast.getTextOfLatestToast());
        assertEquals(" ", bmi(a, "30", "170", "0.0"));
        assertEquals("体重输入有误！", ShadowToast.getTextOfLatestToast());
    }

    private static int icon(Activity a, int id) {
        // Returns the resource id the view's drawable was created from, so icons can be compared
        // with mipmap ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aCupAddsThreeHundredThenWaitsAMinute() {
        ActivityController<DrinkWaterActivity> c = Robolectric.buildActivity(DrinkWaterActivity.class).setup();
        DrinkWaterActivity a = c.get();
        View button = a.findViewById(R.id.ll_water_btn);
        assertEquals("0 喝水打卡", text(a, R.id.tv_sign_num) + " " + text(a, R.id.tv_add_btn));
        touch(button);
        assertEquals("喝水+300ml~", ShadowToast.getTextOfLatestToast());
        assertEquals("1 300", text(a, R.id.tv_sign_num) + " " + text(a, R.id.tv_current_water));
        // The stored "waterValue" counts cups (1), while the screen shows millilitres (300).
        assertEquals(1, MmkvUtil.INSTANCE.getInt("waterValue", 0));
        assertEquals(R.mipmap.zr_lock_jindu, icon(a, R.id.iv_lock_one));
        assertEquals(R.mipmap.zr_lock_qd_last, icon(a, R.id.iv_lock_two));
        // Right after a cup the countdown shows one minute in hours:minutes:seconds. After 30
        // virtual seconds it reads "00:30", because the remaining 60 − 30 = 30 seconds is shown in
        // a shorter format.
        assertEquals("00:01:00", text(a, R.id.tv_add_btn));
        ticks.advanceTimeBy(30, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
        assertEquals("00:30", text(a, R.id.tv_add_btn));

        // A tap while the countdown runs must not add a cup.
        touch(button); // during the wait
        assertEquals("1", text(a, R.id.tv_sign_num));

        // 30 + 31 = 61 virtual seconds is past the minute, so the label returns to the check-in
        // text and the next tap counts.
        ticks.advanceTimeBy(31, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
        assertEquals("喝水打卡", text(a, R.id.tv_add_btn));
        touch(button);
        assertEquals("2", text(a, R.id.tv_sign_num));
        // Destroying the activity must dispose the countdown subscription.
        c.pause().stop().destroy(); // leaving stops the countdown
        assertTrue(a.getCountdownDisposable().isDisposed());
    }

    @Test
    public void theNinthCupIsRefusedAndANewDayStartsAgain() {
        // A timestamp of now plus a count of 7 makes one tap reach 8, the daily target. A second
        // tap is then refused and the stored count stays 8.
        MmkvUtil.INSTANCE.set("water", System.currentTimeMillis());
        MmkvUtil.INSTANCE.set("waterValue", 7);
        DrinkWaterActivity a = Robolectric.buildActivity(DrinkWaterActivity.class).setup().get();
        touch(a.findViewById(R.id.ll_water_btn));
        assertEquals("8 今日喝水已达标", text(a, R.id.tv_sign_num) + " " + text(a, R.id.tv_add_btn));
        assertEquals(R.mipmap.zr_lock_jindu, icon(a, R.id.iv_lock_eight));
        touch(a.findViewById(R.id.ll_water_btn));
        assertEquals(8, MmkvUtil.INSTANCE.getInt("waterValue", 0));

        // 86_400_000 ms is one day, so the stored timestamp is two days old and a newly built
        // activity starts the count again from 0.
        MmkvUtil.INSTANCE.set("water", System.currentTimeMillis() - 2 * 86_400_000L);
        DrinkWaterActivity tomorrow = Robolectric.buildActivity(DrinkWaterActivity.class).setup().get();
        assertEquals("0 喝水打卡", text(tomorrow, R.id.tv_sign_num) + " " + text(tomorrow, R.id.tv_add_btn));
    }

    @Test
    public void launchersOpenTheBrowserOrSettingsAndFinish() {
        // With no matching browser installed, nothing is started, yet the activity still finishes.
        Activity none = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        assertNull(shadowOf(none).getNextStartedActivity());
        assertTrue(none.isFinishing());

        ComponentName browser = new ComponentName("com.heytap.browser", "com.heytap.browser.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers the browser component with a MAIN/LAUNCHER filter in the shadow package
        // manager so BrowserActivity can resolve and start it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, launcher);
        Activity opened = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        assertEquals(browser, shadowOf(opened).getNextStartedActivity().getComponent());
        assertTrue(opened.isFinishing());

        // EmptyActivity is expected to open the system settings screen and finish.
        Activity empty = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(empty).getNextStartedActivity().getAction());
        assertTrue(empty.isFinishing());
    }
}
