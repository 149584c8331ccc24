/*
 * Tests the settings screen. Edits are written to Parametres only when the screen pauses. The
 * circumference is checked against a valid range, and invalid text falls back to 3.00 when saved.
 * A unit change converts both the field and the stored stones exactly once, and the defaults
 * button resets every setting after a confirmation. The saved settings are also shown to change
 * the main screen's label and seek bar.
 */
package com.jalvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvivo.bd.Pierre;
import com.jalvivo.bd.PierreBD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ParametreActivityTest {

	/**
	 * Kept so tests can drive pause and resume, which trigger the save.
	 */
	private ActivityController<ParametreActivity> controleur;
	private Activity ecran;

	private void ouvre() {
		controleur = Robolectric.buildActivity(ParametreActivity.class).setup();
		ecran = controleur.get();
	}

	private EditText circonference() {
		return (EditText) ecran.findViewById(R.id.edCirconference);
	}

	private void choisit(int id, int position) {
		((Spinner) ecran.findViewById(id)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A fresh reader each time, so it sees what the screen last wrote.
	 */
	private Parametres parametres() {
		return new Parametres(RuntimeEnvironment.getApplication());
	}

	@Test
	public void modifierEtEnregistrer() throws Exception {
		Demarrage.prepareHote(BluetoothDevice.DEVICE_TYPE_CLASSIC);
		// A non-default pace time, so the assertion after the save shows it was reset when the
		// factor changed.
		parametres().setDraw1(5f);
		ouvre();
		// A comma decimal is accepted and stored as 3.1.
		circonference().setText("3,10");
		choisit(R.id.spFacteur, FacteurEnum.kmH.ordinal());
		choisit(R.id.spOrientationEcran, OrientationEnum.PAYSAGE.ordinal());
		choisit(R.id.spTempsPreparation, TempsPreparationEnum.seconde10.ordinal());
		// None of these choices opens a dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Saving happens here; the values are read only after the pause.
		controleur.pause();

		Parametres parametres = parametres();
		assertEquals(3.1f, parametres.getCirconference(), 0.001);
		assertEquals(FacteurEnum.kmH, parametres.getFacteurDefautEnum());
		assertEquals(OrientationEnum.PAYSAGE, parametres.getOrientationEcranEnum());
		assertEquals(10, parametres.getTempsPreparationDefautSeconde());
		// the pace times are reset for the new factor
		assertEquals(CalculTemps.convertTempsTLineHogTo(FacteurEnum.kmH, PesanteurEnum.DRAW1.getTempsDefautTlineHog()),
				parametres.getDraw1(), 0.001);

		Activity principal = Demarrage.lance();
		assertEquals("Votre pratique (Km/H)", ((TextView) principal.findViewById(R.id.tvNomPratique)).getText().toString());
		// The seek bar's maximum follows the saved preparation time, 10 seconds here.
		assertEquals(10, ((SeekBar) principal.findViewById(R.id.seekBar1)).getMax());
	}

	@Test
	public void saisieHorsBornes() {
		ouvre();
		circonference().setText("abc");
		// Unreadable text shows the valid range as the error.
		assertEquals("Valide:2.70/3.30", circonference().getError().toString());
		// typing clears the error, then the watcher judges the new text
		circonference().setError(null);
		circonference().setText("3.40");
		// 3.40 lies above 3.30, so it is flagged as well.
		assertNotNull(circonference().getError());
		controleur.pause();
		// Invalid text is saved as 3.0, and the field is rewritten to "3.00".
		assertEquals(3.0f, parametres().getCirconference(), 0.001);
		assertEquals("3.00", circonference().getText().toString());
	}

	@Test
	public void uniteConvertitChampEtPierres() {
		PierreBD pierreBD = new PierreBD(RuntimeEnvironment.getApplication());
		pierreBD.open();
		Pierre pierre = new Pierre();
		pierre.setIdClub(1);
		pierre.setIdGlace(1);
		pierre.setCirconference(3.0);
		// A stone stored at 3.0 in the starting unit, to check that the unit change reaches the
		// database.
		long id = pierreBD.insertPierre(pierre);
		pierreBD.close();

		ouvre();
		choisit(R.id.spUnite, UniteMesureEnum.CENTIMETRE.ordinal());
		// Converted with factor 30.48: 3.00 × 30.48 = 91.44.
		assertEquals("91.44", circonference().getText().toString());
		// out to the Bluetooth screen and back: the stones are converted once
		controleur.pause().resume().pause();
		assertEquals(UniteMesureEnum.CENTIMETRE, parametres().getUniteCirconferenceEnum());
		pierreBD.open();
		// The stored stone was converted once, from 3.0 to 91.44.
		assertEquals(91.44, pierreBD.getPierre(id).getCirconference(), 0.001);
		pierreBD.close();
	}

	@Test
	public void valeursParDefaut() {
		Demarrage.prepareHote(BluetoothDevice.DEVICE_TYPE_CLASSIC);
		ouvre();
		assertFalse(ecran.findViewById(R.id.chkActiveVoie).isEnabled());
		circonference().setText("3.20");
		choisit(R.id.spFacteur, FacteurEnum.fps.ordinal());
		choisit(R.id.spOrientationEcran, OrientationEnum.PAYSAGE.ordinal());
		choisit(R.id.spTempsPreparation, TempsPreparationEnum.seconde50.ordinal());

		// The defaults button asks first, and only the positive button resets.
		ecran.findViewById(R.id.btnValeurParDefaut).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3.00", circonference().getText().toString());
		// The default box is cleared too, even though prepareHote had saved one.
		assertEquals("Aucun", ((TextView) ecran.findViewById(R.id.tvJalviVoNameBTDefaut)).getText().toString());
		// Defaults: factor TLine2HogLine, PORTRAIT orientation, seconde30 preparation time.
		assertEquals(FacteurEnum.TLine2HogLine.ordinal(), ((Spinner) ecran.findViewById(R.id.spFacteur)).getSelectedItemPosition());
		assertEquals(OrientationEnum.PORTRAIT.ordinal(), ((Spinner) ecran.findViewById(R.id.spOrientationEcran)).getSelectedItemPosition());
		assertEquals(TempsPreparationEnum.seconde30.ordinal(), ((Spinner) ecran.findViewById(R.id.spTempsPreparation)).getSelectedItemPosition());

		// Tapping the box name opens the Bluetooth configuration screen.
		ecran.findViewById(R.id.tvJalviVoNameBTDefaut).performClick();
		assertEquals(BlueToothConfigurationActivity.class.getName(),
				shadowOf(ecran).getNextStartedActivity().getComponent().getClassName());
	}
}
