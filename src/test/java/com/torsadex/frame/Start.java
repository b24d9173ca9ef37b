package com.torsadex.frame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.torsadex.backend.BackendStub;
import com.torsadex.frame.blog.ui.welcome.WelComeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * The host's part of starting the app (Android's launcher) under Robolectric: starts the server
 * stand-in, launches the launcher activity, lets the splash hand over to Main, then prints the
 * activity shown and saves target/start.png. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Start {

	@Test
	public void start() throws Exception {
		BackendStub.start();
		Intent launch = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.torsadex.frame");
		WelComeActivity splash = Robolectric.buildActivity(WelComeActivity.class, launch).setup().get();
		// The looper is paused, so the splash's delayed handover runs only once the clock is
		// advanced.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Robolectric records started activities but does not launch them, so Main is built here
		// from the recorded intent.
		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		android.app.Activity main = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next)
				.setup().get();
		// 50 rounds of 100 ms give about 5 s of real time for the answers to arrive before the
		// screen is drawn.
		for (int i = 0; i < 50; i++) { // Main's first requests, answered on the main thread
			Thread.sleep(100);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Showing: " + main.getClass().getName());
		View root = main.getWindow().getDecorView();
		// Measured and laid out by hand at 480×800, so the draw has a size that matches the
		// bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and target must already exist.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + png.getPath());
	}
}
