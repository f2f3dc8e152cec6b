package com.mitevo.phoenix.fragments.dialogs.files;

import com.mitevo.phoenix.adapters.File;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Files an operation acts on: a selection, or a whole folder (root).
 */
public class FilePackage {
    private final File file;
    private final List<File> files;
    private final boolean root;

    public FilePackage(Set<File> files) {
        this.file = null;
        this.files = new ArrayList<>(files);
        this.root = false;
    }

    public FilePackage(File file, boolean root) {
        this.file = file;
        this.files = new ArrayList<>();
        this.files.add(file);
        this.root = root;
    }

    public boolean isRoot() {
        return root;
    }

    public File getFile() {
        return file;
    }

    public List<File> getFiles() {
        return files;
    }
}
