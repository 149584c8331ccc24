/*
 * Coordinates several Bluetooth targets, one JalvivoControl per device address, and merges their
 * events into a single view handler. Commands such as preparation, calibration, battery check,
 * laser and pause are sent to every controller in the map. Each controller is built with this
 * object's mHandler, so its messages arrive in handleMessage. There they are mapped from
 * JalvivoControlEnum ids to JalvivoControlMultiEnum ids and forwarded by delegate.
 * jalvivoCalibreCompteur counts pending calibrations, and once it reaches zero all controllers are
 * unpaused and the view is told it is ready.
 */
package com.jalvivo;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivo.JalvivoControl.JalvivoControlEnum;
import com.jalvivo.JalvivoControl.JalvivoControlExtraEnum;

import java.util.HashMap;

public class JalvivoControlMulti {

    /**
     * Message.what values sent to the view handler; each one is wrapped by a
     * JalvivoControlMultiEnum constant and read back through getMessageId in delegate.
     */
    public static final  int SHOT_NON_VALIDE=2003;
    public static final int RETOUR_SHOT=2001;
    public static final int RETOUR_CALIBRATION_PROBLEME =2002;
    public static final int TIME_SHOT_MULTI=2012;
    public static final int TIME_OUT_CALIBRATION=2004;
    public static final int TIME_OUT_VALIDATION=2005;
    public static final int VIBRATION_DETECTE=2006;
    public static final int COUNT_DOWN_PREPARATION=2007;
    public static final int EN_PAUSE=2009;
    public static final int READY = 2010;
    public static final int SHOW_MESSAGE=2008;
    public static final int SEND_MESSAGE_TO_DEVICE=2013;
    public static final int SHOW_RESULTAT=2011;
    public static final int BATTERIE_FAIBLE=2014;

    // un jalvivo pour chaque cible
    private HashMap<String, JalvivoControl> jalvivoControlMultiArray = new HashMap<String,JalvivoControl>();
    private final Context context;
    private final Handler mHandlerView;
    private final Parametres parametre;
    /**
     * Set to the number of expected calibration results before timers start, decremented on each
     * good sensor result, and the ready sequence runs only when it hits exactly zero.
     */
    private int jalvivoCalibreCompteur=0; // pour savoir si tous les jalvivo sont calibré
    /**
     * Makes the battery check after a completed calibration happen once per object lifetime; later
     * calibrations skip it.
     */
    private boolean premierTestBatterie = true;

    public JalvivoControlMulti(Context context, Handler mHandler, Parametres prametre){
        this.context=context;
        this.mHandlerView=mHandler;
        this.parametre = prametre;
    }

    public void addJalvivoControl(BluetoothDevice mPeriphetic){
        // Keyed by MAC address, so adding the same device again replaces its controller; the new
        // controller reports to mHandler, not directly to the view.
        jalvivoControlMultiArray.put(mPeriphetic.getAddress(),new JalvivoControl(mHandler,mPeriphetic,parametre));
    }
    /**
     * Returns the live map itself, so callers that modify it change this object's set of targets.
     */
    public HashMap<String, JalvivoControl> getJalvivoControl(){return jalvivoControlMultiArray;}

    public boolean containsPeripheral(String adressePeriphetique){ return jalvivoControlMultiArray.containsKey(adressePeriphetique);}

    /**
     * Order matters: pauseMultiple stops and invalidates every timer before the lasers go off and
     * the view is told to show the preparation text and a paused state; the counter is then reset
     * to the full count before each preparation timer starts.
     */
    public void startTimerPreparation(){
        pauseMultiple(true);
        fermeAllLaser();
        delegate(JalvivoControlMultiEnum.showMessage,"",context.getString(R.string.EnPreparation),"","");
        delegate(JalvivoControlMultiEnum.enPause,"",Boolean.toString(true),"","");
        jalvivoCalibreCompteur = jalvivoControlMultiArray.size();
        for (JalvivoControl jalvivoControl : jalvivoControlMultiArray.values()){ // toutes les jalvivo dans un timer de préparation
            jalvivoControl.startTimerPreparation();
        }
    }

    /**
     * The counter is set before any timer starts, so a fast result decrements the right total;
     * with an empty map nothing starts and ready is never sent.
     */
    public void calibrationMultiple(){
        jalvivoCalibreCompteur = jalvivoControlMultiArray.size();
        // Appeler pour calibration lorsque toutes les cibles chargées
        delegate(JalvivoControlMultiEnum.showMessage,"",context.getString(R.string.CalibrationCours),"","");
        for (JalvivoControl jalvivoControl : jalvivoControlMultiArray.values()){ // toutes les jalvivo dans un timer de calibration
            jalvivoControl.startTimerCalibration();
        }
    }

    /**
     * Asks every controller for a battery check; a low battery comes back as batterieFaible
     * through mHandler.
     */
    public void verificationBatterieMultiple(){
        for (JalvivoControl jalvivoControl : jalvivoControlMultiArray.values()){
            jalvivoControl.demandeVerificationBatterie();
        }
    }


