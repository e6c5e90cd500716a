/*
 * Saves one serialized object per file in a folder on external storage and reads it back,
 * accepting only String objects on read. Writes go to a ".tmp" file first that then replaces the
 * target, so a failed write leaves the previous file. Both methods return null or false on I/O
 * errors instead of throwing; the stream fields are overwritten by each call and closed in its
 * finally block.
 */
package com.dalnenex.app.utility;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class WriteObjectToFile {

    /**
     * Fields hold the streams of the latest call so the finally blocks can close them; each call
     * opens new ones.
     */
    private ObjectOutputStream objectOut;
    private ObjectInputStream objectIn;
    private FileOutputStream fileOut;
    private FileInputStream fileIn;
    private Object outputObject;

    /**
     * File name used by deleteLogFileData.
     */
    public static String fileLogData = "destinylogreport.des";



    public WriteObjectToFile() {

    }

    /**
     * Returns null when the file is missing or on any I/O, class or format error.
     */
    public Object readObject(String filename){
        outputObject = null;
        try {

            File file = new File(getFolder(),filename);

            if(file.exists()) {
                fileIn = new FileInputStream(file.getPath());
                objectIn = new ObjectInputStream(fileIn) {
                    // the app writes only text here: no other class is read back
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!desc.getName().equals(String.class.getName())) {
                            throw new InvalidClassException(desc.getName(), "not written by this app");
                        }
                        return super.resolveClass(desc);
                    }
                };
                // A stream holding anything other than a String makes resolveClass throw
                // InvalidClassException, caught below, so the method returns null.
                outputObject = objectIn.readObject();
            } else {
                return null;
            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (objectIn != null) {
                try {
                    objectIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return outputObject;
    }

    /**
     * Returns true only when the temporary file was written and renamed onto the target.
     */
    public boolean writeObject(Object inputObject,String filename){
        try {
            File file = new File(getFolder(),filename);
            // written beside the old file and then put in its place: a failed write leaves the old data
            File written = new File(getFolder(),filename + ".tmp");

            fileOut = new FileOutputStream(written.getPath());

            objectOut = new ObjectOutputStream(fileOut);
            objectOut.writeObject(inputObject);
            objectOut.flush();
            // Forces the bytes to the device before the old file is removed.
            fileOut.getFD().sync();

            if(file.exists()) {
                // The old file is deleted before the rename; if renameTo then fails, the data
                // stays only in the ".tmp" file and false is returned.
                file.delete();
            }
            return written.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (objectOut != null) {
                try {
                    objectOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Folder sits at the root of external storage and is created when absent; the mkdirs result is
     * not checked.
     */
    public File getFolder(){
        File dir = new File(Environment.getExternalStorageDirectory(), "DestinyLogReport");
        if(!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * False when the file does not exist, cannot be deleted, or the check throws.
     */
    public boolean deleteLogFileData(){
        try{
            File file = new File(getFolder(),fileLogData);
            return file.delete();
        }
        catch (Exception e){
            return false;
        }
    }
}
