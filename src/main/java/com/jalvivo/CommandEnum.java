/*
 * Lists the device command codes as enum constants, each holding its code string. Several
 * constants share one code, for example calibrerAnAr and DemandeCalibrationI are both "I", so a
 * code maps back to more than one constant.
 */
package com.jalvivo;

public enum CommandEnum {
    demandeStatusAnAr("E"),
    fermerLaserAnAr("F0"),
    ouvrirLaserAnAr("F1"),
    calibrerAnAr("I"),
    isCapteurNoirAnAr("K"),
    calibrerManuelStartAnAr("S1"),
    calibrerManuelStopAnAr("S0"),
    demandeValeurCalibrationCouranteAnAr("V"),
    DemandeCalibrationI("I"),
    DemandeCapteurNoirK("K"),
    DemandeCalibrationManuelS1("S1"),
    DemandeFinCalibrationManuelS0("S0"),
    DemandeValeurCalibrationV("V"),
    DemandeLaserOnF1("F1"),
    DemandeLaserOffF0("F0"),
    DemandeVoltMetre("R"),
    DemandeFermeHardware("BH0"),
    DemandeFermeSoftware("BS0"),
    erreurClairMaxSuppNoirArAn("X0"),
    erreurSensitiviteInvalideArAn("X1"),
    erreurVClairInvalideArAn("X2"),
    statusCapteurCLAIRArAn("N0"),
    statusCapteurNOIRArAn("N1"),
    statusCapteurArAn("A"),
    capteurCoupeArAn("C"),
    capteurActiveArAn("H"),
    sensiviteArAn("J"),
    RetourCalibrationJ("J"),
    RetourCapteurNoirN("N"),
    PierreDebutC("C"),
    PierreFinH("H"),
    Voltmetre("Q"),
    erreurCommandeRecu("X3");

    private final String commande;

    CommandEnum(String s) {
        commande = s;
    }

    public String getCommande() {
        return commande;
    }

    /**
     * Returns only the first character, so "F0" and "F1" both give 'F', and "X0" to "X3" all give
     * 'X'. It would throw on an empty code, but no constant here has one.
     */
    public char getCommandeChar() {
        return commande.charAt(0);
    }

}
