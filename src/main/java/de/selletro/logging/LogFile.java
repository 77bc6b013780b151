/*
 * Appends timestamped lines to a log file in the application folder, and echoes each line to
 * logcat first. The public method fixes the file name. The private overload returns early when the
 * context is null or logging is disabled, and creates the file and its folders when they are
 * absent. I/O and other exceptions go to logcat and are never thrown to the caller.
 */
package de.selletro.logging;

import android.content.Context;
import android.util.Log;

import de.selletro.CleverList.CleverListSettings;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogFile {


    public static void append(Context context, final String line){
        append(context, "CleverList.log", line);
    }

    private static void append(Context context, final String logfile, final String line){
        Log.d("CleverList", "Log Entry: "+line);

        // The logcat echo above still runs without a context; only the file write needs one.
        if(context == null) return;

        CleverListSettings settings = new CleverListSettings(context);
        if(!settings.isLoggingEnabled()) return;

        String sdCardDir;
        try{

            sdCardDir = settings.getApplicationFolder();
            File file = new File(sdCardDir, logfile);
            if(!file.exists()){
                try {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                } catch (IOException e) {
                    Log.e("CleverList", e.getMessage());
                    return;
                }
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String formattedDate = simpleDateFormat.format(new Date());

            // Each entry is the timestamp, a tab, the line and a newline; Locale.US keeps the
            // digits the same in every device locale.
            String logLine = formattedDate+"\t"+line+"\n";

            try {
                // Passing true opens the file for appending, so earlier entries are kept.
                FileWriter fileWriter = new FileWriter(file, true);
                try {
                    fileWriter.append(logLine);
                } finally {
                    fileWriter.close();
                }
            } catch (IOException e) {
                Log.e("CleverList", e.getMessage());

            }
        }catch (Exception e) {
            Log.e("CleverList", e.getMessage());
        }
    }
}
