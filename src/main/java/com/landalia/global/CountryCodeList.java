/*
 * Keeps one table of countries keyed by upper-case ISO code, each with a dial code and a name in
 * the device language. The table is built from a built-in list and then extended by the list saved
 * from the server. Lookups go by ISO code or by dial code. getSupportPhoneVerCode rereads the
 * saved list on each call, may add countries or change dial codes, and rebuilds the
 * phone-registration list. Every public method locks the single instance.
 */
package com.landalia.global;

import android.text.TextUtils;

import com.landalia.data.SharedPreferencesManager;
import com.landalia.entity.CountryCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 国家/地区及其电话区号。
 * 内置ISO国家码与区号表，名称按当前语言显示；服务器返回的列表(登录页每天获取一次，
 * SharedPreferencesManager.putCountryCodeList 保存)补充国家并标明哪些支持手机号注册。
 */
public class CountryCodeList {
    /** 不在列表中的国家 */
    public static final String OTHER = "other";

    /**
     * Whitespace-separated ISO:dial pairs; the constructor splits on whitespace, then on the
     * colon. Several ISO codes share a dial code, such as CA and US on 1.
     */
    private static final String BUILT_IN =
            "AD:376 AE:971 AF:93 AG:1268 AI:1264 AL:355 AM:374 AO:244 AR:54 AS:1684 AT:43 AU:61 AW:297 "
            + "AZ:994 BA:387 BB:1246 BD:880 BE:32 BF:226 BG:359 BH:973 BI:257 BJ:229 BM:1441 BN:673 "
            + "BO:591 BR:55 BS:1242 BT:975 BW:267 BY:375 BZ:501 CA:1 CD:243 CF:236 CG:242 CH:41 CI:225 "
            + "CK:682 CL:56 CM:237 CN:86 CO:57 CR:506 CU:53 CV:238 CW:599 CY:357 CZ:420 DE:49 DJ:253 "
            + "DK:45 DM:1767 DO:1809 DZ:213 EC:593 EE:372 EG:20 ER:291 ES:34 ET:251 FI:358 FJ:679 FK:500 "
            + "FM:691 FO:298 FR:33 GA:241 GB:44 GD:1473 GE:995 GF:594 GH:233 GI:350 GL:299 GM:220 GN:224 "
            + "GP:590 GQ:240 GR:30 GT:502 GU:1671 GW:245 GY:592 HK:852 HN:504 HR:385 HT:509 HU:36 ID:62 "
            + "IE:353 IL:972 IN:91 IQ:964 IR:98 IS:354 IT:39 JM:1876 JO:962 JP:81 KE:254 KG:996 KH:855 "
            + "KI:686 KM:269 KN:1869 KP:850 KR:82 KW:965 KY:1345 KZ:7 LA:856 LB:961 LC:1758 LI:423 LK:94 "
            + "LR:231 LS:266 LT:370 LU:352 LV:371 LY:218 MA:212 MC:377 MD:373 ME:382 MG:261 MH:692 "
            + "MK:389 ML:223 MM:95 MN:976 MO:853 MQ:596 MR:222 MS:1664 MT:356 MU:230 MV:960 MW:265 MX:52 "
            + "MY:60 MZ:258 NA:264 NC:687 NE:227 NG:234 NI:505 NL:31 NO:47 NP:977 NR:674 NZ:64 OM:968 "
            + "PA:507 PE:51 PF:689 PG:675 PH:63 PK:92 PL:48 PM:508 PR:1787 PS:970 PT:351 PW:680 PY:595 "
            + "QA:974 RE:262 RO:40 RS:381 RU:7 RW:250 SA:966 SB:677 SC:248 SD:249 SE:46 SG:65 SI:386 "
            + "SK:421 SL:232 SM:378 SN:221 SO:252 SR:597 SS:211 ST:239 SV:503 SY:963 SZ:268 TC:1649 "
            + "TD:235 TG:228 TH:66 TJ:992 TL:670 TM:993 TN:216 TO:676 TR:90 TT:1868 TV:688 TW:886 TZ:255 "
            + "UA:380 UG:256 US:1 UY:598 UZ:998 VA:379 VC:1784 VE:58 VG:1284 VI:1340 VN:84 VU:678 WS:685 "
            + "YE:967 YT:262 ZA:27 ZM:260 ZW:263 ";

    private static CountryCodeList instance;

    // ISO国家码(大写) -> 国家
    private final Map<String, CountryCode.CountryCodeBean> countries = new LinkedHashMap<String, CountryCode.CountryCodeBean>();
    /**
     * Rebuilt from scratch by every getSupportPhoneVerCode call; addSupport keeps nulls and
     * repeats out of it.
     */
    private final List<CountryCode.CountryCodeBean> supportPhoneList = new ArrayList<CountryCode.CountryCodeBean>();

    private CountryCodeList() {
        // Names are localised once, with the locale at first use; a later language change does not
        // rename them.
        Locale locale = MyApp.app.getResources().getConfiguration().locale;
        // 共用区号时按区号查找先得到的国家
        countries.put("US", null);
        // US and RU are reserved first, so in this insertion-ordered map they come before other
        // countries sharing dial code 1 or 7. The loop later replaces the null values without
        // moving the keys.
        countries.put("RU", null);
        for (String item : BUILT_IN.trim().split("\\s+")) {
            String[] pair = item.split(":");
            String name = new Locale("", pair[0]).getDisplayCountry(locale);
            countries.put(pair[0], new CountryCode.CountryCodeBean(pair[0], pair[1], name));
        }
        // The key is OTHER, but the bean's country stays lower-case other, which
        // getCountryCodeList checks to leave it out. Its empty dial code means code lookups never
        // return it.
        countries.put(OTHER.toUpperCase(Locale.US), new CountryCode.CountryCodeBean(OTHER, "", "Other"));
        getSupportPhoneVerCode();
    }

