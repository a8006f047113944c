/*
 * Contract for saving one object to a file and reading it back.
 */
package com.fenvetix.app.utils;

import java.io.File;

public interface FileObjectStreamer {
    public void writeObject(File fileToWrite, Object objectToWrite) throws Exception;
    public Object readObject(File fileToRead);
}
