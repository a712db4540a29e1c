package net.quavelix.keyvpn.core;

import java.util.Locale;

public class MainHelper {

    /**
     * @param si units of 1000 (kB, MB, ...) when true, of 1024 (KiB, MiB, ...) when false
     */
    public static String formatBytes(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }
}
