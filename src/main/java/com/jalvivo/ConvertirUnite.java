/*
 * Converts lengths between feet, inches and centimetres by multiplying by one factor, chosen once
 * in the constructor from the source and target units. The same factor can also be applied to the
 * circumference values stored through PierreBD.
 */
package com.jalvivo;

import android.content.Context;

import com.jalvivo.bd.PierreBD;

public class ConvertirUnite {
    final double Cm2Pied = 0.0328084;
    final double Cm2Pouce = 0.3937008;
    final double Pied2CM = 30.48;
    final double Pied2Pouce = 12f;
    final double Pouce2CM = 2.54;
    /**
     * This is a truncated 1/12, so inches to feet and back is not exact: 12 * 0.0833333333 =
     * 0.9999999996.
     */
    final double Pouce2Pied = 0.0833333333;
    final double facteur;

    /**
     * The nested switch fixes facteur for the object's lifetime. Equal units give 1.0, and any
     * unit not listed falls to default and gives 1, leaving values unchanged. For example, POUCE
     * to CENTIMETRE picks 2.54, so convertir(10) returns 25.4. A null uniteAvant makes the switch
     * throw NullPointerException.
     */
    public ConvertirUnite(UniteMesureEnum uniteAvant, UniteMesureEnum uniteApres) {
        switch (uniteAvant) {
            case PIED:
                switch (uniteApres) {
                    case PIED:
                        facteur = 1.0;
                        break;
                    case POUCE:
                        facteur = Pied2Pouce;
                        break;
                    case CENTIMETRE:
                        facteur = Pied2CM;
                        break;
                    default:
                        facteur = 1f;
                }
                break;
            case POUCE:
                switch (uniteApres) {
                    case PIED:
                        facteur = Pouce2Pied;
                        break;
                    case POUCE:
                        facteur = 1.0;
                        break;
                    case CENTIMETRE:
                        facteur = Pouce2CM;
                        break;
                    default:
                        facteur = 1f;
                }
                break;
            case CENTIMETRE:
                switch (uniteApres) {
                    case PIED:
                        facteur = Cm2Pied;
                        break;
                    case POUCE:
                        facteur = Cm2Pouce;
                        break;
                    case CENTIMETRE:
                        facteur = 1.0;
                        break;
                    default:
                        facteur = 1f;
                }
                break;
            default:
                facteur = 1f;
        }
    }

    public double convertir(double valeur) {
        return valeur * facteur;
    }

    public double getFacteur() {
        return facteur;
    }

    /**
     * Each call builds its own PierreBD, opens it before converting and closes it after, passing
     * the same factor that convertir uses.
     */
    public void convertirCirconferencePersoBD(Context context) {
        PierreBD pierreBD = new PierreBD(context);
        pierreBD.open();
        pierreBD.convertirCirconference(facteur);
        pierreBD.close();
    }
}
