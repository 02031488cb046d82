/*
 * Listens for a single incoming RFCOMM connection and reports progress to the handler given at
 * construction. start() first tears down any earlier session through stop(), opens a server
 * socket, then blocks a daemon thread in accept(); that thread hands the accepted socket to
 * connected(). Every method that touches state or the sockets is synchronized on the instance, so
 * connected(), running on the accept thread, waits until start() or stop() returns. stop() closing
 * the server socket is what ends a blocked accept(); the thread then exits quietly.
 */
package com.obnovo.Service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obnovo.model.ConstVariableIC;
import com.obnovo.views.options.LandingActivity;

import java.io.IOException;
import java.util.UUID;

/**
 * The Bluetooth link LandingActivity sets up: start() listens for one device, reports its name
 * (MESSAGE_DEVICE_NAME) and each state change (MESSAGE_STATE_CHANGE, arg1) to the handler;
 * stop() closes everything and goes back to STATE_NONE.
 */
public class ChatService {

    private static final String TAG = "ChatService";
    private static final String NAME = "ChatService";
    // Serial port profile
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTED = 3;

    private final Context context;
    private final Handler handler;
    private int state = STATE_NONE;
    private BluetoothServerSocket serverSocket;
    private BluetoothSocket socket;
    private Thread acceptThread;

    public ChatService(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * Each call posts a MESSAGE_STATE_CHANGE, even when the value is unchanged, so callers guard
     * against repeats themselves.
     */
    private synchronized void setState(int newState) {
        state = newState;
        handler.obtainMessage(LandingActivity.MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
    }

    public synchronized void start() {
        // A repeated start() closes the previous server socket, thread and client socket first,
        // and posts STATE_NONE if the old session was active.
        stop();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        if (adapter == null) {
            sendToast("Bluetooth not available");
            return;
        }
        try {
            serverSocket = adapter.listenUsingInsecureRfcommWithServiceRecord(NAME, MY_UUID);
        } catch (IOException | SecurityException e) {
            if (ConstVariableIC.modeofdev.equals("Y"))
                Log.e(TAG, "listen failed: " + e);
            sendToast("Bluetooth not available");
            return;
        }
        // A final local copy, because stop() or a later start() may null or replace the field
        // while this thread is still blocked in accept().
        final BluetoothServerSocket listening = serverSocket;
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // accept() returns one socket and the thread then ends, so each start()
                    // accepts at most one device.
                    connected(listening.accept());
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "ChatServiceAccept");
        acceptThread.setDaemon(true);
        // LISTEN is set while start() still holds the lock, so connected() (which waits for that
        // lock) finds LISTEN; a socket arriving after stop() finds NONE and is closed.
        setState(STATE_LISTEN);
        acceptThread.start();
    }

    private synchronized void connected(BluetoothSocket newSocket) {
        if (state != STATE_LISTEN) {
            close(newSocket);
            return;
        }
        socket = newSocket;
        String name;
        try {
            // getName() can throw SecurityException when Bluetooth permission is missing; the
            // device address is reported instead.
            name = newSocket.getRemoteDevice().getName();
        } catch (SecurityException e) {
            name = newSocket.getRemoteDevice().getAddress();
        }
        setState(STATE_CONNECTED);
        Message msg = handler.obtainMessage(LandingActivity.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(LandingActivity.DEVICE_NAME, name);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    public synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                // already closed
            }
            serverSocket = null;
        }
        if (acceptThread != null) {
            // The interrupt alone does not end accept(); closing serverSocket above makes it throw
            // IOException, which the thread swallows.
            acceptThread.interrupt();
            acceptThread = null;
        }
        close(socket);
        socket = null;
        // Skipped when already NONE, so the stop() at the head of a first start() posts no state
        // change.
        if (state != STATE_NONE)
            setState(STATE_NONE);
    }

    private void close(BluetoothSocket s) {
        if (s == null)
            return;
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /**
     * Failures reach the screen as a MESSAGE_TOAST carrying the text under the TOAST key.
     */
    private void sendToast(String text) {
        Message msg = handler.obtainMessage(LandingActivity.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(LandingActivity.TOAST, text);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
