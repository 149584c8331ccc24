/*
 * Loads user settings from the app's default SharedPreferences into fields once, when the object
 * is constructed, and serves them through getters that read only those cached fields. Each setter
 * updates its field and then writes the same value back with a synchronous commit. One instance
 * therefore stays consistent with storage, while another Parametres built earlier keeps its own
 * stale copies. Keys are the names of the private ParaStr constants, except the ten timing values,
 * which are keyed by PesanteurEnum names. Timing defaults are derived from the factor setting, so
 * the constructor must read that setting first.
 */
package com.jalvivo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;

public class Parametres {

	public static final boolean DEBUG = false;

	public static final int VERSION_BD = 12;
	public static final int VERSION_PRO_BD = 12;
	public static final String NOM_BDD = "jalvivo.db";
	public static final String NOM_PRO_BDD = "chronocurlpro.db";

	public final static float CIRCONFERENCE_PIERRE_DEFAUT = 3.0f;
	public final static int POID_PIERRE_LBS_DEFAUT = 44;
	public final static int TEMPS_PREPARATION_DEFAUT = TempsPreparationEnum.seconde30.getTemps();
	public final static FacteurEnum FACTEUR_ENUM_DEFAUT = FacteurEnum.TLine2HogLine;
	/**
	 * Allowed deviation from the default circumference; PierreCirconferenceAdapter accepts 3.0 ±
	 * 0.3, that is 2.7 to 3.3, after passing both bounds through its unit converter.
	 */
	public static final float CIRCONFERENCE_TOLERENCE = 0.3f;

	public final static OrientationEnum ORIENTATION_DEFAUT = OrientationEnum.PORTRAIT;

	private final Context context;
	/**
	 * The application's default preferences file; every read and write in this class goes through
	 * it.
	 */
	private final SharedPreferences parametres;

	private String jalviVoDefaut;
	private OrientationEnum orientationEcran;
	private int tempsPreparationDefautSeconde;
	private FacteurEnum facteurDefautEnum;
	private float circonference;
	/**
	 * Five draw times, persisted under the DRAW1 to DRAW5 keys of PesanteurEnum; each has a
	 * millisecond getter that uses the same formula.
	 */
	private float draw1;
	private float draw2;
	private float draw3;
	private float draw4;
	private float draw5;
	/**
	 * Five further times, persisted under HACK, BUMPER, CONTROL, NORMAL and PEEL respectively, so
	 * tOut1 is the HACK value and tOut5 the PEEL value.
	 */
	private float tOut1;
	private float tOut2;
	private float tOut3;
	private float tOut4;
	private float tOut5;
	private String adresseJalviVoDefaut;
	private int spPratiqueDefautOrdinal;
	private int spClubDefautOrdinal;
	private int spGlaceDefautOrdinal;
	private boolean isVoixActiver;
	private long idClub;
	private boolean isUtiliserCirconferenceDefaut;
	private UniteMesureEnum uniteCirconference;

