/*
 * Drives one Bluetooth laser device through a timed shot session: it parses the device's text
 * replies, runs countdown and timeout timers, and reports each event to an Android Handler as a
 * Message carrying a Bundle. Incoming text goes through traiteRetour, which buffers it with
 * commandesValide, splits it into complete lines and dispatches on each line's first character.
 * Outgoing commands also travel through the Handler, via sendToArduino and delegate, as
 * sendMessageToDevice events. The enPause flag is shared by the parser and the timers. The
 * preparation countdown starts a flashing laser warning in its last five seconds and a calibration
 * request in its last three.
 */
package com.jalvivo;

import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import com.jalvivo.tread.CalibrationAsyncTask;
import com.jalvivo.tread.CheckBatteryAsyncTask;
import com.jalvivo.tread.ValidationShotAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

public class JalvivoControl {

	/**
	 * Digits that follow the first character of the latest start command; reset to empty when the
	 * shot validation task times out.
	 */
	private String tempsDebut = "";
	private String tempsFin = "";
	/**
	 * Receive buffer holding the trailing fragment of the last chunk that has not yet been ended
	 * by "\r".
	 */
	private String commandeNonTraite = "";

	/**
	 * While true, traiteRetour handles only battery readings and calibration replies. Calibration,
	 * the laser warning and a detected shot all set it.
	 */
	private boolean enPause = false;

	private final int TempsAvantTimeOutCalibration = 3; // 3 Seconde
	private final int TempsAvantTimeOutShotValide = 5; // 5 Seconde

	private final int TempsPreparationDepartCalibration = 3; // 3 Seconde
	private final int TempsDepartFlashAvertissement = 5; // 5 Seconde

	private final Handler mHandler;
	private final BluetoothDevice peripheral;

	private final Parametres parametre;

	// Lance le timer validationshot si aucun signal d'arret
	private float timerCountDown = 2;
	/**
	 * Timeout for a shot: if no end reply arrives first, it clears the start time and reports
	 * timeOutShotValidation.
	 */
	private ValidationShotAsyncTask timerShot = new ValidationShotAsyncTask() {

		@Override
		public void resetJalvivo() {
			tempsDebut = "";
			delegate(JalvivoControlEnum.timeOutShotValidation, getPeripheral().getAddress());
		}
	};

	// Lance le timer demande calibration si aucune reponse
	private CalibrationAsyncTask timerCalibration = new CalibrationAsyncTask() {

		@Override
		public void resetJalvivo() {
			timerCalibration.cancel(true);
			delegate(JalvivoControlEnum.timeOutCalibration, getPeripheral().getAddress());
		}
	};

	private double IntervalPreparation = 1;
	private boolean isTimerFlashAvertissementRunning = false;
	/**
	 * Starts as a placeholder, so stopTimerPreparation and invalidateAllTimer always have a
	 * non-null timer to cancel.
	 */
	private TimerPreparation timerPreparation = new TimerPreparation(1000, 1);
	// Timer avec flash avertissement du laser
	private long intervalFlashAvertissement = 100; // 100ms
	private long timerFlashAvertissementCountDown = 2000; // 2 secondes.
	private TimerFlashAvertissement timerFlashAvertissement = null;

	// verification de la batterie du jumeau
	private double timerCheckBatterieCountDown = 1500;
	/**
	 * Battery polling loop: each time the task finishes, it requests a voltage reading and
	 * schedules a new task.
	 */
	private CheckBatteryAsyncTask timerCheckBatterie = new CheckBatteryAsyncTask() {

		@Override
		public void resetJalvivo() {
			timerCheckBatterie.cancel(true);

			demandeVerificationBatterie();

			startTimerCheckBatterie();
		}
	};

	public JalvivoControl(Handler mHandler, BluetoothDevice peripheral, Parametres parametre) {
		super();

		this.mHandler = mHandler;

		this.peripheral = peripheral;

		this.parametre = parametre;
	}

	private void fermeBTJumeau() {
		// Chooses the software close command when the device name contains "BLE" in any letter
		// case, and the hardware close command otherwise.
		if (peripheral.getName().toUpperCase().contains("BLE")) {
			sendToArduino(CommandEnum.DemandeFermeSoftware);
		} else {
			sendToArduino(CommandEnum.DemandeFermeHardware);
		}

	}

