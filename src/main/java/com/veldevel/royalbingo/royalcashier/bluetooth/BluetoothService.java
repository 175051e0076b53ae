/*
 * Keeps one RFCOMM socket to a Bluetooth printer and a state of STATE_NONE, STATE_CONNECTING or
 * STATE_CONNECTED, guarded by the object's lock. connect() first calls stop(), then opens the
 * socket on a new thread. It keeps the socket only if the state is still STATE_CONNECTING, so a
 * stop() during the attempt wins. write() sends only while connected, and stop() closes the socket
 * and reports STATE_NONE.
 */
package com.veldevel.royalbingo.royalcashier.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.veldevel.royalbingo.royalcashier.storage.SharedPreferencesManager;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

/**
 * Serial-port (SPP) link to a Bluetooth printer over an RFCOMM socket. connect() works on its own
 * thread; write() sends only while the state is STATE_CONNECTED. Every state change is also sent
 * to the handler as a MESSAGE_STATE_CHANGE message with the new state in arg1.
 */
@SuppressLint("MissingPermission")
public class BluetoothService {
    private static final String TAG = "BluetoothService";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int MESSAGE_STATE_CHANGE = 1;

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Handler mHandler;
    /**
     * Changed only through setState, so every change reaches the handler.
     */
    private int mState = STATE_NONE;
    private BluetoothSocket mSocket;
    private OutputStream mOutputStream;

    public BluetoothService(Context context, Handler handler) {
        mHandler = handler;
    }

    private synchronized void setState(int state) {
        mState = state;
        // arg1 carries the new state; arg2 is -1.
        mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * The bonded device whose address was chosen in the settings, or else the first one.
     */
    public BluetoothDevice getPreferredBluetoothDevice(List<BluetoothDevice> devices) {
        String preferred = SharedPreferencesManager.getBluetoothDeviceId();
        for (BluetoothDevice device : devices) {
            if (device.getAddress().equals(preferred)) {
                return device;
            }
        }
        // With no address match this falls back to the first device. An empty list throws here, so
        // callers must check for it first.
        return devices.get(0);
    }

    public synchronized void connect(BluetoothDevice device) {
        // Closes any earlier socket first, so the handler gets STATE_NONE before STATE_CONNECTING.
        stop();
        setState(STATE_CONNECTING);
        new Thread(() -> {
            try {
                BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                // The blocking connect runs outside the lock, so getState, write and stop stay
                // usable meanwhile.
                socket.connect();
                synchronized (BluetoothService.this) {
                    // If stop() ran while the socket was connecting, the state is STATE_NONE, and
                    // the new socket is closed instead of kept.
                    if (mState != STATE_CONNECTING) {
                        socket.close();
                        return;
                    }
                    mSocket = socket;
                    mOutputStream = socket.getOutputStream();
                    setState(STATE_CONNECTED);
                }
            } catch (IOException e) {
                Log.e(TAG, "connect failed: " + e.getMessage());
                synchronized (BluetoothService.this) {
                    // A failure after stop() leaves the state alone rather than sending a second
                    // STATE_NONE.
                    if (mState == STATE_CONNECTING) {
                        setState(STATE_NONE);
                    }
                }
            }
        }).start();
    }

    public synchronized void write(byte[] data) {
        if (mState != STATE_CONNECTED) {
            return;
        }
        try {
            mOutputStream.write(data);
            mOutputStream.flush();
        } catch (IOException e) {
            Log.e(TAG, "write failed: " + e.getMessage());
            // A failed write drops the link, so later writes return at once until connect() runs
            // again.
            stop();
        }
    }

    public synchronized void stop() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed: " + e.getMessage());
            }
            mSocket = null;
            mOutputStream = null;
        }
        // Sent even when no socket was open, so every stop() reports STATE_NONE to the handler.
        setState(STATE_NONE);
    }
}
