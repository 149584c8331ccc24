/*
 * Splits text received from the device into lines and hands each to the abstract execCommandeRecu.
 * It also drives the shot and calibration state held in the flags attendLancer, isSensorNoir,
 * doitCalibrer and enStartup. coupureLaserC and retourLaserH take start and end timestamps, which
 * CalculTemps combines into a duration that is checked before shotValide is called. Timeouts run
 * in async tasks that are cancelled and replaced as replies arrive, and their expiry goes to
 * abstract error callbacks. setDiametre must be called before any timing method, because
 * calculTemps starts null.
 */
package com.jalvivo;

import android.graphics.Color;

import com.jalvivo.tread.CalibrationAutomatiqueAsyncTask;
import com.jalvivo.tread.IdentificationDeviceLaserAsyncTask;
import com.jalvivo.tread.ValidationSensorNoirAsyncTask;
import com.jalvivo.tread.ValidationShotAsyncTask;

/**
 * Manage touch calculation from Jalvivo device
 */
public abstract class JalvivoDeviceShot {
    /**
     * retourCalibrationJ requires sensitivity strictly above this, so a sensitivity of 3 fails and
     * 4 passes.
     */
    private static final int SENSIBILITE_MIN = 3;/** minimum sensor value for validation**/
    /**
     * BluetoothService
     */
    private final BluetoothService bt;
    /**
     * Device start up flag
     */
    private boolean enStartup = false;
    /**
     * waiting for shot flag
     */
    private boolean attendLancer = false;
    /**
     * Order returned from Jalvivo device
     */
    private String commandeRecu = "";
    /**
     * Stays null until setDiametre first runs; coupureLaserC, retourLaserH, getResultat and the
     * time getters dereference it.
     */
    private CalculTemps calculTemps;
    private SensorClass sensorClass;
    private IdentificationDeviceLaserAsyncTask identificationDeviceLaserAsyncTask = null;
    private ValidationShotAsyncTask validationShotAsyncTask = null;
    /**
     * Starts true, so the first validationJalvivo call runs the sensor check.
     */
    private boolean isSensorNoir = true;
    private ValidationSensorNoirAsyncTask validationSensorNoirAsyncTask = null;
    /**
     * Read only when a ValidationSensorNoirAsyncTask is constructed, so later changes affect the
     * next task, not a running one.
     */
    private boolean doitCalibrer = true;
    private CalibrationAutomatiqueAsyncTask calibrationAutomatiqueAsyncTask = null;

    public JalvivoDeviceShot(BluetoothService bt) {
        this.bt = bt;
    }

    public BluetoothService getBt() {
        return bt;
    }

    /**
     * The default is an empty string. execCommandeRecu and setPret receive this value from this
     * class, so an override is how a device is identified to them.
     */
    public String getJalviVoNom() {
        return "";
    }

    public String getJalviVoAdresse() {
        return "";
    }

    public boolean isAttendLancer() {
        return attendLancer;
    }

    public void setAttendLancer(boolean attendLancer) {
        this.attendLancer = attendLancer;
    }

    //Manage commands receiving from Jalvivo Device
    public void commandeRecuData(String data) {
        // indexFinLigne marks the start of unread text. The loop runs while another \n lies at or
        // after it and no error is flagged. Trace: with "C12" carried and data "34\r\nH5", the
        // third branch cuts "34" at the \r\n at 2 and executes "C1234". indexFinLigne then becomes
        // 4, no \n remains, and "H5" is kept for the next chunk.
        int indexFinLigne = 0;
        while (((data.indexOf("\n", indexFinLigne) >= 0)) && (!commandeRecu.equals("erreur"))) {
            try {
                // These first two branches only match a terminator at the very start of data. They
                // run the carried-over partial line, less the \r that ended the previous chunk.
                if (data.indexOf("\n", indexFinLigne) == 0) {
                    commandeRecu = commandeRecu.concat(data.substring(indexFinLigne, data.indexOf("\n", indexFinLigne))).replace("\r", "");
                } else if (data.indexOf("\r", indexFinLigne) == 0) {
                    commandeRecu = commandeRecu.concat(data.substring(indexFinLigne, data.indexOf("\r", indexFinLigne)));
                } else {
                    // If no \r\n follows, indexOf returns -1, substring throws, and the catch sets
                    // the error flag, which also ends the loop.
                    commandeRecu = commandeRecu.concat(data.substring(indexFinLigne, data.indexOf("\r\n", indexFinLigne)));
                }
                /*Execute received command*/
                execCommandeRecu(commandeRecu, getJalviVoAdresse());
                commandeRecu = "";
                indexFinLigne = data.indexOf("\n", indexFinLigne) + 1;
            } catch (Exception ex) {
                /*Device return and error*/
                commandeRecu = "erreur";
            }
        }
        // On error, a single erreurCommandeRecu ("X3") is executed, and both the buffer and any
        // unread text in this chunk are discarded.
        if (commandeRecu.equals("erreur")) {
            execCommandeRecu(CommandEnum.erreurCommandeRecu.getCommande(), getJalviVoAdresse());
            commandeRecu = "";
        } else {
            try {
                // Text after the last \n is an incomplete line and is held as the start of the
                // next one.
                commandeRecu = commandeRecu.concat(data.substring(indexFinLigne));
            } catch (Exception ex1) {
                commandeRecu = "";
            }
        }
    }