	public void traiteRetour(String codeArduino) {

		for (String commande : commandesValide(codeArduino)) {

			char code = commande.toUpperCase().charAt(0);

			// A paused controller ignores everything except battery readings and calibration
			// replies.
			if (!enPause || (code == CommandEnum.Voltmetre.getCommandeChar() || (enPause && code == CommandEnum.RetourCalibrationJ.getCommandeChar()))) {

				if (code == CommandEnum.PierreDebutC.getCommandeChar()) {
					// A new start reading arms the validation timeout and replaces any earlier
					// start time, clearing the old end time.
					startTimerShotValide();

					tempsFin = "";
					tempsDebut = commande.substring(1);
				} else if (code == CommandEnum.PierreFinH.getCommandeChar()) {

					// An end reply stops the shot timeout before any result is reported.
					timerShot.cancel(true);

					if (tempsDebut != "") {
						tempsFin = commande.substring(1);

						// parseLong throws NumberFormatException if either stored reading is not a
						// plain integer.
						if (isVibration(Long.parseLong(tempsDebut), Long.parseLong(tempsFin))) {
							if (!enPause) {
								delegate(JalvivoControlEnum.vibrationDetecte, getPeripheral().getAddress());
							}
						} else {
							// A real shot pauses the controller and turns the laser off. The
							// report carries the phone's current clock time plus the device's raw
							// start and end readings.
							enPause = true;
							sendToArduino(CommandEnum.DemandeLaserOffF0);
							delegate(JalvivoControlEnum.retourShot, getPeripheral().getAddress(), Long.toString(System.currentTimeMillis()), tempsDebut, tempsFin);
						}
					}

				} else if (code == CommandEnum.Voltmetre.getCommandeChar()) {
					checkValeurBatterie(commande.substring(1));
				} else if (code == CommandEnum.RetourCalibrationJ.getCommandeChar()) {

					timerCalibration.cancel(true);
					delegate(JalvivoControlEnum.retourCalibration, getPeripheral().getAddress(), commande.substring(1), "", "");

				} else if (code == CommandEnum.RetourCapteurNoirN.getCommandeChar()) {
					// reponse a la demande N de verification du capteur noir
					// de
					// calibration

					delegate(JalvivoControlEnum.retourCapteurNoir, getPeripheral().getAddress(), commande.substring(1), "", "");

				}
			}
		}

	}

	/**
	 * Returns only complete lines with their "\r" removed. For example, "A10\r\nB2" yields ["A10"]
	 * and keeps "B2", and a later "0\r\n" then completes "B20".
	 */
	private ArrayList<String> commandesValide(String data) {

		// Ajoute la chaine data à ce qui n'a pas ete traite
		commandeNonTraite += data;

		// split drops trailing empty strings, so input ending in "\r\n" leaves no empty final
		// element.
		ArrayList<String> commandes = new ArrayList<String>(Arrays.asList(commandeNonTraite.split("\n")));

		for (int i = 0; i < commandes.size(); i++) {
			// A piece without "\r" is still incomplete. If several such pieces occur, the last one
			// is the one kept in the buffer.
			if (!commandes.get(i).contains("\r")) {
				// la commande est incomplete, on la garde pour l'analyse
				// suivante
				commandeNonTraite = commandes.get(i);
				commandes.remove(i);

				// ajuste l'index
				i--;
			} else {
				// une commande est complete
				commandes.set(i, commandes.get(i).substring(0, commandes.get(i).length() - 1));
				// Lines shorter than two characters are dropped, so every line returned has at
				// least one character after its code for substring(1).
				if (commandes.get(i).length() < 2) {
					// La commande est <2 caracteres
					// on la supprime
					commandes.remove(i);

					// ajuste l'index
					i--;
				}
			}
		}

		// If every piece was complete, the buffer still holds the whole joined text, which
		// contains "\r", so it is emptied here.
		if (commandeNonTraite.contains("\r")) {
			commandeNonTraite = "";
		}

		return commandes;

	}

	/**
	 * Does not write to the device itself. It posts a sendMessageToDevice event whose extra is the
	 * command text, and it always returns true.
	 */
	private boolean sendToArduino(CommandEnum commandeEnum) {

		String msg = commandeEnum.getCommande();
		delegate(JalvivoControlEnum.sendMessageToDevice, getPeripheral().getAddress(), msg, "", "");
		return true;
	}

	private boolean isVibration(long tempsDebutMS, long tempsFinMS) {

		// CalculTemps works out the duration from the two device readings in milliseconds.
		CalculTemps calculTemps = new CalculTemps(0);
		calculTemps.setTempsDebutMs(tempsDebutMS);
		calculTemps.setTempsFinMs(tempsFinMS);

		// A duration of TEMPS_MIN_SHOT or less counts as vibration. Anything longer is reported as
		// a shot.
		return calculTemps.getDureeMS() <= CalculTemps.TEMPS_MIN_SHOT;

	}

