// STAND-IN for the phone's OAID service (the Open Anonymous Device Identifier that a phone's vendor
// service hands out). This machine has no such service: the device's OAID is the setting (Java system
// property) device.oaid, and a device without that setting has none.
package device;

import android.content.Context;

public final class Oaid {
    private Oaid() {
    }

    /** The device's OAID, or null when it has none. */
    public static String read(Context context) {
        // The context is ignored, so every caller sees the same property.
        return System.getProperty("device.oaid");
    }
}
