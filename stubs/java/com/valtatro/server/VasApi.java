/* Stand-in for the cloud-service (VAS) server (not served): vas/ja/v1/vas/* — service packages per device,
   cloud alarm messages and cloud clips, seeded from the data file; the clips' video is served by the
   server itself (vas/clip/...); package orders that are never paid, and the H5 pages (vasweb/...). Part of AccountServer. */
package com.valtatro.server;

import com.valtatro.server.AccountServer.Guard;
import com.valtatro.server.AccountServer.Req;
import com.valtatro.server.AccountServer.Route;
import com.valtatro.server.ServerState.Account;
import com.valtatro.server.ServerState.Device;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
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
    /** The server's own copies of the clips: vas/clip/<device>/<begin>.ts */
    static final String CLIP_PREFIX = "vas/clip/";
    static final int CLIP_FRAME_MS = 200;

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
        put(routes, "msg/detail", v::msgDetail);
        put(routes, "pay/order", v::order);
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

    // pay/order: device_id, pay_way ("WX" or "Ali") -> a signed, unpaid order of a cloud-storage package
    private Map<String, Object> order(Req r) {
        String id = r.get("device_id"), way = r.get("pay_way");
        if (!present(r.account, id) || !("WX".equals(way) || "Ali".equals(way))) return result(BAD_PARAM);
        Map<String, String> o = new LinkedHashMap<>();
        o.put("order_id", "VO" + (100001 + state.orders.size()));
        o.put("device_id", id);
        o.put("pay_way", way);
        o.put("user", r.account.id);
        o.put("paid", "0");
        state.orders.add(o);
        String nonce = Long.toHexString(state.random.nextLong()), time = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, String> d = new LinkedHashMap<>();
        if ("WX".equals(way)) {
            d.put("appid", "YOUR_WECHAT_PAY_APP_ID");
            d.put("partnerid", "valtatro");
            d.put("prepayid", o.get("order_id"));
            d.put("package", "Sign=WXPay");
            d.put("noncestr", nonce);
            d.put("timestamp", time);
            // The sign here is an uppercase MD5 of the order id, nonce and time alone, whereas
            // WeChat Pay signs its app-pay fields as sorted key=value pairs joined with the
            // merchant key before hashing.
            d.put("sign", ServerState.md5(o.get("order_id") + nonce + time).toUpperCase());
        } else {
            String order = "out_trade_no=" + o.get("order_id") + "&subject=cloud_storage&timestamp=" + time;
            // The sign here is an MD5 over the string and a nonce that never appears in it,
            // whereas Alipay order strings carry app_id and sign_type and an RSA signature.
            d.put("order", order + "&sign=" + ServerState.md5(order + nonce));
        }
        return data(d);
    }

    static final String WEB_PREFIX = "vasweb/";

    /**
     * The cloud-service H5 pages (cloudstorage/index.html, cloudalarm/index.html, help/addmaster.html):
     * they read what the app put in sessionStorage and answer through window.android.postMsg.
     */
    static String page(String name) {
        String title = name.equals("cloudstorage/index.html") ? "Cloud storage"
                : name.equals("cloudalarm/index.html") ? "Cloud alarm" : name.equals("help/addmaster.html") ? "Help" : null;
        if (title == null) return null;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>\n"
                + "<h1>" + title + "</h1>\n"
                + "<button onclick=\"buy('WX')\">WeChat Pay</button> <button onclick=\"buy('Ali')\">Alipay</button>\n"
                + "<button onclick=\"post('notificationOperation',{option:'openCloudPlayback',deviceId:dev().deviceId})\">Cloud playback</button>\n"
                + "<button onclick=\"post('notificationOperation',{option:'close'})\">Close</button>\n"
                + "<script>\n"
                + "function dev(){return JSON.parse(sessionStorage.getItem('currentDevice')||'{}');}\n"
                + "function post(t,c){window.android.postMsg(JSON.stringify({mesgType:t,mesgContent:c}));}\n"
                + "function buy(way){var x=new XMLHttpRequest();x.open('GET','/" + PREFIX + "pay/order?device_id='+dev().deviceId+'&pay_way='+way"
                + "+'&Token='+sessionStorage.getItem('token'));x.onload=function(){var r=JSON.parse(x.responseText);if(r.error_code!='0')return;"
                + "post('page',{backWay:'exitWebView',alert:'',pageName:'pay'});"
                + "post('pay',{payWay:way,signData:way=='WX'?JSON.stringify(r.data):r.data.order});};x.send();}\n"
                + "</script></body></html>\n";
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
            m.put("url", clipUrl(r, c));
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
                String url = clipUrl(r, c);
                return data(url + (url.contains("?") ? "&" : "?") + "begin=" + begin + "&end=" + end);
            }
            if (begin < ce && end > cb) overlaps = true;
        }
        return result(overlaps ? BEYOND_DOWNLOAD_AREA : NO_VIDEO);
    }

    /** Where a clip's video is: the data file's url, else the server's own copy. */
    private static String clipUrl(Req r, Map<String, String> c) {
        String url = c.getOrDefault("url", "");
        if (url.isEmpty()) url = CLIP_PREFIX + c.get("device_id") + "/" + seconds(c.get("begin")) + ".ts";
        return url.contains("://") ? url : r.base + url.replaceAll("^/+", "");
    }

    /**
     * The video of a clip, cut to the begin/end (seconds) of the query, in the camera's recording
     * format: "P2PSIMV1", then per frame its time stamp (ms), width, height and number, five
     * frames a second. Null when there is no such clip.
     */
    static byte[] clip(ServerState state, String path, String query) {
        String[] p = path.substring(CLIP_PREFIX.length()).replaceAll("\\.ts$", "").split("/");
        for (Map<String, String> c : state.clips) {
            if (p.length != 2 || !p[0].equals(c.get("device_id")) || seconds(c.get("begin")) != num(p[1])) continue;
            long from = seconds(c.get("begin")), to = seconds(c.get("end"));
            for (String kv : query == null ? new String[0] : query.split("&")) {
                String[] v = kv.split("=", 2);
                if (v.length == 2 && v[0].equals("begin")) from = Math.max(from, seconds(v[1]));
                if (v.length == 2 && v[0].equals("end")) to = Math.min(to, seconds(v[1]));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (DataOutputStream out = new DataOutputStream(bytes)) {
                out.writeBytes("P2PSIMV1");
                long n = 0;
                for (long ms = from * 1000; ms < to * 1000; ms += CLIP_FRAME_MS) {
                    out.writeLong(ms);
                    out.writeInt(640);
                    out.writeInt(360);
                    out.writeLong(n++);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return bytes.toByteArray();
        }
        return null;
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

    // msg/detail: msgid -> that message, when the caller can still see it
    private Map<String, Object> msgDetail(Req r) {
        for (Map<String, String> m : visibleMessages(r.account)) if (m.get("fid").equals(r.get("msgid"))) return data(m);
        return result(BAD_PARAM);
    }

    private Map<String, Object> msgDeleteAll(Req r) {
        for (Map<String, String> m : visibleMessages(r.account)) r.account.deletedMsgs.add(m.get("fid"));
        return result(OK);
    }
}
