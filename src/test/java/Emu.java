import java.io.InputStream;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Sets up MicroEmulator in this JVM, without a window: the default J2SE device (images, fonts,
 * graphics) and record stores kept in memory. Tests call init() before using lcdui or RMS.
 */
public class Emu {
	private static boolean ready;

	/**
	 * Safe to call from every test; only the first call, and only before Game.start has run,
	 * builds a device.
	 */
	static synchronized void init() {
		// Once Game.start has run the MIDlet, its device is set up; a second set-up here would swap
		// the running game's record stores and display for new ones.
		if (ready || Game.gs != null) {
			return;
		}
		// Set before the J2SE device below first touches AWT; AWT reads the property when it
		// starts.
		System.setProperty("java.awt.headless", "true");
		EmulatorContext context = new EmulatorContext() {
			DisplayComponent displayComponent = new NoUiDisplayComponent();
			InputMethod inputMethod = new J2SEInputMethod();
			DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return displayComponent;
			}

			public InputMethod getDeviceInputMethod() {
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fontManager;
			}

			// Device descriptions and game resources are looked up on this class's class path.
			public InputStream getResourceAsStream(String name) {
				return Emu.class.getResourceAsStream(name);
			}

			// No browser here, so every platform request is refused.
			public boolean platformRequest(String url) {
				return false;
			}
		};
		Common emulator = new Common(context);
		// Kept in memory only, so record stores start empty in each JVM and nothing reaches the
		// disk.
		RecordStoreManager stores = new org.microemu.util.MemoryRecordStoreManager();
		stores.init(emulator);
		emulator.setRecordStoreManager(stores);
		try {
			// The default device description is loaded through the test class loader; an I/O
			// failure ends the set-up with an exception.
			emulator.setDevice(DeviceImpl.create(context, Emu.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		ready = true;
	}
}
