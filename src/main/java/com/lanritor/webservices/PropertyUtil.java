/*
 * Reads and writes a Java properties file at a file-system path and swallows I/O failures: loading
 * then yields an empty set, and saving only logs the failure.
 */
package com.lanritor.webservices;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class PropertyUtil {

    /**
     * @return the properties in the file at path, or none when it can't be read
     */
    public static Properties loadConfig(String path) {
        Properties configuration = new Properties();
        // try-with-resources closes the stream on both success and failure.
        try (InputStream in = new FileInputStream(path)) {
            configuration.load(in);
        } catch (IOException e) {
            // Clearing drops any entries read before the failure, so a half-read file never yields
            // partial settings.
            configuration.clear();
        }
        return configuration;
    }

    /**
     * Writes the properties to the file at path; its folder must exist.
     */
    public static void saveConfig(String path, Properties configuration) {
        try (OutputStream out = new FileOutputStream(path)) {
            configuration.store(out, null);
        } catch (IOException e) {
            Log.e("IOException", e.getMessage());
        }
    }
}
