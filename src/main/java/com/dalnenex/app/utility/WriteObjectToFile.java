package com.dalnenex.app.utility;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class WriteObjectToFile {

    private ObjectOutputStream objectOut;
    private ObjectInputStream objectIn;
    private FileOutputStream fileOut;
    private FileInputStream fileIn;
    private Object outputObject;

    public static String fileLogData = "destinylogreport.des";



    public WriteObjectToFile() {

    }

    public Object readObject(String filename){
        try {

            File file = new File(getFolder(),filename);

            if(file.exists()) {
                fileIn = new FileInputStream(file.getPath());
                objectIn = new ObjectInputStream(fileIn);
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
        }

        return outputObject;
    }

    public void writeObject(Object inputObject,String filename){
        try {
            File file = new File(getFolder(),filename);

            if(file.exists()) {
                file.delete();
            }

            fileOut = new FileOutputStream(file.getPath());

            objectOut = new ObjectOutputStream(fileOut);
            objectOut.writeObject(inputObject);
            fileOut.getFD().sync();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (objectOut != null) {
                try {
                    objectOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public File getFolder(){
        File dir = new File(Environment.getExternalStorageDirectory(), "DestinyLogReport");
        if(!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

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
