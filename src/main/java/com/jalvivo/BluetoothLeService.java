/*
 * Carries the JalviVo serial link over Bluetooth Low Energy and reports every event as an
 * IBluetoothJalvivo broadcast through BluetoothService.diffuse. initialize must succeed before
 * connect, because connect refuses while no adapter is held. connect opens a GATT client whose
 * callback starts service discovery once connected. Discovery then stores the characteristic and
 * turns on its notifications. Each notification becomes an ACTION_DATA_AVAILABLE broadcast, and
 * sendMessageToDevice writes commands to that same characteristic, so writes only go out after
 * discovery has set mCaracteristique.
 */
package com.jalvivo;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;

/**
 * BLE link to the JalviVo: the serial characteristic UUID_HM_10, read by notification and written
 * for each command. Events go out as the IBluetoothJalvivo broadcasts, like BluetoothService.
 */
public class BluetoothLeService extends Service implements IBluetoothJalvivo {

	/**
	 * Descriptor that receives ENABLE_NOTIFICATION_VALUE during discovery, so the device starts
	 * notifying.
	 */
	private static final UUID UUID_CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final IBinder mBinder = new LocalBinder();
	/**
	 * Set only by initialize; while it is null, connect returns false.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Set by onServicesDiscovered and cleared by disconnect; while it is null, sendMessageToDevice
	 * drops the command.
	 */
	private BluetoothGattCharacteristic mCaracteristique;

	public class LocalBinder extends Binder {
		BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// The address goes into every broadcast as DEVICE_ID, so receivers can tell which box
			// spoke.
			String adresse = gatt.getDevice().getAddress();
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				diffuse(ACTION_GATT_CONNECTED, adresse, null);
				// Discovery starts only once connected; other states, such as connecting, send
				// nothing.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				diffuse(ACTION_GATT_DISCONNECTED, adresse, null);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery sends no broadcast and sets no characteristic.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				for (BluetoothGattService service : gatt.getServices()) {
					BluetoothGattCharacteristic caracteristique = service.getCharacteristic(UUID_HM_10);
					if (caracteristique != null) {
						// If several services carry the characteristic, the last one in
						// getServices order is kept.
						mCaracteristique = caracteristique;
						// This only enables delivery on the phone; the descriptor write below asks
						// the device itself to notify.
						gatt.setCharacteristicNotification(caracteristique, true);
						BluetoothGattDescriptor descriptor = caracteristique.getDescriptor(UUID_CLIENT_CONFIG);
						if (descriptor != null) {
							descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							gatt.writeDescriptor(descriptor);
						}
					}
				}
				// Sent whether or not the characteristic was found.
				diffuse(ACTION_GATT_SERVICES_DISCOVERED, gatt.getDevice().getAddress(), null);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Each notification's bytes, decoded with the default charset, become one broadcast.
			diffuse(ACTION_DATA_AVAILABLE, gatt.getDevice().getAddress(), new String(characteristic.getValue()));
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean initialize() {
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager != null) {
			mBluetoothAdapter = bluetoothManager.getAdapter();
		}
		// True only when the system service exists and hands back an adapter.
		return mBluetoothAdapter != null;
	}

	@Override
	public boolean connect(String carAdresse) {
		if (mBluetoothAdapter == null || carAdresse == null) {
			return false;
		}
		// Drops any earlier link first, so only one GATT client and characteristic are ever held.
		disconnect();
		// autoConnect is false, so a direct attempt is made; the link itself is reported later
		// through mGattCallback.
		mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(carAdresse).connectGatt(this, false, mGattCallback);
		return mBluetoothGatt != null;
	}

	@Override
	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			// close releases the client; the object is not reused after this.
			mBluetoothGatt.close();
			mBluetoothGatt = null;
			mCaracteristique = null;
		}
	}

	@Override
	public void connectionFailed(String msg1, String msg2) {
		diffuse(ACTION_CONNECTION_FAILED, msg1, msg2);
	}

	@Override
	public void sendMessageToDevice(String message) {
		if (mBluetoothGatt != null && mCaracteristique != null) {
			// The line end closes the command: "ABC" goes out as the 4 bytes "ABC\n".
			mCaracteristique.setValue(message.concat("\n").getBytes());
			mBluetoothGatt.writeCharacteristic(mCaracteristique);
		}
	}

	@Override
	public void ouvreLaser(boolean isOuvert) {
		sendMessageToDevice(isOuvert ? CommandEnum.DemandeLaserOnF1.getCommande()
				: CommandEnum.DemandeLaserOffF0.getCommande());
	}

	private void diffuse(String action, String adresse, String donnees) {
		// Shares BluetoothService's helper so both transports send intents of the same shape.
		BluetoothService.diffuse(this, action, adresse, donnees);
	}
}
