/*
 * Runs a timing screen for one Bluetooth device. It binds a BLE service and a classic Bluetooth
 * service, connects to the device address saved in Parametres, and turns the broadcasts from those
 * links into screen states. A press on start builds a JalvivoControlMulti, which handles
 * calibration, pause, timers and laser commands. The broadcast receiver passes incoming data to
 * it, and it reports back through mHandler with codes such as RETOUR_SHOT or VIBRATION_DETECTE.
 * Each completed shot becomes a value from CalculTemps, which is shown in large text and pushed on
 * top of the result list. finPratique takes the controllers down and closes both links.
 */
package com.jalvivo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivo.JalvivoControl.JalvivoControlExtraEnum;
import com.jalvivo.bd.Club;
import com.jalvivo.bd.ClubBD;
import com.jalvivo.bd.Pierre;
import com.jalvivo.bd.PierreBD;
import com.jalvivo.tread.ConnectionTimerAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The fields below are shared by the broadcast receiver, mHandler, the click listeners and the
 * dialog buttons. These are all delivered on the main thread, so no locking is used.
 */
public class JalviVoActivity extends Activity {

	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_ERREUR_CONNECTION = 6;
	public static final int MESSAGE_CONNECTION_PERDU = 7;
	public static final int MESSAGE_CALIBRATION = 8;
	public static final String TOAST = "toast";
	public static final String DEVICE_ID = "deviceId";
	public static final String DEVICE_NAME = "jalvivo";
	/**
	 * Request code for the system prompt that asks the user to turn Bluetooth on. onResume and
	 * startUpProcedure both pass it.
	 */
	private static final int REQUEST_ENABLE_BT = 2;
	public static final int SENSIBILITE_MIN = 3;

	private BluetoothLeService mBluetoothLeService;
	private BluetoothService mBluetoothService;
	private boolean mConnected = false;
	/**
	 * Counts vibration recalibrations in a row, from 0 to 4. It goes back to 0 on RETOUR_SHOT and
	 * when the excessive-vibration dialog opens.
	 */
	private int nbEssaiVibration = 0;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * This flag and the next one keep a second copy of the same dialog from opening while one is
	 * shown. Only the dialog's own buttons clear them.
	 */
	private boolean isShowDialogJalvivoNonConnecte = false;
	private boolean isShowDialogVibrationExcessive = false;
	/**
	 * Set on GATT_CONNECTED and cleared by finPratique. It decides whether the main button pauses
	 * a session or starts a new connection.
	 */
	protected boolean isPratiqueDemarrer = false;
	/**
	 * Set by finPratique and cleared on each press of the main button. While it is true,
	 * startReConnectionTimerBT does nothing, so disconnect broadcasts after a stop do not reopen
	 * the link.
	 */
	private boolean pratiqueTermine = false;
	protected FacteurEnum facteurEnumSelectionne = FacteurEnum.TLine2HogLine;
	protected Dialog dialogDemarrage;
	private Boolean isPause = false;
	private Spinner spGlace;
	private Spinner spClub;
	protected ListView lvResultat;
	protected ResultatListViewAdapter resultatListAdapter;
	private String jalviVoAdresse = null;
	/**
	 * Results, newest first. ResultatListViewAdapter is built on this same list instance, so every
	 * change is followed by notifyDataSetChanged.
	 */
	protected LinkedList<HashMap<String, String>> listItem = new LinkedList<HashMap<String, String>>();
	/**
	 * Read by onRestart and setDefautValeur. finPratique and resetStartUp set it to false.
	 */
	private boolean pretaDemarrer = false;
	protected TextView tvRebourText;
	protected boolean isCirconferenceDefaut;
	protected ImageButton btnDemarrerPrincipal;
	protected TextView tvResultatTemps;
	protected TextView tvReboursCompteur;
	protected int nbAfficherMaxShot = 16;
	/**
	 * Running shot count. resetNoPierreCourante sets it to 0 or 1, setEnpreparation adds one
	 * before each shot, and doSupprimerDernierLancer takes one off.
	 */
	protected int noPierreCourante;
	protected ImageButton btnStop;
	private LinearLayout resultatRow;
	private LinearLayout pratiqueLayout;
	private TextView tvNomPratique;
	protected Parametres parametres;
	protected Club club;
	private SeekBar preparationBar;
	/**
	 * Stays null until the first press of start, and is replaced on each later press. The receiver
	 * and most dialog buttons go through it.
	 */
	private JalvivoControlMulti jalvivoControlMulti;
	private boolean isResetBlueTooth = false;
	private BluetoothDevice device;
	/**
	 * Address read from parametres at start. sendMessageToDevice uses it to choose the service.
	 */
	private String mDeviceAddress;

	// ***********************DEBUT CONNECTION **********************//
	private ConnectionTimerAsyncTask connectionTimerAsyncTask = new ConnectionTimerAsyncTask() {
		@Override
		public void timeOut() {
			// A timeout of this first instance opens the not-found dialog.
			// startReConnectionTimerBT replaces the field with an instance whose timeout opens the
			// not-connected dialog instead.
			showDialogJalvivoNonTrouve();
		}
	};

	/**
	 * The binding is asynchronous, so mBluetoothLeService stays null until this callback runs
	 * after bindService in onCreate.
	 */
	final private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();

			// A failed initialize closes the activity at once, before any connection is tried.
			if (!mBluetoothLeService.initialize()) {
				Log.e("JalvivoActivity",
						"Unable to initialize Bluetooth");
				finish();
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};

