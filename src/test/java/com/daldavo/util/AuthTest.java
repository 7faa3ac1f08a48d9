package com.daldavo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthTest {

    @Test
    public void uploadTokenSignsTheBucketPolicyForAnHour() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        String[] parts = Auth.create("photos", "AK", "SK").split(":");

        assertEquals("AK", parts[0]);
        JsonObject policy = JsonParser.parseString(new String(
                Base64.decode(parts[2], Base64.URL_SAFE), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("photos", policy.get("scope").getAsString());
        long deadline = policy.get("deadline").getAsLong();
        assertTrue(deadline >= now + 3600 && deadline <= now + 3601);

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("SK".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        assertArrayEquals(mac.doFinal(parts[2].getBytes(StandardCharsets.UTF_8)),
                Base64.decode(parts[1], Base64.URL_SAFE));
    }
}
