/*
 * Reads a packed archive back through PakArchive in both modes of its boolean argument, and checks
 * that decodeString decodes a UTF-8 byte range.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Test;

/** Reads target/test-classes/test.pak, packed by the build from src/test/paks/test/. */
public class PakArchiveTest {
	@Test
	public void readsEntriesBack() throws Exception {
		Emu.init();
		for (int i = 0; i < 2; i++) {
			// Both modes must return the same entries.
			PakArchive pak = new PakArchive("/test.pak", i == 0);
			Image img = pak.loadImage("/blank.png");
			assertEquals(4, img.getWidth());
			assertEquals(3, img.getHeight());
			byte[] b = pak.readBytes("/text.txt");
			assertEquals("酒吧街 Bar Street\n", new String(b, "UTF-8"));
			assertNull(pak.readBytes("/none.txt"));
			assertNull("callers fall back to another pack on null", pak.loadImage("/none.png"));
		}
	}

	@Test
	public void missingArchiveIsEmpty() {
		// A missing archive throws nothing; each lookup returns null.
		PakArchive pak = new PakArchive("/nothing.pak", true);
		assertNull(pak.readBytes("/text.txt"));
		assertNull(pak.loadImage("/blank.png"));
	}

	@Test
	public void decodesUtf8() throws Exception {
		byte[] b = "3#兰桂坊\007哈瓦那".getBytes("UTF-8");
		// Offset 2 skips "3#"; 3 bytes hold exactly one CJK character in UTF-8.
		assertEquals("兰桂坊\007哈瓦那", PakArchive.decodeString(b, 2, b.length - 2));
		assertEquals("兰", PakArchive.decodeString(b, 2, 3));
	}
}