    /**
     * When the back line is reading, Jalvivo device send C with start time of shot
     *
     * @param lTempsDebut
     */
    public void coupureLaserC(long lTempsDebut) {
        // Reset runs before the new start is stored so that it cannot undo setTempsDebutMs.
        calculTemps.resetTemps();
        calculTemps.setTempsDebutMs(lTempsDebut);

        // Only one shot validation task is kept. Each C replaces it, because an AsyncTask instance
        // can be executed only once, and its expiry reports erreurValidationShot.
        if (validationShotAsyncTask != null) {
            validationShotAsyncTask.cancel(true);
        }
        validationShotAsyncTask = new ValidationShotAsyncTask() {
            @Override
            public void resetJalvivo() {
                erreurValidationShot();
            }
        };
        validationShotAsyncTask.execute();
    }

    /**
     * When the hog line is reading, Jalvivo device send H with end time of shot
     *
     * @param lTempsFin
     */
    public void retourLaserH(long lTempsFin) {
        // Clears the shot wait and marks the sensor dark, so the next validationJalvivo runs the
        // sensor check again.
        attendLancer = false;
        isSensorNoir = true;
        if (validationShotAsyncTask != null) {
            validationShotAsyncTask.cancel(true);
        }
        if (calculTemps.getTempsDebutMs() == 0) {/*C not received*/
            erreurRetourNonDetecte();
        } else {
            calculTemps.setTempsFinMs(lTempsFin);
            // Durations of TEMPS_MIN_SHOT or less are treated as vibration, not as a shot.
            if (calculTemps.getDureeMS() > CalculTemps.TEMPS_MIN_SHOT) {
                shotValide();
                // Reset comes after shotValide so that the callback can still read the start and
                // end times and getResultat.
                calculTemps.resetTemps();
            } else {
                calculTemps.resetTemps();
                erreurVibrationDetecte();
            }
        }
    }

    public void setDiametre(double diametre) {
        // The first call creates CalculTemps; later calls update the same instance and keep its
        // stored times.
        if (calculTemps == null) {
            calculTemps = new CalculTemps(diametre);
        } else {
            calculTemps.setDiametre(diametre);
        }
    }

    public double getResultat(FacteurEnum facteurEnum) {
        return calculTemps.getCalcul(facteurEnum);
    }

    public void stopBT() {
        bt.stop();
    }

    public long getTempsDebutMs() {
        return calculTemps.getTempsDebutMs();
    }

    public long getTempsFinMs() {
        return calculTemps.getTempsFinMs();
    }

    /**
     * User press the trigger for make start up
     *
     * @param isPratiqueStart
     */
    public void validationJalvivo(boolean isPratiqueStart) {
        // Does nothing when isSensorNoir is false, for example after a pratique calibration reply
        // has passed.
        if (isSensorNoir) {/*if black sensor is still no connected*/
            validationSensorNoirAsyncTask = new ValidationSensorNoirAsyncTask(doitCalibrer) {
                @Override
                public void verificationCapteur() {
                    getBt().verificationCapteur();
                }

                @Override
                public void resetJalvivo() {
                    erreurValidationSenseurNoirTimeOut();
                }

                // Called by the sensor task. In this path, calibration timeouts go to
                // erreurCalibrationTimeOut and erreurCalibrationPratiqueTimeOut, and the message
                // is shown before execute.
                @Override
                public void calibration() {
                    calibrationAutomatiqueAsyncTask = new CalibrationAutomatiqueAsyncTask(isPratiqueStart) {
                        @Override
                        public void setTvStatutDemarrageErreur() {
                            erreurCalibrationTimeOut();
                        }

                        @Override
                        public void resetJalvivo() {
                            erreurCalibrationPratiqueTimeOut();
                        }

                        @Override
                        public void calibrer() {
                            getBt().calibrer();
                        }
                    };
                    messageCalibrationEnCours();
                    calibrationAutomatiqueAsyncTask.execute();
                }
            };
            messageVerificationCapteur();
            validationSensorNoirAsyncTask.execute();
        }

    }

