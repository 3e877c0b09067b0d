/*
 * Exercises the weather home fragment, the city manager, city selection, the air quality page and
 * location handling under Robolectric. The system properties "quick.weather.provider" and
 * "quick.location" choose how weather and location replies behave in each test, and tearDown
 * clears them. Cities are saved through WTCityUtils before a page is built. The home fragment is
 * hosted in a bare AppCompatActivity under android.R.id.content. Replies arrive off the main
 * thread, so until alternates virtual looper time with short real sleeps and fails with "timed
 * out" if its condition never becomes true.
 */
package com.cytaria.step.quick;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cytaria.step.quick.ui.weather.CityLevelQueryFragment;
import com.cytaria.step.quick.ui.weather.CityManagerActivity;
import com.cytaria.step.quick.ui.weather.CitySelectActivity;
import com.cytaria.step.quick.ui.weather.HotCityFragment;
import com.cytaria.step.quick.ui.weather.WeatherHomeFragment;
import com.cytaria.step.quick.ui.weather.air.AirQualityActivity;
import com.cytaria.step.quick.ui.weather.bean.AdressManagerBean;
import com.cytaria.step.quick.ui.weather.bean.IpCityBean;
import com.cytaria.step.quick.ui.weather.dialog.LiveIndexDialog;
import com.cytaria.step.quick.ui.weather.dialog.LoadingDialog;
import com.cytaria.step.quick.ui.weather.util.WTCityUtils;
import com.cytaria.step.quick.ui.weather.util.WTLocationUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The weather pages hosted in a plain activity, against the server stand-in. */
public class WeatherTest extends AppTestBase {
    /**
     * Kept in a field so tearDown can destroy the host. It is null in tests that never call home.
     */
    private ActivityController<AppCompatActivity> host;

