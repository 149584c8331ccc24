/*
 * Maps five kinds of reply to one-letter codes; getCommandeChar returns that letter as a char,
 * e.g. 'J' for RetourCalibrationJ.
 */
package com.jalvivo;

 public enum RetourEnum {

    RetourCalibrationJ("J"),
    RetourCapteurNoirN("N"),
    PierreDebutC("C"),
    PierreFinH("H"),
    Voltmetre("Q");

    private final String commande;

    private RetourEnum(String commande) {
        this.commande = commande;
    }

    public String getCommande() {
        return commande;
    }
    public char getCommandeChar(){
        return (this.commande.charAt(0));
    }
}