	public Parametres(final Context context) {
		this.context = context;
		// Every field is read here and never reloaded afterwards; a missing key yields the default
		// passed as the second argument.
		parametres = PreferenceManager.getDefaultSharedPreferences(context);
		circonference = parametres.getFloat(ParaStr.CIRCONFERENCE.name(), CIRCONFERENCE_PIERRE_DEFAUT);
		tempsPreparationDefautSeconde = parametres.getInt(
				ParaStr.TEMPS.name(), TEMPS_PREPARATION_DEFAUT);
		jalviVoDefaut = parametres.getString(ParaStr.JALVIVO.name(), "");
		// The orientation is stored as an ordinal and used as an array index, so a stored value
		// outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException here.
		orientationEcran = OrientationEnum.values()[parametres
				.getInt(ParaStr.ORIENTATION.name(), ORIENTATION_DEFAUT.ordinal())];
		// The factor is stored by constant name; Enum.valueOf throws IllegalArgumentException if
		// the stored string matches no FacteurEnum constant, and the same holds for the unit read
		// below.
		facteurDefautEnum = FacteurEnum.valueOf(parametres.getString(
				ParaStr.FACTEUR.name(), FACTEUR_ENUM_DEFAUT.name()));
		adresseJalviVoDefaut = parametres.getString(ParaStr.ADRESSE.name(), "");
		spPratiqueDefautOrdinal = parametres.getInt(ParaStr.SP_PRATIQUE_DEFAUT_ORDINAL.name(), 0);
		spGlaceDefautOrdinal = parametres.getInt(ParaStr.SP_GLACE_DEFAUT_ORDINAL.name(), 0);
		spClubDefautOrdinal = parametres.getInt(ParaStr.SP_CLUB_DEFAUT_ORDINAL.name(), 0);
		// When no choice was ever saved, voice defaults to a value that depends on the application
		// package name, see getActiveVoixDefaut.
		isVoixActiver = parametres.getBoolean(ParaStr.VOIXACTIVE.name(), getActiveVoixDefaut());
		idClub = parametres.getLong(ParaStr.IDCLUB.name(), 0);
		isUtiliserCirconferenceDefaut = parametres.getBoolean(
				ParaStr.UTILISER_CIRCONFERENCE_DEFAUT.name(), true);
		uniteCirconference = UniteMesureEnum.valueOf(parametres.getString(
				ParaStr.UNITE_CIRCONFERENCE.name(), UniteMesureEnum.PIED.name()));

		// Defaults for the timing values are converted with facteurDefautEnum, which is why the
		// factor is loaded above. A stored value is returned as is and not reconverted, so
		// changing the factor later leaves saved times untouched.
		draw1 = parametres.getFloat(PesanteurEnum.DRAW1.name(), CalculTemps.convertTempsTLineHogTo(
				facteurDefautEnum, PesanteurEnum.DRAW1.getTempsDefautTlineHog()));
		draw2 = parametres.getFloat(PesanteurEnum.DRAW2.name(), CalculTemps.convertTempsTLineHogTo(
				facteurDefautEnum, PesanteurEnum.DRAW2.getTempsDefautTlineHog()));
		draw3 = parametres.getFloat(PesanteurEnum.DRAW3.name(), CalculTemps.convertTempsTLineHogTo(
				facteurDefautEnum, PesanteurEnum.DRAW3.getTempsDefautTlineHog()));
		draw4 = parametres.getFloat(PesanteurEnum.DRAW4.name(), CalculTemps.convertTempsTLineHogTo(
				facteurDefautEnum, PesanteurEnum.DRAW4.getTempsDefautTlineHog()));
		draw5 = parametres.getFloat(PesanteurEnum.DRAW5.name(), CalculTemps.convertTempsTLineHogTo(
				facteurDefautEnum, PesanteurEnum.DRAW5.getTempsDefautTlineHog()));

		tOut1 = parametres.getFloat(PesanteurEnum.HACK.name(), CalculTemps.convertTempsTLineHogTo(
				facteurDefautEnum, PesanteurEnum.HACK.getTempsDefautTlineHog()));
		tOut2 = parametres.getFloat(PesanteurEnum.BUMPER.name(), CalculTemps.convertTempsTLineHogTo(
				facteurDefautEnum, PesanteurEnum.BUMPER.getTempsDefautTlineHog()));
		tOut3 = parametres.getFloat(PesanteurEnum.CONTROL.name(),
				CalculTemps.convertTempsTLineHogTo(facteurDefautEnum,
						PesanteurEnum.CONTROL.getTempsDefautTlineHog()));
		tOut4 = parametres.getFloat(PesanteurEnum.NORMAL.name(), CalculTemps.convertTempsTLineHogTo(
				facteurDefautEnum, PesanteurEnum.NORMAL.getTempsDefautTlineHog()));
		tOut5 = parametres.getFloat(PesanteurEnum.PEEL.name(), CalculTemps.convertTempsTLineHogTo(
				facteurDefautEnum, PesanteurEnum.PEEL.getTempsDefautTlineHog()));

	}