    public static synchronized CountryCodeList getInstance() {
        if (instance == null) {
            instance = new CountryCodeList();
        }
        return instance;
    }

    /**
     * 按ISO国家码(如"CN")查找，找不到返回null
     */
    public synchronized CountryCode.CountryCodeBean getCountryCodeInfo(String country) {
        if (TextUtils.isEmpty(country)) {
            return null;
        }
        return countries.get(country.toUpperCase(Locale.US));
    }

    /**
     * 按电话区号(如"86"或"+86")查找，找不到返回null
     */
    public synchronized CountryCode.CountryCodeBean getCountryCodeInfoByCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        // Example: code "+7" with device country KZ becomes "7". RU matches first but is held,
        // then KZ matches the device country and is returned. Without such a match, the first
        // match in map order wins.
        String c = code.startsWith("+") ? code.substring(1) : code;
        String localCountry = MyApp.app.getResources().getConfiguration().locale.getCountry();
        CountryCode.CountryCodeBean first = null;
        for (CountryCode.CountryCodeBean bean : countries.values()) {
            if (c.equals(bean.getCountryCode())) {
                if (bean.getCountry().equalsIgnoreCase(localCountry)) {
                    return bean;
                }
                if (first == null) {
                    first = bean;
                }
            }
        }
        return first;
    }

    /**
     * 全部国家，按名称排序
     */
    public synchronized List<CountryCode.CountryCodeBean> getCountryCodeList() {
        // OTHER is left out, and the list is a fresh copy, so sorting does not reorder the table.
        List<CountryCode.CountryCodeBean> list = new ArrayList<CountryCode.CountryCodeBean>();
        for (CountryCode.CountryCodeBean bean : countries.values()) {
            if (!OTHER.equals(bean.getCountry())) {
                list.add(bean);
            }
        }
        Collections.sort(list, new Comparator<CountryCode.CountryCodeBean>() {
            @Override
            public int compare(CountryCode.CountryCodeBean a, CountryCode.CountryCodeBean b) {
                return a.getCountryName().compareToIgnoreCase(b.getCountryName());
            }
        });
        return list;
    }

    /**
     * 支持手机号注册/获取验证码的国家
     */
    public synchronized List<CountryCode.CountryCodeBean> getSupportPhoneRegisterList() {
        // Rereads the saved list first, so changes saved since the last call are included; the
        // returned copy can be altered by callers.
        getSupportPhoneVerCode();
        return new ArrayList<CountryCode.CountryCodeBean>(supportPhoneList);
    }

    /**
     * 根据服务器保存的列表更新国家及支持手机验证码的国家。
     * 列表为JSON数组：元素为 {"Country","CountryCode","CountryName","SupportPhone"} 或区号字符串；
     * 也接受以"|"或","分隔的区号。
     */
    public synchronized void getSupportPhoneVerCode() {
        // Cleared first, so a missing or empty saved list leaves no supported countries.
        supportPhoneList.clear();
        String saved = SharedPreferencesManager.getInstance().getCountryCodeList(MyApp.app);
        if (TextUtils.isEmpty(saved)) {
            return;
        }
        String text = saved.trim();
        // Text starting with a bracket is parsed as JSON; anything else is taken as dial codes
        // split on | or a comma.
        if (text.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    Object item = array.get(i);
                    if (item instanceof JSONObject) {
                        JSONObject o = (JSONObject) item;
                        CountryCode.CountryCodeBean bean = merge(o.optString("Country"),
                                o.optString("CountryCode"), o.optString("CountryName"));
                        // SupportPhone defaults to "1", so an object without it counts as
                        // supported. Any other value still merges the country but does not add it
                        // to the phone list.
                        if (bean != null && "1".equals(o.optString("SupportPhone", "1"))) {
                            addSupport(bean);
                        }
                    } else {
                        // A bare array element, such as 86 or "+86", is turned into text and
                        // matched by dial code.
                        addSupport(getCountryCodeInfoByCode(String.valueOf(item)));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            for (String code : text.split("[|,]")) {
                addSupport(getCountryCodeInfoByCode(code.trim()));
            }
        }
    }

    /**
     * Returns null when there is no dial code. Without a country it only looks up by code and
     * never adds. A known country gets its dial code overwritten. An unknown one is added, named
     * by its ISO code when no name is given, and is then seen by all later lookups.
     */
    private CountryCode.CountryCodeBean merge(String country, String code, String name) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        String c = code.startsWith("+") ? code.substring(1) : code;
        if (TextUtils.isEmpty(country)) {
            return getCountryCodeInfoByCode(c);
        }
        String key = country.toUpperCase(Locale.US);
        CountryCode.CountryCodeBean bean = countries.get(key);
        if (bean == null) {
            bean = new CountryCode.CountryCodeBean(key, c, TextUtils.isEmpty(name) ? key : name);
            countries.put(key, bean);
        } else {
            bean.setCountryCode(c);
        }
        return bean;
    }

    private void addSupport(CountryCode.CountryCodeBean bean) {
        // Skips null results of failed lookups and beans already present, judged by List.contains.
        if (bean != null && !supportPhoneList.contains(bean)) {
            supportPhoneList.add(bean);
        }
    }
}
