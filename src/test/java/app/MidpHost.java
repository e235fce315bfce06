/*
 * Builds MicroEmulator's device once for the whole JVM, with no window. An anonymous
 * EmulatorContext hands out a no-UI display component, J2SE input and font managers and a J2SE
 * device display. Common then gets in-memory record stores, and a J2SE device initialised with
 * that context becomes the current device.
 */
package app;

import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** Sets up MicroEmulator's device without a window, so tests can make images, fonts and record stores. */
public final class MidpHost {
    private static boolean ready;

    private MidpHost() {
    }

    public static synchronized void setUp() {
        // Later calls return at once. Because the method is synchronized, two tests starting
        // together cannot build two devices.
        if (ready) {
            return;
        }
        final DisplayComponent display = new NoUiDisplayComponent();
        final InputMethod input = new J2SEInputMethod();
        final FontManager fonts = new J2SEFontManager();
        EmulatorContext context = new EmulatorContext() {
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);

            public DisplayComponent getDisplayComponent() {
                return display;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            // Class.getResourceAsStream resolves a name without a leading slash relative to
            // MidpHost's package, and a name with one from the class path root.
            public InputStream getResourceAsStream(String name) {
                return MidpHost.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        Common common = new Common(context);
        // Record stores live only in memory, so saved settings last for this JVM and no longer.
        common.setRecordStoreManager(new MemoryRecordStoreManager());
        J2SEDevice device = new J2SEDevice();
        // The device is initialised with the context before DeviceFactory and Common receive it,
        // so neither is handed an unready device.
        device.init(context);
        DeviceFactory.setDevice(device);
        common.setDevice(device);
        ready = true;
    }
}
