package com.mitevo.phoenix.adapters;

/**
 * An entry of the file list: a file or folder of the app's storage with its title and icon.
 */
public class File {
    private final String title;
    private final java.io.File file;
    private final int iconRes;
    private int fileCount;

    public File(String title, java.io.File file, int iconRes) {
        this.title = title;
        this.file = file;
        this.iconRes = iconRes;
    }

    public java.io.File getFile() {
        return file;
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    /** Files inside a folder, counted by the file list. */
    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }
}