    /**
     * Same calibration task as in validationJalvivo, but its timeouts go to the Handler
     * variants of the error callbacks.
     */
    public void calibration(boolean isPratiqueStart) {
        calibrationAutomatiqueAsyncTask = new CalibrationAutomatiqueAsyncTask(isPratiqueStart) {
            @Override
            public void setTvStatutDemarrageErreur() {
                erreurCalibrationTimeOutHandler();
            }

            @Override
            public void resetJalvivo() {
                erreurCalibrationPratiqueTimeOutHandler();
            }

            @Override
            public void calibrer() {
                getBt().calibrer();
            }
        };
        calibrationAutomatiqueAsyncTask.execute();
    }

    public void retourCalibrationJ(String retourCommandJ, boolean isPratiqueStart) {
        // In pratique mode, a reply that passes both checks arms the shot wait and starts the
        // count. Otherwise the flags are set so that the next validationJalvivo checks the sensor
        // and calibrates again.
        if (isPratiqueStart) {
            calibrationAutomatiqueAsyncTask.cancel(true);
            calibrationAutomatiqueAsyncTask = null;
            /*Make blank*/
            validationSensorNoirAsyncTask = null;

            sensorClass = new SensorClass(retourCommandJ);
            // Both tests must hold; for example, sensitivity 4 with an acceptable clair value
            // passes, and sensitivity 3 fails whatever the clair value.
            if ((sensorClass.getSensivity() > SENSIBILITE_MIN) && (sensorClass.isValeurClairOK())) {
                isSensorNoir = false;
                doitCalibrer = false;
                attendLancer = true;
                startMyCount();
            } else {/*sensor value is not optimal*/
                isSensorNoir = true;
                doitCalibrer = true;
                showMessageTextView(Color.RED, R.string.AlignerLaser);
                // When the clair value is acceptable, the failure came from sensitivity being 3 or
                // less.
                if (sensorClass.isValeurClairOK()) {/*the jalvivo device move to quickly*/
                    setTvStatutDemarrageErreur(R.string.messageJalvivoDeplaceCalibration);
                } else {
                    setTvStatutDemarrageErreur(R.string.messageErreurSenseurRecalibration);
                }
            }
        } else {
            if (calibrationAutomatiqueAsyncTask != null) {
                calibrationAutomatiqueAsyncTask.cancel(true);
                calibrationAutomatiqueAsyncTask = null;
            }
            sensorClass = new SensorClass(retourCommandJ);
            if ((sensorClass.getSensivity() > SENSIBILITE_MIN) && (sensorClass.isValeurClairOK())) {
                // On success outside pratique mode, isSensorNoir stays true while calibration is
                // marked done. Startup ends, then finStartUp runs before manual calibration is
                // started on the device.
                isSensorNoir = true;
                doitCalibrer = false;
                enStartup = false;
                finStartUp();
                getBt().calibrationManuelleStart();
            } else { /**if the sensor value is incorrect*/
                // erreurAlignerLaserStartUP fires only during startup, in addition to the status
                // message chosen below.
                if (enStartup) {
                    erreurAlignerLaserStartUP();
                }
                //indicate the appropriate message and the needed action
                if (sensorClass.getSensivity() == 0) {
                    setTvStatutDemarrageErreur(R.string.VerifierLaserReflecteur);
                } else {
                    if (sensorClass.isValeurClairOK()) {
                        setTvStatutDemarrageErreur(R.string.messageProblemeReflecteur);
                    } else {
                        setTvStatutDemarrageErreur(R.string.messageErreurSenseurRecalibration);
                    }
                }
            }
        }
    }

    public void setIsSenseurNoir(boolean isSensorNoir) {
        this.isSensorNoir = isSensorNoir;
    }

    public void setDoitCalibrer(boolean doitCalibrer) {
        this.doitCalibrer = doitCalibrer;
    }

    public void capteurClair(boolean isPratiqueStart) {
        // This local shadows the field, which this method leaves unchanged. It defaults to false,
        // so with no sensor task pending, pratique mode goes straight to ready.
        boolean doitCalibrer = false;

        isSensorNoir = false;
        if (validationSensorNoirAsyncTask != null) {
            validationSensorNoirAsyncTask.cancel(true);
            // The flag is read from the task itself, which may hold the value given when it was
            // built.
            doitCalibrer = validationSensorNoirAsyncTask.isDoisCalibrer();
        }

        if (isPratiqueStart) {
            if (!doitCalibrer) {
                attendLancer = true;
                setPret(getJalviVoAdresse());
            }
        }
        validationSensorNoirAsyncTask = null;
    }


