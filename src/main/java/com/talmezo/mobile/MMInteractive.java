package com.talmezo.mobile;

import com.talmezo.cds.interactive.IStorageManager;
import com.talmezo.cds.interactive.StorageManager;

import java.io.File;

/** The SDK's engine front: the connection, the local store and (later) the recognizer. */
public class MMInteractive {
    private static MMInteractive instance;

    /** The engine's local store, in the app's files. */
    public IStorageManager mStorageManager;

    MMServerConnection mServerConnection;

    public static synchronized MMInteractive getInstance() {
        if (instance == null)
            instance = new MMInteractive();
        return instance;
    }

    private MMInteractive() {
        mStorageManager = new StorageManager(new File(MMMobile.getContext().getFilesDir(), "mmStorage").getPath());
    }

    public void configure(MMServerConnection serverConnection) {
        mServerConnection = serverConnection;
    }

    public MMServerConnection getServerConnection() {
        return mServerConnection;
    }
}
