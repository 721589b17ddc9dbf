// Stand-in for the Play expansion zip reader: reads a real zip file with java.util.zip.
package com.android.vending.expansion.ltzipfile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    public static class ZipEntryRO {
        public final String mFileName;
        public final long mCompressedLength;
        public final long mUncompressedLength;
        public final long mCRC32;

        ZipEntryRO(ZipEntry e) {
            mFileName = e.getName();
            mCompressedLength = e.getCompressedSize();
            mUncompressedLength = e.getSize();
            mCRC32 = e.getCrc();
        }
    }

    private final ZipFile mZip;

    public ZipResourceFile(String zipFileName) throws IOException {
        mZip = new ZipFile(zipFileName);
    }

    public ZipEntryRO[] getAllEntries() {
        List<ZipEntryRO> list = new ArrayList<>();
        for (Enumeration<? extends ZipEntry> en = mZip.entries(); en.hasMoreElements(); ) {
            ZipEntry e = en.nextElement();
            if (!e.isDirectory()) {
                list.add(new ZipEntryRO(e));
            }
        }
        return list.toArray(new ZipEntryRO[0]);
    }

    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntry e = mZip.getEntry(assetPath);
        if (e == null) {
            throw new FileNotFoundException(assetPath);
        }
        return mZip.getInputStream(e);
    }
}