	/**
	 * Stops the calibration, shot and preparation tasks and drops the flash timer, but leaves the
	 * battery polling loop running.
	 */
	public void invalidateAllTimer() {

		timerCalibration.cancel(true);
		timerShot.cancel(true);
		timerPreparation.cancel();
		if (timerFlashAvertissement != null) {
			timerFlashAvertissement.cancel();
			timerFlashAvertissement = null;
		}

	}

	private void startTimerFlashAvertissement() {
		enPause = true;

		// The cast holds because CountDownTimer.start() returns the same timer instance.
		timerFlashAvertissement = (TimerFlashAvertissement) new TimerFlashAvertissement(timerFlashAvertissementCountDown, intervalFlashAvertissement).start();
	}

	/************************************************
	 * START SHOT TIMER
	 ***********************************************/
	public void startTimerCalibration() {
		// Only one calibration task runs at a time. A new AsyncTask instance is built each time
		// because an AsyncTask can be executed only once.
		if (timerCalibration.getStatus() != AsyncTask.Status.RUNNING) {

			enPause = true;
			sendToArduino(CommandEnum.DemandeCalibrationI);

			// Prepare le timeout de calibration
			timerCountDown = TempsAvantTimeOutCalibration;

			timerCalibration = new CalibrationAsyncTask() {

				@Override
				public void resetJalvivo() {

					timerCalibration.cancel(true);

					delegate(JalvivoControlEnum.timeOutCalibration, getPeripheral().getAddress());

				}

			};

			timerCalibration.execute();

		}
	}

	private void startTimerShotValide() {

		// No shot timeout is armed while the laser warning is flashing.
		if (!isTimerFlashAvertissementRunning) {

			// Preapre le timeout du shot valide
			timerCountDown = TempsAvantTimeOutShotValide;

			timerShot = new ValidationShotAsyncTask() {

				@Override
				public void resetJalvivo() {
					tempsDebut = "";
					delegate(JalvivoControlEnum.timeOutShotValidation, getPeripheral().getAddress());
				}
			};

			timerShot.execute();

		}

	}

	public void startTimerPreparation() {
		// Uses a one-second tick. With a 10-second preparation time it runs for 10000 ms, and
		// onTick reports the remaining milliseconds each second.
		timerPreparation = (TimerPreparation) new TimerPreparation(parametre.getTempsPreparationDefautSeconde() * 1000, 1000).start();
	}

	public void stopTimerPreparation() {
		timerPreparation.cancel();
	}

	private void startTimerCheckBatterie() {
		if (timerCheckBatterie.getStatus() != AsyncTask.Status.RUNNING) {

			timerCheckBatterie = new CheckBatteryAsyncTask() {

				@Override
				public void resetJalvivo() {
					timerCheckBatterie.cancel(true);
					demandeVerificationBatterie();
					startTimerCheckBatterie();

				}
			};

			timerCheckBatterie.execute();
		}
	}

	/*********************************************
	 * METHODE CALLER TIMER
	 *********************************************/

	public void demandeVerificationBatterie() {
		sendToArduino(CommandEnum.DemandeVoltMetre);
	}

	/**
	 * parseInt throws on text that is not a plain integer. "3750" reports batterieFaible, while
	 * "3800" and above report nothing.
	 */
	private void checkValeurBatterie(String voltMv) {

		if (Integer.parseInt(voltMv) < 3800) {
			delegate(JalvivoControlEnum.batterieFaible, getPeripheral().getAddress());
		}

	}

	private class TimerPreparation extends CountDownTimer {

		public TimerPreparation(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Flash laser pendant les 5 dernieres secondes
			if (millisUntilFinished <= (TempsDepartFlashAvertissement * 1000) && timerFlashAvertissement == null) {
				startTimerFlashAvertissement();
			}

			// Calibration is requested in the last 3 s, and only when no calibration task is
			// running.
			if (millisUntilFinished <= (TempsPreparationDepartCalibration * 1000) && timerCalibration.getStatus() != AsyncTask.Status.RUNNING) {
				startTimerCalibration();
			}
			// A zero remainder cancels the countdown instead of reporting it.
			if (millisUntilFinished != 0) {
				delegate(JalvivoControlEnum.countdownPreparation, getPeripheral().getAddress(), Long.toString(millisUntilFinished), "", "");

			} else {
				timerPreparation.cancel();
			}
		}

	}

	private class TimerFlashAvertissement extends CountDownTimer {

		public TimerFlashAvertissement(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Clearing this flag lets startTimerShotValide arm the shot timeout again.
			isTimerFlashAvertissementRunning = false;

		}