	/**
	 * Derived from the circumference on each call: the default 3.0 gives 3.0 / π ≈ 0.955, in
	 * whatever unit the circumference is held.
	 */
	public double getDiametre() {
		return circonference / Math.PI;
	}

	public String getJalviVoDefaut() {
		return jalviVoDefaut;
	}

	public void setJalviVoDefaut(String jalviVoDefaut) {
		this.jalviVoDefaut = jalviVoDefaut;
		// Setters share one pattern: open an editor, put the value, and commit, which writes to
		// storage synchronously before returning.
		final Editor edit = parametres.edit();
		edit.putString(ParaStr.JALVIVO.name(), jalviVoDefaut);
		edit.commit();
	}

	public boolean getActiveVoix() {
		return isVoixActiver;
	}

	public void setActiveVoix(boolean isVoixActiver) {
		this.isVoixActiver = isVoixActiver;
		final Editor edit = parametres.edit();
		edit.putBoolean(ParaStr.VOIXACTIVE.name(), isVoixActiver);
		edit.commit();
	}

	public String getAdresseJalviVoDefaut() {
		return adresseJalviVoDefaut;
	}

	public void setAdresseJalviVoDefaut(String adresseJalviVoDefaut) {
		this.adresseJalviVoDefaut = adresseJalviVoDefaut;
		final Editor edit = parametres.edit();
		edit.putString(ParaStr.ADRESSE.name(), adresseJalviVoDefaut);
		edit.commit();
	}

	public OrientationEnum getOrientationEcranEnum() {
		return orientationEcran;
	}

	public void setOrientationEcranEnum(OrientationEnum orientationEcran) {
		this.orientationEcran = orientationEcran;
		final Editor edit = parametres.edit();
		// Only the ordinal is saved, so inserting or reordering OrientationEnum constants changes
		// which orientation an existing saved value maps to.
		edit.putInt(ParaStr.ORIENTATION.name(), orientationEcran.ordinal());
		edit.commit();
	}

	public UniteMesureEnum getUniteCirconferenceEnum() {
		return uniteCirconference;
	}

	public void setUniteCirconferenceEnum(UniteMesureEnum uniteMesureEnum) {
		this.uniteCirconference = uniteMesureEnum;
		final Editor edit = parametres.edit();
		// Saved by name, matching the valueOf read in the constructor.
		edit.putString(ParaStr.UNITE_CIRCONFERENCE.name(), uniteCirconference.name());
		edit.commit();
	}

	public int getScreenOrientation() {
		// Starts from sensor-driven rotation and keeps it for any orientation other than PAYSAGE
		// and PORTRAIT, which map to fixed landscape and fixed portrait.
		int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		switch (orientationEcran) {
		case PAYSAGE:
			screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		case PORTRAIT:
			screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		default:
			break;
		}
		return screenOrientation;
	}

	public int getTempsPreparationDefautSeconde() {

		return tempsPreparationDefautSeconde;
	}

	public void setTempsPreparationDefautSeconde(int tempsPreparationDefautSeconde) {
		this.tempsPreparationDefautSeconde = tempsPreparationDefautSeconde;
		Editor edit = parametres.edit();
		edit.putInt(ParaStr.TEMPS.name(), tempsPreparationDefautSeconde);
		edit.commit();
	}

	public FacteurEnum getFacteurDefautEnum() {
		return facteurDefautEnum;
	}

	public void setFacteurDefautEnum(FacteurEnum facteurDefautEnum) {
		this.facteurDefautEnum = facteurDefautEnum;
		final Editor edit = parametres.edit();
		edit.putString(ParaStr.FACTEUR.name(), facteurDefautEnum.name());
		edit.commit();
	}