	/**
	 * The classic service needs no initialize step. Its reference is only stored or cleared.
	 */
	final private ServiceConnection mServiceConnectionClassic = new ServiceConnection() {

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

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

		// Reconnection attempts after a disconnect during practice. The check lets at most four
		// through.
		int nbEssaieReconnectionBT = 0;
		// True once GATT services have been discovered for the current link. A disconnect resets
		// it.
		boolean service_connecte = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast is ignored until a first press on start has built
			// jalvivoControlMulti.
			if (jalvivoControlMulti != null) {
				final String action = intent.getAction();
				if (IBluetoothJalvivo.ACTION_GATT_CONNECTED.equals(action)) {
					// The timer is stopped so its timeout dialog cannot open after a successful
					// connection.
					connectionTimerAsyncTask.cancel(true);
					mConnected = true;

					// setEcran clears the list and shows the stop button. Then
					// onClickBtnDemarrageApConnection hides the action bar and shows the ready
					// state.
					setEcran(true);
					isPratiqueDemarrer = true;
					onClickBtnDemarrageApConnection();

					// The device is looked up by the address the service put in the broadcast, so
					// its type can decide when calibration starts.
					BluetoothDevice device = mBluetoothAdapter
							.getRemoteDevice(intent
									.getStringExtra(DEVICE_ID));
					// Calibration starts here only if services were already discovered or the
					// device is classic. Otherwise it waits for
					// ACTION_GATT_SERVICES_DISCOVERED below, so it runs once per connection rather
					// than twice.
					if (service_connecte || device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC)
						jalvivoControlMulti.calibrationMultiple();
				} else if (IBluetoothJalvivo.ACTION_CONNECTION_FAILED
						.equals(action)) {
					// showDialogJalvivoNonConnecte has its own guard, so repeated failures show
					// only one dialog.
					showDialogJalvivoNonConnecte();
				} else if (IBluetoothJalvivo.ACTION_GATT_DISCONNECTED
						.equals(action)) {
					mConnected = false;
					service_connecte = false;
					// Outside a practice, a disconnect only clears the two flags.
					if (isPratiqueDemarrer) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.Deconnection),
								Toast.LENGTH_SHORT).show();
						// Example: disconnects 1 to 4 see counts 0 to 3, pass, and each start a
						// new attempt. A fifth disconnect shows only the toast.
						if (nbEssaieReconnectionBT < 4) {
							showMessageTextView(Color.BLACK,
									getString(R.string.Reconnection));

							nbEssaieReconnectionBT++;
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.ConnectionEssaiNb,
											Integer.toString(nbEssaieReconnectionBT)),
									Toast.LENGTH_SHORT).show();
							// Reconnects to the address carried by the broadcast and starts a new
							// timeout.
							startReConnectionTimerBT(intent
									.getStringExtra(DEVICE_ID));
						}
					}
				} else if (IBluetoothJalvivo.ACTION_GATT_SERVICES_DISCOVERED
						.equals(action)) {
					service_connecte = true;
					jalvivoControlMulti.calibrationMultiple();
				} else if (IBluetoothJalvivo.ACTION_DATA_AVAILABLE
						.equals(action)) {
					// The raw data and its device address go to the controller, which parses them
					// and answers through mHandler.
					jalvivoControlMulti
							.traiteMessageRetour(
									intent.getStringExtra(DEVICE_ID),
									intent.getStringExtra(IBluetoothJalvivo.EXTRA_DATA));
				}
			}
		}
	};

	/**
	 * Receives the controller's codes. Each message bundle carries the device address under
	 * ADRESSE_DEVICE, and the cases below answer with dialogs or screen changes.
	 */
	public final Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Read for every message. Bundle.getString returns null when the key is absent, which
			// happens for codes that send no address.
			String adresseDevice = msg.getData().getString(
					JalvivoControlExtraEnum.ADRESSE_DEVICE.getExtra());
			switch (msg.what) {
			case JalvivoControlMulti.TIME_OUT_VALIDATION:
				showDialogTimeOutShot(adresseDevice);
				break;
			case JalvivoControlMulti.TIME_OUT_CALIBRATION:
				showDialogTimeOutCalibration(adresseDevice);
				break;
			// The time is shown and recorded under the current noPierreCourante first.
			// setEnpreparation then moves the counter on, and the controller's preparation timer
			// starts last.
			case JalvivoControlMulti.RETOUR_SHOT:
				nbEssaiVibration = 0;
				if (jalvivoControlMulti.getNombreJalvivo() > 1)
					showMessageTextView(Color.BLACK, R.string.EnCours);
				showResultatTemps(
						msg.getData().getString(
								JalvivoControlExtraEnum.TEMP_DEBUT
										.getExtra()),
						msg.getData().getString(
								JalvivoControlExtraEnum.TEMP_FIN.getExtra()));
				setEnpreparation();
				jalvivoControlMulti.startTimerPreparation();
				break;
			case JalvivoControlMulti.VIBRATION_DETECTE:
				// Each vibration report triggers a recalibration, up to four in a row. The fifth
				// report shows the dialog instead and resets the count. A completed shot
				// (RETOUR_SHOT) also resets it.
				if (nbEssaiVibration < 4) {
					nbEssaiVibration++;
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.VibrationDetecteeRecalibration,
									Integer.toString(nbEssaiVibration)),
							Toast.LENGTH_SHORT).show();

					jalvivoControlMulti.calibration(adresseDevice);
				} else {
					nbEssaiVibration = 0;
					showDialogVibrationExcessive(adresseDevice);
				}
				break;
			case JalvivoControlMulti.RETOUR_CALIBRATION_PROBLEME:
				new SensorClass(msg.getData().getString(
						JalvivoControlExtraEnum.RETOUR_CALIBRATION
								.getExtra()));
				showDialogProblemeRetourCalibration(adresseDevice);
				break;
			case JalvivoControlMulti.SHOT_NON_VALIDE:
				Toast.makeText(getApplicationContext(),
						getString(R.string.PassageNonValide), Toast.LENGTH_SHORT)
						.show();
				break;
			case JalvivoControlMulti.COUNT_DOWN_PREPARATION:
				// The remaining time arrives as a string in milliseconds and the bar counts in
				// seconds. Example: "4600" becomes 4.6, which rounds to 5.
				int tempsPreparationRestant = Integer.parseInt(msg.getData()
						.getString(
								JalvivoControlExtraEnum.TEMPS_PREPARATION_RESTANT
										.getExtra()));
				preparationBar.setProgress((int) Math.round(tempsPreparationRestant / 1000.0));
				break;
			case JalvivoControlMulti.EN_PAUSE:
				// Boolean.parseBoolean gives true only for "true", ignoring case. Any other text,
				// or null, leaves the screen unpaused.
				isPause = Boolean.parseBoolean(msg.getData().getString(
						JalvivoControlExtraEnum.EN_PAUSE.getExtra()));
				break;
			case JalvivoControlMulti.SHOW_MESSAGE:
				showMessageTextView(Color.BLACK, msg.getData().getString(
						JalvivoControlExtraEnum.MESSAGE.getExtra()));
				break;
			case JalvivoControlMulti.SEND_MESSAGE_TO_DEVICE:
				String message = msg.getData().getString(
						JalvivoControlExtraEnum.MESSAGE_TO_DEVICE
								.getExtra());
				// The controller builds the command, and the activity sends it over whichever link
				// is open.
				sendMessageToDevice(adresseDevice, message);
				break;
			case JalvivoControlMulti.BATTERIE_FAIBLE:
				showDialogBatterieFaible(adresseDevice);
				break;
			case JalvivoControlMulti.READY:
				// The controller reports that the device is ready for the next shot.
				setPret();
				break;
			}
		}

	};

	// *********************** FIN ACTIONS HANDLE CHRONO CURL -> CALCUL
	// **********************//

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

		((JalviVoApplication) getApplication()).setHandler(mHandler);
		
		// The content view is set only under this package name, and every findViewById below
		// relies on that layout.
		if (getApplicationContext().getPackageName().equals("com.prisavel")) {
			setContentView(R.layout.activity_chrono_curl_v2);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Registered only by startUpProcedure when the adapter is off. It shows progress while
		// Bluetooth turns on.
		bluetoothState = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing extra gives -1, which matches no case and is ignored.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				switch (state) {
				case (BluetoothAdapter.STATE_TURNING_ON): {
					showMessageTextView(Color.BLACK, R.string.ActiverBlueTooth);
					break;
				}
				case (BluetoothAdapter.STATE_ON): {
					showMessageTextView(Color.BLACK, R.string.BluetoothActive);
					break;
				}
				}
			}
		};

		// Must exist before setTvReboursCompteur, which reads the preparation time for the bar's
		// maximum.
		parametres = new Parametres(this);

		// Both services are bound at once. Their references arrive later through the two
		// ServiceConnection callbacks.
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

		Intent classicServiceIntent = new Intent(this, BluetoothService.class);
		bindService(classicServiceIntent, mServiceConnectionClassic,
				BIND_AUTO_CREATE);

		// The views are looked up before setOnClickListeners and setDefautValeur, because both use
		// them.
		setBtnDemarrerPrincipal();
		setBtnStop();
		btnStop.setVisibility(View.GONE);
		setTvResultatTemps();

		setTvRebourText();
		setTvReboursCompteur();

		setLvResultat();

		setRowTableResultat();
		setVisibleRowTableResultat(false);

		tvNomPratique = (TextView) findViewById(R.id.tvNomPratique);
		showNomPratique();
		findViewById(R.id.loadingPanel).setVisibility(View.GONE);

		setOnClickListeners();
		// With no session running, this also chooses the orientation, rebuilds the list adapter
		// and resets the stone counter.
		setDefautValeur();
		setVisiblePierreCourante(false, 0);
		preparationBar.setEnabled(false);

	}

	/**
	 * Scales the current text size by available width over measured width, then removes 5%.
	 * Example: 600 px available, size 100, text measures 300 px, gives 200 and then 190.
	 */
	public static float getFitTextSize(TextPaint paint,
			float availableWidthPixel, String bodyLetter) {
		paint.setSubpixelText(true);
		final float paintTextWidth = paint.measureText(bodyLetter);
		final float paintTextSize = paint.getTextSize();
		float fit = availableWidthPixel * paintTextSize / paintTextWidth;
		return fit - 0.05f * fit;
	}

	/**
	 * Fills the club spinner with all clubs from the database, and the ice spinner with the sheets
	 * of the first club. Each selection is saved in parametres. When the default circumference is
	 * in use, both spinners are made visible but not filled.
	 */
	private void setSpClubPierre() {

		spClub = (Spinner) findViewById(R.id.spClub);
		spGlace = (Spinner) findViewById(R.id.spGlace);
		spGlace.setVisibility(View.VISIBLE);
		spClub.setVisibility(View.VISIBLE);

		if (!isCirconferenceDefaut) {

			ClubBD clubBD = new ClubBD(this);
			clubBD.open();
			List<Club> clubs = clubBD.getAllClubs();
			clubBD.close();

			if (clubs.size() > 0) {
				List<String> clubList = new ArrayList<String>();

				for (Club club : clubs) {
					// A club with an empty name is listed under the generic club label.
					if (club.getNom().equals(""))
						clubList.add(getString(R.string.Club));
					else
						clubList.add(club.getNom());
				}

				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item, clubList);
				dataAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spClub.setAdapter(dataAdapter);
				spClub.setSelection(parametres.getSpClubDefautOrdinal());
				spClub.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						parametres.setSpClubDefautOrdinal(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

				List<String> glaceList = new ArrayList<String>();

				// getClub takes the first club and also stores its id in parametres. Example:
				// nbGlace 3 gives three entries, numbered 1 to 3.
				Club club = getClub();
				if (club != null) {
					for (int g = 0; g < club.getNbGlace(); g++) {
						glaceList.add(getString(R.string.Glace).concat(" : ")
								.concat(Integer.toString(g + 1)));
					}
				} else {
					spGlace.setVisibility(View.GONE);
				}

				ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item, glaceList);
				dataAdapter2
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spGlace.setAdapter(dataAdapter2);
				spGlace.setSelection(parametres.getSpGlaceDefautOrdinal());
				spGlace.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						parametres.setSpGlaceDefautOrdinal(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
			} else {
				spGlace.setVisibility(View.GONE);
				spClub.setVisibility(View.GONE);
			}
		}
	}

	private void startWaiting(boolean isWaitting) {
		if (isWaitting) {
			findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);
		}

	}

	/**
	 * The stone/club panel is shown in place of the bar and list only when the caller asks for it
	 * and stored stone circumferences are in use.
	 */
	protected void switchPierreClubResultat(boolean isShowPierreClub) {
		boolean afficherPierreClub = true;

		if (isCirconferenceDefaut)
			afficherPierreClub = false;

		afficherPierreClub = afficherPierreClub && isShowPierreClub;

		if (afficherPierreClub) {
			findViewById(R.id.include2).setVisibility(View.VISIBLE);
			preparationBar.setVisibility(View.GONE);
			lvResultat.setVisibility(View.GONE);
		} else {
			findViewById(R.id.include2).setVisibility(View.GONE);
			preparationBar.setVisibility(View.VISIBLE);
			lvResultat.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so the receiver gets broadcasts only while the
		// screen is in front.
		unregisterReceiver(mGattUpdateReceiver);
	}

	@Override
	protected void onDestroy() {
		// Both services bound in onCreate are unbound here.
		unbindService(mServiceConnection);
		unbindService(mServiceConnectionClassic);
		super.onDestroy();
	}

	/**
	 * Only reports whether the adapter is on. It does not turn Bluetooth on.
	 */
	public boolean startBlueTooth() {
		return mBluetoothAdapter.isEnabled();
	}

	protected String getFirstJalvivoDeviceAdresse() {
		return this.jalviVoAdresse;
	}

	/**
	 * Starts from the default circumference in parametres and takes the stored stone's value when
	 * it is above zero. The result is converted from the chosen unit to PIED. The stone number is
	 * taken modulo 16, so 17 reads stone 1.
	 */
	protected double getCirconference(long idClub, int idGlace, int idPierre) {
		double circonference = parametres.getCirconference();
		PierreBD pierreBD = new PierreBD(this);
		pierreBD.open();
		Pierre pierre = pierreBD.getPierre(idClub, idGlace, idPierre % 16);
		if (pierre != null && pierre.getCirconference() > 0)
			circonference = pierre.getCirconference();
		pierreBD.close();
		ConvertirUnite convertirUnite = new ConvertirUnite(
				parametres.getUniteCirconferenceEnum(), UniteMesureEnum.PIED);
		return convertirUnite.convertir(circonference);

	}

	// ************* DEBUT SET EVENT ************ //
	private void setOnClickListeners() {

		btnDemarrerPrincipal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared so that startReConnectionTimerBT can connect again after an earlier
				// stop.
				pratiqueTermine = false;
				if (isPratiqueDemarrer) {
					// Leaving pause here only changes the icon and the flag. The devices are
					// resumed by pauseMultiple(false) from the OK button of the pause dialog,
					// which resetJalvivo opens when pausing.
					if (isPause) {
						btnDemarrerPrincipal
								.setImageResource(R.drawable.pause_button_33);
						isPause = false;
					} else {
						// The controller is paused before the flag changes. resetJalvivo then
						// shows the pause message and dialog.
						jalvivoControlMulti.pauseMultiple(true);
						btnDemarrerPrincipal
								.setImageResource(R.drawable.play_button_31);
						isPause = true;
						resetJalvivo(getString(R.string.pause));

					}
				} else {
					// Nothing started yet: onClickBtnDemarrer builds the controller and begins
					// connecting.
					onClickBtnDemarrer();
				}
			}
		});

		btnStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finPratique();
			}
		});

		lvResultat.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The list is newest first, so position 0 is the last shot. Returning false leaves
				// the event unconsumed.
				if (position == 0)
					supprimeDernierLancer();
				return false;
			}
		});

	}

	// ************* FIN SET EVENT ************ //

	private void supprimeDernierLancer() {
		// Asks only during a practice that has at least one result. doSupprimerDernierLancer
		// itself does not check for an empty list.
		if (isPratiqueDemarrer && listItem.size() > 0) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.Pierre);
			builder.setMessage(R.string.messageSupprimerCeLancer);

			builder.setPositiveButton(R.string.oui,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							doSupprimerDernierLancer();
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(R.string.non,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			AlertDialog alert = builder.create();
			alert.show();

		}
	}

	/**
	 * Removes the newest entry and steps the counter back, so the next shot reuses that stone
	 * number.
	 */
	protected void doSupprimerDernierLancer() {
		listItem.removeFirst();
		noPierreCourante--;
		setVisiblePierreCourante(true, noPierreCourante);
		resultatListAdapter.notifyDataSetChanged();

	}

	/**
	 * True when getJalviVoAdresse finds a stored, non-empty address.
	 */
	private boolean isJalvivoDefaut() {
		if (getJalviVoAdresse() != null) {
			return true;
		}
		return false;
	}

	/**
	 * A new controller is built on each press and registered with the device before connecting, so
	 * the receiver finds it when the link comes up.
	 */
	protected void onClickBtnDemarrer() {
		jalvivoControlMulti = new JalvivoControlMulti(this, mHandler,
				parametres);

		mDeviceAddress = parametres.getAdresseJalviVoDefaut();

		try {
			 // getRemoteDevice throws IllegalArgumentException for an address that is not valid.
			 // The catch then opens the Bluetooth configuration screen instead of connecting.
			 device = mBluetoothAdapter.getRemoteDevice(mDeviceAddress);
		} catch (Exception e) {
			Intent monIntent = new Intent(this, BlueToothConfigurationActivity.class);
			this.startActivity(monIntent);
			return ;
		}

		jalvivoControlMulti.addJalvivoControl(device);
		startReConnectionTimerBT(device.getAddress());

		listItem.clear();
		resultatListAdapter.notifyDataSetChanged();

		// The size is set large first. getFitTextSize then scales from the paint's current size to
		// the view width, and the result is applied in pixels.
		tvResultatTemps.setTextSize(800);
		tvResultatTemps.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				JalviVoActivity.getFitTextSize(
						tvResultatTemps.getPaint(),
						tvResultatTemps.getWidth(),
						getString(R.string.NA)));
		tvResultatTemps.setText(R.string.NA);
	}

	/**
	 * The error is shown in red and as a long toast, then the pause dialog repeats it.
	 */
	private void setTvStatutDemarrageErreur(int idText) {
		showMessageTextView(Color.RED, idText);
		Toast.makeText(getApplicationContext(), idText, Toast.LENGTH_LONG)
				.show();
		showPausePratique(getString(idText));
	}

	/**
	 * Both overloads hide the stone badge first. Callers that want the badge call
	 * setVisiblePierreCourante afterwards, as setPret and setEnpreparation do.
	 */
	private void showMessageTextView(int color, int idText) {
		setVisiblePierreCourante(false, 0);
		tvRebourText.setText(idText);
		tvRebourText.setTextColor(color);

	}

	private void showMessageTextView(int color, String message) {
		setVisiblePierreCourante(false, 0);
		tvRebourText.setText(message);
		tvRebourText.setTextColor(color);

	}

	/**
	 * Turns the running count into the stone's number within its team, from 1 to 8. With two
	 * different colours, count 3 (colour A) gives 4/2 = 2, count 4 (colour B) gives 5/2 + 1 = 3,
	 * and count 15 gives 0, which becomes 8.
	 */
	protected int getNoPierre(int noPierre) {
		int newNoPierre = noPierre;
		if (!isCirconferenceDefaut && club != null) {
			newNoPierre = ((noPierre + 1) % 16) / 2;
			if (getCouleurPierreCourante(noPierre) == club.getCouleurB())
				newNoPierre = (((noPierre + 1) % 16) / 2) + 1;
			if (newNoPierre == 0)
				newNoPierre = 8;
		}

		return newNoPierre;
	}

	/**
	 * The default circumference always hides the badge. A visible badge moves the message text to
	 * the left and shows the stone number on a disc of its colour.
	 */
	private void setVisiblePierreCourante(boolean isVisible, int noPierre) {
		if (isCirconferenceDefaut)
			isVisible = false;
		if (isVisible) {
			((TextView) findViewById(R.id.tvRebourText)).setGravity(Gravity.LEFT
					| Gravity.CENTER_VERTICAL);
		} else {
			((TextView) findViewById(R.id.tvRebourText)).setGravity(Gravity.CENTER);
		}

		TextView tvNoPierreCourante = (TextView) findViewById(R.id.TvNoPierreCourante);
		if (isVisible) {
			tvNoPierreCourante.setText(Integer.toString(getNoPierre(noPierre)));
			tvNoPierreCourante.setVisibility(View.VISIBLE);
			tvNoPierreCourante.setTextColor(Color.WHITE);
			switch (getCouleurPierreCourante(noPierre)) {
			case ROUGE:
				tvNoPierreCourante.setBackgroundResource(R.drawable.pierre_rouge);
				break;
			case BLEU:
				tvNoPierreCourante.setBackgroundResource(R.drawable.pierre_bleu);
				break;
			case JAUNE:
				// Yellow and green discs get black text. The other colours keep white.
				tvNoPierreCourante.setTextColor(Color.BLACK);
				tvNoPierreCourante.setBackgroundResource(R.drawable.pierre_jaune);
				break;
			case VERT:
				tvNoPierreCourante.setTextColor(Color.BLACK);
				tvNoPierreCourante.setBackgroundResource(R.drawable.pierre_verte);
				break;
			case NOIR:
				tvNoPierreCourante.setBackgroundResource(R.drawable.pierre_noir);
				break;
			}

		} else {
			tvNoPierreCourante.setVisibility(View.GONE);
		}

	}

	/**
	 * Switches the screen to practice mode once the link is up: hidden action bar, stop button,
	 * empty list, ready message and the current stone.
	 */
	protected void onClickBtnDemarrageApConnection() {

		if (isResetBlueTooth) {
			isResetBlueTooth = false;
		}
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		btnStop.setVisibility(View.VISIBLE);
		listItem.clear();
		resultatListAdapter.notifyDataSetChanged();
		this.isPratiqueDemarrer = true;
		this.setVisibleRowTableResultat(true);
		showMessageTextView(Color.BLACK, R.string.Pret);
		setVisiblePierreCourante(true, noPierreCourante);
		btnDemarrerPrincipal.setImageResource(R.drawable.pause_button_33);
		btnDemarrerPrincipal.setEnabled(true);
		switchPierreClubResultat(false);

	}

	/**
	 * Clears results and sets the buttons and result row for practice (true) or idle (false). The
	 * stone badge is shown either way.
	 */
	private void setEcran(boolean enPratique) {
		listItem.clear();
		resultatListAdapter.notifyDataSetChanged();

		if (enPratique) {
			btnStop.setVisibility(View.VISIBLE);
			btnDemarrerPrincipal.setImageResource(R.drawable.pause_button_33);
		} else {
			btnStop.setVisibility(View.GONE);
			btnDemarrerPrincipal.setImageResource(R.drawable.play_button_31);
		}
		btnDemarrerPrincipal.setEnabled(true);

		setVisibleRowTableResultat(enPratique);
		setVisiblePierreCourante(true, noPierreCourante);
	}

	protected void finPratique() {

		// The flags are cleared first. pratiqueTermine blocks reconnection when the coming
		// disconnect broadcasts arrive.
		pretaDemarrer = false;

		isPratiqueDemarrer = false;
		pratiqueTermine = true;
		startWaiting(false);
		ActionBar actionBar = getActionBar();
		actionBar.show();
		listItem.clear();
		resultatListAdapter.notifyDataSetChanged();
		// Timers and lasers are handled before the controllers are removed, because the calls need
		// them present. This requires a prior start, since jalvivoControlMulti is built only in
		// onClickBtnDemarrer. It also requires both services to be bound.
		jalvivoControlMulti.pauseMultiple(true);
		jalvivoControlMulti.invalidateAllTimer();
		jalvivoControlMulti.alumeAllLaser();

		jalvivoControlMulti.removeAllControler();
		// The laser commands reach the services through the handlers, so the links close after.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mBluetoothLeService.disconnect();
				mBluetoothService.disconnect();
			}
		}, 100);

		btnDemarrerPrincipal.setImageResource(R.drawable.play_button_31);
		// Both session flags are now false, so this reloads parameters and resets orientation,
		// list and stone counter.
		setDefautValeur();
		btnStop.setVisibility(View.GONE);

		setVisibleRowTableResultat(false);
		btnDemarrerPrincipal.setEnabled(true);

		tvRebourText.setText(R.string.Activer);

	}

	@Override
	protected void onRestart() {
		// Runs when the user comes back from another screen, such as settings or Bluetooth setup,
		// so the parameters and practice name are read again.
		startWaiting(false);
		if (!pretaDemarrer)
			showMessageTextView(Color.BLACK, R.string.Activer);
		setDefautValeur();
		showNomPratique();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Asks to turn Bluetooth on each time the screen comes back while the adapter is off.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
		// The receiver is registered on every resume, after the request to enable Bluetooth, and
		// unregistered on pause.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.chrono_curl, menu);

		// These four actions are hidden on this screen. Bluetooth setup, settings and stones/clubs
		// stay available.
		MenuItem itemPesanteur = menu.findItem(R.id.action_pesanteur);
		itemPesanteur.setVisible(false);
		MenuItem itemPratique = menu.findItem(R.id.action_pratique);
		itemPratique.setVisible(false);
		MenuItem itemResultat = menu.findItem(R.id.action_resultat);
		itemResultat.setVisible(false);
		MenuItem itemMulti = menu.findItem(R.id.action_multi);
		itemMulti.setVisible(false);

		MenuItem itemBluetooth = menu.findItem(R.id.action_bluetooth);
		itemBluetooth
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {

						Intent monIntent = new Intent(JalviVoActivity.this,
								BlueToothConfigurationActivity.class);
						JalviVoActivity.this.startActivity(monIntent);

						return false;
					}
				});

		MenuItem itemSetting = menu.findItem(R.id.action_settings);
		itemSetting.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				Intent monIntent = new Intent(JalviVoActivity.this,
						ParametreActivity.class);
				JalviVoActivity.this.startActivity(monIntent);

				return false;
			}
		});

		MenuItem itemPierre = menu.findItem(R.id.action_pierre_club);
		itemPierre.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				Intent monIntent = new Intent(JalviVoActivity.this,
						PierreClubActivity.class);
				JalviVoActivity.this.startActivity(monIntent);

				return false;
			}
		});
		return true;
	}

	/**
	 * The service is chosen by the type of the device at mDeviceAddress. Classic devices use
	 * BluetoothService, and every other type goes to the LE service.
	 */
	private void sendMessageToDevice(String adresse, String message) {
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mDeviceAddress);
		switch (device.getType()) {
		case BluetoothDevice.DEVICE_TYPE_CLASSIC:
			mBluetoothService.sendMessageToDevice(message);
			break;
		default:
			mBluetoothLeService.sendMessageToDevice(message);
			break;
		}
	}

	// *************** DEBUT DES DIALOGS **********//

	private void showDialogProblemeRetourCalibration(final String adresseDevice) {
		// Every error dialog here follows one pattern: a beep, no closing by an outside touch,
		// Retry to recalibrate the same device, and Terminer to end the practice through
		// finPratique.
		beepErreur();

		final AlertDialog alertDialog;

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialog = alertDialogBuilder.create();

		alertDialog.setCanceledOnTouchOutside(false);

		alertDialog.setTitle(getString(R.string.ErreurdeCalibration));
		alertDialog
				.setMessage(getString(R.string.VérifierAlignementDuLaser));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				getString(R.string.Reessayer),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						jalvivoControlMulti.calibration(adresseDevice);
					}
				});

		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				getString(R.string.Terminer),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finPratique();

					}
				});
		alertDialog.show();
	}

	/**
	 * Opened on TIME_OUT_CALIBRATION, when the device sends no calibration values in time.
	 */
	private void showDialogTimeOutCalibration(final String adresseDevice) {
		beepErreur();

		final AlertDialog alertDialog;

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialog = alertDialogBuilder.create();

		alertDialog.setCanceledOnTouchOutside(false);

		alertDialog.setTitle(getString(R.string.DelaiCalibrationDepasse));
		alertDialog
				.setMessage(getString(R.string.JalvivoPasretourneValeursCalibration));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				getString(R.string.Reessayer),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						jalvivoControlMulti.calibration(adresseDevice);
					}
				});

		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				getString(R.string.Terminer),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finPratique();

					}
				});
		alertDialog.show();
	}

	/**
	 * Opened on TIME_OUT_VALIDATION. Retry calibrates the device again.
	 */
	private void showDialogTimeOutShot(final String adresseDevice) {
		beepErreur();

		final AlertDialog alertDialog;

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialog = alertDialogBuilder.create();

		alertDialog.setCanceledOnTouchOutside(false);

		alertDialog.setTitle(getString(R.string.DelaiLancerDepasse));
		alertDialog
				.setMessage(getString(R.string.JalvivoDeplaceCalibrationNecessaire));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				getString(R.string.Reessayer),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						jalvivoControlMulti.calibration(adresseDevice);
					}
				});

		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				getString(R.string.Terminer),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finPratique();

					}
				});
		alertDialog.show();
	}

	private void showDialogVibrationExcessive(final String adresseDevice) {
		beepErreur();

		final AlertDialog alertDialog;

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialog = alertDialogBuilder.create();

		alertDialog.setCanceledOnTouchOutside(false);

		alertDialog.setTitle(getString(R.string.VibrationDetecte));
		alertDialog
				.setMessage(getString(R.string.NombreExcessifVibrationsDetectees));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				getString(R.string.Reessayer),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both buttons clear the flag, so a later fifth vibration report can open
						// the dialog again.
						isShowDialogVibrationExcessive = false;
						jalvivoControlMulti.calibration(adresseDevice);
					}
				});

		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				getString(R.string.Terminer),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						isShowDialogVibrationExcessive = false;
						finPratique();

					}
				});

		// The dialog is built on every call but shown only when none is already open.
		if (!isShowDialogVibrationExcessive) {
			isShowDialogVibrationExcessive = true;
			alertDialog.show();
		}

	}

	private void showDialogBatterieFaible(final String adresseDevice) {
		beepErreur();

		final AlertDialog alertDialog;

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialog = alertDialogBuilder.create();

		alertDialog.setCanceledOnTouchOutside(false);

		alertDialog.setTitle(getString(R.string.BatterieFaible));
		alertDialog
				.setMessage(getString(R.string.SvpChangezBatteries));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				getString(R.string.Ignorer),
				new DialogInterface.OnClickListener() {

					// Ignore only closes the dialog and leaves the session running.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});

		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				getString(R.string.Terminer),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finPratique();
					}
				});

		alertDialog.show();
	}
	
	/**
	 * Shown when no device address is saved or the first timer runs out. OK resets the start state
	 * and opens the Bluetooth configuration screen.
	 */
	private void showDialogJalvivoNonTrouve() {
		beepErreur();

		final AlertDialog alertDialog;

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialog = alertDialogBuilder.create();

		alertDialog.setCanceledOnTouchOutside(false);

		alertDialog.setTitle(getString(R.string.ChronoCurlnontrouve));
		alertDialog
				.setMessage(getString(R.string.VousDirigeEcranBlueTooth));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// configuration bluetooth
						resetStartUp();
						Intent monIntent = new Intent(JalviVoActivity.this,
								BlueToothConfigurationActivity.class);
						JalviVoActivity.this.startActivity(monIntent);
					}
				});

		alertDialog.show();
	}

	private void showDialogJalvivoNonConnecte() {
		beepErreur();

		final AlertDialog alertDialog;

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialog = alertDialogBuilder.create();

		alertDialog.setCanceledOnTouchOutside(false);

		alertDialog.setTitle(getString(R.string.JalvivoNONconnecte));
		alertDialog
				.setMessage(getString(R.string.VerifierJalviVoOuvertFonctionnel));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						isShowDialogJalvivoNonConnecte = false;
						dialog.dismiss();
						resetStartUp();
					}
				});

		// Connection failures and timeouts can both call this, and the flag keeps it to one
		// dialog.
		if (!isShowDialogJalvivoNonConnecte) {
			isShowDialogJalvivoNonConnecte = true;
			alertDialog.show();
		}
	}

	/**
	 * Opened by startUpProcedure when the adapter is null. OK only resets the start message.
	 */
	private void showDialogAppareilSansBluetooth() {
		beepErreur();

		final AlertDialog alertDialog;

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialog = alertDialogBuilder.create();

		alertDialog.setCanceledOnTouchOutside(false);

		alertDialog.setTitle(getString(R.string.BlueTooth));
		alertDialog
				.setMessage(getString(R.string.appareilSansBlueTooth));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						resetStartUp();
					}
				});

		alertDialog.show();
	}

	/**
	 * The message is followed by the laser-alignment hint. OK resumes the devices if the practice
	 * is still running, and otherwise ends it.
	 */
	private void showPausePratique(String message) {
		beepErreur();

		final AlertDialog alertDialog;

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialog = alertDialogBuilder.create();

		alertDialog.setCanceledOnTouchOutside(false);

		alertDialog.setTitle(getString(R.string.pause));
		alertDialog.setMessage(message.concat("\n").concat(
				getString(R.string.AlignerLaser)));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						isPause = false;
						if (isPratiqueDemarrer) {
							// The screen goes back to ready before the devices are unpaused.
							effectueSetPret();
							btnDemarrerPrincipal
									.setImageResource(R.drawable.pause_button_33);
							jalvivoControlMulti.pauseMultiple(false);
						} else
							finPratique();

					}
				});

		alertDialog.show();
	}

	// *************** FIN DES DIALOGS **********//

	private BroadcastReceiver bluetoothState;

	/**
	 * Puts the main button and message back to their state before starting.
	 */
	private void resetStartUp() {
		showMessageTextView(Color.BLACK, R.string.Activer);
		pretaDemarrer = false;

		btnDemarrerPrincipal.setEnabled(true);
	}

	protected int getGlace() {
		// Spinner positions start at 0, so the first sheet gives 1. With nothing selected,
		// AdapterView.INVALID_POSITION (-1) gives 0.
		return spGlace.getSelectedItemPosition() + 1;
	}

	protected String getSpFacteurName() {
		return this.facteurEnumSelectionne.getDescription();
	}

	/**
	 * Shows the pause state and opens the pause dialog, whose OK resumes the devices.
	 */
	private void resetJalvivo(String message) {
		showMessageTextView(Color.BLACK, R.string.pause);
		btnDemarrerPrincipal.setImageResource(R.drawable.play_button_31);

		showPausePratique(message);
	}

	/**
	 * Returns null when the field is null (the NullPointerException is caught) or empty, and the
	 * address otherwise.
	 */
	public String getJalviVoAdresse() {
		String s = null;
		try {
			if (jalviVoAdresse.length() != 0)
				s = jalviVoAdresse;
		} catch (Exception e) {
		}
		return s;
	}

	protected void setTvRebourText() {
		tvRebourText = (TextView) findViewById(R.id.tvRebourText);

	}

	protected void setTvReboursCompteur() {
		tvReboursCompteur = (TextView) findViewById(R.id.tvReboursCompteur);

		preparationBar = (SeekBar) findViewById(R.id.seekBar1);
		// The bar counts in seconds and starts full. COUNT_DOWN_PREPARATION messages move it down.
		preparationBar.setMax(parametres.getTempsPreparationDefautSeconde());
		preparationBar.setProgress(preparationBar.getMax());

	}

	protected void setTvResultatTemps() {
		tvResultatTemps = (TextView) findViewById(R.id.tvResultatTemps);

		// The font is loaded from the app's assets. The start size of 40 sp is later replaced by
		// the fit size.
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Regular.ttf");
		tvResultatTemps.setTypeface(font);

		tvResultatTemps.setTextSize(40);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			float scaleFactor = metrics.density;

			int widthPixels = metrics.widthPixels;
			int heightPixels = metrics.heightPixels;

			float widthDp = widthPixels / scaleFactor;
			float heightDp = heightPixels / scaleFactor;
		}

	}

	private void setRowTableResultat() {

		resultatRow = (LinearLayout) findViewById(R.id.resultatRow);
		pratiqueLayout = (LinearLayout) findViewById(R.id.pratiqueLayout);

	}

	/**
	 * The result row and the practice layout are never visible together.
	 */
	private void setVisibleRowTableResultat(boolean isVisible) {
		if (isVisible) {
			resultatRow.setVisibility(LinearLayout.VISIBLE);

			pratiqueLayout.setVisibility(LinearLayout.GONE);
		} else {
			resultatRow.setVisibility(LinearLayout.GONE);

			pratiqueLayout.setVisibility(LinearLayout.VISIBLE);

		}
	}

	private void showNomPratique() {

		// Example result: the practice label followed by the default factor's description in
		// brackets.
		tvNomPratique.setText(getString(R.string.votrePratique)
				.concat(" (")
				.concat(parametres.getFacteurDefautEnum().getDescription()
						.concat(")")));
	}

	protected void showNomPratique(String nomPratique) {
		// An empty name falls back to the default label. Otherwise the selected factor's
		// description is added.
		if (nomPratique.length() == 0) {
			showNomPratique();
		} else
			tvNomPratique.setText(nomPratique.concat(" (").concat(
					this.facteurEnumSelectionne.getDescription().concat(")")));

	}

	protected void setBtnDemarrerPrincipal() {
		btnDemarrerPrincipal = (ImageButton) findViewById(R.id.btnDemarrer);

	}

	protected void setBtnStop() {
		btnStop = (ImageButton) findViewById(R.id.btnStop);

	}

	/**
	 * Takes the first club in the database and writes its id to parametres, or 0 when there is
	 * none. Each call opens and closes the database.
	 */
	protected Club getClub() {
		ClubBD clubBD = new ClubBD(this);
		clubBD.open();
		List<Club> listClub = clubBD.getAllClubs();
		clubBD.close();
		Club club;
		if (listClub != null && listClub.size() > 0) {
			this.parametres.setIdClub(listClub.get(0).getId());
			club = listClub.get(0);
		} else {
			this.parametres.setIdClub(0L);
			club = null;
		}
		return club;
	}

	/**
	 * A new adapter is made each time, wrapping the same listItem and the current
	 * isCirconferenceDefaut.
	 */
	private void setLvResultat() {

		if (!isCirconferenceDefaut) {
			if (club != null && club.getId() > 0) {
				PierreBD pierreBD = new PierreBD(this);
				pierreBD.open();
				if (pierreBD.getAllPierres(club.getId()).size() == 0)
					isCirconferenceDefaut = false;
				pierreBD.close();
			}
		}

		lvResultat = (ListView) findViewById(R.id.lvResultat);
		resultatListAdapter = new ResultatListViewAdapter(getBaseContext(),
				listItem, isCirconferenceDefaut);
		lvResultat.setAdapter(resultatListAdapter);

	}

	/**
	 * Odd counts take colour A and even counts take colour B. Example: 3 gives A and 4 gives B.
	 * Without a club, every stone is blue.
	 */
	protected CouleurEnum getCouleurPierreCourante(int noPierre) {
		if (club != null) {
			if (noPierre % 2 != 0) {
				return club.getCouleurA();
			} else {
				return club.getCouleurB();
			}
		} else
			return CouleurEnum.BLEU;
	}

	/**
	 * Each entry holds the keys that ResultatListViewAdapter reads from listItem, and is added at
	 * the head so the newest shot shows first.
	 */
	protected void addShotToResultatLv(String resultat, int noPierre,
			String nomJoueur, int nbPlus, int nbMoins, double d) {

		HashMap<String, String> map = new HashMap<String, String>();

		map.put("tvJoueurInfo",
				getString(R.string.Joueur).concat(" : ").concat(resultat));
		map.put("TvNoPierre", Integer.toString(getNoPierre(noPierre)));
		map.put("tvInfoShot", "");
		map.put("couleur",
				getCouleurPierreCourante(noPierre).name());

		listItem.addFirst(map);
		resultatListAdapter.notifyDataSetChanged();
	}

	private void clearLvResultat() {
		// Under this package name, the list is emptied once it holds more than 15 entries, that is
		// at the sixteenth. effectueSetPret calls this before each ready state.
		if (getApplicationContext().getPackageName().equals(
				"com.prisavel")) {
			if (listItem.size() > 15) {
				listItem.clear();
				resultatListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The default-circumference mode counts from 1, and club mode counts from 0.
	 */
	private void resetNoPierreCourante() {
		if (isCirconferenceDefaut) {
			noPierreCourante = 1;
		} else
			noPierreCourante = 0;

	}

	private void beepErreur() {
		// A new ToneGenerator on the notification stream is made for each error beep.
		ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION,
				150);
		tg.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD);
	}

	protected void ajusteEcranLayout() {
		// Large and extra-large screens get a fixed text size (in sp) for each orientation. Other
		// screen sizes keep the current size.
		int screenSize = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		switch (screenSize) {
		case Configuration.SCREENLAYOUT_SIZE_LARGE:

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				tvResultatTemps.setTextSize(150);
			} else {
				tvResultatTemps.setTextSize(800);
			}
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				tvResultatTemps.setTextSize(250);
			} else {
				tvResultatTemps.setTextSize(300);
			}
			break;
		}
	}

	private void setDefautValeur() {
		// Reloads every saved setting, because the settings screen may have changed them while
		// this screen was in the background.
		this.parametres = new Parametres(this);
		this.jalviVoAdresse = this.parametres.getAdresseJalviVoDefaut();
		this.facteurEnumSelectionne = this.parametres.getFacteurDefautEnum();
		this.isCirconferenceDefaut = this.parametres
				.isUtiliserCirconferenceDefaut();
		this.club = getClub();
		setSpClubPierre();

		// This runs only outside a session and before ready, so a running practice keeps its
		// orientation, its list and its stone count.
		if (!isPratiqueDemarrer && !pretaDemarrer) {
			switch (this.parametres.getOrientationEcranEnum()) {
			case PAYSAGE:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			default:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			}

			setLvResultat();
			switchPierreClubResultat(true);
			resetNoPierreCourante();
			ajusteEcranLayout();
		}

	}

	/**
	 * Checks in turn: no adapter means the no-Bluetooth dialog, no saved address means the
	 * not-found dialog, and an adapter that is off means the enable prompt with a state receiver.
	 * When an address is saved and the adapter is on, nothing more happens here.
	 */
	protected void startUpProcedure(String jalvivoAdresse) {
		switchPierreClubResultat(false);
		if (mBluetoothAdapter == null) {
			btnDemarrerPrincipal.setEnabled(false);
			showDialogAppareilSansBluetooth();
		} else {
			startWaiting(true);
			showMessageTextView(Color.BLACK, R.string.Patienter);

			if (!isJalvivoDefaut()) {
				showDialogJalvivoNonTrouve();
			} else if (!mBluetoothAdapter.isEnabled()) {
				registerReceiver(bluetoothState, new IntentFilter(
						BluetoothAdapter.ACTION_STATE_CHANGED));
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT);

			}
		}
	}

	protected void setPret() {
		setPret("");
	}

	/**
	 * The bar is emptied and disabled until the next preparation. An empty message shows the
	 * default ready text.
	 */
	protected void setPret(String message) {
		preparationBar.setProgress(0);
		preparationBar.setEnabled(false);
		effectueSetPret();
		startWaiting(false);
		if (message.length() == 0)
			showMessageTextView(Color.BLACK, R.string.Pret);
		else
			showMessageTextView(Color.BLACK, message);

		setVisiblePierreCourante(true, noPierreCourante);
		btnDemarrerPrincipal.setImageResource(R.drawable.pause_button_33);
		btnDemarrerPrincipal.setEnabled(true);
	}

	/**
	 * Shared by setPret and the OK of the pause dialog: it trims the list, empties the bar and
	 * shows the ready message.
	 */
	private void effectueSetPret() {
		clearLvResultat();
		preparationBar.setProgress(0);
		showMessageTextView(Color.BLACK, R.string.Pret);
		btnDemarrerPrincipal.setEnabled(true);
	}

	protected void setEnpreparation() {
		setEnpreparation("");
	}

	protected void setEnpreparation(String message) {
		// The bar is enabled only during preparation. COUNT_DOWN_PREPARATION messages update its
		// progress.
		preparationBar.setEnabled(true);

		if (message.length() == 0)
			showMessageTextView(Color.BLACK, R.string.EnPreparation);
		else
			showMessageTextView(Color.BLACK, message);

		// Moves on to the next stone before the badge is drawn, so the badge shows the stone being
		// prepared.
		noPierreCourante++;
		setVisiblePierreCourante(true, noPierreCourante);

		btnDemarrerPrincipal.setImageResource(R.drawable.pause_button_33);
	}

	/**
	 * Times arrive as millisecond strings, and Long.parseLong throws NumberFormatException on
	 * anything else. The diameter is converted to PIED for CalculTemps, and the value for the
	 * selected factor is formatted with two decimals in the default locale. Example: 4.567 shows
	 * as "4.57".
	 */
	protected void showResultatTemps(String _tempsDebut, String _tempsFin) {
		CalculTemps calculTemps;
		Long tempsDebut = Long.parseLong(_tempsDebut);
		Long tempsFin = Long.parseLong(_tempsFin);
		ConvertirUnite convertirUnite = new ConvertirUnite(
				parametres.getUniteCirconferenceEnum(), UniteMesureEnum.PIED);
		calculTemps = new CalculTemps((float) convertirUnite
				.convertir(parametres.getDiametre()));

		calculTemps.setTempsDebutMs(tempsDebut);
		calculTemps.setTempsFinMs(tempsFin);

		tvResultatTemps.setTextSize(800);
		tvResultatTemps.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				JalviVoActivity.getFitTextSize(
				tvResultatTemps.getPaint(),
				tvResultatTemps.getWidth(),
				String.format("%.2f",
						calculTemps.getCalcul(facteurEnumSelectionne))));
		tvResultatTemps.setText(String.format("%.2f",
				calculTemps.getCalcul(facteurEnumSelectionne)));
		// Stored under the current noPierreCourante, which the RETOUR_SHOT case moves on only
		// afterwards.
		addShotToResultatLv(
				String.format("%.2f", calculTemps
						.getCalcul(facteurEnumSelectionne)), noPierreCourante,
				"", 0, 0, 0);
	}

	/**
	 * Does nothing once a practice has been stopped. Otherwise it starts a fresh timeout task,
	 * since an AsyncTask runs only once, and connects through the service that matches the device
	 * type.
	 */
	private void startReConnectionTimerBT(String adresseDevice) {
		if (!pratiqueTermine) {
			showMessageTextView(Color.BLACK, R.string.ConnectionJalvivo);
			connectionTimerAsyncTask = new ConnectionTimerAsyncTask() {
				@Override
				public void timeOut() {
					showDialogJalvivoNonConnecte();
				}
			};
			connectionTimerAsyncTask.execute();

			BluetoothDevice device = mBluetoothAdapter
					.getRemoteDevice(adresseDevice);
			switch (device.getType()) {
			case BluetoothDevice.DEVICE_TYPE_CLASSIC:
				mBluetoothService.connect(device.getAddress());
				break;
			default:
				mBluetoothLeService.connect(device.getAddress());
				break;
			}
		}
	}

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		// The receiver registered in onResume receives only these five actions.
		intentFilter.addAction(IBluetoothJalvivo.ACTION_GATT_CONNECTED);
		intentFilter.addAction(IBluetoothJalvivo.ACTION_CONNECTION_FAILED);
		intentFilter.addAction(IBluetoothJalvivo.ACTION_GATT_DISCONNECTED);
		intentFilter
				.addAction(IBluetoothJalvivo.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(IBluetoothJalvivo.ACTION_DATA_AVAILABLE);
		return intentFilter;
	}

}
