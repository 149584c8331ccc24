/*
 * Defines the two tables, their column names and the schema version, and lets SQLiteOpenHelper
 * create or rebuild the database file. onCreate builds table_club, then table_pierre. onUpgrade
 * runs when the stored version is below 12; it drops both tables and calls onCreate, so all stored
 * rows are lost.
 */
package com.jalvivo.bd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Both ClubBD and PierreBD open their own helper on the same "jalvivo.db" file.
 */
public class JalviVoBD extends SQLiteOpenHelper {
	 	//Version de la base de données et son nom
	    private static final int version = 12;
	    private static final String NOM_BDD = "jalvivo.db";
	    
	    //nom des tables
	    public static final String TABLE_CLUB = "table_club";
	    public static final String TABLE_PIERRE = "table_pierre";
	    
	    //nom des colones
	    public static final String COL_ID = "ID";
	    public static final String COL_ID_CLUB = "ID_CLUB";
	    public static final String COL_ID_GLACE = "ID_GLACE";
	    public static final String COL_POSITION_PIERRE = "POSITION_PIERRE";
	    public static final String COL_INFO = "INFO";
	    public static final String COL_POID = "POID";
	    public static final String COL_CIRCONFERENCE = "CIRCONFERENCE";
	    /**
	     * The stored column name keeps the COL_ prefix; PierreBD's raw queries spell it out
	     * literally, so they must change along with it.
	     */
	    public static final String COL_DIAMETRE_COURONNE = "COL_DIAMETRE_COURONNE";
	    public static final String COL_LARGEUR_COURONNE = "LARGEUR_COURONNE";
	    public static final String COL_NB_GLACE = "NB_GLACE";
	    public static final String COL_NOM_CLUB = "NOMCLUB";
	    public static final String COL_COULEUR_A = "COULEURA";
	    public static final String COL_COULEUR_B = "COULEURB";
	    
	    /**
	     * Stones point to a club only through ID_CLUB, with no foreign key, so deleting a club
	     * leaves its stone rows in place.
	     */
	    private static final String CREATE_TABLE_PIERRE = "CREATE TABLE " + TABLE_PIERRE + " ("
				+ COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ COL_ID_CLUB + " INTEGER NOT NULL," 
				+ COL_ID_GLACE + " INTEGER NOT NULL,"
				+ COL_POSITION_PIERRE + " INTEGER NOT NULL,"
				+ COL_INFO + " TEXT DEFAULT '',"
				+ COL_POID + " REAL DEFAULT 0,"
				+ COL_CIRCONFERENCE + " REAL NOT NULL,"
				+ COL_DIAMETRE_COURONNE + " REAL DEFAULT 0,"
				+ COL_LARGEUR_COURONNE + " REAL DEFAULT 0);";
				
	    private static final String CREATE_TABLE_CLUB = "CREATE TABLE " + TABLE_CLUB + " ("
		        + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
		        + COL_NOM_CLUB + " TEXT NOT NULL,"
		        + COL_COULEUR_A + " TEXT NOT NULL,"
		        + COL_COULEUR_B + " TEXT NOT NULL,"
		        + COL_NB_GLACE + " INTEGER NOT NULL);";
	 
	    
				
	    public JalviVoBD(Context context, SQLiteDatabase.CursorFactory factory) {
	        // Version 12 is handed to SQLiteOpenHelper, which compares it with the version stored
	        // in the file when the database is opened.
	        super(context, NOM_BDD, factory, version);
	    }

	    //on crée les tables
	    @Override
	    public void onCreate(SQLiteDatabase db) {
	        db.execSQL(CREATE_TABLE_CLUB);
	        db.execSQL(CREATE_TABLE_PIERRE);
	    }

	    //Destruction et recréation de la base si la version est mise à jour
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)  {
	    	try {
				// Each DROP has its own try, so a missing table stops neither the other drop nor
				// the rebuild.
				db.execSQL("DROP TABLE " + TABLE_PIERRE + ";");
			}catch(Exception ex){
				//Ignore
			}
	    	try {
				db.execSQL("DROP TABLE " + TABLE_CLUB + ";");
			}catch(Exception ex){
				//Ignore
			}      
	        onCreate(db);
	    }
	    
	   
	}