	public float getCirconference() {
		return circonference;
	}

	/**
	 * Stores only the circumference; getDiametre recomputes the diameter from it, so there is no
	 * separate diameter value to keep in sync.
	 */
	public void setDiametreAvecCirconference(float circonference) {
		this.circonference = circonference;
		parametres.edit().putFloat(ParaStr.CIRCONFERENCE.name(), circonference).commit();
	}

	public float getDraw1() {
		return draw1;
	}

	public long getDraw1ms() {
		// Divides by 21, scales by 1000 and truncates toward zero: a stored 2.7 gives 2.7 / 21 ×
		// 1000 ≈ 128.57, returned as 128.
		return (long) (draw1 / 21.0f * 1000.0f);
	}

	public void setDraw1(float draw1) {
		this.draw1 = draw1;
		// Only this key is written; the millisecond form is never stored and is recomputed by
		// getDraw1ms.
		parametres.edit().putFloat(PesanteurEnum.DRAW1.name(), draw1).commit();
	}

	public float getDraw2() {
		return draw2;
	}

	public long getDraw2ms() {
		return (long) (draw2 / 21.0f * 1000.0f);
	}

	public void setDraw2(float draw2) {
		this.draw2 = draw2;
		parametres.edit().putFloat(PesanteurEnum.DRAW2.name(), draw2).commit();
	}

	public float getDraw3() {
		return draw3;
	}

	public long getDraw3ms() {
		return (long) (draw3 / 21.0f * 1000.0f);
	}

	public void setDraw3(float draw3) {
		this.draw3 = draw3;
		parametres.edit().putFloat(PesanteurEnum.DRAW3.name(), draw3).commit();
	}

	public float getDraw4() {
		return draw4;
	}

	public long getDraw4ms() {
		return (long) (draw4 / 21.0f * 1000.0f);
	}

	public void setDraw4(float draw4) {
		this.draw4 = draw4;
		parametres.edit().putFloat(PesanteurEnum.DRAW4.name(), draw4).commit();
	}

	public float getDraw5() {
		return draw5;
	}

	public long getDraw5ms() {
		return (long) (draw5 / 21.0f * 1000.0f);
	}

	public void setDraw5(float draw5) {
		this.draw5 = draw5;
		parametres.edit().putFloat(PesanteurEnum.DRAW5.name(), draw5).commit();
	}

	public float gettOut1() {
		return tOut1;
	}

	public long gettOut1ms() {
		// Same conversion as the draw getters: a stored 2.0 gives 2.0 / 21 × 1000 ≈ 95.24,
		// returned as 95.
		return (long) (tOut1 / 21.0f * 1000.0f);
	}

	public void settOut1(float tOut1) {
		this.tOut1 = tOut1;
		// tOut1 is written under the HACK key, matching the key the constructor reads it from.
		parametres.edit().putFloat(PesanteurEnum.HACK.name(), tOut1).commit();
	}

	public float gettOut2() {
		return tOut2;
	}

	public long gettOut2ms() {
		return (long) (tOut2 / 21.0f * 1000.0f);
	}

	public void settOut2(float tOut2) {
		this.tOut2 = tOut2;
		parametres.edit().putFloat(PesanteurEnum.BUMPER.name(), tOut2).commit();
	}

	public float gettOut3() {
		return tOut3;
	}

	public long gettOut3ms() {
		return (long) (tOut3 / 21.0f * 1000.0f);
	}

	public void settOut3(float tOut3) {
		this.tOut3 = tOut3;
		parametres.edit().putFloat(PesanteurEnum.CONTROL.name(), tOut3).commit();
	}

	public float gettOut4() {
		return tOut4;
	}

	public long gettOut4ms() {
		return (long) (tOut4 / 21.0f * 1000.0f);
	}

