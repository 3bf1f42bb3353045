/*
 * Smoke tests for the main screen as launched by TestApp.start. They check that the 808 kit's
 * names and sample data are loaded, that the storage folders exist, and that a locked menu item
 * starts the demo screen.
 */
package electrum2.drums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import electrum2.drumslite.R;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Test
	public void startsFromTheLauncherWithThe808Kit() {
		electrum main = TestApp.start();
		int[] names = {R.id.soundslot1name, R.id.soundslot8name, R.id.soundslot9name, R.id.soundslot16name};
		// Slots 1, 8, 9 and 16 cover the first and last pad of each page.
		String[] shown = {"808 Kick", "808 Cow", "808Kick2", "808Cow2"};
		for (int i = 0; i < names.length; i++) {
			assertEquals(shown[i], TestApp.text(main, names[i]));
		}
		// More than 1000 samples shows real audio was decoded, not an empty placeholder.
		assertTrue(globalSounds.sound1.sounddata.length > 1000);
		assertTrue(new File(globalSounds.externalstorage, "electrum/midifiles").isDirectory());
		assertTrue(new File(globalSounds.externalstorage, "electrum/samples/recordings").isDirectory());
	}

	@Test
	public void lockedMenuItemOpensTheDemoScreen() {
		electrum main = TestApp.start();
		// select returns the intent the menu item started, which must name demoactivity.
		Intent started = TestApp.select(main, "Save Patch");
		assertNotNull(started);
		assertEquals(demoactivity.class.getName(), started.getComponent().getClassName());
	}
}
