package com.jalvivo;

import java.util.Date;

/**
 * CalculTemps manager le temps de la quille entre le temps de debut et le temps
 * de fin Une méthode setObjectifTempsTlineHogLine permet de paramètrer le temps
 * en Tline à Hogline
 */
public class CalculTemps {
	private long tempsDebutMs = 0;
	private long tempsFinMs = 0;
	private long tempsShotCellMs = 0L;
	private double diametre;
	/**
	 * 2^32 - 1, the largest unsigned 32-bit counter value. Used when the start reading is larger
	 * than the end reading.
	 */
	private final long UNSIGNED_LONG_ARDUINO = 4294967295L;
	/**
	 * Counter ticks per second. A duration divided by this gives seconds.
	 */
	private static final long UNITE_TEMPS_ARDUINO = 1000000L;
	public final static int TEMPS_MIN_SHOT = 47000;

	/**
	 * 
	 * @param diametre
	 *            le diametre de la quille
	 */
	public CalculTemps(double diametre) {
		this.diametre = diametre;
		setTempsDebutMs(0);
		setTempsFinMs(0);
	}

	public void setTempsDebutMs(long tempsDebutMs) {
		this.tempsDebutMs = tempsDebutMs;
	}

	public long getTempsDebutMs() {
		return tempsDebutMs;
	}

	/**
	 * enregistre le temps de fin et calcule
	 * 
	 * @param tempsFinMs
	 *            le temps de fin en ms
	 */
	public void setTempsFinMs(long tempsFinMs) {
		// Every end time, including the 0 set by reset, also stamps the current wall-clock time
		// into tempsShotCellMs.
		final Date dateEnregistrementShotCell = new Date();
		setTempsShotCellMs(dateEnregistrementShotCell.getTime());

		this.tempsFinMs = tempsFinMs;
	}

	/**
	 * Permet de paramètre un temps en ms de Tline à HogLine. Le calcul se fait
	 * d'après le temps entre Tline à HogLine mais on peut paramétrer un temps
	 * de BackLine à HogLine par exemple. Les temps se calcule en suite depuis
	 * toutes les façon entre BackLine, TLine, HogLine et Vitesse.
	 * 
	 * @param newTempsTLinetToHogLine
	 *            le nouveau temps en fonction d'un partiel souhaité en ms
	 */
	public void setObjectifTempsTlineHogLine(double newTempsTLinetToHogLine) {
		tempsDebutMs = 0;
		// The start is set to 0, so the duration equals this end value. The cast truncates toward
		// zero.
		tempsFinMs = (long) (UNITE_TEMPS_ARDUINO * newTempsTLinetToHogLine / FacteurEnum.TLine2HogLine
				.getFacteur());
	}

	/**
	 * Permet de paramètre un temps en ms d'une distance souhaité à une autre.
	 * 
	 * @param newTemps
	 *            le nouveau temps en fonction d'un partiel souhaité en ms
	 *
	 * @param fromTo
	 *            le facteur de départ à arrivée
	 */
	public void setObjectifTempsTlineHogLine(double newTemps, FacteurEnum fromTo) {
		tempsDebutMs = 0;
		tempsFinMs = (long) (UNITE_TEMPS_ARDUINO * newTemps / fromTo.getFacteur());
	}

	public long getTempsFinMs() {
		return tempsFinMs;
	}

	public long getDureeMS() {
		// When start is larger than end, the counter wrapped: start is overwritten in place with
		// start - 2^32, so the duration runs across the wrap. The field stays changed.
		if (tempsDebutMs > tempsFinMs) {
			tempsDebutMs = tempsDebutMs - UNSIGNED_LONG_ARDUINO - 1;
		}
		return tempsFinMs - tempsDebutMs;
	}

	public double getCalcul(FacteurEnum facteur) {
		// 999 is returned for any factor not handled below.
		double retour = 999;
		switch (facteur) {

		case TLine2HogLine:
			retour = getTLine2HogLine();
			break;
		case kmH:
			retour = getKmH();
			break;
		case mpH:
			retour = getMpH();
			break;
		case mps:
			retour = getMpS();
			break;
		case BackLine2TLine:
			retour = getBackLine2TLine();
			break;
		case BackLine2HogLine:
			retour = getBackLine2HogLine();
			break;
		case Hog2HogLine:
			retour = getHog2HogLine();
			break;
		case fps:
			retour = getFpS();
		default:
			break;
		}
		return retour;
	}

	/**
	 * retourne le résultat en Hog par Hogline.
	 */
	private double getHog2HogLine() {
		// Example: a BackLine to HogLine result of 5 gives (5 - 1) * 5 = 20.
		return (getBackLine2HogLine() - 1) * 5;
	}

	/**
	 * Temps BackLine à TLine en sec, paramètré dans le facteur
	 */
	private double getBackLine2TLine() {
		// The cast to int drops any fraction of the factor.
		return getTempsFactoriseSec((int) FacteurEnum.BackLine2TLine.getFacteur());
	}

