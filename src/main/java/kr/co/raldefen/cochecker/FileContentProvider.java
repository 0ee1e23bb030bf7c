/*
 * Manages the graph_and_csv export folder under the app's internal files directory and exposes its
 * files as content URIs through FileProvider under one fixed authority.
 */
package kr.co.raldefen.cochecker;

import android.app.Activity;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

class FileContentProvider {
    private static String AUTHORITY = "kr.co.raldefen.cochecker.file.provider";
    private static String DIRECTORY = "graph_and_csv";

    static void clearDirectory(Activity activity) {
        File directory = new File(activity.getFilesDir(), DIRECTORY);
        directory.mkdir();

        File[] listFile = directory.listFiles();
        for(File file : listFile) {
            file.delete();
        }
    }

    static File createFile(Activity activity, String fileName) {
        File directory = new File(activity.getFilesDir(), DIRECTORY);
        File file = new File(directory, fileName);

        try {
            // An existing file is kept and any error is ignored; the File object is returned
            // either way.
            file.createNewFile();
        } catch (Exception e) { }

        return file;
    }

    static Uri getUri(Activity activity, File file) {
        return FileProvider.getUriForFile(activity, AUTHORITY, file);
    }
}
