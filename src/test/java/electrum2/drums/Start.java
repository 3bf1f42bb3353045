/*
 * Runs on TestApp.start(), so storage and permissions are set as in the other tests; native
 * graphics mode makes the saved PNG hold the pixels that the views really draw.
 */
package electrum2.drums;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: does the host's part (storage mounted, runtime permissions
 * granted), starts the launcher activity that the manifest names, lets startup run, then writes
 * target/main-screen.png and prints the slot names. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Activity main = TestApp.start();
		// Advances the looper clock, not wall time, so delayed startup work runs before the screen
		// is drawn.
		TestApp.idle(2900);

		View screen = main.getWindow().getDecorView();
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			// The target folder must already exist, since FileOutputStream does not create
			// directories.
			TestApp.draw(screen).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main screen written to target/main-screen.png (" + screen.getWidth() + "x" + screen.getHeight() + ")");
		for (int i = 0; i < 16; i++) {
			System.out.println("slot " + (i + 1) + ": " + globalSounds.sounds[i].drumname);
		}
	}
}
