/*
 * Holds one club row: id, name, two colours and a count, nbGlace. A new Club starts as "Club" with
 * BLEU and ROUGE and nbGlace 4. ClubBD.getClub returns these defaults when no row matches.
 */
package com.jalvivo.bd;

import com.jalvivo.CouleurEnum;

public class Club {
	private long id;
	private String nom="Club";
	private CouleurEnum couleurA;
	private CouleurEnum couleurB;
	private int nbGlace=4;
	
	public Club(){
		couleurA=CouleurEnum.BLEU;
		couleurB=CouleurEnum.ROUGE;
		
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getNom() {
		return nom;
	}
	public void setNom(String nom) {
		this.nom = nom;
	}
	public CouleurEnum getCouleurA() {
		return couleurA;
	}
	public void setCouleurA(CouleurEnum couleurA) {
		this.couleurA = couleurA;
	}
	public CouleurEnum getCouleurB() {
		return couleurB;
	}
	public void setCouleurB(CouleurEnum couleurB) {
		this.couleurB = couleurB;
	}
	public int getNbGlace() {
		return nbGlace;
	}
	public void setNbGlace(int nbGlace) {
		this.nbGlace = nbGlace;
	}
	
	

}
