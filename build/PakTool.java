import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Packs each folder <paks>/<name>/ into <out>/<name>.pak, the layout PakArchive reads:
 * int count, then count x { writeUTF "/"+file name, int length, bytes }. Files sorted by name.
 * Run: java build/PakTool.java <paks> <out> [<paks> <out> ...]
 */
public class PakTool {
	public static void main(String[] args) throws Exception {
		// Arguments are taken in pairs, and a trailing odd argument is ignored.
		for (int a = 0; a + 1 < args.length; a += 2) {
			File[] paks = new File(args[a]).listFiles(File::isDirectory);
			if (paks == null) {
				continue;
			}
			new File(args[a + 1]).mkdirs();
			for (File pak : paks) {
				File[] files = pak.listFiles(File::isFile);
				// Sorting fixes the entry order, so the same folder always packs into the same
				// bytes.
				Arrays.sort(files);
				try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(args[a + 1], pak.getName() + ".pak")))) {
					out.writeInt(files.length);
					for (File f : files) {
						byte[] b = Files.readAllBytes(f.toPath());
						// The leading "/" makes the stored name match the jar-style names
						// PakArchive lookups use, such as "/rect.png".
						out.writeUTF("/" + f.getName());
						out.writeInt(b.length);
						out.write(b);
					}
				}
			}
		}
	}
}
