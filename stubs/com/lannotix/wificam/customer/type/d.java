// Stand-in for the vendor camera SDK's camera file entry, the same type as ICatchFile.
package com.lannotix.wificam.customer.type;

import com.icatchtek.reliant.customer.type.ICatchFile;

public class d extends ICatchFile {
    public d(int fileHandle, String fileName, String filePath, String fileDate, ICatchFileType fileType,
            long fileSize) {
        super(fileHandle, fileName, filePath, fileDate, fileType, fileSize);
    }

    /** Handle. */
    public int a() {
        return getFileHandle();
    }

    /** Path on the card. */
    public String b() {
        return getFilePath();
    }

    /** File name. */
    public String c() {
        return getFileName();
    }

    /** Date, yyyyMMdd'T'HHmmss. */
    public String d() {
        return getFileDate();
    }

    /** Type. */
    public ICatchFileType e() {
        return getFileType();
    }

    /** Size in bytes. */
    public long f() {
        return getFileSize();
    }
}
