// Stand-in for the vendor camera SDK's camera file entry (handle, name, path, date, type, size).
package com.icatchtek.reliant.customer.type;

import com.lannotix.wificam.customer.type.ICatchFileType;

public class ICatchFile {
    private final int fileHandle;
    private final String fileName;
    private final String filePath;
    private final String fileDate;
    private final ICatchFileType fileType;
    private final long fileSize;

    public ICatchFile(int fileHandle, String fileName, String filePath, String fileDate, ICatchFileType fileType,
            long fileSize) {
        this.fileHandle = fileHandle;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileDate = fileDate;
        this.fileType = fileType;
        this.fileSize = fileSize;
    }

    public int getFileHandle() {
        return fileHandle;
    }

    public String getFileName() {
        return fileName;
    }

    /** Path of the file on the camera's card. */
    public String getFilePath() {
        return filePath;
    }

    /** Date as yyyyMMdd'T'HHmmss. */
    public String getFileDate() {
        return fileDate;
    }

    public ICatchFileType getFileType() {
        return fileType;
    }

    public long getFileSize() {
        return fileSize;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ICatchFile && ((ICatchFile) o).fileHandle == fileHandle;
    }

    @Override
    public int hashCode() {
        return fileHandle;
    }
}
