/*
 * Maps a waybill number to a courier by testing it against regex rules read from a bundled asset
 * file, returning an uppercase initial and the rule's company name. Rules are loaded lazily, once
 * per process, through a double-checked lock on a volatile field. Rules are tried in file order
 * and the first full match decides the result. A separate fixed table maps courier abbreviations
 * to Chinese company names without touching the rules.
 */
package com.brivirix.zhongyou.utils;

import android.text.TextUtils;

import com.daldavo.MyApplication;
import com.daldavo.util.Mylog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Resolve courier company by waybill pattern, and extract first letter from "code" (snake_case suffix, e.g. com_STO -> S).
 * Rules are loaded from assets/CompanyRegexNo.json.
 */
public final class ZyWaybillCompanyResolver {

    private static final String ASSET_FILE_NAME = "CompanyRegexNo.json";
    private static final Gson GSON = new Gson();

    /**
     * Null means not yet loaded. Once set it is never reset, so a failed load leaves an empty list
     * and every later resolve returns null.
     */
    private static volatile List<Rule> RULES;

    private ZyWaybillCompanyResolver() {
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignore) {
        }
    }

    /**
     * The second null check inside the lock stops two racing threads from both loading the file;
     * volatile makes the finished list visible to readers outside the lock.
     */
    private static List<Rule> ensureRules() {
        if (RULES != null) {
            return RULES;
        }
        synchronized (ZyWaybillCompanyResolver.class) {
            if (RULES != null) {
                return RULES;
            }
            RULES = loadRules();
            return RULES;
        }
    }

    /**
     * For example, "com_STO" gives the tail "STO" and the result "S". For "abc_", the '_' is last,
     * so the whole code is scanned and gives "A". For "com_123", no letter is found, so the name
     * is tried; a name with no ASCII letter gives null.
     */
    private static String extractUpperInitial(String code, String name) {
        // 1) Prefer: code 最后一个 '_' 之后部分的第一个拉丁字母
        if (!TextUtils.isEmpty(code)) {
            String c = code.trim();
            int idx = c.lastIndexOf('_');
            String tail = (idx >= 0 && idx + 1 < c.length()) ? c.substring(idx + 1) : c;
            String letter = firstAsciiLetter(tail);
            if (!TextUtils.isEmpty(letter)) {
                return letter.toUpperCase(Locale.ROOT);
            }
        }

        // 2) Fallback: 用 name 的第一个拉丁字母（避免中文干扰）
        String letter = firstAsciiLetter(name);
        if (!TextUtils.isEmpty(letter)) {
            return letter.toUpperCase(Locale.ROOT);
        }
        return null;
    }

    /**
     * Only ASCII a–z and A–Z count, so Chinese characters and digits are skipped.
     */
    private static String firstAsciiLetter(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
                return String.valueOf(ch);
            }
        }
        return null;
    }

    private static List<Rule> loadRules() {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            // The reader uses the platform default charset, and lines are joined without
            // separators, which JSON accepts since raw line breaks there act only as whitespace.
            inputStream = MyApplication.getInstance().getResources().getAssets().open(ASSET_FILE_NAME);
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            Type listType = new TypeToken<List<Rule>>() {
            }.getType();
            List<Rule> rules = GSON.fromJson(sb.toString(), listType);
            // Gson returns null for empty content, so an empty asset also yields an empty list.
            return rules != null ? rules : new ArrayList<Rule>();
        } catch (Throwable e) {
            Mylog.e("ZyWaybillCompanyResolver.loadRules failed: " + e.getMessage());
            return new ArrayList<>();
        } finally {
            // Closing the reader also closes the streams it wraps; the later calls then hit
            // already-closed streams, and any error is swallowed.
            closeQuietly(bufferedReader);
            closeQuietly(inputStreamReader);
            closeQuietly(inputStream);
        }
    }

    /**
     * @return [kdgsSnakePart, companyName], or null if no match.
     */
    public static String[] resolve(String yundan) {
        if (TextUtils.isEmpty(yundan)) {
            return null;
        }
        List<Rule> rules = ensureRules();
        if (rules == null || rules.isEmpty()) {
            return null;
        }

        // matches() requires the whole trimmed string to fit the pattern, ignoring case.
        final String candidate = yundan.trim();

        for (Rule rule : rules) {
            if (rule == null || TextUtils.isEmpty(rule.regexNo)) {
                continue;
            }
            try {
                // Each pattern is compiled on every call; an invalid regex throws, is caught
                // below, and that rule is skipped.
                Pattern pattern = Pattern.compile(rule.regexNo, Pattern.CASE_INSENSITIVE);
                java.util.regex.Matcher matcher = pattern.matcher(candidate);
                if (matcher.matches()) {
                    // A missing name becomes "", so the returned company name is never null.
                    String companyName = TextUtils.isEmpty(rule.name) ? "" : rule.name.trim();
                    String kdgsSnakePart = extractUpperInitial(rule.code, companyName);
                    // A matching rule with no letter in either code or name ends the search with
                    // null; later rules are not tried.
                    if (TextUtils.isEmpty(kdgsSnakePart)) {
                        return null;
                    }
                    return new String[]{kdgsSnakePart, companyName};
                }
            } catch (Throwable ignore) {
            }
        }
        return null;
    }

    /**
     * WLJP code to Chinese company name.
     */
    public static String resolveCompanyNameByWljp(String wljp) {
        if (TextUtils.isEmpty(wljp)) {
            return null;
        }
        // For example, " sto " becomes "STO" and maps to 申通快递. Whitespace-only input becomes ""
        // and returns "", while unknown codes return null.
        String key = wljp.trim().toUpperCase(Locale.ROOT);
        switch (key) {
            case "YTO":
                return "圆通速递";
            case "ZTO":
                return "中通快递";
            case "STO":
                return "申通快递";
            case "SF":
                return "顺丰速运";
            case "YD":
            case "YUNDA":
                return "韵达快递";
            case "EMS":
                return "EMS";
            case "JD":
                return "京东物流";
            case "JT":
            case "JTSD":
                return "极兔速递";
            case "DBL":
            case "DB":
                return "德邦快递";
            case "JDKD":
                return "京东快递";
            case "POSTB":
                return "中国邮政";
            case "ZJS":
                return "宅急送";
            case "":
                return "";
            default:
                return null;
        }
    }

    /**
     * Gson fills these fields from the JSON keys regexNo, code and name; a missing key leaves the
     * field null.
     */
    private static class Rule {
        String regexNo;
        String code;
        String name;
    }
}