    /**
     * Timers are invalidated for each controller on both pause and unpause, so unpausing never
     * resumes an old countdown.
     */
    public void pauseMultiple(boolean pause){
        for (JalvivoControl jalvivoControl : jalvivoControlMultiArray.values()){
            jalvivoControl.setPause(pause);
            jalvivoControl.invalidateAllTimer();
        }
    }

    /**
     * Only empties the map; jalvivoCalibreCompteur and premierTestBatterie keep their values.
     */
    public void removeAllControler(){
        jalvivoControlMultiArray.clear();
    }

    public void invalidateAllTimer(){
        for (JalvivoControl jalvivoControl : jalvivoControlMultiArray.values()){
            jalvivoControl.invalidateAllTimer();
        }
    }

    public void alumeAllLaser(){
        for (JalvivoControl jalvivoControl : jalvivoControlMultiArray.values()){
            jalvivoControl.laser(true);
        }
    }

    public void fermeAllLaser(){
        for (JalvivoControl jalvivoControl : jalvivoControlMultiArray.values()){
            jalvivoControl.laser(false);
        }
    }

    public void demandeCheckBatterie(){
        for (JalvivoControl jalvivoControl : jalvivoControlMultiArray.values()){
            jalvivoControl.demandeVerificationBatterie();
        }
    }

    /**
     * Routes a raw device reply to the controller for that address; replies from unknown addresses
     * are dropped.
     */
    public void traiteMessageRetour(String adressePeriphetic, String message){
        if (jalvivoControlMultiArray.containsKey(adressePeriphetic)){
            jalvivoControlMultiArray.get(adressePeriphetic).traiteRetour(message);
        }
    }

    /**
     * Recalibrates one target: the counter is set to 1, so its single OK result brings it to zero
     * and triggers the full ready sequence, unpausing every controller.
     */
    public void calibration(String adresseJalvivo){
        if (jalvivoControlMultiArray.containsKey(adresseJalvivo)){
            delegate(JalvivoControlMultiEnum.showMessage,"",context.getString(R.string.CalibrationCours),"","");
            jalvivoCalibreCompteur=1;
            jalvivoControlMultiArray.get(adresseJalvivo).startTimerCalibration();
        }
    }

    public int getNombreJalvivo(){ return jalvivoControlMultiArray.size();}


    public  final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Every controller puts its device address in the bundle, so it is read once and
            // passed along in every branch.
            String adresseJalvivo = msg.getData().getString(JalvivoControlExtraEnum.ADRESSE_DEVICE.getExtra());