	public void settOut4(float tOut4) {
		this.tOut4 = tOut4;
		parametres.edit().putFloat(PesanteurEnum.NORMAL.name(), tOut4).commit();
	}

	public float gettOut5() {
		return tOut5;
	}

	public long gettOut5ms() {
		return (long) (tOut5 / 21.0f * 1000.0f);
	}

	public void settOut5(float tOut5) {
		this.tOut5 = tOut5;
		parametres.edit().putFloat(PesanteurEnum.PEEL.name(), tOut5).commit();
	}

	public int getSpPratiqueDefautOrdinal() {
		return spPratiqueDefautOrdinal;
	}

	public void setSpPratiqueDefautOrdinal(int spPratiqueDefautOrdinal) {
		// The ordinal is stored as given, with no bounds check; 0 is what the constructor returns
		// when nothing was saved, as for the club and ice ordinals below.
		this.spPratiqueDefautOrdinal = spPratiqueDefautOrdinal;
		final Editor edit = parametres.edit();
		edit.putInt(ParaStr.SP_PRATIQUE_DEFAUT_ORDINAL.name(), spPratiqueDefautOrdinal);
		edit.commit();
	}

	public int getSpClubDefautOrdinal() {
		return spClubDefautOrdinal;
	}

	public void setSpClubDefautOrdinal(int spClubDefautOrdinal) {
		this.spClubDefautOrdinal = spClubDefautOrdinal;
		final Editor edit = parametres.edit();
		edit.putInt(ParaStr.SP_CLUB_DEFAUT_ORDINAL.name(), spClubDefautOrdinal);
		edit.commit();
	}

	public int getSpGlaceDefautOrdinal() {
		return spGlaceDefautOrdinal;
	}

	public void setSpGlaceDefautOrdinal(int spGlaceDefautOrdinal) {
		this.spGlaceDefautOrdinal = spGlaceDefautOrdinal;
		final Editor edit = parametres.edit();
		edit.putInt(ParaStr.SP_GLACE_DEFAUT_ORDINAL.name(), spGlaceDefautOrdinal);
		edit.commit();
	}

	public long getIdClub() {
		return idClub;
	}

	public void setIdClub(long idClub) {
		// 0 is the value read back when no club id was ever saved.
		this.idClub = idClub;
		parametres.edit().putLong(ParaStr.IDCLUB.name(), idClub).commit();
	}

	public boolean isUtiliserCirconferenceDefaut() {
		return isUtiliserCirconferenceDefaut;
	}

	public void setUtiliserCirconferenceDefaut(boolean isUtiliserCirconferenceDefaut) {
		this.isUtiliserCirconferenceDefaut = isUtiliserCirconferenceDefaut;
		parametres.edit()
				.putBoolean(ParaStr.UTILISER_CIRCONFERENCE_DEFAUT.name(),
						isUtiliserCirconferenceDefaut).commit();
	}

	/**
	 * Returns true only when the application context's package name equals one hard-coded value,
	 * so builds under any other package name start with voice off.
	 */
	private boolean getActiveVoixDefaut() {
		boolean activeVoixDefaut = false;
		final String packageName = context.getApplicationContext().getPackageName();
		if (packageName.equals("com.chronocurlpro2")) {
			activeVoixDefaut = true;
		}
		return activeVoixDefaut;
	}

	/**
	 * Constant names are the preference keys themselves, so renaming a constant makes any value
	 * saved under the old name unreachable and the default is used instead.
	 */
	private enum ParaStr {
		CIRCONFERENCE, TEMPS, ORIENTATION, JALVIVO, FACTEUR, ADRESSE, SP_PRATIQUE_DEFAUT_ORDINAL, VOIXACTIVE, IDCLUB, UTILISER_CIRCONFERENCE_DEFAUT, UNITE_CIRCONFERENCE, SP_CLUB_DEFAUT_ORDINAL, SP_GLACE_DEFAUT_ORDINAL
	}

}
