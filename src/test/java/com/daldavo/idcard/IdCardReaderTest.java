package com.daldavo.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.daldavo.locker.ui.AppGlobals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.devices.IdCardModule;
import stubs.devices.SerialDevice;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IdCardReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsTheCardsTextFieldsWithoutPhotoWhenTheDecoderHasNoLicence() throws Exception {
        AppGlobals.appContext = RuntimeEnvironment.getApplication();
        String path = tmp.newFile().getPath();
        IdCardModule module = new IdCardModule();
        IdCardModule.Card card = new IdCardModule.Card();
        card.name = "张三";
        card.genderCode = "1";
        card.nationCode = "01";
        card.birthday = "19900115";
        card.address = "北京市东城区景山前街4号";
        card.idNumber = "11010119900115001X";
        card.authority = "北京市公安局东城分局";
        card.validFrom = "20150101";
        card.validTo = "20350101";
        module.place(card);
        SerialDevice.attach(path, module);

        IdCardInfo info = IdCardReader.getInstance(path).readInfo();
        assertEquals(6, info.errorCode);
        assertEquals("张三", info.getName());
        assertEquals("男", info.getGender());
        assertEquals("汉", info.getNationality());
        assertEquals(IdCardInfo.parseDate("19900115"), info.getBirthday());
        assertEquals("北京市东城区景山前街4号", info.getAddress());
        assertEquals("11010119900115001X", info.getIdNumber());
        assertEquals("北京市公安局东城分局", info.getIssuingAuthority());
        assertEquals(IdCardInfo.parseDate("20350101"), info.getValidTo());
        assertNull(info.getPhotoFile());
        SerialDevice.detach(path);
    }
}
