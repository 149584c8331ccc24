/*
 * Holds one stone row: its id, owning club id, idGlace, position, a text note and four
 * measurements. The float setters widen into double fields, and setCirconference unboxes a Double,
 * so passing null there throws NullPointerException.
 */
package com.jalvivo.bd;

public class Pierre {
	private long id;
	private long idClub;
	private int idGlace;	
	private int idPositionPierre;	
	private String info;
	private double poid;
	private double circonference;
	private double diametreCouronne;
	private double largeurCouronne;
	
	public Pierre(){
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getIdClub() {
		return idClub;
	}
	public void setIdClub(long idClub) {
		this.idClub = idClub;
	}
	public int getIdGlace() {
		return idGlace;}
	
	public void setIdGlace(int idGlace) {
		this.idGlace = idGlace;
	}
	
	public String getInfo() {
		return info;
		
		
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public double getPoid() {
		return poid;
	}
	/**
	 * Takes a float, so a value from getPoid must be cast back before being passed here.
	 */
	public void setPoid(float poid) {
		this.poid = poid;
	}
	public double getCirconference() {
		return circonference;
	}
	public void setCirconference(Double circonference) {
		this.circonference = circonference;
	}
	
	public double getDiametreCouronne() {
		return diametreCouronne;
	}
	public void setDiametreCouronne(float diametreCouronne) {
		this.diametreCouronne = diametreCouronne;
	}
	public double getLargeurCouronne() {
		return largeurCouronne;
	}
	public void setLargeurCouronne(float largeurCouronne) {
		this.largeurCouronne = largeurCouronne;
	}
	/**
	 * Positions above 8 return true: position 8 gives false, 9 gives true.
	 */
	public boolean isCouleurGauche() {// vrai pour les positions au-delà de 8
		return idPositionPierre>8? true:false;
		
	}
	public int getIdPositionPierre() {
		return idPositionPierre;
		
	}
	public void setIdPositionPierre(int idPierre) {
		this.idPositionPierre = idPierre;
	}
	

}
