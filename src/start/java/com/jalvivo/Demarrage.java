package com.jalvivo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;

/**
 * The start: runs the app in its host, Robolectric, the way the phone does. The launcher screen
 * comes from the manifest; around it only the host's part is done: Bluetooth on, the two services
 * bound as Android binds them, the laser box stand-in (stubs/) paired and chosen in the settings.
 * Run with: mvn -q test -Dtest=Demarrage
 */
@RunWith(RobolectricTestRunner.class)
public class Demarrage {

	public static final String ADRESSE = "00:11:22:33:44:55";

	/** Bluetooth on, the box paired and chosen, both services bound. Returns the box. */
	public static BoitierJalviVo prepareHote(int type) {
		Application app = RuntimeEnvironment.getApplication();
		ShadowBluetoothAdapter adaptateur = shadowOf(BluetoothAdapter.getDefaultAdapter());
		adaptateur.setEnabled(true);
		BoitierJalviVo boitier = new BoitierJalviVo(ADRESSE, "JALVIVO-01", type);
		adaptateur.setBondedDevices(new HashSet<BluetoothDevice>(Collections.singleton(boitier.device)));
		Parametres parametres = new Parametres(app);
		parametres.setJalviVoDefaut(boitier.device.getName());
		parametres.setAdresseJalviVoDefaut(ADRESSE);
		lie(app, BluetoothService.class);
		lie(app, BluetoothLeService.class);
		return boitier;
	}

	private static void lie(Application app, Class<? extends Service> classe) {
		Intent intent = new Intent(app, classe);
		Service service = Robolectric.setupService(classe);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, classe), service.onBind(intent));
	}

	/** Opens the launcher activity that the manifest names, as the home screen does. */
	public static Activity lance() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> ecran = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(ecran, intent).setup().get();
	}

	/** Lets the app run for ms of its clock, the box answering as it goes. */
	public static void attend(BoitierJalviVo boitier, long ms) throws Exception {
		for (long t = 0; t < ms; t += 50) {
			boitier.repondre();
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private static String texte(Activity ecran, int id) {
		return ((TextView) ecran.findViewById(id)).getText().toString();
	}

	@Test
	public void demarre() throws Exception {
		BoitierJalviVo boitier = prepareHote(BluetoothDevice.DEVICE_TYPE_CLASSIC);
		Activity ecran = lance();
		System.out.println("Pratique : " + texte(ecran, R.id.tvNomPratique));
		System.out.println("Statut   : " + texte(ecran, R.id.tvRebourText));
		System.out.println("Boutons  : " + ecran.findViewById(R.id.btnDemarrer).getContentDescription()
				+ (ecran.findViewById(R.id.btnStop).isShown() ? ", " + ecran.findViewById(R.id.btnStop).getContentDescription() : ""));
		ecran.findViewById(R.id.btnDemarrer).performClick();
		attend(boitier, 2000);
		System.out.println("Démarrer -> " + texte(ecran, R.id.tvRebourText));
		for (int pierre = 1; pierre <= 2; pierre++) {
			boitier.lancerPierre(1000000L * pierre, 1000000L * pierre + 100000L);
			attend(boitier, 500);
			System.out.println("Pierre " + pierre + " : " + texte(ecran, R.id.tvResultatTemps) + " s, " + texte(ecran, R.id.tvRebourText));
			attend(boitier, 1000L * new Parametres(ecran).getTempsPreparationDefautSeconde());
			System.out.println("Statut   : " + texte(ecran, R.id.tvRebourText));
		}
	}
}
