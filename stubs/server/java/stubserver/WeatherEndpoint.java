// Stand-in for the weather service behind the app's server (api/weatherInfo, not available here): part of
// the server stand-in, answering with figures derived from the place and the date.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * POST api/weatherInfo (form: province, city, area): a forecast computed for that place and
 * today's date, sunrise, sunset and warnings included, in the "hf" shape (AccuWeather-like, °F)
 * or the "moji" shape. The setting (system property) quick.weather.provider picks the shape ("hf"
 * or "moji"; any other value makes the endpoint answer code 500); unset, the place decides.
 */
public final class WeatherEndpoint {
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter MOJI = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int[] HF_ICONS = {1, 3, 7, 12, 18, 15};
    private static final String[] MOJI_ICONS = {"0", "1", "2", "3", "7", "4"};
    private static final String[] TEXTS = {"晴", "多云", "阴", "阵雨", "小雨", "雷阵雨"};
    private static final String[] DIRS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};
    private static final String[] DIR_CODES = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    private static final String[] LEVELS = {"适宜", "较适宜", "不宜"};

    private WeatherEndpoint() {}

    /** The data of api/weatherInfo for the form fields province, city and area. */
    static Object weather(JsonObject p) throws StubServer.Refused {
        String place = s(p, "province") + s(p, "city") + s(p, "area");
        String provider = System.getProperty("quick.weather.provider", (place.hashCode() & 1) == 0 ? "hf" : "moji");
        if (place.isEmpty()) throw new StubServer.Refused(400, "缺少城市");
        if (!provider.equals("hf") && !provider.equals("moji")) throw new StubServer.Refused(500, "天气服务异常");
        ZonedDateTime now = ZonedDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        Random r = new Random(place.hashCode() * 31L + now.toLocalDate().toEpochDay());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("weatherProvider", provider);
        data.put(provider.equals("hf") ? "hfData" : "mojiData", provider.equals("hf") ? hf(place, now, r) : moji(place, now, r));
        return data;
    }

    /** Sunrise and sunset (minutes into the day) at the place on the date: days are longest in late June, and the
     * place moves both by up to 40 minutes, as its longitude would. */
    private static int[] sun(String place, LocalDate date) {
        int half = 365 + (int) Math.round(90 * Math.cos(2 * Math.PI * (date.getDayOfYear() - 172) / 365.0));
        int noon = 12 * 60 + 10 + Math.floorMod(place.hashCode(), 81) - 40;
        return new int[]{noon - half, noon + half};
    }

    private static ZonedDateTime at(ZonedDateTime day, int minutes) {
        return day.truncatedTo(ChronoUnit.DAYS).plusMinutes(minutes);
    }

    /** The warning in force at the place today, if any: a thunderstorm now brings a thunder warning, a high of 35 °C a heat one. */
    private static String alert(String place, int w, int high) {
        if (TEXTS[w].equals("雷阵雨")) return place + "气象台发布雷电黄色预警：预计未来6小时内将出现雷电活动，请注意防范。";
        return high >= 35 ? place + "气象台发布高温黄色预警：预计今天最高气温将达35℃以上，请注意防暑降温。" : null;
    }

    private static Map<String, Object> hf(String place, ZonedDateTime now, Random r) {
        int base = 10 + r.nextInt(20);
        int w = r.nextInt(HF_ICONS.length);
        int[] sun = sun(place, now.toLocalDate());
        int minute = now.getHour() * 60 + now.getMinute();
        Map<String, Object> hf = new LinkedHashMap<>();
        hf.put("currentconditions", List.of(m("weatherIcon", HF_ICONS[w], "weatherText", TEXTS[w],
                "localObservationDateTime", ISO.format(now), "isDayTime", minute >= sun[0] && minute < sun[1],
                "temperature", m("metric", m("value", (double) base)))));
        List<Object> daily = new ArrayList<>();
        int high = 0;
        for (int d = 0; d < 10; d++) {
            ZonedDateTime day = now.toLocalDate().plusDays(d).atTime(7, 0).atZone(now.getZone());
            int i = r.nextInt(HF_ICONS.length), lo = base - 5 + r.nextInt(4), hi = lo + 5 + r.nextInt(6);
            int[] times = sun(place, day.toLocalDate());
            if (d == 0) high = hi;
            daily.add(m("date", ISO.format(day), "temperature", m("minimum", m("value", f(lo)), "maximum", m("value", f(hi))),
                    "sun", m("rise", ISO.format(at(day, times[0])), "set", ISO.format(at(day, times[1]))),
                    "day", m("icon", HF_ICONS[i], "iconPhrase", TEXTS[i], "wind", wind(r)),
                    "night", m("icon", HF_ICONS[(i + 1) % HF_ICONS.length], "iconPhrase", TEXTS[(i + 1) % TEXTS.length], "wind", wind(r)),
                    "airAndPollen", List.of(m("value", 20 + r.nextInt(160)))));
        }
        hf.put("forecastsDaily", m("headline", m("text", "未来几天以" + TEXTS[w] + "为主"), "dailyForecasts", daily));
        List<Object> hourly = new ArrayList<>(), air = new ArrayList<>();
        for (int h = 0; h < 24; h++) {
            int i = r.nextInt(HF_ICONS.length);
            hourly.add(m("dateTime", ISO.format(now.plusHours(h + 1).truncatedTo(ChronoUnit.HOURS)), "temperature", m("value", f(base - 3 + r.nextInt(6))),
                    "iconPhrase", TEXTS[i], "weatherIcon", HF_ICONS[i], "wind", wind(r)));
            air.add(m("date", ISO.format(now.minusHours(23 - h).truncatedTo(ChronoUnit.HOURS)), "index", 20 + r.nextInt(160)));
        }
        hf.put("forecastsHourly", hourly);
        hf.put("airquality1day", air);
        hf.put("airquality", m("index", 20 + r.nextInt(160)));
        List<Object> indices = new ArrayList<>();
        int[] ids = {11, 12, 13, 23, 25, 29, 40, -2};
        String[] names = {"穿衣指数", "感冒指数", "雨伞指数", "洗车指数", "运动指数", "交通指数", "路况指数", "漂浮物指数"};
        for (int k = 0; k < ids.length; k++) {
            String level = LEVELS[r.nextInt(LEVELS.length)];
            indices.add(m("id", ids[k], "name", names[k], "category", level, "text", names[k] + level, "localDateTime", ISO.format(now)));
        }
        hf.put("indices", indices);
        String alert = alert(place, w, high);
        hf.put("alerts", alert == null ? List.of() : List.of(m("area", List.of(m("text", alert)))));
        return hf;
    }

    private static Map<String, Object> moji(String place, ZonedDateTime now, Random r) {
        int base = 10 + r.nextInt(20);
        int w = r.nextInt(MOJI_ICONS.length);
        LocalDate today = now.toLocalDate();
        int[] sun = sun(place, today);
        Map<String, Object> moji = new LinkedHashMap<>();
        moji.put("condition", m("icon", MOJI_ICONS[w], "temp", String.valueOf(base), "condition", TEXTS[w],
                "sunRise", MOJI.format(at(now, sun[0])), "sunSet", MOJI.format(at(now, sun[1])), "updatetime", MOJI.format(now),
                "tips", "今天" + TEXTS[w] + "，注意增减衣物"));
        List<Object> forecast = new ArrayList<>(), aqi = new ArrayList<>(), hourly = new ArrayList<>();
        int high = 0;
        for (int d = -1; d < 14; d++) {
            int i = r.nextInt(MOJI_ICONS.length), lo = base - 5 + r.nextInt(4), hi = lo + 5 + r.nextInt(6);
            if (d == 0) high = hi;
            forecast.add(m("predictDate", DAY.format(today.plusDays(d)), "conditionDay", TEXTS[i], "conditionNight", TEXTS[(i + 1) % TEXTS.length],
                    "conditionIdDay", MOJI_ICONS[i], "conditionIdNight", MOJI_ICONS[(i + 1) % MOJI_ICONS.length],
                    "tempDay", String.valueOf(hi), "tempNight", String.valueOf(lo),
                    "windLevelDay", String.valueOf(1 + r.nextInt(5)), "windDirDay", DIRS[r.nextInt(DIRS.length)] + "风"));
            if (d < 5) aqi.add(m("date", DAY.format(today.plusDays(d)), "value", 20 + r.nextInt(160)));
        }
        for (int h = 0; h < 24; h++) {
            int i = r.nextInt(MOJI_ICONS.length);
            ZonedDateTime t = now.plusHours(h + 1).truncatedTo(ChronoUnit.HOURS);
            hourly.add(m("hour", String.format("%02d", t.getHour()), "temp", String.valueOf(base - 3 + r.nextInt(6)), "condition", TEXTS[i],
                    "windlevel", String.valueOf(1 + r.nextInt(5)), "windDir", DIR_CODES[r.nextInt(DIR_CODES.length)],
                    "iconDay", MOJI_ICONS[i], "iconNight", MOJI_ICONS[i], "updatetime", MOJI.format(t)));
        }
        moji.put("forecast", forecast);
        moji.put("aqiForecast", aqi);
        moji.put("hourly", hourly);
        moji.put("aqi", m("value", String.valueOf(20 + r.nextInt(160))));
        String alert = alert(place, w, high);
        moji.put("alert", alert == null ? List.of() : List.of(m("content", alert)));
        int[] codes = {5, 12, 14, 18, 20, 21, 26, 32};
        String[] names = {"紫外线指数", "运动指数", "洗车指数", "空气污染扩散指数", "穿衣指数", "感冒指数", "交通指数", "过敏指数"};
        List<Object> live = new ArrayList<>();
        for (int k = 0; k < codes.length; k++) {
            String level = LEVELS[r.nextInt(LEVELS.length)];
            live.add(m("code", codes[k], "name", names[k], "status", level, "desc", names[k] + level));
        }
        moji.put("liveIndex", m(DAY.format(today), live));
        return moji;
    }

    private static Map<String, Object> wind(Random r) {
        return m("speed", m("value", (double) r.nextInt(40)), "direction", m("localized", DIRS[r.nextInt(DIRS.length)]));
    }

    private static double f(int celsius) {
        return celsius * 1.8 + 32;
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
