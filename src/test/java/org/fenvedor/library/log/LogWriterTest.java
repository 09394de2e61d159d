/*
 * With mounted external storage and LogWriter pointed at "testlogs", Logger.error must append the
 * line "HH:mm:ss Tag err: it broke" to a file named "log-yyyy-MM-dd HH.log" for the current hour.
 */
package org.fenvedor.library.log;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LogWriterTest {

	@Test
	public void errorGoesToTheHourlyFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LogWriter.setDirectory("testlogs");
		Logger.error("Tag", "it broke");
		String hour = new SimpleDateFormat("yyyy-MM-dd HH").format(new Date());
		File file = new File(LogWriter.getDirectory(), "log-" + hour + ".log");
		String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// (?s) lets .* span earlier lines. The file must end with this entry and its newline.
		assertTrue(text, text.matches("(?s).*\\d\\d:\\d\\d:\\d\\d Tag err: it broke\n"));
	}
}
