package com.lenovo.cup;

/**
 * A file transfer result expose to java VM
 */
public class FileTransferResult {
    public String url;
    public int handle;
}
