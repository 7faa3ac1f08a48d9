package com.daldavo.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.daldavo.mqtt.data.DataEnvelop;
import com.daldavo.mqtt.data.DataOpenBox;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EnvelopCodecTest {

    @Test
    public void anEnvelopeDecodesBackToItsActionAndPayload() throws Exception {
        DataOpenBox box = new DataOpenBox();
        box.box_size = "M";
        box.package_code = "YT123";

        DataEnvelop env = new EnvelopCodec("k3y4Ab9z").decode(new EnvelopCodec("k3y4Ab9z").encode("P2M_OPEN_BOX", box));

        assertEquals("P2M_OPEN_BOX", env.action);
        DataOpenBox back = env.getPayload(DataOpenBox.class);
        assertEquals("M", back.box_size);
        assertEquals("YT123", back.package_code);
    }

    @Test
    public void anEnvelopeSignedWithAnotherKeyOrAlteredOrNotJsonIsRefused() throws Exception {
        byte[] data = new EnvelopCodec("k3y4Ab9z").encode("P2M_DELIVER_CONFIRM", new DataOpenBox());
        String text = new String(data, StandardCharsets.UTF_8);

        assertNull(new EnvelopCodec("otherkey").decode(data));
        assertNull(new EnvelopCodec("k3y4Ab9z").decode(text.replace("P2M_DELIVER_CONFIRM", "P2M_DELIVER_CANCEL").getBytes(StandardCharsets.UTF_8)));
        assertNull(new EnvelopCodec("k3y4Ab9z").decode("not json".getBytes(StandardCharsets.UTF_8)));
    }
}