    /**
     * Both branches dereference validationSensorNoirAsyncTask and clear the task's own flag before
     * cancelling it. Only the field differs: it becomes true in pratique mode, so the next
     * validation recalibrates, and false otherwise.
     */
    public void capteurNoir(boolean isPratiqueStart) {
        if (isPratiqueStart) {
            validationSensorNoirAsyncTask.setDoitCalibrer(false);
            validationSensorNoirAsyncTask.cancel(true);
            validationSensorNoirAsyncTask = null;
            isSensorNoir = true;
            doitCalibrer = true;
            showMessageTextView(Color.RED, R.string.AlignerLaser);
            setTvStatutDemarrageErreur(R.string.messageProblemeReflecteur);
        } else {
            isSensorNoir = true;
            doitCalibrer = false;
            validationSensorNoirAsyncTask.setDoitCalibrer(false);
            validationSensorNoirAsyncTask.cancel(true);
            validationSensorNoirAsyncTask = null;
        }
    }

    /**
     * Reports whether a reference is held, not whether the task is still running; only specific
     * paths set these fields back to null.
     */
    public boolean isValidationSensorNoirAsyncTask() {
        return validationSensorNoirAsyncTask != null;
    }

    public boolean isCalibrationAutomatiqueAsyncTask() {
        return calibrationAutomatiqueAsyncTask != null;
    }

    public void laser(boolean isAllumer) {
        if (isAllumer) {
            // Any exception from the Bluetooth call is caught and ignored, so callers such as
            // resetJalvivo carry on with their remaining steps.
            try {
                getBt().alumerLaser();
            } catch (Exception exc) {
            }
        } else {
            try {
                getBt().eteindreLaser();
            } catch (Exception exc) {
            }
        }
    }

    public void startIdentificationLaser(boolean isDemarrer) {
        // Does nothing until flashLaser has created the task. Stopping cancels it and turns the
        // laser back on. Executing the same instance twice makes AsyncTask throw
        // IllegalStateException.
        if (identificationDeviceLaserAsyncTask != null) {
            if (isDemarrer) {
                identificationDeviceLaserAsyncTask.execute();
            } else {
                identificationDeviceLaserAsyncTask.cancel(true);
                getBt().alumerLaser();
            }
        }
    }

    public void resetJalvivo(String message) {
        // Flags end as isSensorNoir and doitCalibrer true with the shot wait cleared, so the next
        // validationJalvivo runs the sensor check and calibration; the laser is switched on before
        // the pause is shown.
        stopMyCount();
        showMessageTextView(Color.BLACK, R.string.pause);
        setAttendLancer(false);
        laser(true);
        setDoitCalibrer(true);
        setIsSenseurNoir(true);
        showPausePratique(message);
    }

    /**
     * Receives each complete line without its terminator, or "X3" after a parse error.
     */
    public abstract void execCommandeRecu(String commande, String jalvivoAdresse);

    public abstract void erreurAlignerLaserStartUP();

    public abstract void finStartUp();

    public abstract void shotValide();

    public abstract void erreurRetourNonDetecte();

    public abstract void erreurVibrationDetecte();

    public abstract void erreurValidationShot();

    public abstract void messageVerificationCapteur();

    public abstract void erreurValidationSenseurNoirTimeOut();

    public abstract void messageCalibrationEnCours();

    public abstract void erreurCalibrationTimeOut();

    public abstract void erreurCalibrationTimeOutHandler();

    public abstract void erreurCalibrationPratiqueTimeOut();

    public abstract void erreurCalibrationPratiqueTimeOutHandler();

    public abstract void setPret(String jalvivoAdresse);

    public abstract void showMessageTextView(int couleur, int message);

    public abstract void setTvStatutDemarrageErreur(int message);

    public abstract void startMyCount();

    public abstract void stopMyCount();

    public abstract void showPausePratique(String message);

    public boolean isEnStartup() {
        return enStartup;
    }

    public void setEnStartup(boolean enStartup) {
        this.enStartup = enStartup;
    }

    /**
     * Default values, both overridable.
     */
    public PositionLigneEnum getPositionLigneEnum() {
        return PositionLigneEnum.BACK_LINE;
    }

    public int getGlace() {
        return 0;
    }

    public void flashLaser(PositionLigneEnum flashLigne) {
        // Only builds the task; startIdentificationLaser(true) runs it, and its callbacks switch
        // the laser through the Bluetooth service.
        identificationDeviceLaserAsyncTask = new IdentificationDeviceLaserAsyncTask(flashLigne) {
            @Override
            public void fermeLaser() {
                getBt().eteindreLaser();
            }

            @Override
            public void alumeLaser() {
                getBt().alumerLaser();
            }
        };
    }

    public CalculTemps getCalculTemps() {
        return calculTemps;
    }
}
