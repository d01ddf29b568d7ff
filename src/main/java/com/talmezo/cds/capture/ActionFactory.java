/*
 * Exposes static native entry points that build capture actions (local, remote, batch and live
 * upload) and convert or read edit stream and WAV audio, returning native-backed objects such as
 * IAction, IInputStream and ISampleStream. The class keeps no state of its own, and each method
 * goes straight to native code. Callers choose between a current overload and a deprecated one
 * that takes a config object or a storage manager instead.
 */
package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.itf.RefObject;
import com.talmezo.audio.ISampleStream;
import com.talmezo.cds.cdslib.IServerConnection;

public final class ActionFactory extends RefObject
{
    /**
     * The constructor is private and only passes the handle to RefObject, so Java code never
     * creates an instance and reaches everything through the static methods.
     */
    private ActionFactory(long handle) { super(handle); }

    public static native IAction constructLocalStorageAction(String s1, String s2, String s3);

    @Deprecated
    public static native IAction constructLocalStorageAction(IJobStorageManager ijobstoragemanager, String s1, String s2, boolean flag);

    @Deprecated
    public static native IAction constructLocalStorageAction(String s1, String s2, String s3, String s4);

    public static native IRemoteStorageAction constructRemoteStorageAction(IServerConnection iservermanager, int i);

    @Deprecated
    public static native IRemoteStorageAction constructRemoteStorageAction(IRemoteStorageActionConfig iremotestorageactionconfig);

    public static native IEditStreamBatchUploadAction constructEditStreamBatchUploadAction(IServerConnection iservermanager, int i);

    @Deprecated
    public static native IEditStreamBatchUploadAction constructEditStreamBatchUploadAction(IEditStreamBatchUploadActionConfig ieditstreambatchuploadactionconfig);

    public static native IEditStreamLiveUploadAction constructEditStreamLiveUploadAction(IServerConnection iservermanager, int i, int j);

    @Deprecated
    public static native IEditStreamLiveUploadAction constructEditStreamLiveUploadAction(IEditStreamLiveUploadActionConfig ieditstreamliveuploadactionconfig);

    /**
     * Two methods share this name: this one returns the converted data as an input stream, while
     * the next one takes a second path string and returns nothing.
     */
    public static native IInputStream convertEditStreamFile(String s1, boolean flag);

    public static native void convertEditStreamFile(String s1, String s2, boolean flag);

    public static native IInputStream convertEditStreamToWavStream(IInputStream iinputstream, boolean flag, String s1, String s2);

    public static native IInputStream getWavStreamForEncryptedEsFile(String s1, String s2, String s3, boolean flag);

    public static native IInputStream getWavStreamForEncryptedWavFile(String s1, String s2, String s3);

    public static native void convertWavFile(String s1, String s2, boolean flag);

    public static native ISampleStream retrieveSampleStream(String s1);

    public static native void concatenateEsFiles(String[] as, String s1, boolean flag);
}