	private double getBackLine2HogLine() {
		return getTempsFactoriseSec((int) FacteurEnum.BackLine2HogLine
				.getFacteur());
	}

	/**
	 * Temps TLine à HogLine en sec voir la doc de la classe
	 */
	private double getTLine2HogLine() {
		return getTempsFactoriseSec((int) FacteurEnum.TLine2HogLine.getFacteur());
	}

	private double getKmH() {
		double kmH = 0;
		// A zero duration gives 0 instead of dividing by zero.
		if (getDureeMS() != 0)
			kmH = FacteurEnum.kmH.getFacteur() * diametre / getDureeMS()
					* UNITE_TEMPS_ARDUINO;
		return kmH;
	}

	private double getMpS() {
		double mps = 0;
		if (getDureeMS() != 0)
			mps = FacteurEnum.mps.getFacteur() * diametre / getDureeMS()
					* UNITE_TEMPS_ARDUINO;
		return mps;
	}

	private double getMpH() {
		double mph = 0;
		if (getDureeMS() != 0)
			mph = FacteurEnum.mpH.getFacteur() * diametre / getDureeMS()
					* UNITE_TEMPS_ARDUINO;
		return mph;
	}

	private double getFpS() {
		double fps = 0;
		if (getDureeMS() != 0)
			fps = FacteurEnum.fps.getFacteur() * diametre / getDureeMS()
					* UNITE_TEMPS_ARDUINO;
		return fps;
	}

	/**
	 * Transforme un temps avec le diamètre prédefini et les unité déjà animé
	 * par par le facteur
	 */
	private double getTempsFactoriseSec(int newDistancePied) {
		double temps = 0;

		// A zero diameter gives 0 instead of dividing by zero.
		if (diametre != 0) {
			temps = getDureeMS() * newDistancePied
					/ (UNITE_TEMPS_ARDUINO * diametre);
		}

		return temps;
	}

	/**
	 * Reset les temps
	 */
	public void resetTemps() {
		setTempsDebutMs(0);
		setTempsFinMs(0);
	}

	/**
	 * Ces conversions de temps sont possible uniquement si on appuis sur le
	 * roulant au moment de la première ligne Elle permet de convertir toutes les
	 * 3 portions de temps distance et vitesse en TLine HogLine
	 */
	public static float convertTempsTLineHogTo(FacteurEnum fromTo,
			float newTemps) {
		float tempsConverti = 0;
		// Time portions scale in proportion to the TLine2HogLine factor. Speeds are converted
		// inversely.
		switch (fromTo) {
		case BackLine2TLine:
		case BackLine2HogLine:
		case TLine2HogLine:
			tempsConverti = fromTo.getFacteur() * newTemps
					/ FacteurEnum.TLine2HogLine.getFacteur();

			break;
		case kmH:
		case mpH:
		case mps:
			// A zero speed gives 0 instead of dividing by zero.
			if (newTemps != 0) {
				tempsConverti = FacteurEnum.TLine2HogLine.getFacteur()
						/ newTemps * fromTo.getFacteur();
			}
			break;
		default:
			break;
		}

		return tempsConverti;
	}

	/**
	 * Ces conversions de temps sont possible uniquement si on appuis sur le
	 * roulant au moment de la première ligne Elle permet de convertir toutes les
	 * 3 portions vitesse en km
	 * 
	 * @param newKmH à spécifier en km
	 */
	public static double convertKmhTo(FacteurEnum fromTo, double newKmH) {
		double conversion = 0;
		if (newKmH != 0) {
			switch (fromTo) {
			case BackLine2TLine:
			case BackLine2HogLine:
			case TLine2HogLine:
				// 0.9113444 converts km/h to ft/s, so 10 km/h is about 9.11 ft/s. The time is the
				// factor divided by that speed.
				double newFps = newKmH * 0.9113444;
				conversion = fromTo.getFacteur() / newFps;
				break;
			case kmH:
				conversion = newKmH;
				break;
			case mpH:
				// km/h to mph, so 100 km/h gives about 62.14 mph.
				conversion = newKmH * 0.6213711;
				break;
			case mps:
				// km/h to m/s, so 36 km/h gives 10 m/s.
				conversion = newKmH * 0.2777777778;
				break;
			default:
				break;
			}
		}
		return conversion;
	}

	/**
	 * The argument is a circumference, stored as a diameter. For example, 31.4159 gives 10.
	 */
	public void setDiametre(double circonference) {
		this.diametre = circonference / Math.PI;
	}

	public long getTempsShotCellMs() {
		return tempsShotCellMs;
	}

	/**
	 * Enregistre le temps du shot cell
	 * 
	 * @param tempsShotCell
	 *            à spécifier en ms
	 */
	public void setTempsShotCellMs(long tempsShotCell) {
		this.tempsShotCellMs = tempsShotCell;
	}

}
