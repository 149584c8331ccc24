/*
 * Robolectric tests that drive JalviVoActivity against a simulated JalviVo box (BoitierJalviVo),
 * which records each command line it gets and answers I, R and K and obeys F0/F1. Each test builds
 * the box with Demarrage.prepareHote for a classic or BLE device, opens the screen, presses start,
 * then feeds stone passes, battery values or a cut link. It checks screen texts, the result list,
 * dialogs, toasts and how often each command was sent. The fields boitier and ecran are set anew
 * by each test, and boitier must be set before demarre, attendDialogue or nb run.
 */
package com.jalvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PratiqueTest {

	/**
	 * Read by nb and attendDialogue, so each test assigns it first.
	 */
	private BoitierJalviVo boitier;
	private Activity ecran;

	private void demarre() throws Exception {
		ecran = Demarrage.lance();
		ecran.findViewById(R.id.btnDemarrer).performClick();
		Demarrage.attend(boitier, 1000);
	}

	private String texte(int id) {
		return ((TextView) ecran.findViewById(id)).getText().toString();
	}

	private ListView liste() {
		return (ListView) ecran.findViewById(R.id.lvResultat);
	}

	private AlertDialog dialogue() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits, on the real clock too, for a dialog with that title. */
	private void attendDialogue(String titre) throws Exception {
		// At most 200 tries, so at least 8 s of real sleep before the final assert reports
		// whatever title is last; the loop ends early once the latest dialog carries the title.
		for (int essai = 0; essai < 200 && (dialogue() == null || !titre.equals(shadowOf(dialogue()).getTitle().toString())); essai++) {
			Thread.sleep(40);
			Demarrage.attend(boitier, 50);
		}
		assertEquals(titre, shadowOf(dialogue()).getTitle().toString());
	}

	/**
	 * Exact match on trimmed command lines, so "F1" never counts as "F0".
	 */
	private int nb(String commande) {
		return Collections.frequency(boitier.commandesRecues, commande);
	}

	@Test
	public void pratiqueClassique() throws Exception {
		boitier = Demarrage.prepareHote(BluetoothDevice.DEVICE_TYPE_CLASSIC);
		demarre();
		assertEquals("Prêt", texte(R.id.tvRebourText));
		assertEquals(View.VISIBLE, ecran.findViewById(R.id.btnStop).getVisibility());
		assertEquals(1, nb("I"));
		assertEquals(1, nb("R"));

		boitier.lancerPierre(1000000, 1100000);
		Demarrage.attend(boitier, 500);
		// 100000 counts = 0.1 s over a 3 ft circumference, brought to 21 ft
		assertEquals(String.format("%.2f", 0.1 * 21 / (3.0 / Math.PI)), texte(R.id.tvResultatTemps));
		assertEquals(1, liste().getAdapter().getCount());
		assertEquals("En préparation", texte(R.id.tvRebourText));
		assertFalse(boitier.laserAllume);
		// Baseline of laser-off commands so a later rise proves new F0 lines were sent.
		int eteint = nb("F0");

		Demarrage.attend(boitier, 20000);
		assertTrue(((SeekBar) ecran.findViewById(R.id.seekBar1)).getProgress() > 5);
		Demarrage.attend(boitier, 10000);
		// the laser flashed on and off before the recalibration
		assertTrue(nb("F0") > eteint);
		assertEquals(2, nb("I"));
		assertEquals("Prêt", texte(R.id.tvRebourText));
		assertEquals(0, ((SeekBar) ecran.findViewById(R.id.seekBar1)).getProgress());
	}

	@Test
	public void pratiqueBle() throws Exception {
		boitier = Demarrage.prepareHote(BluetoothDevice.DEVICE_TYPE_LE);
		demarre();
		assertEquals("Prêt", texte(R.id.tvRebourText));
		// the box's counter wraps past 2^32 - 1 between C and H: 296 + 46705 = 47001 counts, a shot
		boitier.lancerPierre(4294967000L, 46705L);
		Demarrage.attend(boitier, 500);
		// 0.047001 × 21 / 0.9549 ≈ 1.034, shown as "1.03".
		assertEquals(String.format("%.2f", 0.047001 * 21 / (3.0 / Math.PI)), texte(R.id.tvResultatTemps));
	}

	@Test
	public void pauseRepriseArretEtSuppression() throws Exception {
		boitier = Demarrage.prepareHote(BluetoothDevice.DEVICE_TYPE_CLASSIC);
		demarre();
		// A second press on start while running opens the Pause dialog; a stone thrown during the
		// pause is not listed.
		ecran.findViewById(R.id.btnDemarrer).performClick();
		Demarrage.attend(boitier, 100);
		assertEquals("Pause", shadowOf(dialogue()).getTitle().toString());
		assertTrue(boitier.laserAllume);
		boitier.lancerPierre(1000000, 1100000);
		Demarrage.attend(boitier, 500);
		assertEquals(0, liste().getAdapter().getCount());

		// The positive button resumes, after which a throw is listed again.
		dialogue().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Demarrage.attend(boitier, 100);
		assertEquals("Prêt", texte(R.id.tvRebourText));
		boitier.lancerPierre(2000000, 2100000);
		Demarrage.attend(boitier, 500);
		assertEquals(1, liste().getAdapter().getCount());

		// Long press on row 0 opens a dialog whose positive button deletes that row.
		liste().getOnItemLongClickListener().onItemLongClick(liste(), null, 0, 0);
		dialogue().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Demarrage.attend(boitier, 100);
		assertEquals(0, liste().getAdapter().getCount());

		ecran.findViewById(R.id.btnStop).performClick();
		Demarrage.attend(boitier, 100);
		assertTrue(boitier.laserAllume);
		// The box's socket is the one every RFCOMM client gets, so this checks stop closed the
		// app's link.
		assertFalse(boitier.device.createRfcommSocketToServiceRecord(null).isConnected());
		assertEquals(View.GONE, ecran.findViewById(R.id.btnStop).getVisibility());
		assertEquals("Appuyez sur démarrer", texte(R.id.tvRebourText));
	}

	@Test
	public void calibrationEnErreur() throws Exception {
		boitier = Demarrage.prepareHote(BluetoothDevice.DEVICE_TYPE_CLASSIC);
		// A silent box ignores I, so calibration runs out of time.
		boitier.muet = true;
		demarre();
		attendDialogue("Délai de calibration dépassé");

		boitier.muet = false;
		// Dark and clear readings are now equal, which the app rejects; clair back at 300 lets the
		// retry pass.
		boitier.clair = boitier.noir;
		dialogue().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		attendDialogue("Erreur de calibration");

		boitier.clair = 300;
		dialogue().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Demarrage.attend(boitier, 500);
		assertEquals("Prêt", texte(R.id.tvRebourText));
	}

	@Test
	public void vibrationsPuisLancerSansFin() throws Exception {
		boitier = Demarrage.prepareHote(BluetoothDevice.DEVICE_TYPE_CLASSIC);
		demarre();
		// Each pass lasts 47000 counts and is taken as a vibration, while 47001 in pratiqueBle
		// counts as a shot, so the limit lies between them. Each of the four triggers a numbered
		// toast and one more I; the fifth brings a dialog.
		for (int vibration = 1; vibration <= 4; vibration++) {
			boitier.lancerPierre(1000000, 1047000);
			Demarrage.attend(boitier, 500);
			assertEquals("Vibration détectée, recalibration " + vibration, ShadowToast.getTextOfLatestToast());
			assertEquals(1 + vibration, nb("I"));
		}
		assertEquals(0, liste().getAdapter().getCount());
		boitier.lancerPierre(1000000, 1047000);
		attendDialogue("Vibration détectée");

		// A cut with no H afterwards leads to the throw timeout.
		boitier.envoyer("C2000000");
		attendDialogue("Délai du lancer dépassé");
	}

	@Test
	public void batterieFaible() throws Exception {
		boitier = Demarrage.prepareHote(BluetoothDevice.DEVICE_TYPE_CLASSIC);
		// 3700 mV instead of the default 4100 brings the low-battery dialog.
		boitier.batterieMv = 3700;
		demarre();
		attendDialogue("Batterie faible");
	}

	@Test
	public void lienPerduPuisReconnexion() throws Exception {
		boitier = Demarrage.prepareHote(BluetoothDevice.DEVICE_TYPE_CLASSIC);
		// the screen went to the background and came back before the start
		ecran = Robolectric.buildActivity(JalviVoActivity.class).setup().pause().resume().get();
		ecran.findViewById(R.id.btnDemarrer).performClick();
		Demarrage.attend(boitier, 1000);
		// For a classic box this closes the stream feeding the app, which the app sees as a lost
		// link.
		boitier.couperLien();
		Demarrage.attend(boitier, 500);
		assertEquals("Essai de connexion 1", ShadowToast.getTextOfLatestToast());
		// the box stays out of reach: the new link fails at once, well before the 5 s timer
		Demarrage.attend(boitier, 500);
		assertEquals("JalviVo non connecté", shadowOf(dialogue()).getTitle().toString());
	}

	@Test
	public void sansAppareilChoisi() throws Exception {
		boitier = Demarrage.prepareHote(BluetoothDevice.DEVICE_TYPE_CLASSIC);
		// An empty default address makes start open the device choice screen instead of
		// connecting.
		new Parametres(RuntimeEnvironment.getApplication()).setAdresseJalviVoDefaut("");
		ecran = Demarrage.lance();
		ecran.findViewById(R.id.btnDemarrer).performClick();
		assertEquals(BlueToothConfigurationActivity.class.getName(),
				shadowOf(ecran).getNextStartedActivity().getComponent().getClassName());
	}
}
