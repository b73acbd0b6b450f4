/*
 * Extracts a zip file entry by entry into a destination directory, streaming each file's bytes
 * through one shared 8 KB buffer. Any entry whose resolved path falls outside that directory stops
 * the extraction with an IOException.
 */
package com.tellalin.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips an archive into a directory, keeping the entries' paths.
 */
public class ZipExtractor {
    private final String zipPath;
    private final String destination;

    public ZipExtractor(String zipPath, String destination) {
        this.zipPath = zipPath;
        this.destination = destination;
    }

    public void extract() throws IOException {
        // The canonical form resolves links and dot segments, so both sides of the containment
        // check compare real paths.
        File root = new File(destination).getCanonicalFile();
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(root, entry.getName()).getCanonicalFile();
                // The trailing separator keeps a sibling such as /out2 from passing as inside
                // /out. An entry such as ../x throws before any file is written for it.
                if (!file.getPath().startsWith(root.getPath() + File.separator)) {
                    throw new IOException("entry outside the destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent directories are created first because archives may list a file without a
                // directory entry for its folder.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = zip.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
            }
        }
    }
}
