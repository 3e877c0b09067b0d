/*
 * Drives the Mine tab and the screens it opens through Robolectric, for a user signed in on the
 * shared `server` that AppTestBase provides. Each test opens the tab or builds an activity, clicks
 * views, then checks texts, started intents, dialogs, toasts and MMKV values. Replies from the
 * server arrive asynchronously, so tests wait with waitFor, and delayed work is run by idling the
 * main looper for a fixed Duration. The @Before step signs in as "mine", gives the user 25000
 * coins and makes the server advertise version 3.0.0, which the update tests keep or override.
 */
package com.cytaria.step.quick;

import android.app.*;
import android.content.*;
import android.graphics.drawable.AnimationDrawable;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.app.data.holder.AppDataHolder;
import com.cytaria.step.quick.dialog.*;
import com.cytaria.step.quick.ui.mine.*;
import com.cytaria.step.quick.ui.splash.SplashActivity;
import com.cytaria.step.quick.ui.web.H5Activity;
import com.cytaria.step.quick.ui.withdraw.WithdrawRecordActivity;
import com.cytaria.step.quick.util.MmkvUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.time.Duration;
import java.util.Map;
import base.lib.app.core.config.PushSetting;
import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab and the screens it reaches, against the server stand-in. */
public class MineTabTest extends AppTestBase {
    /**
     * Server-side record of the signed-in user; tests change its fields (coin, withdrawals) to
     * shape what the app gets on its next request.
     */
    private StubServer.User user;

    @Before
    public void signIn() {
        user = signIn("mine");
        // The tab is later expected to show 25000 coins and 约¥2.50, a ratio of 10000 coins per
        // yuan.
        user.coin = 25000;
        // Makes the advertised version newer than the installed 1.0.0 the tab shows, so the update
        // check offers a dialog; updateCheckWithNoNewerVersionSaysSo sets it back to 1.0.0.
        server.config.getAsJsonObject("update").addProperty("versionId", "3.0.0");
    }

    /**
     * setup() runs create, start, resume and visible; no launch intent is passed, so screens that
     * need extras are built elsewhere with buildActivity(type, intent).
     */
    private static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    private static String started(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call checks a different
        // start; it returns null when nothing was started, which fails here with a
        // NullPointerException.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static View mine() {
        // requireView throws if the fragment has no view yet.
        return openTab(R.id.ll_mine).getMineFragment().requireView();
    }

    private static String text(View root, int id) {
        // Fails with a ClassCastException if the id is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void mineShowsTheAccountAndKeepsThePushSwitch() {
        View root = mine();
        // The account arrives asynchronously; the checks below run without waiting again once the
        // coin text is shown.
        waitFor(() -> text(root, R.id.tv_my_coins).equals("25000"));
        assertEquals("约¥2.50", text(root, R.id.tv_my_cash));
        assertEquals("今日获得金币：0金币", text(root, R.id.tv_today_coins));
        assertEquals("用户" + user.id, text(root, R.id.tv_account));
        // The loaded user is also cached in the AppDataHolder singleton, where the coin count is a
        // string.
        assertEquals("25000", AppDataHolder.getInstance().getUserBean().getCoin());
        // The tab shows the installed version, not the 3.0.0 the server advertises.
        assertEquals("1.0.0", text(root, R.id.tv_version));

        // The push switch starts unselected; one click selects it and turns on
        // PushSetting.INSTANCE.
        View push = root.findViewById(R.id.check_push);
        assertFalse(push.isSelected());
        push.performClick();
        assertTrue(push.isSelected());
        assertTrue(PushSetting.INSTANCE.isPushEnabled());
    }

    @Test
    public void updateCheckOffersTheNewerVersion() {
        View root = mine();
        root.findViewById(R.id.rl_version_update).performClick();
        // The dialog opens only after the update request returns, hence the wait on its type.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NewVersionDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dialog content is reached through its window's decor view because text() takes a View.
        assertEquals("V3.0.0", text(dialog.getWindow().getDecorView(), R.id.tv_version_id));
        dialog.findViewById(R.id.tv_version_update).performClick();
        // The download link is started from the application context, so the intent is read from
        // the application's shadow, not the activity's.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(server.url() + "pages/download.html", open.getDataString());
    }

