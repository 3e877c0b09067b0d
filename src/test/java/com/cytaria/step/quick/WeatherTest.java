package com.cytaria.step.quick;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cytaria.step.quick.ui.weather.WeatherHomeFragment;
import com.cytaria.step.quick.ui.weather.bean.AdressManagerBean;
import com.cytaria.step.quick.ui.weather.util.WTCityUtils;
import com.cytaria.step.quick.ui.weather.util.WTLocationUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The weather pages hosted in a plain activity, against the server stand-in. */
public class WeatherTest extends AppTestBase {
    private ActivityController<AppCompatActivity> host;

    @After
    public void tearDown() {
        if (host != null) host.pause().stop().destroy();
        WTLocationUtils.Companion.getInstance().deleteObservers();
        System.clearProperty("quick.weather.provider");
        System.clearProperty("quick.location");
    }

    private static void until(BooleanSupplier c) {
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue("timed out", c.getAsBoolean());
    }

    private static AdressManagerBean save(String province, String city, String district, String code) {
        AdressManagerBean b = new AdressManagerBean(city, code);
        b.setProvince(province);
        b.setDistrict(district);
        assertTrue(WTCityUtils.INSTANCE.insertCity(b));
        return b;
    }

    private WeatherHomeFragment home() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        WeatherHomeFragment f = new WeatherHomeFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return f;
    }

    private static View page(WeatherHomeFragment home, int i) {
        ViewPager pager = home.requireView().findViewById(R.id.viewpager);
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, i);
        return f.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void hfReplyRenders() {
        System.setProperty("quick.weather.provider", "hf");
        save("广东省", "深圳市", "南山区", "440305");
        WeatherHomeFragment home = home();
        assertEquals("南山区", text(home.requireView(), R.id.tvHeadAddress));
        until(() -> page(home, 0) != null && "10日预报".equals(text(page(home, 0), R.id.tv_15day_title)));
        View p = page(home, 0);
        assertTrue(text(p, R.id.tv_city_weather_tem).endsWith("°"));
    }
}
