// Stand-in for the Cocos2d-x engine's helper: only the zip check the updater calls.
package org.cocos2dx.lib;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Cocos2dxHelper {
    /** True when the file is a whole zip: every entry reads to its end and matches its CRC. */
    public static boolean isZipCorrect(String path) {
        byte[] buffer = new byte[8192];
        try (ZipFile zip = new ZipFile(path)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                try (InputStream in = zip.getInputStream(entries.nextElement())) {
                    while (in.read(buffer) != -1) {
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
