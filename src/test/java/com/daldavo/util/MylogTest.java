package com.daldavo.util;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MylogTest {

    @Test
    public void aLogLineReachesTheDaysLogFile() throws Exception {
        Mylog.setAppBaseContext(RuntimeEnvironment.getApplication());
        Mylog.e("door 12 opened", new IllegalStateException("board busy"));

        File day = new File(SaveLogHelper.PATH_LOGCAT, new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
        String text = "";
        for (int i = 0; i < 50 && !text.contains("board busy"); i++) {
            Thread.sleep(100);
            if (day.exists()) text = new String(Files.readAllBytes(day.toPath()), StandardCharsets.UTF_8);
        }
        assertTrue(text, text.contains("  ***  E door 12 opened\njava.lang.IllegalStateException: board busy"));
    }
}
