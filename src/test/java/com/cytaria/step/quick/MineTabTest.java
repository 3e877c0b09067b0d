package com.cytaria.step.quick;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.data.holder.AppDataHolder;
import com.cytaria.step.quick.dialog.DeleteDialog;
import com.cytaria.step.quick.dialog.DeleteUserDialog;
import com.cytaria.step.quick.dialog.NewVersionDialog;
import com.cytaria.step.quick.dialog.PermissionDialog;
import com.cytaria.step.quick.ui.mine.*;
import com.cytaria.step.quick.ui.web.H5Activity;
import com.cytaria.step.quick.ui.withdraw.WithdrawRecordActivity;
import com.cytaria.step.quick.util.MmkvUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import base.lib.app.core.config.MainSourceHolder;
import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab and the screens it reaches, against the server stand-in. */
public class MineTabTest extends AppTestBase {
    private StubServer.User user;

    @Before
    public void signIn() {
        String token = "mine-" + System.nanoTime();
        MmkvUtil.INSTANCE.set("token", token);
        user = server.user(token);
        user.coin = 25000;
        server.config.getAsJsonObject("update").addProperty("versionId", "3.0.0");
    }

    private static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    private static View mine() {
        AppCompatActivity host = start(AppCompatActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        shadowOf(getMainLooper()).idle();
        return host.findViewById(android.R.id.content);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** The latest toast's text, also when it shows its text in its own view (utilcode's ToastUtils). */
    private static String toast() {
        Toast latest = ShadowToast.getLatestToast();
        if (latest == null || latest.getView() == null) return ShadowToast.getTextOfLatestToast();
        TextView message = latest.getView().findViewById(android.R.id.message);
        return message != null ? message.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void mineShowsTheAccountAndKeepsThePushSwitch() {
        View root = mine();
        waitFor(() -> text(root, R.id.tv_my_coins).equals("25000"));
        assertEquals("约¥2.50", text(root, R.id.tv_my_cash));
        assertEquals("今日获得金币：0金币", text(root, R.id.tv_today_coins));
        assertEquals("用户" + user.id, text(root, R.id.tv_account));
        assertEquals("25000", AppDataHolder.getInstance().getUserBean().getCoin());
        assertEquals("1.0.0", text(root, R.id.tv_version));

        View push = root.findViewById(R.id.check_push);
        assertFalse(push.isSelected());
        push.performClick();
        assertTrue(push.isSelected());
        assertTrue(MainSourceHolder.INSTANCE.isPushEnabled());
    }

    @Test
    public void updateCheckOffersTheNewerVersion() {
        View root = mine();
        root.findViewById(R.id.rl_version_update).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NewVersionDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("V3.0.0", ((TextView) dialog.findViewById(R.id.tv_version_id)).getText().toString());
        dialog.findViewById(R.id.tv_version_update).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(server.url() + "pages/download.html", open.getDataString());
    }

    @Test
    public void updateCheckWithNoNewerVersionSaysSo() {
        server.config.getAsJsonObject("update").addProperty("versionId", "1.0.0");
        View root = mine();
        root.findViewById(R.id.rl_version_update).performClick();
        waitForToast("您已是最新版本");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsRemovesTheAccount() {
        MmkvUtil.INSTANCE.setInt("Idioms_Integral", 40);
        MmkvUtil.INSTANCE.set("session_logged_in", true);
        SettingActivity settings = start(SettingActivity.class);
        assertEquals("个人设置", text(settings.getWindow().getDecorView(), R.id.tv_title));
        settings.findViewById(R.id.rl_mine_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DeleteDialog);
        dialog.findViewById(R.id.tv_sure).performClick();
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(MmkvUtil.INSTANCE.getBoolean("session_logged_in", true));
        assertEquals(0, MmkvUtil.INSTANCE.getInt("Idioms_Integral", -1));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void protocolOpensTheStoredAgreementAndRemovesTheUser() {
        MmkvUtil.INSTANCE.set("user_agreement", server.url() + "pages/user.html");
        ProtocolActivity protocol = start(ProtocolActivity.class);
        protocol.findViewById(R.id.rl_user_agreement).performClick();
        Intent web = shadowOf(protocol).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), web.getComponent().getClassName());
        H5Activity page = Robolectric.buildActivity(H5Activity.class, web).setup().get();
        assertEquals("用户协议", text(page.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(server.url() + "pages/user.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        protocol.findViewById(R.id.rl_delete_user).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DeleteUserDialog);
        dialog.findViewById(R.id.tv_sure).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(protocol.isFinishing());
    }

    @Test
    public void onlineServiceChatsCopiesTheQqNumberAndOpensFeedback() {
        OnlineServiceActivity service = start(OnlineServiceActivity.class);
        service.findViewById(R.id.tv_online_enter).performClick();
        assertTrue(ShadowLog.getLogsForTag("KfStartHelper").get(0).msg.startsWith("chat YOUR_ACCESS_ID"));
        service.findViewById(R.id.tv_qq_enter).performClick();
        ClipboardManager clipboard = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        service.findViewById(R.id.tv_feedback).performClick();
        assertEquals(FeedBackActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackIsCheckedSentAndAnswered() {
        FeedBackActivity feedback = start(FeedBackActivity.class);
        EditText idea = feedback.findViewById(R.id.et_idea), phone = feedback.findViewById(R.id.et_phone);
        View commit = feedback.findViewById(R.id.tv_commit);
        phone.setText("1380013800");
        commit.performClick();
        waitForToast("请输入正确的手机号码");
        phone.setText("13800138000");
        idea.setText("   ");
        commit.performClick();
        waitForToast("反馈内容或者联系人不能为空");
        assertTrue(server.feedback.isEmpty());

        feedback.findViewById(R.id.rb_ts).performClick();
        idea.setText(" 步数不准 ");
        commit.performClick();
        waitFor(feedback::isFinishing);
        assertEquals("感谢您的投诉，我们会尽快处理", toast());
        Map<String, Object> sent = server.feedback.get(server.feedback.size() - 1);
        assertEquals("步数不准", sent.get("content"));
        assertEquals(2, sent.get("feedbackType"));
    }

    @Test
    public void permissionRowsOpenTheSystemPagesAndRefresh() {
        PermissionActivity permission = start(PermissionActivity.class);
        TextView battery = permission.findViewById(R.id.tv_bat_whit);
        assertEquals("去开启", battery.getText().toString());
        permission.findViewById(R.id.pro_battery).performClick();
        Intent settings = shadowOf(permission).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, settings.getAction());
        shadowOf((PowerManager) permission.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(permission.getPackageName(), true);
        shadowOf(permission).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals("已开启", battery.getText().toString());
        assertTrue(battery.isSelected());

        permission.findViewById(R.id.pro_bz).performClick();
        String[] asked = {"android.permission.READ_EXTERNAL_STORAGE"};
        assertArrayEquals(asked, shadowOf(permission).getLastRequestedPermission().requestedPermissions);
        permission.onRequestPermissionsResult(shadowOf(permission).getLastRequestedPermission().requestCode, asked, new int[]{-1});
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionDialog);

        permission.findViewById(R.id.pro_usage).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(permission).getNextStartedActivity().getAction());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent guide = shadowOf(permission).getNextStartedActivity();
        assertEquals(UsageDialogActivity.class.getName(), guide.getComponent().getClassName());
        UsageDialogActivity usage = Robolectric.buildActivity(UsageDialogActivity.class, guide).setup().get();
        ImageView anim = usage.findViewById(R.id.iv_usage_anim);
        assertTrue(((AnimationDrawable) anim.getDrawable()).isRunning());
    }

    @Test
    public void withdrawRecordsPageToTheLastOne() throws Exception {
        for (int i = 1; i <= 12; i++) {
            user.withdrawals.add(Map.of("amountType", 2, "amount", String.valueOf(i), "withdrawalVia", 0,
                    "applyTime", "2026-01-01 10:00:" + (10 + i)));
        }
        WithdrawRecordActivity records = start(WithdrawRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.rcv_record);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        SmartRefreshLayout refresh = records.findViewById(R.id.refreshLayout);
        loadMore(refresh);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        loadMore(refresh);
        waitFor(() -> records.getMViewModel().getWithdrawList().getValue().isEmpty());
        assertEquals(12, list.getAdapter().getItemCount());
    }

    /** What the layout does when the user pulls up past the list's end (this build has no footer view). */
    private static void loadMore(SmartRefreshLayout refresh) throws Exception {
        Field listener = SmartRefreshLayout.class.getDeclaredField("mLoadMoreListener");
        listener.setAccessible(true);
        ((OnLoadMoreListener) listener.get(refresh)).onLoadMore(refresh);
    }

    @Test
    public void withdrawRecordsShowTheEmptyView() {
        WithdrawRecordActivity records = start(WithdrawRecordActivity.class);
        waitFor(() -> records.findViewById(R.id.tvEmptyTip) != null);
        assertEquals("暂无提现记录", text(records.getWindow().getDecorView(), R.id.tvEmptyTip));
    }
}
