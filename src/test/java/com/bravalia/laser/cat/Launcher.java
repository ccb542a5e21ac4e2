/*
 * Builds MainActivity through its full setup under Robolectric's native graphics and runs the main
 * looper's clock on by 6000 ms, so the timed startup has finished before anything is read. It then
 * looks each view up by name and reports whether it is shown, and it renders the window's decor
 * view into a bitmap that it writes as PNG.
 */
package com.bravalia.laser.cat;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way Android would, with Robolectric as the host: not part of the test suite
 * (mvn -q test -Dtest=Launcher). It prints which views show and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 6000 ms lies past the 5000 ms wait that MainActivityTest checks before the menu appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
		String[] names = {"loading", "startscreen", "logo", "menu_start", "menu_more", "sh", "rate",
				"button_back", "button_unlock", "laser"};
		for (String name : names) {
			// Ids are found by name at run time, so each name must exist as an id in the app's
			// resources.
			View view = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
			System.out.println(name + (view.isShown() ? " showing" : " hidden"));
		}
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the window must already be measured;
		// createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
	}
}
