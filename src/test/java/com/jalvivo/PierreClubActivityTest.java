/*
 * Tests the club screen and the stone detail screen. The club's name, number of ices and two
 * colours are saved by the time the screen is destroyed and reloaded on reopening, and colour B
 * may not repeat colour A. The default-circumference checkbox controls the stone details button,
 * and an empty or zero ice count blocks it. The detail screen pages through the ices with
 * wraparound, saving each page's circumferences on the move. On the main screen, club mode offers
 * one ice per club ice, remembers the chosen ice and labels each throw with its stone number and
 * colour.
 */
package com.jalvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvivo.bd.Club;
import com.jalvivo.bd.ClubBD;
import com.jalvivo.bd.PierreBD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PierreClubActivityTest {

	/**
	 * Screen under test, read by the field and radio helpers.
	 */
	private Activity ecran;

	/**
	 * Returns the controller so a test can run the lifecycle to destroy, by which point the club
	 * is saved.
	 */
	private ActivityController<PierreClubActivity> ouvreClub() {
		ActivityController<PierreClubActivity> controleur = Robolectric.buildActivity(PierreClubActivity.class).setup();
		ecran = controleur.get();
		return controleur;
	}

	private EditText champ(int id) {
		return (EditText) ecran.findViewById(id);
	}

	private boolean coche(int id) {
		return ((RadioButton) ecran.findViewById(id)).isChecked();
	}

	/**
	 * Reads the first stored club; each test stores only one.
	 */
	private Club clubEnregistre() {
		ClubBD clubBD = new ClubBD(RuntimeEnvironment.getApplication());
		clubBD.open();
		Club club = clubBD.getAllClubs().get(0);
		clubBD.close();
		return club;
	}

	@Test
	public void clubEnregistreEtRelu() {
		ActivityController<PierreClubActivity> controleur = ouvreClub();
		champ(R.id.edNomClub).setText("Laval");
		champ(R.id.edNbGlace).setText("3");
		// Position 3 in group A is JAUNE, as checked after the save.
		ecran.findViewById(R.id.RadioButtonA3).performClick();
		// colour B can't take colour A's yellow
		ecran.findViewById(R.id.RadioButtonB3).performClick();
		assertFalse(coche(R.id.RadioButtonB3));
		// The click on B3 is refused because it matches colour A, so B stays on B1, saved as
		// ROUGE.
		assertTrue(coche(R.id.RadioButtonB1));
		CheckBox defaut = (CheckBox) ecran.findViewById(R.id.chkUtiliserCirconferenceDefaut);
		assertFalse(ecran.findViewById(R.id.btnPierresDetail).isEnabled());
		defaut.performClick();
		// The details button starts disabled because the default circumference is in use;
		// unticking the box enables it and saves false.
		assertTrue(ecran.findViewById(R.id.btnPierresDetail).isEnabled());
		assertFalse(new Parametres(ecran).isUtiliserCirconferenceDefaut());
		controleur.pause().stop().destroy();

		Club club = clubEnregistre();
		assertEquals("Laval", club.getNom());
		assertEquals(3, club.getNbGlace());
		assertEquals(CouleurEnum.JAUNE, club.getCouleurA());
		assertEquals(CouleurEnum.ROUGE, club.getCouleurB());

		// Reopening fills the fields and radio buttons from ClubBD.
		ouvreClub();
		assertEquals("Laval", champ(R.id.edNomClub).getText().toString());
		assertEquals("3", champ(R.id.edNbGlace).getText().toString());
		assertTrue(coche(R.id.RadioButtonA3));
		assertTrue(coche(R.id.RadioButtonB1));
	}

	@Test
	public void nombreDeGlacesRequis() {
		// Turning off the default circumference enables the details button.
		new Parametres(RuntimeEnvironment.getApplication()).setUtiliserCirconferenceDefaut(false);
		ouvreClub();
		for (String nbGlace : new String[] {"", "0"}) {
			// Both "" and "0" are refused with a toast, and no screen is started.
			champ(R.id.edNbGlace).setText(nbGlace);
			ecran.findViewById(R.id.btnPierresDetail).performClick();
			assertEquals("Vous devez entrer le nombre de glaces", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(ecran).getNextStartedActivity());
		}
	}

	@Test
	public void circonferencesDesPierres() {
		new Parametres(RuntimeEnvironment.getApplication()).setUtiliserCirconferenceDefaut(false);
		ouvreClub();
		champ(R.id.edNbGlace).setText("3");
		ecran.findViewById(R.id.RadioButtonA4).performClick();
		ecran.findViewById(R.id.btnPierresDetail).performClick();
		Intent detail = shadowOf(ecran).getNextStartedActivity();
		// Clicking the details button has already stored the club, so its id can be read here.
		long idClub = clubEnregistre().getId();

		Activity pierres = Robolectric.buildActivity(PierreDetailActivity.class, detail).setup().get();
		ListView liste = (ListView) pierres.findViewById(R.id.lvPierres);
		TextView glace = (TextView) pierres.findViewById(R.id.tvGlaceNavigation);
		// Rows 0 and 8 both show stone 1, green for A4 and red for B's default, so 16 rows hold 8
		// stones per colour.
		assertEquals(16, liste.getAdapter().getCount());
		assertEquals("Glace 1", glace.getText().toString());
		View rangee = liste.getAdapter().getView(0, null, liste);
		assertEquals("1", ((TextView) rangee.findViewById(R.id.tvPierre)).getText().toString());
		assertEquals(R.drawable.pierre_verte, shadowOf(rangee.findViewById(R.id.tvPierre).getBackground()).getCreatedFromResId());
		View rangeeB = liste.getAdapter().getView(8, null, liste);
		assertEquals("1", ((TextView) rangeeB.findViewById(R.id.tvPierre)).getText().toString());
		assertEquals(R.drawable.pierre_rouge, shadowOf(rangeeB.findViewById(R.id.tvPierre).getBackground()).getCreatedFromResId());

		// In each row, the circumference field has the view id 0.
		EditText circonference = (EditText) rangee.findViewById(0);
		circonference.setText("3.30");
		// Losing focus records 3.30 for the stone; the 3.40 typed afterwards is only flagged.
		circonference.getOnFocusChangeListener().onFocusChange(circonference, false);
		circonference.setError(null);
		circonference.setText("3.40");
		assertNotNull(circonference.getError());

		pierres.findViewById(R.id.btnSuivant).performClick();
		PierreBD pierreBD = new PierreBD(pierres);
		pierreBD.open();
		// Moving to the next ice saved ice 1, and stone 0 kept 3.3, not the refused 3.40.
		assertEquals(3.3, pierreBD.getPierre(idClub, 1, 0).getCirconference(), 0.001);
		pierreBD.close();
		assertEquals("Glace 2", glace.getText().toString());
		// Ice 2 has no stored value and shows the default 3.00.
		assertEquals("3.00", liste.getAdapter().getItem(0));
		pierres.findViewById(R.id.btnSuivant).performClick();
		pierres.findViewById(R.id.btnSuivant).performClick();
		// With 3 ices, two more steps go 2 → 3 → 1 and reload the saved 3.30.
		assertEquals("Glace 1", glace.getText().toString());
		assertEquals("3.30", liste.getAdapter().getItem(0));
		// back to the default circumference: the stored stone follows
		circonference = (EditText) liste.getAdapter().getView(0, null, liste).findViewById(0);
		circonference.setText("3.00");
		circonference.getOnFocusChangeListener().onFocusChange(circonference, false);
		pierres.findViewById(R.id.btnPrecedent).performClick();
		// Going back from ice 1 wraps to ice 3 and saves ice 1 on the way.
		assertEquals("Glace 3", glace.getText().toString());
		pierreBD.open();
		// The stored stone follows the return to 3.00.
		assertEquals(3.0, pierreBD.getPierre(idClub, 1, 0).getCirconference(), 0.001);
		pierreBD.close();

		pierres.onBackPressed();
		// Back explicitly starts the club screen again.
		assertEquals(PierreClubActivity.class.getName(), shadowOf(pierres).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void modeClubSurEcranPrincipal() throws Exception {
		// Pairs and binds the box so the main screen can start timing.
		BoitierJalviVo boitier = Demarrage.prepareHote(BluetoothDevice.DEVICE_TYPE_CLASSIC);
		new Parametres(RuntimeEnvironment.getApplication()).setUtiliserCirconferenceDefaut(false);
		Club club = new Club();
		club.setNom("Laval");
		club.setNbGlace(3);
		club.setCouleurA(CouleurEnum.JAUNE);
		club.setCouleurB(CouleurEnum.NOIR);
		ClubBD clubBD = new ClubBD(RuntimeEnvironment.getApplication());
		clubBD.open();
		clubBD.insertClub(club);
		clubBD.close();

		ecran = Demarrage.lance();
		Spinner spClub = (Spinner) ecran.findViewById(R.id.spClub);
		Spinner spGlace = (Spinner) ecran.findViewById(R.id.spGlace);
		assertEquals("Laval", spClub.getSelectedItem());
		// The ice spinner has one entry for each of the club's 3 ices.
		assertEquals(3, spGlace.getCount());
		spGlace.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		// The chosen ice is saved as soon as it is selected.
		assertEquals(2, new Parametres(ecran).getSpGlaceDefautOrdinal());
		ecran.finish();

		ecran = Demarrage.lance();
		// The reopened screen restores the saved ice.
		assertEquals("Glace : 3", ((Spinner) ecran.findViewById(R.id.spGlace)).getSelectedItem());
		ecran.findViewById(R.id.btnDemarrer).performClick();
		Demarrage.attend(boitier, 1000);
		for (int pierre = 1; pierre <= 3; pierre++) {
			boitier.lancerPierre(1000000L * pierre, 1000000L * pierre + 100000L);
			// Each 31 s wait lets the preparation countdown end before the next throw.
			Demarrage.attend(boitier, 31000);
		}
		ListView liste = (ListView) ecran.findViewById(R.id.lvResultat);
		// Three throws give three rows.
		assertEquals(3, liste.getAdapter().getCount());
		// newest first: counters 2, 1, 0 are B2, A1, B1
		String[] attendus = {"2 NOIR", "1 JAUNE", "1 NOIR"};
		for (int rang = 0; rang < 3; rang++) {
			// Each row is a map read by its TvNoPierre and couleur keys.
			Map<?, ?> lancer = (Map<?, ?>) liste.getAdapter().getItem(rang);
			assertEquals(attendus[rang], lancer.get("TvNoPierre") + " " + lancer.get("couleur"));
		}
	}
}
