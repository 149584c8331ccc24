/*
 * Defines six lines, three near and three far, and maps each one to a display name, a one-letter
 * code and a maximum time value. The letter code is uppercase for the near lines and lowercase for
 * the far lines. The boolean overloads wrap the plain name or letter in an arrow for side-by-side
 * lines, though isLigneCoteAcote reports none.
 */
package com.jalvivo;

public enum LigneEnum {
    BackLine,
    TLine,
    HogLine,
    HogLineloin,
    TLineLoin,
    BackLineLoin;

    public String nom(){
        String str=null;
        switch(this){
        case BackLine:
            str="Back Line";
            break;
        case TLine:
            str="T-Line";
            break;
        case HogLine:
            str="Hog Line";
            break;
        case HogLineloin:
            str="Hog Line Far";
            break;
        case TLineLoin:
            str="T-Line Far";
            break;
        case BackLineLoin:
            str="Back Line Far";
            break;
        }
        return str;
    }

    public String lettre(){
        String str=null;
        switch(this){
        case BackLine:
            str="B";
            break;
        case TLine:
            str="T";
            break;
        case HogLine:
            str="H";
            break;
        case HogLineloin:
            str="h";
            break;
        case TLineLoin:
            str="t";
            break;
        case BackLineLoin:
            str="b";
            break;
        }
        return str;
    }

    /**
     * BackLine has no case, so it keeps 0. The values rise toward the far lines, e.g. HogLineloin
     * gives 27 and BackLineLoin gives 40.
     */
    public int maxTempsDuBL(){
        int temps = 0;
        switch (this) {
            case TLine:
                temps=1;
                break;
            case HogLine:
                temps=5;
                break;
            case HogLineloin:
                temps=27;
                break;
            case TLineLoin:
                temps=30;
                break;
            case BackLineLoin:
                temps=40;
                break;
        }
        return temps;
    }

    /**
     * The empty switch matches no constant, so every line returns false.
     */
    public boolean isLigneCoteAcote(){
        boolean coteAcote=false;
        // Aucune ligne n'est actuellement côte-à-côte
        switch(this){
        }
        return coteAcote;
    }

    /**
     * Left puts "<" before the letter and right appends ">" after it, so TLine gives "<T" or "T>".
     */
    public String lettre(boolean isGauche){
        return isGauche ? "<".concat(this.lettre()) : this.lettre().concat(">");
    }//Pour les lignes côte-à-côte

    /**
     * Unlike the letter form, both sides prefix the name, e.g. "<Hog Line" or ">Hog Line".
     */
    public String nom(boolean isGauche){
        return isGauche ? "<".concat(this.nom()) : ">".concat(this.nom());
    }//Pour les lignes côte-à-côte
    
}