    @Test
    public void updateCheckWithNoNewerVersionSaysSo() {
        // An advertised version equal to the installed one must give a toast and no dialog.
        server.config.getAsJsonObject("update").addProperty("versionId", "1.0.0");
        View root = mine();
        root.findViewById(R.id.rl_version_update).performClick();
        waitFor(() -> "您已是最新版本".equals(toast()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Agrees on a new splash's consent dialog (which must show) and returns the token it then fetches. */
    private static String agreeOnSplash() {
        // Remembers the current token so the wait below only passes for a token fetched after
        // agreeing.
        String old = MmkvUtil.INSTANCE.getString("token");
        start(SplashActivity.class);
        Dialog consent = ShadowDialog.getLatestDialog();
        // The consent dialog must already be showing when setup returns.
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.tv_agree).performClick();
        waitFor(() -> !MmkvUtil.INSTANCE.getString("token").isEmpty() && !MmkvUtil.INSTANCE.getString("token").equals(old));
        return MmkvUtil.INSTANCE.getString("token");
    }

    @Test
    public void settingsRemovesTheAccountAndTheNextStartMakesANewUser() {
        // A fresh splash registers a user first, so there is an account to remove and a token to
        // compare.
        String before = agreeOnSplash();
        // Seeds a local score so the test can see the deletion reset it.
        MmkvUtil.INSTANCE.setInt("Idioms_Integral", 40);
        SettingActivity settings = start(SettingActivity.class);
        settings.findViewById(R.id.rl_mine_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DeleteDialog);
        dialog.findViewById(R.id.tv_sure).performClick();
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast());
        // Runs the work delayed by three seconds after the toast, which resets local data and
        // finishes the screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // With -1 as the default, the check passes only if a 0 is read back.
        assertEquals(0, MmkvUtil.INSTANCE.getInt("Idioms_Integral", -1));
        assertTrue(settings.isFinishing());
        String after = agreeOnSplash();
        // server.user looks users up by token; different ids show the second splash created a new
        // account.
        assertNotEquals(server.user(before).id, server.user(after).id);
    }

    @Test
    public void protocolOpensTheStoredAgreementAndRemovesTheUser() {
        // The protocol screen takes the agreement URL from this MMKV key, so seeding it decides
        // what H5Activity loads.
        MmkvUtil.INSTANCE.set("user_agreement", server.url() + "pages/user.html");
        ProtocolActivity protocol = start(ProtocolActivity.class);
        protocol.findViewById(R.id.rl_user_agreement).performClick();
        Intent web = shadowOf(protocol).getNextStartedActivity();
        // Building H5Activity from the captured intent replays the title and URL the protocol
        // screen put in it.
        H5Activity page = Robolectric.buildActivity(H5Activity.class, web).setup().get();
        assertEquals("用户协议", text(page.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(server.url() + "pages/user.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        protocol.findViewById(R.id.rl_delete_user).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DeleteUserDialog);
        dialog.findViewById(R.id.tv_sure).performClick();
        // As in the settings test, the screen finishes in delayed work, so the looper is advanced
        // three seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(protocol.isFinishing());
    }

    @Test
    public void onlineServiceChatsCopiesTheQqNumberAndOpensFeedback() {
        OnlineServiceActivity service = start(OnlineServiceActivity.class);
        service.findViewById(R.id.tv_online_enter).performClick();
        // The chat entry is seen only through the log written under tag KfStartHelper; get(0)
        // needs at least one entry.
        assertTrue(ShadowLog.getLogsForTag("KfStartHelper").get(0).msg.startsWith("chat YOUR_ACCESS_ID"));
        service.findViewById(R.id.tv_qq_enter).performClick();
        // The QQ row copies the number to the clipboard and confirms with a toast.
        assertEquals("123456789", service.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        service.findViewById(R.id.tv_feedback).performClick();
        assertEquals(FeedBackActivity.class.getName(), started(service));
    }

    @Test
    public void feedbackIsCheckedSentAndAnswered() {
        FeedBackActivity feedback = start(FeedBackActivity.class);
        EditText idea = feedback.findViewById(R.id.et_idea), phone = feedback.findViewById(R.id.et_phone);
        View commit = feedback.findViewById(R.id.tv_commit);
        // Ten digits: the phone check rejects this before anything is sent.
        phone.setText("1380013800");
        commit.performClick();
        waitFor(() -> "请输入正确的手机号码".equals(toast()));
        phone.setText("13800138000");
        // A valid 11-digit number with whitespace-only content is rejected as empty.
        idea.setText("   ");
        commit.performClick();
        waitFor(() -> "反馈内容或者联系人不能为空".equals(toast()));
        // Neither rejected attempt reached the server.
        assertTrue(server.feedback.isEmpty());

        // Selecting rb_ts makes the request carry feedbackType 2, checked below.
        feedback.findViewById(R.id.rb_ts).performClick();
        // The surrounding spaces are trimmed before sending, as the content check below shows.
        idea.setText(" 步数不准 ");
        commit.performClick();
        // The screen finishes only once the server has accepted the feedback.
        waitFor(feedback::isFinishing);
        assertEquals("感谢您的投诉，我们会尽快处理", toast());
        // The last entry in server.feedback is the request just sent, read as a map of its fields.
        Map<String, Object> sent = server.feedback.get(server.feedback.size() - 1);
        assertEquals("步数不准", sent.get("content"));
        assertEquals(2, sent.get("feedbackType"));
    }

    @Test
    public void permissionRowsOpenTheSystemPagesAndRefresh() {
        PermissionActivity permission = start(PermissionActivity.class);
        TextView battery = permission.findViewById(R.id.tv_bat_whit);
        // Robolectric's PowerManager reports no battery-optimization exemption by default, so the
        // row starts in its off state.
        assertEquals("去开启", battery.getText().toString());
        permission.findViewById(R.id.pro_battery).performClick();
        Intent settings = shadowOf(permission).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, settings.getAction());
        // Granting the exemption on the shadow and then delivering the result makes the screen
        // re-check on return, turning the row on and selected.
        shadowOf(permission.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(permission.getPackageName(), true);
        shadowOf(permission).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals("已开启", battery.getText().toString());
        assertTrue(battery.isSelected());

        permission.findViewById(R.id.pro_bz).performClick();
        String[] asked = {"android.permission.READ_EXTERNAL_STORAGE"};
        assertArrayEquals(asked, shadowOf(permission).getLastRequestedPermission().requestedPermissions);
        // -1 is PackageManager.PERMISSION_DENIED; a denial must open PermissionDialog.
        permission.onRequestPermissionsResult(shadowOf(permission).getLastRequestedPermission().requestCode, asked, new int[]{-1});
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionDialog);

        permission.findViewById(R.id.pro_usage).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(permission).getNextStartedActivity().getAction());
        // After opening usage-access settings the screen launches UsageDialogActivity in delayed
        // work; 500 ms of looper time is enough to run it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(UsageDialogActivity.class.getName(), started(permission));
        ImageView anim = start(UsageDialogActivity.class).findViewById(R.id.iv_usage_anim);
        // The overlay's animation is already running once the activity is set up.
        assertTrue(((AnimationDrawable) anim.getDrawable()).isRunning());
    }

    private static void pull(SmartRefreshLayout refresh, boolean down) {
        // autoRefresh and autoLoadMore return false when the layout refuses to start; two seconds
        // of looper time lets the animation and the load run.
        assertTrue(down ? refresh.autoRefresh() : refresh.autoLoadMore());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void withdrawRecordsRefreshAndPageToTheLastOne() {
        WithdrawRecordActivity records = start(WithdrawRecordActivity.class);
        // A non-null list value means the first, empty response has arrived.
        waitFor(() -> records.getMViewModel().getWithdrawList().getValue() != null);
        assertEquals("暂无提现记录", text(records.getWindow().getDecorView(), R.id.tvEmptyTip));
        // Twelve records are added only after that empty load, so just a refresh can show them.
        for (int i = 1; i <= 12; i++) {
            user.withdrawals.add(Map.of("amountType", 2, "amount", "" + i, "withdrawalVia", 0, "applyTime", "2026-01-01"));
        }
        RecyclerView list = records.findViewById(R.id.rcv_record);
        SmartRefreshLayout refresh = records.findViewById(R.id.refreshLayout);
        pull(refresh, true);
        // A refresh shows the first page of 10.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        pull(refresh, false);
        // Loading more appends the remaining 2.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        pull(refresh, false);
        // A third load gets an empty page and must leave the 12 rows in place.
        waitFor(() -> records.getMViewModel().getWithdrawList().getValue().isEmpty());
        assertEquals(12, list.getAdapter().getItemCount());
    }
}
