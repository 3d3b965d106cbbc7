package com.dordavio.quicksimplegallery.classes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//Plain java.io version of UniversalFile, for locations the app can always write to (its own
//folders, the recycle bin, and the always writeable folders of UniversalFile.getInstance)
public class UniversalLocalFile extends UniversalFile {
    File mFile = null;

    public UniversalLocalFile(String givenPath) {
        mFile = new File(givenPath);
    }

    @Override
    public String getAbsolutePath() {
        return mFile.getAbsolutePath();
    }

    @Override
    public String getParentPath() {
        return mFile.getParent();
    }

    @Override
    public String getName() {
        return mFile.getName();
    }

    @Override
    public boolean exists() {
        return mFile.exists();
    }

    @Override
    public boolean delete() throws IOException {
        return mFile.delete();
    }

    /**
     * Like the other kinds, only a target of the same kind is accepted. File.renameTo can move the
     * file to another folder as well.
     */
    @Override
    public boolean renameTo(UniversalFile intoFile) {
        if (!(intoFile instanceof UniversalLocalFile)) {
            return false;
        }
        return mFile.renameTo(((UniversalLocalFile) intoFile).mFile);
    }

    @Override
    public boolean createNewFile() {
        try {
            return mFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public InputStream getInputStream() throws FileNotFoundException {
        return new FileInputStream(mFile);
    }

    /**
     * Opens the file itself, so an existing file is overwritten.
     */
    @Override
    public OutputStream getOutputStream() throws IOException {
        return new FileOutputStream(mFile);
    }

    @Override
    public long getSize() {
        return mFile.length();
    }

    @Override
    public Long getLastModified() {
        return mFile.lastModified();
    }
}
