package com.jalvivo;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

/**
 * Lists JalviVo devices by name, stores the chosen one in Parametres and bonds it when it is an
 * unpaired classic device. Result stays CANCELED.
 */
public class BlueToothConfigurationActivity extends Activity {
	private static final String TAG = "DeviceListActivity";
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	private static final int REQUEST_ENABLE_BT = 1;

	// Member fields
	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mPairedDevicesArrayAdapter;
	private ArrayAdapter<String> mNewDevicesArrayAdapter;
	private Parametres parametres;
	private ArrayList<BluetoothDevice> bluetoothDevices = new ArrayList<BluetoothDevice>();
	private TextView tvBluetoothStatus;
	private Button scanButton;
	private BluetoothService mBluetoothService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blue_tooth_configuration);

		// Set result CANCELED in case the user backs out
		setTitle(R.string.BlueTooth);
		setResult(Activity.RESULT_CANCELED);
		parametres = new Parametres(this);

		scanButton = (Button) findViewById(R.id.btnRechercherBlueTooth);

		tvBluetoothStatus = (TextView) findViewById(R.id.tvBlueToothActive);
		// Get the local Bluetooth adapter
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter is null, then Bluetooth is not supported
		if (mBtAdapter == null) {
			scanButton.setEnabled(false);
			tvBluetoothStatus.setText(R.string.appareilSansBlueTooth);
		} else {
			if (!mBtAdapter.isEnabled()) {
				// The status text and scan button are set to active right away, without waiting
				// for the user's answer to the enable request.
				Intent turnOnIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(turnOnIntent, REQUEST_ENABLE_BT);
			}
			scanButton.setEnabled(true);
			tvBluetoothStatus.setText(R.string.BluetoothActive);
			scanButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// bluetoothDevices is cleared together with both lists. After a new scan,
					// paired devices stay hidden until onCreate runs again.
					bluetoothDevices.clear();
					mNewDevicesArrayAdapter.clear();
					mPairedDevicesArrayAdapter.clear();
					doDiscovery();
					// The button stays disabled until ACTION_DISCOVERY_FINISHED enables it again
					// and restores its label.
					v.setEnabled(false);
					((Button) v)
							.setText(R.string.RechercheJalviVoCours);

				}
			});
			// Initialize array adapters. One for already paired devices and
			// one for newly discovered devices

			mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this,
					R.layout.device_name);
			mNewDevicesArrayAdapter = new ArrayAdapter<String>(this,
					R.layout.device_name);

			// Find and set up the ListView for paired devices
			ListView pairedListView = (ListView) findViewById(R.id.lvBlueToothDevices);
			pairedListView.setAdapter(mPairedDevicesArrayAdapter);
			pairedListView.setOnItemClickListener(mDeviceClickListener);

			// Find and set up the ListView for newly discovered devices
			ListView newDevicesListView = (ListView) findViewById(R.id.lvBlueToothDevicesNew);
			newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
			newDevicesListView.setOnItemClickListener(mDeviceClickListener);

			// Register for broadcasts when a device is discovered
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			// The receiver is only registered when an adapter exists. onDestroy has to cope with
			// it not being registered.
			registerReceiver(mReceiver, filter);

			// Get a set of currently paired devices
			Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

			// If there are paired devices, add each JalviVo to the ArrayAdapter
			if (pairedDevices.size() > 0) {
				findViewById(R.id.lvBlueToothDevices)
						.setVisibility(View.VISIBLE);
				for (BluetoothDevice device : pairedDevices) {
					// getName() can return null. The exception is swallowed, so that device is
					// just skipped.
					try {
						if (device.getName().toUpperCase()
								.contains("JALVIVO")) {
							bluetoothDevices.add(device);
							mPairedDevicesArrayAdapter.add(device.getName());
						}
					} catch (Exception e) {
					}
				}
			} else {
				// This placeholder row matches no device, so clicking it saves nothing.
				String noDevices = getString(R.string.aucun);
				mPairedDevicesArrayAdapter.add(noDevices);
			}
		}

		// The service is bound even without Bluetooth. mBluetoothService stays null until
		// onServiceConnected runs.
		Intent classicServiceIntent = new Intent(this,
				BluetoothService.class);
		bindService(classicServiceIntent, mServiceConnectionClassic,
				BIND_AUTO_CREATE);

		startWaiting(false);
	}

	private void startWaiting(boolean isWaitting) {
		if (isWaitting) {
			findViewById(R.id.loadingPanelBLuetooth).setVisibility(
					View.VISIBLE);
		} else {
			findViewById(R.id.loadingPanelBLuetooth).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
		}
		// unregisterReceiver throws if the receiver was never registered, which happens when there
		// is no adapter.
		try {
			this.unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		unbindService(mServiceConnectionClassic);
		if (parametres.getJalviVoDefaut().length() == 0) {
			Toast.makeText(this, R.string.ChronoCurlnonSelectionne, Toast.LENGTH_LONG).show();
		}
		super.onDestroy();
	}

	private void doDiscovery() {
		setProgressBarIndeterminateVisibility(true);
		setTitle(getString(R.string.rechercher));
		tvBluetoothStatus.setText(R.string.rechercher);

		// If we're already discovering, stop it
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
		// Request discover from BluetoothAdapter
		mBtAdapter.startDiscovery();
	}

	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {

			startWaiting(false);

			mBtAdapter.cancelDiscovery();

			// The row text is matched to a device name, ignoring case. If several devices share a
			// name, the last one wins.
			String info = ((TextView) v).getText().toString();
			String adresse = "";

			for (BluetoothDevice bluetoothDevice : bluetoothDevices) {
				if (bluetoothDevice.getName().toUpperCase()
						.equals(info.toUpperCase())) {
					adresse = bluetoothDevice.getAddress();
					info = bluetoothDevice.getName();
				}
			}
			if (adresse != "") {

				parametres.setJalviVoDefaut(info);
				parametres.setAdresseJalviVoDefaut(adresse);
				showJalvivoSet();
				BluetoothDevice bluetoothDevice = mBtAdapter
						.getRemoteDevice(adresse);

				// un appareil classique non appairé est appairé, sinon on quitte
				if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE
						&& bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
					try {
						createBond(bluetoothDevice);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					BlueToothConfigurationActivity.this.onBackPressed();
				}
			}
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				try {
					// si on trouve un jalvivo, on l'ajoute à la liste
					String ccTrouve = device.getName().toUpperCase();
					if (ccTrouve.contains("JALVIVO")) {

						// si le type se termine par BLE, supprime
						// l'appareil correspondant dans la liste

						if (ccTrouve.contains("BLE")) {
							for (int i = 0; i < mNewDevicesArrayAdapter
									.getCount(); i++) {
								if (mNewDevicesArrayAdapter.getItem(i)
										.toUpperCase().equals(ccTrouve
												.substring(0,
														ccTrouve.length() - 3))) {
									bluetoothDevices.remove(i);
									mNewDevicesArrayAdapter
											.remove(mNewDevicesArrayAdapter
													.getItem(i));

									break;
								}
							}

							// si le device n'est pas dans la liste, mais que le
							// type se termine par BLE, on l'ajoute

							if (!bluetoothDevices.contains(device)) {
								bluetoothDevices.add(device);
								mNewDevicesArrayAdapter.add(device.getName());
								mNewDevicesArrayAdapter.notifyDataSetChanged();
							}
						} else {
							// si le type ne se termine pas par BLE, on
							// regarde si un appareil BLE est deja present

							boolean trouve = false;
							for (int i = 0; i < mNewDevicesArrayAdapter
									.getCount(); i++) {
								if (mNewDevicesArrayAdapter.getItem(i)
										.toUpperCase()
										.equals(ccTrouve.concat("BLE"))) {
									trouve = true;

									break;
								}
							}

							if (!trouve && !bluetoothDevices.contains(device)) {
								bluetoothDevices.add(device);
								mNewDevicesArrayAdapter.add(device.getName());
								mNewDevicesArrayAdapter.notifyDataSetChanged();
							}
						}

					}
				} catch (Exception e) {
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				setProgressBarIndeterminateVisibility(false);
				startWaiting(false);

				setTitle(getString(R.string.Selectionne));
				tvBluetoothStatus.setText(R.string.BluetoothActive);
				// remettre le bouton rechercher jalvivo actif
				scanButton.setEnabled(true);
				scanButton.setText(R.string.RechercheJalvivo);

				// This placeholder is a list row, so a click on it finds no matching device.
				if (mNewDevicesArrayAdapter.getCount() == 0) {
					String noDevices = getString(R.string.aucunTrouve);
					mNewDevicesArrayAdapter.add(noDevices);
					scanButton.setVisibility(View.VISIBLE);
				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {

			}

		}
	};

	private final ServiceConnection mServiceConnectionClassic = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			mBluetoothService = ((BluetoothService.LocalBinder) service)
					.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothService = null;
		}
	};

	private void showJalvivoSet() {
		Toast.makeText(this, getString(R.string.JalviVoDefaut) + " OK", Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Calls BluetoothDevice.createBond through reflection. Any reflection failure is thrown to the
	 * caller.
	 */
	private boolean createBond(BluetoothDevice btDevice) throws Exception {
		Class class1 = Class.forName("android.bluetooth.BluetoothDevice");
		Method createBondMethod = class1.getMethod("createBond");
		Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
		return returnValue.booleanValue();
	}

}