		@Override
		public void onTick(long millisUntilFinished) {

			isTimerFlashAvertissementRunning = true;

			// The laser is on and off by turns, one 100 ms tick each.
			if ((millisUntilFinished / intervalFlashAvertissement) % 2 == 0) {

				laser(true);

			} else {
				laser(false);
			}

			if (millisUntilFinished <= (2 - intervalFlashAvertissement * 2)) {
				timerFlashAvertissement.cancel();

				timerFlashAvertissement = null;

			}

		}

	}

	private BluetoothDevice getPeripheral() {
		return peripheral;
	}

	/**
	 * Pausing also sends the laser-on command. Resuming only clears the flag.
	 */
	public void setPause(boolean demandeON) {

		enPause = demandeON;

		if (demandeON) {
			sendToArduino(CommandEnum.DemandeLaserOnF1);
		}

	}

	public void laser(boolean on) {

		if (on) {
			sendToArduino(CommandEnum.ouvrirLaserAnAr);
		} else {
			sendToArduino(CommandEnum.DemandeLaserOffF0);
		}

	}

	/******************************** HANDLE STUFF ******************************/

	public enum JalvivoControlEnum {
		/**
		 * Each constant's number becomes Message.what in delegate. For example, retourShot is
		 * posted as 1001.
		 */
		retourShot(1001), retourCalibration(1002), retourCapteurNoir(1003), timeOutCalibration(1004), timeOutShotValidation(1005), vibrationDetecte(1006), countdownPreparation(
				1007), sendMessageToDevice(1008), batterieFaible(1009);

		private final int messageId;

		private JalvivoControlEnum(int messageId) {
			this.messageId = messageId;
		}

		public int getMessageId() {
			return messageId;
		}

	}

	public enum JalvivoControlExtraEnum {
		/**
		 * Each constant's Bundle key is the same text as its name.
		 */
		ADRESSE_DEVICE("ADRESSE_DEVICE"), TEMPS_PREPARATION_RESTANT("TEMPS_PREPARATION_RESTANT"), RETOUR_CALIBRATION("RETOUR_CALIBRATION"), RETOUR_CAPTEUR_NOIR(
				"RETOUR_CAPTEUR_NOIR"), TEMP_REEL("TEMP_REEL"), TEMP_DEBUT("TEMP_DEBUT"), TEMP_FIN("TEMP_FIN"), MESSAGE_TO_DEVICE("MESSAGE_TO_DEVICE"), MESSAGE("MESSAGE"), EN_PAUSE(
				"EN_PAUSE"), RESULTAT("RESULTAT");

		private final String extra;

		private JalvivoControlExtraEnum(String extra) {
			this.extra = extra;
		}

		public String getExtra() {
			return extra;
		}
	}

	private void delegate(JalvivoControlEnum jalvivoControlEnum, String adresseDevice, String extra, String extra2, String extra3) {
		Bundle bundle = new Bundle();

		// Every event carries the device address. The other extras are stored only for the event
		// kinds listed below, and other events ignore them.
		bundle.putString(JalvivoControlExtraEnum.ADRESSE_DEVICE.getExtra(), adresseDevice);

		switch (jalvivoControlEnum) {
		case retourShot:
			bundle.putString(JalvivoControlExtraEnum.TEMP_REEL.getExtra(), extra);
			bundle.putString(JalvivoControlExtraEnum.TEMP_DEBUT.getExtra(), extra2);
			bundle.putString(JalvivoControlExtraEnum.TEMP_FIN.getExtra(), extra3);
			break;
		case retourCalibration:
			bundle.putString(JalvivoControlExtraEnum.RETOUR_CALIBRATION.getExtra(), extra);
			break;
		case retourCapteurNoir:
			bundle.putString(JalvivoControlExtraEnum.RETOUR_CAPTEUR_NOIR.getExtra(), extra);
			break;
		case countdownPreparation:
			bundle.putString(JalvivoControlExtraEnum.TEMPS_PREPARATION_RESTANT.getExtra(), extra);
			break;
		case sendMessageToDevice:
			bundle.putString(JalvivoControlExtraEnum.MESSAGE_TO_DEVICE.getExtra(), extra);
			break;
		default:
			break;

		}

		// obtainMessage reuses a pooled Message. sendMessage then queues it for the Handler's
		// thread.
		Message msg = mHandler.obtainMessage(jalvivoControlEnum.getMessageId());

		msg.setData(bundle);

		mHandler.sendMessage(msg);

	}

	/**
	 * Posts an event that has only the device address, filling the unused extras with empty
	 * strings.
	 */
	private void delegate(JalvivoControlEnum jalvivoControlEnum, String adresseDevice) {
		delegate(jalvivoControlEnum, adresseDevice, "", "", "");
	}

}
