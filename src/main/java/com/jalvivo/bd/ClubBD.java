/*
 * Reads and writes club rows in table_club through a JalviVoBD helper. open() must run before any
 * other call, since bdd stays null until then, and close() closes that connection. Colours are
 * stored as enum names and turned back with CouleurEnum.valueOf when rows are read.
 */
package com.jalvivo.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvivo.CouleurEnum;

import java.util.LinkedList;
import java.util.List;

public class ClubBD {
	private SQLiteDatabase bdd; 
	private JalviVoBD maBaseSQLite;

	public ClubBD(Context context) {
            maBaseSQLite = new JalviVoBD(context, null);
        }
	
	    public void open() {
	        bdd = maBaseSQLite.getWritableDatabase();
	    }
	 
	    public void close() {
	       bdd.close();
	    }
	    public SQLiteDatabase getBDD() {
	        return bdd;
	    }
	    
	 
	    /**
	     * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails; the club's
	     * own id field is not written.
	     */
	    public long insertClub(Club club) {
	    	ContentValues values = new ContentValues();  
	        values.put( JalviVoBD.COL_NOM_CLUB, club.getNom());
	        values.put( JalviVoBD.COL_COULEUR_A, club.getCouleurA().name());
	        values.put(JalviVoBD.COL_COULEUR_B, club.getCouleurB().name() );
	        values.put( JalviVoBD.COL_NB_GLACE, club.getNbGlace());

	        return bdd.insert(JalviVoBD.TABLE_CLUB, null, values);
	    }
	    
	    public int updateClub( long id, Club club) {
	    	ContentValues values = new ContentValues();  
	        values.put( JalviVoBD.COL_NOM_CLUB, club.getNom());
	        values.put( JalviVoBD.COL_COULEUR_A, club.getCouleurA().name());
	        values.put(JalviVoBD.COL_COULEUR_B, club.getCouleurB().name() );
	        values.put( JalviVoBD.COL_NB_GLACE, club.getNbGlace());
	        // The id is concatenated into the WHERE clause; the result is the number of rows
	        // changed, 0 when no row has that id.
	        return bdd.update(JalviVoBD.TABLE_CLUB, values, JalviVoBD.COL_ID + " = " +id, null);
	    }
	    
	    public int removeClubWithID(long id) {
	        return bdd.delete( JalviVoBD.TABLE_CLUB, JalviVoBD.COL_ID + " = " + id, null);
	    }
	    
	    public Club getClub(long id) {
	        Cursor cursor = bdd.query(JalviVoBD.TABLE_CLUB,
	                new String[] {  JalviVoBD.COL_ID,JalviVoBD.COL_NOM_CLUB, JalviVoBD.COL_COULEUR_A,
	                		JalviVoBD.COL_COULEUR_B,JalviVoBD.COL_NB_GLACE}, JalviVoBD.COL_ID + " = ?",
	                new String[] { String.valueOf(id) }, null, null, null, null);
	        if (cursor != null)
	            cursor.moveToFirst();
	        Club club = new Club();
	        try{	
	        // Column indexes follow the projection above. With no match the cursor has no row, so
	        // the first get throws and is caught, and the caller receives a Club with default
	        // values and id 0. A later failure keeps the fields already set.
	        club.setId(cursor.getLong(0));	        
	        club.setNom(cursor.getString(1));	        
	        club.setCouleurA(CouleurEnum.valueOf(cursor.getString(2)));	       
	        club.setCouleurB(CouleurEnum.valueOf(cursor.getString(3)));	        
	        club.setNbGlace(cursor.getInt(4));
	        }catch(Exception ex){
	        	//club introuvable : on garde les valeurs par défaut
	        }
	        cursor.close();
	        
	        return club;
	    }
	    
	    public List<Club> getAllClubs() 
	    {
	        List<Club> arrayClubs = new LinkedList<Club>(); 
	        Club club = null;
	        // SELECT * relies on the column order from CREATE_TABLE_CLUB: ID, NOMCLUB, COULEURA,
	        // COULEURB, NB_GLACE. An unknown colour name read here throws out of the method.
	        String query="SELECT  * FROM " + JalviVoBD.TABLE_CLUB;
	        Cursor cursor = bdd.rawQuery(query, null);
	        if (cursor.moveToFirst()) 
	        {
	            do 
	            {
	            	club = new Club();
	            	club.setId(cursor.getLong(0));	        
	            	club.setNom(cursor.getString(1));	        
	            	club.setCouleurA(CouleurEnum.valueOf(cursor.getString(2)));	       
	            	club.setCouleurB(CouleurEnum.valueOf(cursor.getString(3)));	        
	            	club.setNbGlace(cursor.getInt(4));
	                arrayClubs.add(club);
	            } 
	            while (cursor.moveToNext());
	        }
	        cursor.close();
	        return arrayClubs;
	    }
	  
	    
}
