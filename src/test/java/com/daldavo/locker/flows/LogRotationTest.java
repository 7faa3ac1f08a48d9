package com.daldavo.locker.flows;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.daldavo.util.Mylog;
import com.daldavo.util.SaveLogHelper;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Kiosk;

/** SaveLogHelper (Mylog's file once the main screen has started): a day file past 3 MB is archived, files over 10 days old are deleted. */
@RunWith(RobolectricTestRunner.class)
public class LogRotationTest {

    @Test
    public void oversizeDayFileIsArchivedAndOldFilesDeleted() throws Exception {
        Kiosk k = new Kiosk().startStandIns().launch();
        assertTrue(k.waitUntil(30, () -> FlowSupport.has(k, "inputActivationCode")));
        k.stop();
        File dir = new File(SaveLogHelper.PATH_LOGCAT);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        File old = new File(dir, "2000-01-01.log"), recent = new File(dir, day.format(new Date(System.currentTimeMillis() - 5 * 86400000L)) + ".log");
        old.createNewFile();
        recent.createNewFile();
        File today = new File(dir, day.format(new Date()) + ".log");
        try (RandomAccessFile f = new RandomAccessFile(today, "rw")) {
            f.setLength(3 * 1024 * 1024);
        }

        Mylog.e("into the archive");
        Mylog.e("after the rotation");
        String text = "";
        for (int i = 0; i < 50 && !text.contains("after the rotation"); i++) {
            Thread.sleep(100);
            text = today.length() < 1024 * 1024 ? new String(Files.readAllBytes(today.toPath()), StandardCharsets.UTF_8) : "";
        }
        assertTrue("the day file starts again", text.contains("after the rotation"));
        File[] archived = dir.listFiles((d, name) -> name.matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d.*\\.log"));
        assertTrue("archived", archived.length == 1 && new String(Files.readAllBytes(archived[0].toPath()), StandardCharsets.UTF_8).contains("into the archive"));
        assertFalse("older than 10 days: deleted", old.exists());
        assertTrue("5 days old: kept", recent.exists());
    }
}
