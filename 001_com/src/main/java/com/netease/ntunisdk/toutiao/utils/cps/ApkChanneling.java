/*
 * Reads the tag from the archive's end record without unpacking anything.
 */
package com.netease.ntunisdk.toutiao.utils.cps;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

/** The CPS channel tag that the packer writes into the package file: the zip archive's comment. */
public class ApkChanneling {
    public static String getChannel(File apk) throws IOException {
        // try-with-resources closes the archive even when reading the comment throws.
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            // A missing comment gives ""; surrounding whitespace is trimmed.
            return comment == null ? "" : comment.trim();
        }
    }
}
