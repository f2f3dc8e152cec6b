package com.mitevo.phoenix.adapters;

import java.util.List;

/**
 * An entry of the file list: a file or folder of the app's storage with its title and icon.
 */
public class File {
    private final String title;
    private final java.io.File file;
    private final int iconRes;
    private int fileCount;
    private String subtitle;
    private List<File> files;

    public File(String title, java.io.File file, int iconRes) {
        this.title = title;
        this.file = file;
        this.iconRes = iconRes;
    }

    public java.io.File getFile() {
        return file;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getName() {
        return file.getName();
    }

    public long getLength() {
        return file.length();
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /** The entries of a folder, null for a plain file. */
    public List<File> getFiles() {
        return files;
    }

    public void setFiles(List<File> files) {
        this.files = files;
    }

    public boolean hasFiles() {
        return files != null && !files.isEmpty();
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
