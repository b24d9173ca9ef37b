/*
 * Checks the handler that CrashHandler.create installs. Each uncaught exception must reach the
 * handler that was the default before create, and each crash must be appended, with its thread
 * name, to crash.log in the app's files directory.
 */
package com.torsadex.frame.blog;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.torsadex.frame.AppTest;

import org.junit.Test;

public class CrashHandlerTest extends AppTest {

	@Test
	public void crashIsLoggedAndHandedToPreviousHandler() throws Exception {
		Thread.UncaughtExceptionHandler jvm = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] got = new Throwable[1];
		try {
			// Set before create, so this recorder is the previous handler that create finds;
			// got[0] shows what is passed on to it.
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> got[0] = e);
			CrashHandler.create(app);
			Thread worker = new Thread("worker-7");
			IllegalStateException boom = new IllegalStateException("boom one");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(worker, boom);
			assertSame(boom, got[0]);
			// A second crash must be appended rather than replace the log: the check below needs
			// boom one before boom two.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(worker, new RuntimeException("boom two"));
			String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "crash.log").toPath()),
					StandardCharsets.UTF_8);
			assertTrue(log, log.contains("(worker-7)") && log.contains("IllegalStateException: boom one")
					&& log.indexOf("boom one") < log.indexOf("RuntimeException: boom two"));
		} finally {
			// Puts the JVM's own default back, so later tests do not send crashes into this
			// recorder.
			Thread.setDefaultUncaughtExceptionHandler(jvm);
		}
	}
}
