/*
 * Keeps a text log in the app-private file device.log, reached through the static context field,
 * which must be set before any call or the calls throw. addLine reads the whole log through
 * getLog, appends one entry and rewrites the file.
 */
package com.privomex.app.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DeviceLog {

    public static Context context;

    public static void addLine(String log)
    {
        String tempLog = getLog();

        // Each entry is the message, two spaces, "Timestamp: ", the local time as yyyy-MM-dd
        // HH:mm:ss, and then a blank line.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());

        tempLog += log;
        tempLog += "  Timestamp: ";
        tempLog += timestamp;
        tempLog += "\n\n";

        try {

            // MODE_PRIVATE truncates the file, which is why the old contents are read first and
            // written back.
            FileOutputStream outputStream = context.openFileOutput("device.log", Context.MODE_PRIVATE);
            outputStream.write(tempLog.getBytes());

            outputStream.close();

        } catch (IOException e) {
        }
    }

    public static String getLog()
    {
        String ret = "";

        try
        {
            // A missing file throws FileNotFoundException, which is an IOException, so the result
            // is then an empty string.
            BufferedReader br = new BufferedReader(new InputStreamReader(context.openFileInput("device.log")));

            String line;
            while ((line = br.readLine()) != null) {
                ret += line;
                ret += "\n";
            }
            br.close();
        }catch (IOException e) {
        }

        return  ret;
    }

    public static void clear()
    {
        try {

            FileOutputStream outputStream = context.openFileOutput("device.log", Context.MODE_PRIVATE);
            outputStream.write("".getBytes());

            outputStream.close();

        } catch (IOException e) {
        }
    }
}
