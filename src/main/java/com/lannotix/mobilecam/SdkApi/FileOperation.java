package com.lannotix.mobilecam.SdkApi;

import com.lannotix.wificam.customer.FileClient;

/**
 * File operations of one camera (its SDK file client).
 */
public class FileOperation {
    private final FileClient fileClient;

    public FileOperation(FileClient fileClient) {
        this.fileClient = fileClient;
    }
}
