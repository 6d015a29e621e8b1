import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * A .pak archive from the jar, packed by build/PakTool.java from src/main/paks/<name>/.
 * Layout: int count, then count entries of { writeUTF name, int length, length bytes }.
 * Names start with "/" ("/rect.png"). A missing archive reads as empty: every lookup gives null.
 */
public class PakArchive {
	private String path;
	private Vector names;
	private Vector data;

	/**
	 * inMemory true reads all entries now and keeps them (the game drops the old pak before it
	 * opens the next, so two are never held at once); false keeps nothing and reads the archive
	 * from the jar again for every entry asked for.
	 */
	public PakArchive(String path, boolean inMemory) {
		this.path = path;
		// When names stays null, readBytes rescans the archive for every lookup.
		if (inMemory) {
			names = new Vector();
			data = new Vector();
			scan(null);
		}
	}

	/** The entry as an image, or null when the archive has no such entry. */
	public Image loadImage(String name) {
		byte[] b = readBytes(name);
		if (b == null) {
			return null;
		}
		return Image.createImage(b, 0, b.length);
	}

	/** The entry's bytes, or null when the archive has no such entry. */
	public byte[] readBytes(String name) {
		if (names == null) {
			return scan(name);
		}
		int i = names.indexOf(name);
		// indexOf compares with equals, so the name must match exactly, including its leading "/".
		// With duplicate names, the first one wins.
		return i < 0 ? null : (byte[]) data.elementAt(i);
	}

	/** UTF-8 bytes to text (forum pages, scripts). */
	public static String decodeString(byte[] b, int off, int len) {
		try {
			return new String(b, off, len, "UTF-8");
		} catch (IOException e) {
			// UnsupportedEncodingException is an IOException. Here the platform's default charset
			// decodes the bytes instead.
			return new String(b, off, len);
		}
	}

	// Reads the archive from the jar. want null: keeps every entry; else returns want's bytes.
	private byte[] scan(String want) {
		InputStream is = getClass().getResourceAsStream(path);
		if (is == null) {
			return null;
		}
		DataInputStream in = new DataInputStream(is);
		byte[] found = null;
		try {
			int count = in.readInt();
			// A lookup stops reading at its first match, so duplicates resolve to the first entry,
			// just as in memory.
			for (int i = 0; i < count && found == null; i++) {
				String name = in.readUTF();
				byte[] b = new byte[in.readInt()];
				in.readFully(b);
				if (want == null) {
					names.addElement(name);
					data.addElement(b);
				} else if (name.equals(want)) {
					found = b;
				}
			}
		} catch (IOException e) {
		}
		// The stream is closed after a read error as well. A truncated archive keeps the entries
		// read before the error, and a lookup gives null.
		try {
			in.close();
		} catch (IOException e) {
		}
		return found;
	}
}
