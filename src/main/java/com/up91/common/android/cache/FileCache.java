/*
 * Each put serializes one value into its own file named from the key, and get reads it back. Read
 * and write errors are logged and swallowed, so get yields null and put returns normally.
 */
package com.up91.common.android.cache;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps values as Java-serialized files, one per key, in the folder dir/name.
 */
public class FileCache<K, V> {

    private static final String TAG = "FileCache";

    private final File mDir;

    public FileCache(String dir, String name) {
        mDir = new File(dir, name);
    }

    /** @return the cached value, or null when absent or unreadable */
    @SuppressWarnings("unchecked")
    public V get(K key) {
        File file = fileOf(key);
        // A missing file counts as absent, and so does a directory that has the key's name.
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (V) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            Log.w(TAG, "cannot read " + file, e);
            return null;
        }
    }

    public void put(K key, V value) {
        File file = fileOf(key);
        // Creates the folder on the first write. The result is ignored, so a failure shows up as
        // the open below failing.
        mDir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            // A value that is not Serializable throws NotSerializableException, which is an
            // IOException, so it is only logged.
            out.writeObject(value);
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file, e);
        }
    }

    private File fileOf(K key) {
        // String.valueOf turns a null key into the name "null", and keys whose strings are equal
        // share one file.
        return new File(mDir, String.valueOf(key));
    }
}
