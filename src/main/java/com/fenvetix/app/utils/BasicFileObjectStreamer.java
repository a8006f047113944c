/*
 * Saves one object to a file and reads it back with Java object serialization, turning most
 * failures into a silent no-op or a null result. Both public methods first get a raw byte stream
 * from a protected factory and then put an object stream on top of it. Subclasses can override
 * those factories to wrap the bytes, for example to encrypt them, without touching the
 * serialization logic.
 */
package com.fenvetix.app.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class BasicFileObjectStreamer implements FileObjectStreamer {
    
    @Override
    public void writeObject(File fileToWrite, Object objectToWrite) throws Exception {        
        ObjectOutputStream oos = null;
        try {
            OutputStream os = getOutputStream(fileToWrite);
            // A null stream means the file could not be opened for writing, so nothing is written
            // and no exception reaches the caller.
            if (os == null)
                return;
            
            oos = new ObjectOutputStream(os);
            oos.writeObject(objectToWrite);
        } catch (IOException e) {
            // write failures are ignored
            return;
        } finally {
            // Closing the object stream also closes the file stream under it and flushes any
            // buffered bytes. An IOException thrown by this close is not caught here and goes to
            // the caller.
            if (oos != null)
                oos.close();
        }       
    }
    
    /**
     * Returns null instead of throwing when the file cannot be opened or created, for example when
     * its parent directory does not exist.
     */
    protected OutputStream getOutputStream(File fileToWrite) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileToWrite);
        } catch (FileNotFoundException e) {
            
        }
        
        return fos;
    }
        
    @Override
    public Object readObject(File fileToRead) {
        ObjectInputStream ois = null;
        // Stays null when the file is missing or unreadable, or when its class cannot be found, so
        // callers get null for every read failure as well as for a stored null.
        Object theObject = null;
        try {
            InputStream is = getInputStream(fileToRead);
            if (is == null) 
                return null;

            ois = new ObjectInputStream(is);
            theObject = ois.readObject();           
            
        } catch (ClassNotFoundException e) {
            // fail silently
        } catch (IOException e) {
            // fail silently
        } finally {
            try {
                if (ois != null)
                    ois.close();
                
            } catch (IOException e) {
                // fail silently
            }           
        }
        
        return theObject;        
    }
    
    /**
     * Returns null when the file does not exist, which readObject turns into a null result.
     */
    protected InputStream getInputStream(File fileToRead) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileToRead);
        } catch (FileNotFoundException e) {
            
        }
        
        return fis;
    }

}
