/*
 * Checks the Bluetooth configuration screen under Robolectric. Its paired list shows only the
 * JalviVo box and falls back to "Aucun" when nothing is paired. A search disables the button until
 * discovery ends, keeps only JalviVo devices, and lets a BLE twin replace its classic entry.
 * Picking a found box saves its name and address, then closes the screen. A search with no result
 * leaves a placeholder row.
 */
package com.jalvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class BlueToothConfigurationActivityTest {

	/**
	 * Screen under test, set by ouvre so the helpers can read its views.
	 */
	private Activity ecran;

	private Activity ouvre(BluetoothDevice... apparies) {
		// The bonded set is installed before the activity is built, so the list filled at setup
		// sees it.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(apparies)));
		return ecran = Robolectric.buildActivity(BlueToothConfigurationActivity.class).setup().get();
	}

	private ListAdapter liste(int id) {
		return ((ListView) ecran.findViewById(id)).getAdapter();
	}

	private void trouve(BluetoothDevice device) {
		// Sends the same broadcast the adapter sends during discovery; idling the main looper
		// delivers it before the next assertion.
		ecran.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void appareilsApparies() {
		// Pairs the box at Demarrage.ADRESSE under the name "JALVIVO-01", which getRemoteDevice
		// then finds.
		Demarrage.prepareHote(BluetoothDevice.DEVICE_TYPE_CLASSIC);
		BluetoothDevice casque = new BoitierJalviVo("00:11:22:33:44:66", "Casque", BluetoothDevice.DEVICE_TYPE_CLASSIC).device;
		ouvre(casque, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Demarrage.ADRESSE));
		// Of the headset and the box, only the box is listed.
		assertEquals(1, liste(R.id.lvBlueToothDevices).getCount());
		assertEquals("JALVIVO-01", liste(R.id.lvBlueToothDevices).getItem(0));

		// With no arguments the bonded set becomes empty.
		ouvre();
		assertEquals("Aucun", liste(R.id.lvBlueToothDevices).getItem(0));
	}

	@Test
	public void rechercheEtChoix() {
		Demarrage.prepareHote(BluetoothDevice.DEVICE_TYPE_CLASSIC);
		ouvre();
		Button rechercher = (Button) ecran.findViewById(R.id.btnRechercherBlueTooth);
		rechercher.performClick();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		// While searching, the button is disabled and shows the in-progress label.
		assertFalse(rechercher.isEnabled());
		assertEquals("Recherche en cours…", rechercher.getText().toString());

		trouve(new BoitierJalviVo("00:11:22:33:44:77", "JalviVo-02", BluetoothDevice.DEVICE_TYPE_CLASSIC).device);
		trouve(new BoitierJalviVo("00:11:22:33:44:88", "Casque", BluetoothDevice.DEVICE_TYPE_CLASSIC).device);
		// The headset is left out, so only "JalviVo-02" is listed.
		assertEquals(1, liste(R.id.lvBlueToothDevicesNew).getCount());
		// the BLE twin of a listed box takes its place
		trouve(new BoitierJalviVo("00:11:22:33:44:99", "JalviVo-02BLE", BluetoothDevice.DEVICE_TYPE_LE).device);
		// "JalviVo-02BLE" is the listed name plus "BLE" and of LE type, so it replaces that row
		// instead of adding one.
		assertEquals(1, liste(R.id.lvBlueToothDevicesNew).getCount());
		assertEquals("JalviVo-02BLE", liste(R.id.lvBlueToothDevicesNew).getItem(0));

		ecran.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		// Once discovery ends, the button is enabled again and its label is restored.
		assertTrue(rechercher.isEnabled());
		assertEquals("Rechercher un JalviVo", rechercher.getText().toString());

		ListView nouveaux = (ListView) ecran.findViewById(R.id.lvBlueToothDevicesNew);
		// Clicking row 0 saves the device as the default box in Parametres and finishes the
		// screen.
		nouveaux.performItemClick(nouveaux.getAdapter().getView(0, null, nouveaux), 0, 0);
		Parametres parametres = new Parametres(ecran);
		assertEquals("JalviVo-02BLE", parametres.getJalviVoDefaut());
		assertEquals("00:11:22:33:44:99", parametres.getAdresseJalviVoDefaut());
		assertTrue(ecran.isFinishing());
	}

	@Test
	public void rechercheSansResultat() {
		Demarrage.prepareHote(BluetoothDevice.DEVICE_TYPE_CLASSIC);
		ouvre();
		ecran.findViewById(R.id.btnRechercherBlueTooth).performClick();
		ecran.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		// A search that finds nothing leaves this single placeholder row.
		assertEquals("Aucun JalviVo trouvé", liste(R.id.lvBlueToothDevicesNew).getItem(0));
	}
}
