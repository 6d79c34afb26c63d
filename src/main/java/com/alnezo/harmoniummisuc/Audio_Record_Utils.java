package com.alnezo.harmoniummisuc;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Paths of one recording: the raw temp file, the WAV it becomes, and the folder of saved
 * recordings that the records window lists.
 */
public class Audio_Record_Utils {
    private static final String RECORDS_FOLDER = "PianoNew/Records";
    private String recordFilePath = null;
    private String tempFilePath = null;

    /**
     * The folder of external storage with that name, made when missing.
     */
    private static File getFolder(String folderName) {
        File folder = new File(Environment.getExternalStorageDirectory(), folderName);
        folder.mkdirs();
        return folder;
    }

    public static File getRecordsFolder() {
        return getFolder(RECORDS_FOLDER);
    }

    /**
     * The path of the WAV file that a recording becomes.
     */
    public String getRecordFilePath(String folderName, String fileName) {
        return new File(getFolder(folderName), fileName + ".wav").getPath();
    }

    public void setRecordFilePath(String path) {
        recordFilePath = path;
    }

    public String getRecordFilePath() {
        return recordFilePath;
    }

    public String getTempRecordFilePath(String folderName, String fileName) {
        tempFilePath = new File(getFolder(folderName), fileName).getPath();
        return tempFilePath;
    }

    public String getTempFilePath() {
        return tempFilePath;
    }

    public void deleteRecordFile(String path) {
        new File(path).delete();
    }

    /**
     * Moves the finished recording into the records folder under a name of its own. Keeps nothing
     * when external storage is not mounted. Returns whether the recording was kept.
     */
    public boolean saveRecordFile(String path) {
        if (!Harmonium_Main_Activity.isSDCardAvailable()) {
            return false;
        }
        String name = "Record_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".wav";
        return new File(path).renameTo(new File(getRecordsFolder(), name));
    }
}
