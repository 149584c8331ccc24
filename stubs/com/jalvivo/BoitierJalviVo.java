package com.jalvivo;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * STAND-IN for the JalviVo laser box. The box is hardware and is not rebuilt here: this plain
 * stand-in plays its side of the link through Robolectric's Bluetooth shadows (the classic
 * socket's streams, or the GATT callback for a BLE box). It keeps its own sensor values, battery
 * and laser state and answers what the app sends: I -> J<dark>*<clear>*<maxclear>, R -> Q<mV>,
 * K -> N<0 clear|1 dark>, F0/F1 switch its laser. It can roll a stone (C<count> then H<count>) and
 * drop the link. The host calls repondre() to let it read and answer.
 */
public class BoitierJalviVo {

	private static final UUID UUID_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");

	public int noir = 800;
	public int clair = 300;
	public int maxClair = 500;
	public int batterieMv = 4100;
	public boolean muet = false;
	public boolean laserAllume = true;
	/** Every command received, in order. */
	public final List<String> commandesRecues = new ArrayList<String>();
	public final BluetoothDevice device;

	private final StringBuilder recu = new StringBuilder();
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic caracteristique;
	private BluetoothGattCallback appli;

	public BoitierJalviVo(String adresse, String nom, int type) {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(adresse);
		shadowOf(device).setName(nom);
		shadowOf(device).setType(type);
	}

	private boolean isClassique() {
		return device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC;
	}

	/** Robolectric hands every RFCOMM client the same socket: the box holds its other end. */
	private BluetoothSocket socket() throws IOException {
		return device.createRfcommSocketToServiceRecord(null);
	}

	/** Accepts a new link from the app, reads what it sent and answers each whole command. */
	public void repondre() throws IOException {
		if (isClassique()) {
			InputStream depuisAppli = shadowOf(socket()).getOutputStreamSink();
			while (depuisAppli.available() > 0) {
				recu.append((char) depuisAppli.read());
			}
		} else {
			accepteGatt();
		}
		int fin;
		while ((fin = recu.indexOf("\n")) >= 0) {
			String commande = recu.substring(0, fin).trim();
			recu.delete(0, fin + 1);
			commandesRecues.add(commande);
			execute(commande);
		}
	}

	private void execute(String commande) throws IOException {
		if (commande.equals("I") && !muet) {
			envoyer("J" + noir + "*" + clair + "*" + maxClair);
		} else if (commande.equals("R")) {
			envoyer("Q" + batterieMv);
		} else if (commande.equals("K")) {
			envoyer("N" + (laserAllume ? 0 : 1));
		} else if (commande.startsWith("F")) {
			laserAllume = commande.equals("F1");
		}
	}

	/** A stone crosses the beam: C at the cut, H when the beam comes back. */
	public void lancerPierre(long debut, long fin) throws IOException {
		envoyer("C" + debut);
		envoyer("H" + fin);
	}

	/** Sends one reply line, ended by \r\n as the box does. */
	public void envoyer(String ligne) throws IOException {
		byte[] octets = ligne.concat("\r\n").getBytes();
		if (isClassique()) {
			OutputStream versAppli = shadowOf(socket()).getInputStreamFeeder();
			versAppli.write(octets);
			versAppli.flush();
		} else if (caracteristique != null) {
			caracteristique.setValue(octets);
			appli.onCharacteristicChanged(gatt, caracteristique);
		}
	}

	/** The box goes out of range: the link ends. */
	public void couperLien() throws IOException {
		if (isClassique()) {
			shadowOf(socket()).getInputStreamFeeder().close();
		} else {
			shadowOf(gatt).notifyDisconnection(device.getAddress());
		}
	}

	private void accepteGatt() {
		List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
		if (gatts.isEmpty() || gatts.get(gatts.size() - 1) == gatt) {
			return;
		}
		gatt = gatts.get(gatts.size() - 1);
		BluetoothGattService service = new BluetoothGattService(UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		caracteristique = new BluetoothGattCharacteristic(IBluetoothJalvivo.UUID_HM_10,
				BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		service.addCharacteristic(caracteristique);
		ShadowBluetoothGatt ombre = shadowOf(gatt);
		ombre.addDiscoverableService(service);
		ombre.allowCharacteristicNotification(caracteristique);
		appli = ombre.getGattCallback();
		// The box sees each write of the app: it keeps it to answer.
		ombre.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				appli.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				appli.onServicesDiscovered(g, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				recu.append(new String(c.getValue()));
			}
		});
		ombre.notifyConnection(device.getAddress());
	}
}
