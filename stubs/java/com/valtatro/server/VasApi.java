/* Stand-in for the cloud-service (VAS) server (not served): vas/ja/v1/vas/* — service packages per device,
   cloud alarm messages and cloud clips, seeded from the data file. Part of AccountServer. */
package com.valtatro.server;

import com.valtatro.server.AccountServer.Guard;
import com.valtatro.server.AccountServer.Req;
import com.valtatro.server.AccountServer.Route;
import com.valtatro.server.ServerState.Account;
import com.valtatro.server.ServerState.Device;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TreeSet;
import java.util.TimeZone;

import static com.valtatro.server.AccountServer.*;

final class VasApi {
    static final int MSG_PAGE = 20;
    static final String PREFIX = "vas/ja/v1/vas/";

    private final ServerState state;

    private VasApi(ServerState state) {
        this.state = state;
    }

    static void install(Map<String, Route> routes, ServerState state) {
        VasApi v = new VasApi(state);
        put(routes, "package/deviceown", v::deviceOwn);
        put(routes, "video/list", v::videoDays);
        put(routes, "video/play", v::videoPlay);
        put(routes, "video/downloadUrl", v::downloadUrl);
        put(routes, "msg/list", v::msgList);
        put(routes, "msg/delete", v::msgDelete);
        put(routes, "msg/deleteAll", v::msgDeleteAll);
    }

    private static void put(Map<String, Route> routes, String path, AccountServer.Handler h) {
        routes.put((PREFIX + path).toLowerCase(), new Route(Guard.VAS, h));
    }

