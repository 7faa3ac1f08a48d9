package com.daldavo.dispatch;

import com.daldavo.mqtt.data.DataEnvelop;
import com.daldavo.util.ShaUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;

/**
 * The envelope of a phone session: UTF-8 JSON of a DataEnvelop, whose jsondata holds the payload as
 * JSON and whose digest is the SHA-1 of action + timestamp + jsondata + the session's dynamic key.
 */
public class EnvelopCodec {

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final String key;

    public EnvelopCodec(String key) {
        this.key = key;
    }

    public byte[] encode(String action, Object obj) throws UnsupportedEncodingException {
        DataEnvelop env = new DataEnvelop();
        env.action = action;
        env.timestamp = String.valueOf(System.currentTimeMillis());
        env.jsondata = gson.toJson(obj);
        env.digest = digest(env);
        return gson.toJson(env).getBytes("UTF-8");
    }

    /**
     * Returns null for bytes that are no envelope or whose digest was not made with this key.
     */
    public DataEnvelop decode(byte[] data) throws UnsupportedEncodingException {
        DataEnvelop env;
        try {
            env = gson.fromJson(new String(data, "UTF-8"), DataEnvelop.class);
        } catch (JsonParseException e) {
            return null;
        }
        if (env == null || env.action == null || env.jsondata == null || !digest(env).equals(env.digest)) {
            return null;
        }
        return env;
    }

    private String digest(DataEnvelop env) {
        return ShaUtil.toSHA1(env.action + env.timestamp + env.jsondata + key);
    }
}
