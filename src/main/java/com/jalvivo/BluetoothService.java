package com.jalvivo;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Classic Bluetooth link to the JalviVo: an RFCOMM socket on the serial port profile. Every event
 * is sent as one of the IBluetoothJalvivo broadcasts, with the device address in DEVICE_ID.
 */
public class BluetoothService extends Service implements IBluetoothJalvivo {

	private static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

	private final IBinder mBinder = new LocalBinder();
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothSocket mSocket;
	private OutputStream mOutStream;

	public class LocalBinder extends Binder {
		BluetoothService getService() {
			return BluetoothService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean initialize() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		return mBluetoothAdapter != null;
	}

	/**
	 * Connects off the UI thread, then reads the device until the link ends. Each chunk read is
	 * broadcast as it comes: JalvivoControl puts the lines back together.
	 */
	@Override
	public boolean connect(final String carAdresse) {
		if (!initialize() || carAdresse == null) {
			return false;
		}
		disconnect();
		new Thread() {
			@Override
			public void run() {
				BluetoothSocket socket;
				try {
					BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(carAdresse);
					mBluetoothAdapter.cancelDiscovery();
					socket = device.createRfcommSocketToServiceRecord(UUID_SPP);
					socket.connect();
					mOutStream = socket.getOutputStream();
					mSocket = socket;
				} catch (IOException e) {
					connectionFailed(carAdresse, e.getMessage());
					return;
				}
				diffuse(ACTION_GATT_CONNECTED, carAdresse, null);
				byte[] buffer = new byte[1024];
				try {
					InputStream in = socket.getInputStream();
					int nb;
					while ((nb = in.read(buffer)) > 0) {
						diffuse(ACTION_DATA_AVAILABLE, carAdresse, new String(buffer, 0, nb));
					}
				} catch (IOException e) {
					// lien perdu
				}
				diffuse(ACTION_GATT_DISCONNECTED, carAdresse, null);
			}
		}.start();
		return true;
	}

	@Override
	public void disconnect() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
			}
			mSocket = null;
			mOutStream = null;
		}
	}

	public void stop() {
		disconnect();
	}

	@Override
	public void connectionFailed(String msg1, String msg2) {
		diffuse(ACTION_CONNECTION_FAILED, msg1, msg2);
	}

	/**
	 * Writes the command and a line end. Nothing is written while no link is up.
	 */
	@Override
	public void sendMessageToDevice(String message) {
		if (mOutStream != null) {
			try {
				mOutStream.write(message.concat("\n").getBytes());
				mOutStream.flush();
			} catch (IOException e) {
				// the read loop reports the lost link
			}
		}
	}

	@Override
	public void ouvreLaser(boolean isOuvert) {
		sendMessageToDevice(isOuvert ? CommandEnum.DemandeLaserOnF1.getCommande()
				: CommandEnum.DemandeLaserOffF0.getCommande());
	}

	public void alumerLaser() {
		ouvreLaser(true);
	}

	public void eteindreLaser() {
		ouvreLaser(false);
	}

	public void verificationCapteur() {
		sendMessageToDevice(CommandEnum.DemandeCapteurNoirK.getCommande());
	}

	public void calibrer() {
		sendMessageToDevice(CommandEnum.DemandeCalibrationI.getCommande());
	}

	public void calibrationManuelleStart() {
		sendMessageToDevice(CommandEnum.DemandeCalibrationManuelS1.getCommande());
	}

	private void diffuse(String action, String adresse, String donnees) {
		diffuse(this, action, adresse, donnees);
	}

	/** Sends one IBluetoothJalvivo broadcast; BluetoothLeService sends its own through it too. */
	static void diffuse(Context context, String action, String adresse, String donnees) {
		Intent intent = new Intent(action);
		intent.putExtra(DEVICE_ID, adresse);
		if (donnees != null) {
			intent.putExtra(EXTRA_DATA, donnees);
		}
		context.sendBroadcast(intent);
	}
}
