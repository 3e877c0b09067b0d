/*
 * Runs the app's start flow under Robolectric: the splash consent dialog, the token fetch, the
 * delayed jump to the main screen, tab switching on the main screen and the double-back exit.
 * Agreeing and declining are judged by what ends up stored through MmkvUtil and by whether the
 * splash finishes.
 */
package com.cytaria.step.quick;

import android.content.Intent;


import com.cytaria.step.quick.ui.MainActivity;
import com.cytaria.step.quick.ui.splash.SplashActivity;
import com.cytaria.step.quick.util.MmkvUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: consent, token, progress, then the main screen with its three tabs. */
public class StartTest extends AppTestBase {

    @Test
    public void agreeingFetchesTokenAndOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        // The token arrives asynchronously, so the test polls with waitFor until the stored token
        // is non-empty instead of idling for a fixed time.
        waitFor(() -> !MmkvUtil.INSTANCE.getString("token").isEmpty());
        // The stored privacy agreement value must begin with the URL of the base class's test
        // server.
        assertTrue(MmkvUtil.INSTANCE.getString("privacy_agreement").startsWith(server.url()));
        // Advances the main looper's clock by five seconds so the delayed start of MainActivity
        // runs.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void decliningFinishesWithoutToken() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_disagree).performClick();
        assertTrue(splash.isFinishing());
        // Declining stores no token. The missing key is expected to read back as an empty string,
        // not null.
        assertEquals("", MmkvUtil.INSTANCE.getString("token"));
        assertFalse(com.base.lib.app.config.PrivacyAgreement.INSTANCE.getAgreed());
    }

    @Test
    public void tabsShowTheChosenFragment() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_ques).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getQuestionFragment().isVisible());
        assertTrue(main.getHomeFragment().isHidden());
        // Clicking the already-selected tab a second time must keep its fragment shown rather than
        // hiding it.
        main.findViewById(R.id.ll_mine).performClick();
        main.findViewById(R.id.ll_mine).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getMineFragment().isVisible());
        assertTrue(main.getQuestionFragment().isHidden());
        main.findViewById(R.id.ll_one).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getHomeFragment().isVisible());
        assertTrue(main.getMineFragment().isHidden());
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No looper time passes between the two presses, so the second falls within whatever
        // window the first one opens.
        main.onBackPressed();
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