    private static Map<String, Object> data(Object data) {
        Map<String, Object> m = result(OK);
        m.put("data", data);
        return m;
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    /** Clip times are epoch seconds; a value in milliseconds is scaled down. */
    private static long seconds(String s) {
        long v = num(s);
        return v > 100_000_000_000L ? v / 1000 : v;
    }

    /** The timezone parameter: seconds east of UTC as DateUtils.getOffset sends it ("28800"), or hours ("+8", "+08:00"). */
    static TimeZone zone(String tz) {
        String t = tz.trim().toUpperCase().replace("GMT", "").replace("UTC", "");
        int offsetMin = 0;
        try {
            if (t.contains(":")) {
                int sign = t.startsWith("-") ? -1 : 1;
                String[] hm = t.replaceAll("^[+-]", "").split(":");
                offsetMin = sign * (Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]));
            } else if (!t.isEmpty()) {
                double v = Double.parseDouble(t);
                offsetMin = (int) (Math.abs(v) <= 14 ? v * 60 : Math.abs(v) <= 840 ? v : v / 60);
            }
        } catch (NumberFormatException e) {
            offsetMin = 0;
        }
        return new SimpleTimeZone(offsetMin * 60 * 1000, "offset");
    }

    private static String day(long epochSec, TimeZone zone) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setTimeZone(zone);
        return f.format(new Date(epochSec * 1000));
    }

    private static boolean present(Account a, String deviceId) {
        Device d = a.devices.get(deviceId);
        return d != null && "1".equals(d.dropFlag);
    }

    /** A device of the caller's list with a cloud-storage package. */
    private boolean hasStorage(Account a, String deviceId) {
        Map<String, String> p = state.packages.get(deviceId);
        return present(a, deviceId) && p != null && !p.getOrDefault("p_storage", "").isEmpty();
    }

    private List<Map<String, String>> clipsOf(String deviceId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> c : state.clips) if (deviceId.equals(c.get("device_id"))) out.add(c);
        out.sort((x, y) -> Long.compare(seconds(x.get("begin")), seconds(y.get("begin"))));
        return out;
    }

    // package/deviceown: device_id (ids joined by "," or "|")
    private Map<String, Object> deviceOwn(Req r) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String id : r.get("device_id").split("[,|;\\s]+")) {
            if (id.isEmpty()) continue;
            Map<String, String> p = state.packages.get(id);
            Map<String, String> m = new LinkedHashMap<>();
            m.put("device_id", id);
            for (String k : new String[]{"p_alert", "p_tel", "p_storage", "p_live"}) {
                m.put(k, p != null && present(r.account, id) ? p.getOrDefault(k, "") : "");
            }
            list.add(m);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("fcouponid", state.coupon);
        d.put("devices_packages", list);
        return data(d);
    }

    // video/list: device_id, timezone -> the days that have clips
    private Map<String, Object> videoDays(Req r) {
        String id = r.get("device_id");
        if (!hasStorage(r.account, id)) return result(NO_CLOUD_STORAGE);
        TimeZone zone = zone(r.get("timezone"));
        TreeSet<String> days = new TreeSet<>();
        for (Map<String, String> c : clipsOf(id)) days.add(day(seconds(c.get("begin")), zone));
        List<Map<String, String>> list = new ArrayList<>();
        for (String d : days) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("date", d);
            list.add(m);
        }
        return data(list);
    }

    // video/play: device_id, date (yyyy-MM-dd), timezone -> that day's clips
    private Map<String, Object> videoPlay(Req r) {
        String id = r.get("device_id");
        if (!hasStorage(r.account, id)) return result(NO_CLOUD_STORAGE);
        TimeZone zone = zone(r.get("timezone"));
        String wanted;
        try {
            SimpleDateFormat in = new SimpleDateFormat(r.get("date").contains("-") ? "yyyy-MM-dd" : "yyyyMMdd");
            in.setTimeZone(zone);
            in.setLenient(false);
            wanted = day(in.parse(r.get("date")).getTime() / 1000, zone);
        } catch (ParseException e) {
            return result(BAD_DATE);
        }
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> c : clipsOf(id)) {
            if (!wanted.equals(day(seconds(c.get("begin")), zone))) continue;
            Map<String, String> m = new LinkedHashMap<>();
            m.put("begin", String.valueOf(seconds(c.get("begin"))));
            m.put("end", String.valueOf(seconds(c.get("end"))));
            list.add(m);
        }
        return data(list);
    }

    // video/downloadUrl: device_id, begin, end -> the URL of the clip holding the range
    private Map<String, Object> downloadUrl(Req r) {
        String id = r.get("device_id");
        if (!hasStorage(r.account, id)) return result(NO_CLOUD_STORAGE);
        long begin = seconds(r.get("begin")), end = seconds(r.get("end"));
        if (begin < 0 || end < begin) return result(BEYOND_DOWNLOAD_AREA);
        boolean overlaps = false;
        for (Map<String, String> c : clipsOf(id)) {
            long cb = seconds(c.get("begin")), ce = seconds(c.get("end"));
            if (begin >= cb && end <= ce) {
                String url = c.getOrDefault("url", "");
                if (url.isEmpty()) return result(NO_VIDEO);   // the clip's video is not stored
                if (!url.contains("://")) url = r.base + url.replaceAll("^/+", "");
                return data(url + (url.contains("?") ? "&" : "?") + "begin=" + begin + "&end=" + end);
            }
            if (begin < ce && end > cb) overlaps = true;
        }
        return result(overlaps ? BEYOND_DOWNLOAD_AREA : NO_VIDEO);
    }

    private List<Map<String, String>> visibleMessages(Account a) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : state.messages) {
            if (present(a, m.get("fsourceid")) && !a.deletedMsgs.contains(m.get("fid"))) out.add(m);
        }
        out.sort((x, y) -> Long.compare(num(y.get("fid")), num(x.get("fid"))));
        return out;
    }

    // msg/list: msgid ("0" = first page, else the last id already shown), read
    private Map<String, Object> msgList(Req r) {
        long last = num(r.get("msgid"));
        List<Map<String, String>> page = new ArrayList<>();
        for (Map<String, String> m : visibleMessages(r.account)) {
            if (last > 0 && num(m.get("fid")) >= last) continue;
            if (page.size() >= MSG_PAGE) break;
            page.add(m);
        }
        return data(page);
    }

    // msg/delete: msgItem (one id, or ids joined by ",")
    private Map<String, Object> msgDelete(Req r) {
        for (String id : r.get("msgItem").split("[,|]")) if (!id.trim().isEmpty()) r.account.deletedMsgs.add(id.trim());
        return result(OK);
    }

    private Map<String, Object> msgDeleteAll(Req r) {
        for (Map<String, String> m : visibleMessages(r.account)) r.account.deletedMsgs.add(m.get("fid"));
        return result(OK);
    }
}
