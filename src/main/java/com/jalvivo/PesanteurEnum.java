/*
 * Lists named timing presets, each carrying a default time, with AUCUN at 0.0; Parametres keys its
 * saved timings by these names. getTempsMS returns the default divided by 21, so 2.7 gives about
 * 0.129.
 */
package com.jalvivo;

import java.util.Locale;

public enum PesanteurEnum {
	AUCUN(0.0f), DRAW1(2.7f), DRAW2(2.8f), DRAW3(2.9f), DRAW4(3.0f), DRAW5(3.1f), HACK(2.6f), BUMPER(2.4f), CONTROL(
			2.2f), NORMAL(2.0f), PEEL(1.9f);

	private PesanteurEnum(float tempsDefautTlineHog) {
		this.tempsDefautTlineHog = tempsDefautTlineHog;
	}

	private float tempsDefautTlineHog;

	public float getTempsDefautTlineHog() {
		return tempsDefautTlineHog;
	}

	public float getTempsMS() {
		return tempsDefautTlineHog / 21.0f;
	}

	public boolean isDraw() {
		if (name().toUpperCase(Locale.ROOT).startsWith("DRAW")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * DRAW1 yields "(2.7)\tDRAW1"; AUCUN yields just its name.
	 */
	public String getDescPlusTemps() {
		if (name().equals(AUCUN.name())) {
			return name();
		} else {
			return "(".concat(String.valueOf(tempsDefautTlineHog)).concat(")\t").concat(name());
		}
	}

}
