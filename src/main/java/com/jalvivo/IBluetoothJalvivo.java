/*
 * Declares the Bluetooth link contract: string keys for broadcast actions and extras, a UUID
 * constant, and methods to initialize, connect by address, send text messages, switch the laser,
 * disconnect and report a failed connection.
 */
package com.jalvivo;

import java.util.UUID;

public interface IBluetoothJalvivo {
    /**
     * Interface fields are implicitly public static final, so these keys are shared constants for
     * every implementer.
     */
    String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    String ACTION_CONNECTION_FAILED = "com.example.bluetooth.le.ACTION_CONNECTION_FAILED";
    String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
    String DEVICE_ID = "deviceId";
    UUID UUID_HM_10 = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    void ouvreLaser(boolean isOuvert);

    void disconnect(); //disconnect

    void connectionFailed(String msg1, String msg2); //connectionFailed

    void sendMessageToDevice(String message);
    /**
     * connect method
     */
    boolean connect(String carAdresse);
    /**
     * Initializes a reference
     */
    boolean initialize();
}
