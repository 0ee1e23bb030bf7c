/*
 * Holds one recording of numeric samples with a running sum, minimum and maximum, a start time and
 * a fixed interval; each sample's time is computed from these rather than stored. Recording begins
 * with startWriteToFile, and addSample appends until the list reaches its capacity. At that point
 * the whole object is serialized to a private app file named from startTime, and the list either
 * starts afresh or recording stops. Changing the unit or the recording settings, or ending
 * recording, first saves any pending samples. Saved files are listed, read back, deleted and
 * exported as CSV by the static and export methods.
 */
package kr.co.raldefen.cochecker;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Samples implements Serializable {
    /**
     * Transient, so it is not serialized; readToDiskWithFileName sets it again after reading,
     * since strings and toasts need it.
     */
    private transient Activity mainActivity;
    private static final long serialVersionUID = 1L;

    // Serialize 대상
    GregorianCalendar startTime;
    Integer samplingInterval;

    /**
     * The count at which addSample saves the list, and the capacity given to each new ArrayList.
     */
    private int listCapacity;
    public ArrayList<Number> sampleList;
    String unitString;
    /**
     * Running totals over sampleList, updated by addSample and cleared by reset; the CSV average
     * divides sumValue by the count.
     */
    double sumValue;
    double maxValue;
    double minValue;

    String title;
    String memo;

    private boolean bContinuousSaving;
    /**
     * addSample accepts values only while this is true. startWriteToFile sets it; endWriteToFile
     * clears it, and so does a full list when saving is not continuous.
     */
    private boolean bWriteToFile;

    public Samples(Activity activity, int listCapacity, int newSamplingInterval, boolean bContinuousSaving) {
        mainActivity = activity;
        samplingInterval = newSamplingInterval;
        this.bContinuousSaving = bContinuousSaving;
        this.listCapacity = listCapacity;
        sampleList = new ArrayList<>(this.listCapacity);
        // startTime stays null until reset runs. startWriteToFile, setUnitString and
        // setRecordingEnv all call reset, so the time-based methods need one of those first.
        startTime = null;
        bWriteToFile = false;
        sumValue = 0.0;
        // Min starts at 10000 and max at -10000, so the first sample inside that range replaces
        // both: a first value of 3.5 sets min and max to 3.5.
        minValue = 10000;
        maxValue = 0-minValue;
        unitString = "";
    }

    int count() {
        return sampleList.size();
    }

    /**
     * Returns true only when the value was stored.
     */
    boolean addSample(float value) {
        if (!bWriteToFile) {
            return false;
        }
        // With capacity 100, the call after the hundredth sample saves those 100 and resets. In
        // continuous mode it then stores the value as the first of a new list; otherwise recording
        // stops and the value is dropped.
        if (count() >= listCapacity) {
            memo = "";
            // The title records the unit and the sample count at save time.
            title = unitString + " - " + count() + " " + mainActivity.getString(R.string.sample_title);
            // A failed save keeps the samples, and the next sample tries the save again.
            if (saveToDiskWithFileName(makeFileName())) {
                reset();
                if (!bContinuousSaving) {
                    bWriteToFile = false;
                    return false;
                }
            }
        }

        sampleList.add(value);
        sumValue += value;
        if (minValue > value) {
            minValue = value;
        }
        if (maxValue < value) {
            maxValue = value;
        }
        return true;
    }

    private void reset() {
        sumValue = 0.0;
        minValue = 10000;
        maxValue = 0-minValue;
        sampleList = new ArrayList<>(listCapacity);
        // The new start time is the moment of reset, so a continuing recording names its next file
        // by when that list began.
        startTime = new GregorianCalendar();
    }

    public void setUnitString(String newUnitString) {
        // Pending samples are saved under the old unit before the list is cleared, so one list
        // holds one unit.
        if (count() > 0 && bWriteToFile) {
            saveToDiskWithFileName(makeFileName());
        }
        reset();
        unitString = newUnitString;
    }

    // ListView
    public GregorianCalendar sampleDateAtIndex(int index) {
        // Cloned so that add does not move the shared startTime.
        GregorianCalendar indexedSample = (GregorianCalendar)startTime.clone();
        indexedSample.add(Calendar.SECOND, samplingInterval * index);
        return indexedSample;
    }

    String sampleValueStringAtIndex(int index) {
        // Shows up to three decimals with trailing zeros dropped: 2.5 shows as "2.5", and 1.23456
        // as "1.235".
        DecimalFormat format = new DecimalFormat("0.###");
        return format.format(sampleList.get(index).floatValue()) + " " + unitString;
    }

    // File IO
    static ArrayList<String> getSampleFileList(Context context) {
        ArrayList<String> fileList = new ArrayList<>();
        File list[] = context.getFilesDir().listFiles();

        for (File sampleFile : list) {
            String sampleFileName = sampleFile.getName();
            // A name passes only if it starts with four digits, matching the year that
            // makeFileName puts first; the export files are then excluded by name.
            if (!isCorrectFile(sampleFileName)) {
                continue;
            }
            if (sampleFileName.equals(ExportView.JPG_FILE_NAME) || sampleFileName.equals(ExportView.PNG_FILE_NAME) || sampleFileName.equals(ExportView.CSV_FILE_NAME)) {
                // 제외 대상
            } else {
                // Each kept name goes to the front, so the result runs in the reverse of the order
                // listFiles returned.
                fileList.add(0, sampleFileName);
            }
        }
        return fileList;
    }

    private String makeFileName() {
        return new SimpleDateFormat("yyyy-MM-dd(HH:mm:ss)", Locale.US).format(startTime.getTime());
    }

    static boolean isCorrectFile(String fileName) {
        // Only the first four characters are checked.
        char[] subString = fileName.substring(0, 4).toCharArray();
        for (char c : subString) {
            if (!Character.isDigit(c)) {
                return false;
            }
        }
        return true;
    }

    public String getStartTimeString() {
        return (new SimpleDateFormat("yyyy-MM-dd  [HH:mm:ss]", Locale.US)).format(startTime.getTime());
    }

    /**
     * Returns false when the file could not be written; the saved toast is shown only on success.
     */
    public boolean saveToDiskWithFileName(String filename) {
        // Spare capacity is trimmed first because the whole list is serialized.
        sampleList.trimToSize();
        // Mode 0 is private mode, which replaces any file of the same name.
        try (FileOutputStream fos = mainActivity.openFileOutput(filename, 0);
             ObjectOutputStream os = new ObjectOutputStream(fos)) {
            // Writes every non-transient field, so the restored object carries its settings,
            // totals, title and memo.
            os.writeObject(this);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        Toast.makeText(mainActivity, mainActivity.getString(R.string.saved_log), Toast.LENGTH_SHORT).show();
        return true;
    }

    static Samples readToDiskWithFileName(Activity activity, String fileName) {
        Samples read = null;
        try (FileInputStream fis = activity.openFileInput(fileName);
             ObjectInputStream is = new ObjectInputStream(fis)) {
            read = (Samples) is.readObject();
            // The transient field comes back null after reading, so it is attached here.
            read.mainActivity = activity;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns null on any failure, which SampleViewController checks before opening tabs.
        return read;
    }

    static void deleteSampleFile(Context context, String filename) {
        context.deleteFile(filename);
    }

    //Recording control
    void setRecordingEnv(int newInterval, int newCapacity, boolean bContinuous) {
        // Pending samples are saved under the old settings before those settings change; reset
        // then starts a fresh list under the new ones.
        if (count() > 0 && bWriteToFile) {
            saveToDiskWithFileName(makeFileName());
        }
        samplingInterval = newInterval;
        listCapacity = newCapacity;
        bContinuousSaving = bContinuous;
        reset();
    }

    void startWriteToFile() {
        bWriteToFile = true;
        // Each start discards whatever was held and takes a new start time.
        reset();
    }

    void endWriteToFile() {
        // The flag prevents a second save once recording has stopped, including after addSample
        // stopped it on a full list.
        if (bWriteToFile) {
            bWriteToFile = false;
            saveToDiskWithFileName(makeFileName());
        }
    }

    //Export
    public String getSamplingIntervalString() {
        // Under a minute, only seconds are shown; 75 becomes 1 minute 15 seconds, with the words
        // taken from the resource strings.
        if (samplingInterval < 60 ) {
            return String.format("%d " + mainActivity.getString(R.string.second), samplingInterval);
        }
        return String.format("%d " + mainActivity.getString(R.string.minute) + " %d " + mainActivity.getString(R.string.second), samplingInterval / 60, samplingInterval % 60);
    }

    public void saveCSVValue(Activity activity, File file) {
        try (FileOutputStream outputStream = new FileOutputStream(file)) {

            // BOM(Byte Order Mark)
            final byte[] bom = new byte[]{(byte)0xEF,(byte)0xBB,(byte)0xBF};
            outputStream.write(bom,0,bom.length);

            int count = count();
            // The average comes from the running sum, not from a pass over the list.
            double dAvgValue = sumValue / count;
            PrintWriter pw = new PrintWriter(outputStream);
            String format = String.format("%%.3f");    // "%.3f" in String format case
            pw.printf(activity.getString(R.string.export_title) + " %s\n", title);
            pw.printf(activity.getString(R.string.export_measured_date) + " %s\n", getStartTimeString());
            pw.printf(activity.getString(R.string.export_recording_interval) + " %s\n", getSamplingIntervalString());
            pw.printf(activity.getString(R.string.export_summary_information) + "\n");
            pw.printf(activity.getString(R.string.export_max_value) + " %s\n", String.format(Locale.US, format, maxValue));
            pw.printf(activity.getString(R.string.export_avg_value) + " %s\n", String.format(Locale.US, format, dAvgValue));
            pw.printf(activity.getString(R.string.export_min_value) + " %s\n", String.format(Locale.US, format, minValue));
            pw.printf(activity.getString(R.string.export_memo) + " %s\n", memo);
            // The header and every row begin with a comma, which leaves the first column empty;
            // rows hold the index from 0, the value and the unit.
            pw.printf("\n," + activity.getString(R.string.export_no) + "," + activity.getString(R.string.export_Value) + "," + activity.getString(R.string.export_unit) + "\n");

            int idx = 0;
            for (Number value : sampleList) {
                // Locale.US makes the decimal mark a dot in every locale, so it cannot be read as
                // a column separator.
                pw.printf(Locale.US, ",%d,%f,%s\n", idx++, value.floatValue(), unitString);
            }
            // Closing the PrintWriter flushes its buffered text into the stream before the try
            // block closes it.
            pw.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