    @After
    public void tearDown() {
        if (host != null) host.pause().stop().destroy();
        // The properties are process-wide, so clearing them keeps one test's provider or location
        // from reaching the next.
        System.clearProperty("quick.weather.provider");
        System.clearProperty("quick.location");
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void until(BooleanSupplier c) {
        // At most 300 rounds of 50 ms of looper time and 20 ms of real sleep, about 15 s virtual
        // and 6 s real. The sleep lets background threads deliver their replies, and the idle runs
        // the callbacks they post.
        for (int i = 0; i < 300 && !c.getAsBoolean(); i++) {
            idle(50);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue("timed out", c.getAsBoolean());
    }

    private static void save(String province, String city, String district, String code) {
        // The bean takes city and code in its constructor, with province and district set
        // afterwards. insertCity must return true, so a refused save fails the test during setup.
        AdressManagerBean b = new AdressManagerBean(city, code);
        b.setProvince(province);
        b.setDistrict(district);
        assertTrue(WTCityUtils.INSTANCE.insertCity(b));
    }

    private static List<AdressManagerBean> saved() {
        return WTCityUtils.INSTANCE.getSelectCitys();
    }

    private WeatherHomeFragment home() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        WeatherHomeFragment f = new WeatherHomeFragment();
        // commitNow creates the fragment's view before returning, and the 100 ms idle lets work it
        // posts run.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        idle(100);
        return f;
    }

    private static ViewPager pager(WeatherHomeFragment home) {
        return home.requireView().findViewById(R.id.viewpager);
    }

    private static View page(WeatherHomeFragment home) {
        ViewPager p = pager(home);
        // Asks the pager's adapter for the fragment at the current item and returns its view. The
        // view is null until that page has been created, which is why the until conditions check
        // for null first.
        return ((Fragment) p.getAdapter().instantiateItem(p, p.getCurrentItem())).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(View root, int list, int position) {
        RecyclerView rv = root.findViewById(list);
        // A short idle lets the list lay out first, because findViewHolderForAdapterPosition
        // returns null for a row that is not laid out, and the next line would then throw.
        idle(10);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The page is rendered once its forecast title is there ("10日预报" for hf, "15日预报" for moji). */
    private View rendered(WeatherHomeFragment home, String title) {
        // The page is looked up again on each poll, so a page created or replaced while waiting is
        // still found.
        until(() -> page(home) != null && title.equals(text(page(home), R.id.tv_15day_title)));
        return page(home);
    }

    private static View frag(Activity a, Class<?> type) {
        // Returns the view of the first attached fragment of the given type, and fails with that
        // type's name if none is attached.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.requireView();
        }
        throw new AssertionError(type.getName());
    }

    @Test
    public void hfPagesRenderWithIndicatorLoadingAndMoreDays() {
        System.setProperty("quick.weather.provider", "hf");
        save("广东省", "深圳市", "南山区", "440305");
        save("北京市", "北京市", "海淀区", "110108");
        WeatherHomeFragment home = home();
        assertEquals("南山区", text(home.requireView(), R.id.tvHeadAddress));
        assertEquals(View.VISIBLE, home.requireView().findViewById(R.id.indicator).getVisibility());
        // The loading dialog must appear while the request is pending, and it is no longer showing
        // once the page has rendered.
        until(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        View p = rendered(home, "10日预报");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(text(p, R.id.tv_city_weather_tem).endsWith("°"));
        assertTrue(text(p, R.id.tv_city_weather_message_time).endsWith("发布"));
        // Matches text such as "28°/21°" or "-3°/-9°", with a minus sign allowed on either number.
        assertTrue(text(p, R.id.tv_today_tem).matches("-?\\d+°/-?\\d+°"));
        assertEquals(24, ((RecyclerView) p.findViewById(R.id.rv_home_24h)).getAdapter().getItemCount());
        assertTrue(((RecyclerView) p.findViewById(R.id.rcv_live_index)).getAdapter().getItemCount() > 0);
        p.findViewById(R.id.tv_list).performClick();
        RecyclerView days = p.findViewById(R.id.rv15Day);
        // The list button shows six days, and the expand arrow then raises the count to the full
        // ten days of the hf reply.
        assertEquals(6, days.getAdapter().getItemCount());
        p.findViewById(R.id.iv_15day_down).performClick();
        assertEquals(10, days.getAdapter().getItemCount());
        // After an hf reply the saved city's type is 1. The moji test expects 2.
        assertEquals(1, saved().get(0).getType());
        pager(home).setCurrentItem(1);
        // Switching pages updates the header to that page's district.
        assertEquals("海淀区", text(home.requireView(), R.id.tvHeadAddress));
    }

    @Test
    public void mojiReplyRendersAndPullToRefreshReloads() {
        System.setProperty("quick.weather.provider", "moji");
        save("上海市", "上海市", "徐汇区", "310104");
        WeatherHomeFragment home = home();
        View p = rendered(home, "15日预报");
        assertTrue(text(p, R.id.tv_tomorrow_tem).matches("-?\\d+°/-?\\d+°"));
        assertEquals(24, ((RecyclerView) p.findViewById(R.id.rv_home_24h)).getAdapter().getItemCount());
        assertEquals(2, saved().get(0).getType());
        // The provider is switched before the pull-to-refresh, so the hf title proves the page was
        // fetched again.
        System.setProperty("quick.weather.provider", "hf");
        ((SmartRefreshLayout) p.findViewById(R.id.refreshLayout)).autoRefresh();
        rendered(home, "10日预报");
    }

    @Test
    public void serverErrorAndOfflinePanels() {
        System.setProperty("quick.weather.provider", "down");
        save("上海市", "上海市", "徐汇区", "310104");
        WeatherHomeFragment home = home();
        until(() -> page(home) != null && page(home).findViewById(R.id.ll_net_error).getVisibility() == View.VISIBLE);
        assertEquals("服务异常，请稍后重试", text(page(home), R.id.tv_net_error));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the retry report that the network is unavailable, with no
        // waiting needed.
        shadowOf(cm).setActiveNetworkInfo(null);
        page(home).findViewById(R.id.tv_try_again).performClick();
        assertEquals("当前网络不可用 试试看刷新页面", text(page(home), R.id.tv_net_error));
    }

    @Test
    public void locationCityBecomesTheFirstPage() {
        // The property holds province, city, district and code separated by commas. The located
        // city is expected first and flagged, which gives two pages.
        System.setProperty("quick.location", "广东省,广州市,天河区,440106");
        save("上海市", "上海市", "徐汇区", "310104");
        WeatherHomeFragment home = home();
        until(() -> "天河区".equals(text(home.requireView(), R.id.tvHeadAddress)));
        assertEquals(2, pager(home).getAdapter().getCount());
        assertTrue(saved().get(0).isLocation());
    }

    @Test
    public void airQualityAndLiveIndex() {
        System.setProperty("quick.weather.provider", "hf");
        save("广东省", "深圳市", "南山区", "440305");
        WeatherHomeFragment home = home();
        View p = rendered(home, "10日预报");
        row(p, R.id.rcv_live_index, 0).performClick();
        // Tapping the first live-index row opens a LiveIndexDialog whose place label is the saved
        // district.
        LiveIndexDialog dialog = (LiveIndexDialog) ShadowDialog.getLatestDialog();
        assertEquals("南山区", ((TextView) dialog.findViewById(R.id.tv_live_index_place)).getText().toString());
        assertFalse(text(dialog.getWindow().getDecorView(), R.id.tv_live_index_name).isEmpty());
        dialog.dismiss();

        p.findViewById(R.id.tv_city_weather_air).performClick();
        // The click only records the intent, so the test builds AirQualityActivity from it by
        // hand. The air value shown there must equal the home page's air text.
        Intent i = shadowOf(host.get()).getNextStartedActivity();
        AirQualityActivity air = Robolectric.buildActivity(AirQualityActivity.class, i).setup().get();
        assertEquals(text(p, R.id.tv_city_weather_air), text(air.getWindow().getDecorView(), R.id.tv_air_value));
        assertEquals(24, ((RecyclerView) air.findViewById(R.id.rv_air_trend)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) air.findViewById(R.id.rv_air_quality)).getAdapter().getItemCount());
    }

    @Test
    public void cityManagerSetsDefaultRefusesDefaultDeleteDeletesAndShowsACity() {
        save("上海市", "上海市", "徐汇区", "310104");
        save("北京市", "北京市", "海淀区", "110108");
        save("四川省", "成都市", "武侯区", "510107");
        CityManagerActivity a = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
        // Edit mode reveals the default and delete controls on each row.
        a.findViewById(R.id.tv_edit).performClick();
        row(a.getWindow().getDecorView(), R.id.recycler_city, 1).findViewById(R.id.tv_item_city_manage_default).performClick();
        assertTrue(saved().get(1).isDefault());
        row(a.getWindow().getDecorView(), R.id.recycler_city, 1).findViewById(R.id.ib_item_city_manage_delete).performClick();
        // Deleting the default city is refused with a toast, and all three cities stay saved.
        assertEquals("不能删除默认城市", toast());
        assertEquals(3, saved().size());
        // Deleting the third city, which is not the default, leaves two.
        row(a.getWindow().getDecorView(), R.id.recycler_city, 2).findViewById(R.id.ib_item_city_manage_delete).performClick();
        assertEquals(2, saved().size());
        // Finishing the edit lets a row tap pick a city, and that tap closes the manager.
        a.findViewById(R.id.btn_finish).performClick();
        idle(10);
        row(a.getWindow().getDecorView(), R.id.recycler_city, 0).findViewById(R.id.ll_item_city_weather).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void theManagersCityEventReachesTheHomeAfterItIsGone() {
        save("上海市", "上海市", "徐汇区", "310104");
        save("北京市", "北京市", "海淀区", "110108");
        WeatherHomeFragment home = home();
        ActivityController<CityManagerActivity> manager = Robolectric.buildActivity(CityManagerActivity.class).setup();
        row(manager.get().getWindow().getDecorView(), R.id.recycler_city, 1).findViewById(R.id.ll_item_city_weather).performClick();
        // The manager is destroyed before the looper runs, so the city event must reach the home
        // fragment after its sender is gone, moving the pager to item 1.
        manager.pause().stop().destroy();
        idle(100);
        assertEquals(1, pager(home).getCurrentItem());
        assertEquals("海淀区", text(home.requireView(), R.id.tvHeadAddress));

        WTCityUtils.INSTANCE.setCitys(new ArrayList<>()); // every city removed
        manager = Robolectric.buildActivity(CityManagerActivity.class).setup();
        // With no cities left, leaving the manager must empty the pager and fall back to the app
        // name in the header.
        manager.get().onBackPressed();
        manager.pause().stop().destroy();
        idle(100);
        assertEquals(0, pager(home).getAdapter().getCount());
        assertEquals(home.getString(R.string.app_name), text(home.requireView(), R.id.tvHeadAddress));
    }

    @Test
    public void anIpLookupOfACityIdNotInTheTableIsAFailedLocation() {
        IpCityBean ip = new IpCityBean();
        ip.setCid("999999");
        // State is set to 1 first so that the drop to 0 after the failed lookup is visible.
        WTLocationUtils.Companion.getInstance().getCity().setState(1);
        // Posts message what=2 with the IP result to the location handler. The short idle then
        // lets the main looper deliver it.
        WTLocationUtils.Companion.getMHandler().obtainMessage(2, ip).sendToTarget();
        idle(10);
        assertEquals(Integer.valueOf(0), WTLocationUtils.Companion.getInstance().getCity().getState());
    }

    @Test
    public void citySelectionSavesAPickAndTheHomeShowsIt() {
        save("上海市", "上海市", "徐汇区", "310104");
        WeatherHomeFragment home = home();
        // show only records an intent on the host, so the test builds CitySelectActivity from it
        // by hand.
        CitySelectActivity.Companion.show(host.get(), 1);
        Activity select = Robolectric.buildActivity(CitySelectActivity.class,
                shadowOf(host.get()).getNextStartedActivity()).setup().get();
        idle(100);
        View hot = frag(select, HotCityFragment.class);
        row(hot, R.id.recyclerView, 0).performClick();
        // The first hot city is appended after the existing one, at index 1, and the selection
        // screen closes.
        assertEquals("北京市", saved().get(1).getCity());
        assertTrue(select.isFinishing());
        until(() -> pager(home).getAdapter().getCount() == 2 && "北京市".equals(text(home.requireView(), R.id.tvHeadAddress)));

        Activity level = Robolectric.buildActivity(CitySelectActivity.class).setup().get();
        level.findViewById(R.id.tv_city_select_level).performClick();
        idle(500);
        View query = frag(level, CityLevelQueryFragment.class);
        row(query, R.id.recyclerView, 2).performClick();
        // Choosing the third top-level entry shows the breadcrumb "广东省、", and going back up one
        // level hides it again.
        assertEquals("广东省、", text(query, R.id.tvAddressInfo));
        query.findViewById(R.id.tvGoBackUpOneLevel).performClick();
        assertEquals(View.GONE, query.findViewById(R.id.tvAddressInfo).getVisibility());
        // Each pick first waits 1.1 s of real time, so successive taps are more than a second
        // apart on the wall clock. The three picks end at 天河区, saved at index 2.
        for (int pick : new int[] {2, 0, 2}) {
            try { Thread.sleep(1100); } catch (InterruptedException e) { throw new RuntimeException(e); }
            row(query, R.id.recyclerView, pick).performClick();
        }
        assertEquals("天河区", saved().get(2).getDistrict());
    }

    @Test
    public void anEleventhCityIsRefused() {
        String[] codes = {"110101", "110102", "110105", "110108", "310101", "310104", "310115", "440104", "440105", "440106"};
        // Ten distinct codes fill the list, so the hot-city tap that follows would be an eleventh
        // city.
        for (String c : codes) save("p", "c" + c, "d" + c, c);
        Activity select = Robolectric.buildActivity(CitySelectActivity.class).setup().get();
        idle(100);
        View hot = frag(select, HotCityFragment.class);
        row(hot, R.id.recyclerView, 0).performClick();
        // The eleventh city is refused with a toast, and the saved list stays at ten.
        assertEquals("最多只能添加10个城市", toast());
        assertEquals(10, saved().size());
    }
}