            if (msg.what == JalvivoControlEnum.batterieFaible.getMessageId()){
                delegate(JalvivoControlMultiEnum.batterieFaible,adresseJalvivo);
            } else if(msg.what == JalvivoControlEnum.countdownPreparation.getMessageId()){
                String restant = msg.getData().getString(JalvivoControlExtraEnum.TEMPS_PREPARATION_RESTANT.getExtra());
                delegate(JalvivoControlMultiEnum.countdownPreparation,adresseJalvivo,restant,"","");
            }else if (msg.what == JalvivoControlEnum.retourCalibration.getMessageId()){
                // verifier que on a bien un retour OK de calibration
                String retour = msg.getData().getString(JalvivoControlExtraEnum.RETOUR_CALIBRATION.getExtra());
                // SensorClass parses the raw calibration reply to decide if the sensor is usable.
                SensorClass capteur = new SensorClass(retour);
                if (capteur.isSensorOk() == false){
                    // A failed target is paused and the counter is not decremented. Example: with
                    // 3 targets the counter starts at 3; two OK results bring it to 1, a failure
                    // leaves it at 1, and ready waits for another OK, e.g. from
                    // calibration(address).
                    jalvivoControlMultiArray.get(adresseJalvivo).setPause(true);
                    delegate(JalvivoControlMultiEnum.retourCalibrationProbleme,adresseJalvivo,retour,"","");
                } else {
                    // capteur OK : un jalvivo de plus est calibré
                    jalvivoCalibreCompteur--;
                    // Only the result that completes the count gets here; earlier OK results just
                    // decrement.
                    if (jalvivoCalibreCompteur==0){ // toutes les jalvivo sont calibrées
                        pauseMultiple(false);
                        delegate(JalvivoControlMultiEnum.showMessage,"",context.getString(R.string.Pret),"","");
                        delegate(JalvivoControlMultiEnum.ready,"","","","");
                        delegate(JalvivoControlMultiEnum.enPause,"",Boolean.toString(false),"","");

                        // The battery check goes only to the controller whose result completed the
                        // count, not to all of them.
                        if (premierTestBatterie){
                            premierTestBatterie=false;
                            jalvivoControlMultiArray.get(adresseJalvivo).demandeVerificationBatterie();
                        }
                    }
                }
            }else if (msg.what ==  JalvivoControlEnum.retourCapteurNoir.getMessageId()){
                // rien à transmettre à la vue
            } else if (msg.what ==  JalvivoControlEnum.retourShot.getMessageId()){
                // Timing values are forwarded as the same strings; delegate stores them under the
                // same extra keys.
                String tempReel = msg.getData().getString(JalvivoControlExtraEnum.TEMP_REEL.getExtra());
                String tempsDebut = msg.getData().getString(JalvivoControlExtraEnum.TEMP_DEBUT.getExtra());
                String tempsFin = msg.getData().getString(JalvivoControlExtraEnum.TEMP_FIN.getExtra());
                delegate(JalvivoControlMultiEnum.retourShot,adresseJalvivo,tempReel,tempsDebut,tempsFin);
            }else if (msg.what ==  JalvivoControlEnum.sendMessageToDevice.getMessageId()){
                String messageToDevice = msg.getData().getString(JalvivoControlExtraEnum.MESSAGE_TO_DEVICE.getExtra());
                delegate(JalvivoControlMultiEnum.sendMessageToDevice,adresseJalvivo,messageToDevice,"","");
            }else if (msg.what == JalvivoControlEnum.timeOutCalibration.getMessageId()){
                // Timeouts and vibration carry only the device address; message ids not matched by
                // any branch are ignored.
                delegate(JalvivoControlMultiEnum.timeOutCalibration,adresseJalvivo);
            }else if (msg.what == JalvivoControlEnum.timeOutShotValidation.getMessageId()){
                delegate(JalvivoControlMultiEnum.timeOutShotValidation,adresseJalvivo);
            }else if (msg.what == JalvivoControlEnum.vibrationDetecte.getMessageId()){
                delegate(JalvivoControlMultiEnum.vibrationDetecte,adresseJalvivo);
            }
        }
    };


    /**
     * View-side event types; the view reads msg.what against these ids and the extras that
     * delegate attaches for each type.
     */
    public enum JalvivoControlMultiEnum{
        retourShot(RETOUR_SHOT), retourCalibrationProbleme(RETOUR_CALIBRATION_PROBLEME), shotNonValide(SHOT_NON_VALIDE),
        timeOutCalibration(TIME_OUT_CALIBRATION), timeOutShotValidation(TIME_OUT_VALIDATION), vibrationDetecte(VIBRATION_DETECTE),
        countdownPreparation(COUNT_DOWN_PREPARATION),
        showMessage(SHOW_MESSAGE), enPause(EN_PAUSE), ready(READY), showResultat(SHOW_RESULTAT),timeOutShotMulti(TIME_SHOT_MULTI),
        sendMessageToDevice(SEND_MESSAGE_TO_DEVICE), batterieFaible(BATTERIE_FAIBLE);
        private final int messageId;
        JalvivoControlMultiEnum(int value) {
            this.messageId = value;
        }
        public int getMessageId() {
            return messageId;
        }
    }

    /**
     * Builds the bundle for the view: the address is always set, then at most one payload key
     * depending on the type. retourAutre1 and retourAutre2 are used only for retourShot; types
     * without a case carry only the address.
     */
    private void delegate(JalvivoControlMultiEnum epreuveEnum,String adresseJalvivo,String retour,String retourAutre1,String retourAutre2){
        Bundle bundle = new Bundle();
        Message message ;
        bundle.putString(JalvivoControl.JalvivoControlExtraEnum.ADRESSE_DEVICE.getExtra(),adresseJalvivo);
        switch (epreuveEnum){
            case retourShot:
                bundle.putString(JalvivoControlExtraEnum.TEMP_REEL.getExtra(),retour);
                bundle.putString(JalvivoControlExtraEnum.TEMP_DEBUT.getExtra(),retourAutre1);
                bundle.putString(JalvivoControlExtraEnum.TEMP_FIN.getExtra(),retourAutre2);
                break;
            case retourCalibrationProbleme:
                bundle.putString(JalvivoControlExtraEnum.RETOUR_CALIBRATION.getExtra(),retour);
                break;
            case countdownPreparation:
                bundle.putString(JalvivoControlExtraEnum.TEMPS_PREPARATION_RESTANT.getExtra(),retour);
                break;
            case showMessage:
                bundle.putString(JalvivoControlExtraEnum.MESSAGE.getExtra(),retour);
                break;
            case enPause:
                bundle.putString(JalvivoControlExtraEnum.EN_PAUSE.getExtra(),retour);
                break;
            case showResultat:
                bundle.putString(JalvivoControlExtraEnum.RESULTAT.getExtra(),retour);
                break;
            case sendMessageToDevice:
                bundle.putString(JalvivoControlExtraEnum.MESSAGE_TO_DEVICE.getExtra(),retour);
                break;
            default:
                break;
        }
        // envoi de message à la vue
        message = mHandlerView.obtainMessage(epreuveEnum.getMessageId());
        message.setData(bundle);
        mHandlerView.sendMessage(message);
    }
    /**
     * For address-only events; the empty strings are never read because these types fall to the
     * default case.
     */
    private void delegate(JalvivoControlMultiEnum epreuveEnum, String adresseJalvivo){
        delegate(epreuveEnum,adresseJalvivo,"","","");
    }
}
