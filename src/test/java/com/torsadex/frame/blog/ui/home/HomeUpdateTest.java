/*
 * Calls the page bridge's updateApp method directly on a set-up Main, with the stub's logo0.png
 * file as the download url. Version "1.0" must leave no file at update/equpdata.apk under external
 * storage. Version "1.1" must save exactly the bytes the stub serves there. No dialog may be shown
 * once the download has settled.
 */
package com.torsadex.frame.blog.ui.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torsadex.backend.BackendStub;
import com.torsadex.frame.AppTest;
import com.torsadex.frame.R;
import com.torsadex.frame.blog.ui.Main;
import com.torsadex.frame.blog.ui.face.EQJSInterfaceImpl;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HomeUpdateTest extends AppTest {

	@Test
	public void updateAppDownloadsOtherVersionOnlyAndOffersNoUnsignedFile() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		WebView web = (WebView) ((ViewGroup) main.findViewById(R.id.webviewparent)).getChildAt(0);
		EQJSInterfaceImpl eqjs = (EQJSInterfaceImpl) shadowOf(web).getJavascriptInterface("eqjs");
		File apk = new File(Environment.getExternalStorageDirectory(), "update/equpdata.apk");
		// Removes any file left by an earlier run, so that the existence and length checks only
		// see this test's download.
		apk.delete();
		String call = "{\"method\":\"updateApp\",\"param\":{\"url\":"
				+ "\"http://www.app-host.example:8080/eq-web/files/logo0.png\",\"version\":\"%s\"}}";
		eqjs.JS2Native(String.format(call, "1.0"));
		settle();
		assertFalse(apk.exists());

		byte[] served;
		// The expected bytes are read from the same resource the backend stub serves, so the
		// comparison does not depend on the file's content.
		try (InputStream in = BackendStub.class.getResourceAsStream("files/logo0.png")) {
			served = in.readAllBytes();
		}
		eqjs.JS2Native(String.format(call, "1.1"));
		// Waits on the length first, because the download runs asynchronously; the bytes are only
		// compared once the sizes match.
		waitFor(() -> apk.length() == served.length);
		assertTrue(Arrays.equals(served, Files.readAllBytes(apk.toPath())));
		settle();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
