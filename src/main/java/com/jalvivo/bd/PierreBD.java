/*
 * Reads and writes stone rows in table_pierre through its own JalviVoBD helper. open() must be
 * called first because bdd is null until then. insertPierre and updatePierre write the same eight
 * columns. Every read goes through the private getPierre(Cursor), which depends on the nine-column
 * order shared by all four queries.
 */
package com.jalvivo.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

public class PierreBD {
private SQLiteDatabase bdd; 
    
    private JalviVoBD maBaseSQLite;
	 
	    public PierreBD(Context context) {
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
	     * The Pierre's own id is not written; ID autoincrements, and the new id, or -1 on failure,
	     * is returned.
	     */
	    public long insertPierre(Pierre pierre) {
	    	ContentValues values = new ContentValues();  
	    	values.put( JalviVoBD.COL_ID_GLACE, pierre.getIdGlace());
	    	values.put( JalviVoBD.COL_ID_CLUB, pierre.getIdClub());
	    	values.put( JalviVoBD.COL_POSITION_PIERRE, pierre.getIdPositionPierre());
	        values.put( JalviVoBD.COL_INFO, pierre.getInfo());
	        values.put(JalviVoBD.COL_POID, pierre.getPoid() );
	        values.put( JalviVoBD.COL_CIRCONFERENCE, pierre.getCirconference());
	        values.put( JalviVoBD.COL_DIAMETRE_COURONNE, pierre.getDiametreCouronne());
	        values.put(JalviVoBD.COL_LARGEUR_COURONNE, pierre.getLargeurCouronne() );
	        
	        return bdd.insert(JalviVoBD.TABLE_PIERRE, null, values);
	    }
	    
	    public int updatePierre(long id, Pierre pierre) {
	    	ContentValues values = new ContentValues();  	    	
	    	values.put( JalviVoBD.COL_ID_GLACE, pierre.getIdGlace());
	    	values.put( JalviVoBD.COL_ID_CLUB, pierre.getIdClub());
	    	values.put( JalviVoBD.COL_POSITION_PIERRE, pierre.getIdPositionPierre());
	        values.put( JalviVoBD.COL_INFO, pierre.getInfo());
	        values.put(JalviVoBD.COL_POID, pierre.getPoid() );
	        values.put( JalviVoBD.COL_CIRCONFERENCE, pierre.getCirconference());
	        values.put( JalviVoBD.COL_DIAMETRE_COURONNE, pierre.getDiametreCouronne());
	        values.put(JalviVoBD.COL_LARGEUR_COURONNE, pierre.getLargeurCouronne() );
	        // Returns the count of rows changed, 0 when no row has this id.
	        return bdd.update(JalviVoBD.TABLE_PIERRE, values, JalviVoBD.COL_ID + " = " +id, null);
	        
	    }
	    public void convertirCirconference(double facteur) {
	    	// Multiplies CIRCONFERENCE in every row of the table, for all clubs, by facteur: with
	    	// 2.54 a value of 36.0 becomes 91.44. Calling it twice applies the factor twice.
	    	String query="UPDATE   " + JalviVoBD.TABLE_PIERRE+ " SET " + JalviVoBD.COL_CIRCONFERENCE +"=" + JalviVoBD.COL_CIRCONFERENCE +" * "+Double.toString(facteur);
	        bdd.execSQL(query);
	    }
	    
	    public int removePierreWithID(long id) {
	        return bdd.delete(JalviVoBD.TABLE_PIERRE, JalviVoBD.COL_ID + " = " + id, null);
	    }
	    
	    public Pierre getPierre(long id) {
	    	Pierre pierre = null;
	        Cursor cursor = bdd.query(JalviVoBD.TABLE_PIERRE,
	                new String[] { 
	    		   	JalviVoBD.COL_ID,
	                JalviVoBD.COL_ID_CLUB, 
	                JalviVoBD.COL_ID_GLACE, 
	                JalviVoBD.COL_POSITION_PIERRE, 
	                JalviVoBD.COL_INFO,
	                JalviVoBD.COL_POID,	                
	                JalviVoBD.COL_CIRCONFERENCE,
	                JalviVoBD.COL_DIAMETRE_COURONNE, 
	                JalviVoBD.COL_LARGEUR_COURONNE
	                }, 
	                JalviVoBD.COL_ID + " = ?",
	                new String[] { String.valueOf(id) }, 
	                null, null, null, null);
	        // Returns null when no row has this id.
	        if (cursor != null && cursor.moveToFirst()){
	             pierre=getPierre(cursor);
	        }
	        cursor.close();
	        return pierre;
	    }
	    public Pierre getPierre(long idClub, int glace, int positionPierre) {
	    	Pierre pierre=null;
	        // Placeholders bind in the order ID_GLACE, ID_CLUB, POSITION_PIERRE, matching the
	        // argument array below; if several rows match, only the first is returned.
	        Cursor cursor = bdd.query(JalviVoBD.TABLE_PIERRE,
	                new String[] { 
	    		   	JalviVoBD.COL_ID, 
	                JalviVoBD.COL_ID_CLUB, 
	                JalviVoBD.COL_ID_GLACE, 
	                JalviVoBD.COL_POSITION_PIERRE, 
	                JalviVoBD.COL_INFO,
	                JalviVoBD.COL_POID,	                
	                JalviVoBD.COL_CIRCONFERENCE,
	                JalviVoBD.COL_DIAMETRE_COURONNE, 
	                JalviVoBD.COL_LARGEUR_COURONNE}, 
	                JalviVoBD.COL_ID_GLACE + " = ? AND " +
	                JalviVoBD.COL_ID_CLUB + " = ? AND " +
	                JalviVoBD.COL_POSITION_PIERRE + " = ?",
	                new String[] { String.valueOf(glace),String.valueOf(idClub),String.valueOf(positionPierre) }, 
	                null, null, null, null);
	        if (cursor != null) {
	            // With no match moveToFirst leaves the cursor before the first row, so the read in
	            // getPierre(Cursor) throws, is caught, and null is returned.
	            cursor.moveToFirst();
	            pierre=getPierre(cursor);
	        }
	        cursor.close();
	        return pierre;
	    }
		private Pierre getPierre(Cursor cursor) {
			Pierre pierre=null;
			// Indexes 0 to 8 must follow the projection order: ID, ID_CLUB, ID_GLACE,
			// POSITION_PIERRE, INFO, POID, CIRCONFERENCE, COL_DIAMETRE_COURONNE, LARGEUR_COURONNE.
			// Any read failure yields null rather than a partly filled Pierre.
			try {
				pierre = new Pierre();
				pierre.setId(cursor.getLong(0));
				pierre.setIdClub(cursor.getLong(1));
				pierre.setIdGlace(cursor.getInt(2));
				pierre.setIdPositionPierre(cursor.getInt(3));
				pierre.setInfo(cursor.getString(4));
				// POID and the two couronne values pass through float to match their setters,
				// while CIRCONFERENCE is read as a double.
				pierre.setPoid(cursor.getFloat(5));
				pierre.setCirconference(cursor.getDouble(6));
				pierre.setDiametreCouronne(cursor.getFloat(7));
				pierre.setLargeurCouronne(cursor.getFloat(8));
			} catch (Exception ex) {
				pierre=null;
			}
			return pierre;
		}
	    public List<Pierre> getAllPierres(long idClub) 
	    {
	        List<Pierre> arrayPierres = new LinkedList<Pierre>(); 
	         // Column names are written out here rather than taken from the JalviVoBD constants.
	         // Rows come back in SQLite's order, since there is no ORDER BY.
	         String query="SELECT  ID,ID_CLUB,ID_GLACE,POSITION_PIERRE,INFO,POID,CIRCONFERENCE,COL_DIAMETRE_COURONNE,LARGEUR_COURONNE FROM " + JalviVoBD.TABLE_PIERRE + " WHERE " + JalviVoBD.COL_ID_CLUB + "=" + Long.toString(idClub);
	                
	        Cursor cursor = bdd.rawQuery(query, null);
	        if (cursor.moveToFirst()) {
	            do {
	                
	            	// A row that fails to read adds a null entry rather than being skipped.
	            	arrayPierres.add(getPierre( cursor));
	            	
	            } while (cursor.moveToNext());
	        }
	        cursor.close();	        
	        return arrayPierres;
	    }
	    public List<Pierre> getAllPierres(long idClub, int glace) 
	    {
	        List<Pierre> arrayPierres = new LinkedList<Pierre>(); 
	        // Same as above, narrowed to one idGlace value; an empty list means no stone is stored
	        // for that club and glace.
	        String query="SELECT  ID,ID_CLUB,ID_GLACE,POSITION_PIERRE,INFO,POID,CIRCONFERENCE,COL_DIAMETRE_COURONNE,LARGEUR_COURONNE FROM " + JalviVoBD.TABLE_PIERRE + " WHERE " + JalviVoBD.COL_ID_CLUB + "=" + Long.toString(idClub) +" AND " + JalviVoBD.COL_ID_GLACE + "=" + Integer.toString(glace) ;
	                
	        Cursor cursor = bdd.rawQuery(query, null);
	        if (cursor.moveToFirst()) {
	            do {
	                
	                arrayPierres.add(getPierre( cursor));
	            	
	            } while (cursor.moveToNext());
	        }
	        cursor.close();	    
	        return arrayPierres;
	    }
	    
	  
	    
}
