/*
 * Opens an SQLite database shipped as an app asset. On the first open, the asset with the same
 * name is copied to the app's database path; later opens use that copy. Both open methods are
 * synchronized on the instance, so two threads sharing one instance cannot copy at once.
 */
package com.base.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.base.util.io.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class AssetDatabase {
    private String databaseName;
    private Context context;

    public AssetDatabase(Context context, String databaseName) {
        this.context = context;
        this.databaseName = databaseName;
    }

    public synchronized SQLiteDatabase openWritable() {
        File dbFile = this.context.getDatabasePath(databaseName);

        // Only a missing file triggers the copy; an existing copy is never refreshed, so later
        // asset changes do not reach it.
        if ((dbFile != null) && (!dbFile.exists())) {
            try {
                copyDatabaseFile(dbFile);
            } catch (IOException e) {
                // IO failures surface as an unchecked RuntimeException, with the cause attached.
                throw new RuntimeException("Error creating source database", e);
            }
        }

        // Same copy-if-missing step as openWritable; only the open flag differs.
        return SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    public synchronized SQLiteDatabase openReadOnly() {
        File dbFile = this.context.getDatabasePath(databaseName);
        if ((dbFile != null) && (!dbFile.exists())) {
            try {
                copyDatabaseFile(dbFile);
            } catch (IOException e) {
                throw new RuntimeException("Error creating source database", e);
            }
        }
        return SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    public String getDatabaseName() {
        return this.databaseName;
    }

    private void copyDatabaseFile(File destination) throws IOException {
        // The asset path is the database name itself.
        InputStream inputStream = context.getAssets().open(databaseName);
        try {
            StreamUtils.copyToFile(inputStream, destination);
        } finally {
            // The asset stream is closed even when the copy fails.
            inputStream.close();
        }
    }
}
