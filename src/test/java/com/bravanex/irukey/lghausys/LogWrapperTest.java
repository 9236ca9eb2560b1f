/*
 * Checks that LogWrapper.log writes the message both to the KICOX0.log file in external storage
 * and to logcat under the LogWrapper tag.
 */
package com.bravanex.irukey.lghausys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

public class LogWrapperTest extends AppTest {

    @Test
    public void logLandsInFileAndLogcat() throws Exception {
        LogWrapper.log("account opened");

        File logFile = new File(Environment.getExternalStorageDirectory(), "KICOX0.log");
        String logged = new String(Files.readAllBytes(logFile.toPath()), "UTF-8");
        // The file line carries the logcat-style V/LogWrapper( prefix, showing verbose level,
        // along with the message.
        assertTrue(logged.contains("V/LogWrapper(") && logged.contains("account opened"));
        assertEquals("account opened", ShadowLog.getLogsForTag("LogWrapper").get(0).msg);
    }
}
