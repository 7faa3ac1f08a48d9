/*
 * Turns a JSON string into a ZyInboundBillCache and pulls courier fields out of inbound bill JSON.
 * parse first tries a direct mapping when the text looks like the cache format. Otherwise it falls
 * back to the InBoundBody shape and keeps only its first row. parseWlgsFields reads the courier
 * abbreviation and company name from the first "rows" entry or, failing that, from the top-level
 * object. Errors are logged and turned into null rather than thrown.
 */
package com.brivirix.zhongyou.utils;

import android.text.TextUtils;

import com.daldavo.util.Mylog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brivirix.zhongyou.request.InBoundBody;
import com.brivirix.zhongyou.request.ZyInboundBillCache;

/**
 * Parses Zhongyou inbound bill cache payloads, either in the cache format or the legacy InBoundBody format.
 */
public final class ZyInboundBillInfoParser {

    /**
     * Both parse paths share this one instance; Gson instances are thread-safe, so concurrent
     * callers need no locking.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private ZyInboundBillInfoParser() {
    }

    public static ZyInboundBillCache parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        String trimmed = json.trim();
        // This is a plain substring test, so the key text appearing anywhere in the string, even
        // nested or inside a value, selects the cache path. If mapping then throws, control falls
        // through to the legacy path instead of returning.
        if (trimmed.startsWith("{") && (trimmed.contains("\"previousRes\"") || trimmed.contains("\"V_WLJP\""))) {
            try {
                return GSON.fromJson(json, ZyInboundBillCache.class);
            } catch (Throwable throwable) {
                Mylog.e("ZyInboundBillInfoParser: ZyInboundBillCache parse failed: " + throwable.getMessage());
            }
        }

        try {
            InBoundBody body = GSON.fromJson(json, InBoundBody.class);
            ZyInboundBillCache bill = new ZyInboundBillCache();
            // If Gson yields null or there are no rows, an empty cache object is still returned,
            // not null.
            if (body != null && body.getRows() != null && !body.getRows().isEmpty()) {
                bill.setPreviousRes(body.getRows().get(0));
            }
            return bill;
        } catch (Throwable throwable) {
            Mylog.e("ZyInboundBillInfoParser: legacy InBoundBody parse failed: " + throwable.getMessage());
            return null;
        }
    }

    /**
     * Returns a two-element array {V_WLJP, company name} whose elements may each be null, or null
     * when neither shape is found. For example, {"rows":[{"V_WLJP":"STO","V_WLGS":"x"}]} gives
     * ["STO","x"].
     */
    public static String[] parseWlgsFields(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            JsonParser parser = new JsonParser();
            JsonElement root = parser.parse(json);
            if (!root.isJsonObject()) {
                return null;
            }
            JsonObject object = root.getAsJsonObject();
            if (object.has("rows") && object.get("rows").isJsonArray()) {
                JsonArray rows = object.get("rows").getAsJsonArray();
                // An empty rows array falls through to the top-level check below.
                if (rows.size() > 0) {
                    // A first row that is not an object throws here, and the whole call returns
                    // null without trying the top-level fields.
                    JsonObject first = rows.get(0).getAsJsonObject();
                    return new String[]{
                            getString(first, "V_WLJP"),
                            getCompanyName(first)
                    };
                }
            }
            if (object.has("V_WLJP") || object.has("V_WLGSMC") || object.has("V_WLGS")) {
                return new String[]{
                        getString(object, "V_WLJP"),
                        getCompanyName(object)
                };
            }
        } catch (Throwable throwable) {
            Mylog.e("ZyInboundBillInfoParser.parseWlgsFields: " + throwable.getMessage());
        }
        return null;
    }

    private static String getString(JsonObject object, String key) {
        // A missing key or JSON null gives null, and a non-primitive value, whose getAsString
        // throws, also gives null.
        if (object == null || !object.has(key) || object.get(key).isJsonNull()) {
            return null;
        }
        try {
            return object.get(key).getAsString();
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * V_WLGSMC wins unless it is null or empty, in which case V_WLGS is used.
     */
    private static String getCompanyName(JsonObject object) {
        String companyName = getString(object, "V_WLGSMC");
        if (!TextUtils.isEmpty(companyName)) {
            return companyName;
        }
        return getString(object, "V_WLGS");
    }
}
