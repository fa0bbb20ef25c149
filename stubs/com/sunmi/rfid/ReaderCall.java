package com.sunmi.rfid;

import android.os.RemoteException;

import com.sunmi.rfid.entity.DataParameter;

/**
 * Stand-in for the Sunmi reader SDK's callback (the SDK only exists on the handheld). The
 * simulated reader calls these on its own worker thread, never on the caller's.
 */
public abstract class ReaderCall {

    /** The command cmd finished. */
    public abstract void onSuccess(byte cmd, DataParameter parameter) throws RemoteException;

    /** An inventory (cmd 0x89) read a tag; state is 1 and "tag_epc" holds the EPC. */
    public abstract void onTag(byte cmd, byte state, DataParameter parameter) throws RemoteException;

    /** The command cmd failed. */
    public abstract void onFiled(byte cmd, byte errorCode, String message) throws RemoteException;
}
