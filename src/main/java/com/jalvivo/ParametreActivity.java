/*
 * A settings screen that loads stored preferences from Parametres into a checkbox, a label, a
 * numeric field and four spinners, and writes them all back in onPause. Each spinner is filled
 * from an enum's values() in order, so a selected position is turned back into a constant by index
 * and a stored constant is shown by its ordinal. The circumference field is in the unit chosen in
 * spUnite: convertirUnite turns foot-based constants into that unit for bounds and defaults, and
 * is rebuilt when the unit changes. Changing the factor can reset ten stored timing values after a
 * confirmation dialog, and leaving after a unit change converts stored custom circumference data.
 */
package com.jalvivo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ParametreActivity extends Activity{

	/**
	 * Persistent settings store, read to fill the widgets in onCreate and written back from them
	 * in onPause.
	 */
	private Parametres parametres; 
	private TextView tvJalviVoNameBTDefaut;
	private Spinner spOrientationEcran;
	private Spinner spFacteur;
	private EditText edCirconference;
	private Spinner spTempsPreparation;
	private Spinner spUnite;
	private Button btnValeurDefaut;
	private CheckBox chkIsVoixActiver;
	/**
	 * Counts unit-spinner selections so the first one, fired by the initial setSelection, is not
	 * treated as a user change.
	 */
	private int passage = 0;
	/**
	 * Converts from feet to the unit currently shown in spUnite; the watcher and
	 * setCirconferenceDefaultEditText both read it, so it must be rebuilt on every unit change.
	 */
	private ConvertirUnite convertirUnite;
	/**
	 * Unit of the stored values: the one in effect when the screen opened, then the one they were
	 * last converted to. onPause compares against it to decide whether they need conversion.
	 */
	private UniteMesureEnum uniteInitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_parametre);
		setTitle(R.string.parametres);
		
		parametres = new Parametres(this);
		chkIsVoixActiver = (CheckBox)findViewById(R.id.chkActiveVoie);
		chkIsVoixActiver.setChecked(parametres.getActiveVoix());
		// The voice checkbox shows the stored value but can only be toggled when the app's package
		// name equals the literal checked here.
		if(this.getApplicationContext().getPackageName().equals("com.chronocurlpro2") == true)
			chkIsVoixActiver.setEnabled(true);
		else
			chkIsVoixActiver.setEnabled(false);
		
		tvJalviVoNameBTDefaut = (TextView)findViewById(R.id.tvJalviVoNameBTDefaut);
		spOrientationEcran = (Spinner)findViewById(R.id.spOrientationEcran);
		edCirconference  = (EditText)findViewById(R.id.edCirconference);
		spFacteur = (Spinner)findViewById(R.id.spFacteur);
		spTempsPreparation = (Spinner)findViewById(R.id.spTempsPreparation);
		btnValeurDefaut = (Button)findViewById(R.id.btnValeurParDefaut);
		
		btnValeurDefaut.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				AlertDialog alertDialog = new AlertDialog.Builder(ParametreActivity.this).create();
				alertDialog.setTitle(getString(R.string.ValeurParDefaut));
				alertDialog.setMessage(getString(R.string.DesirezVousAppliquerValeursDefaut));
				
				// AlertDialog buttons dismiss the dialog on click, so the negative button needs no
				// body; only the positive one applies the defaults.
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
		        {
		           public void onClick(DialogInterface dialog,int which) 
		           {
		        	   setValeursDefaut();
		           }
		       });	
				
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.Annuler), new DialogInterface.OnClickListener()
		        {
		           public void onClick(DialogInterface dialog,int which) 
		           {
		        	   
		           }
		       });	
								
				alertDialog.show();
				
			}
		});
		
		tvJalviVoNameBTDefaut.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The label shows the stored default device name, and onPause saves back whatever
				// text the label holds.
				Intent intent = new Intent(ParametreActivity.this,BlueToothConfigurationActivity.class); 
				startActivity(intent);
			}
		});
		
		// The adapters must be attached before the setSelection calls below, since a position only
		// means something once the spinner holds the enum-ordered list.
		setSpFacteur();
		setSpOrientation();
		setSpTempsPreparation();
		setSpUnite();
		
		tvJalviVoNameBTDefaut.setText(parametres.getJalviVoDefaut());
		spFacteur.setSelection(parametres.getFacteurDefautEnum().ordinal());
		spOrientationEcran.setSelection(parametres.getOrientationEcranEnum().ordinal());
		// Captured before any user change so onPause can tell whether stored custom data must be
		// converted to a new unit.
		uniteInitial = parametres.getUniteCirconferenceEnum();
		convertirUnite = new ConvertirUnite(UniteMesureEnum.PIED, uniteInitial);
		spUnite.setSelection(uniteInitial.ordinal());
		
		// String.format uses the default locale and may write a decimal comma, which is why the
		// watcher and onPause replace commas before parsing; the watcher is added after this
		// setText, so the initial text is not validated.
		edCirconference.setText(String.format("%.2f",parametres.getCirconference()));
		edCirconference.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) 
            {
            	   // Bornes en pieds converties dans l'unité choisie
            	   double valMin = convertirUnite.convertir(2.7f);
            	   // The allowed range is 2.7 to 3.3 feet converted into the current unit; in feet
            	   // the error text reads with 2.70/3.30.
            	   double valMax = convertirUnite.convertir(3.3f);
            	   
                   try
                   {
                       // A comma is turned into a point so "2,95" parses as 2.95; any text that
                       // still fails to parse, including an empty field, lands in the catch and
                       // gets the same range error.
                       double input = Double.parseDouble(s.toString().replace(",","."));
                       // An in-range value sets no error here; onPause reads getError() to decide
                       // whether the typed value may be saved.
                       if (!isInRange(valMin, valMax, input))
                           edCirconference.setError(getString(R.string.Valide).concat(":").concat(String.format("%.2f",valMin)).concat("/").concat(String.format("%.2f",valMax))); 
                   }
                   catch (Exception e)
                   {
                	   edCirconference.setError(getString(R.string.Valide).concat(":").concat(String.format("%.2f",valMin)).concat("/").concat(String.format("%.2f",valMax)));
                   }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) 
            {
            	
            }

            @Override
			public void afterTextChanged(Editable s) 
			{
            	
            }
           
            // Accepts the bounds in either order, so a conversion that swapped them still
            // validates: with min 3.3 and max 2.7, value 3.0 passes the second branch.
            private boolean isInRange(double min, double max, double value) 
            {
            	boolean result = true;
                if (max > min)
                	result = (value >= min) && (value <= max);
                
                else
                	result = (value >= max) && (value <= min);
                
                return result;
            }
        });
		
		// Maps the stored seconds onto a spinner entry; any value without a case, for example 15,
		// falls back to the 30-second entry.
		switch (parametres.getTempsPreparationDefautSeconde()) 
		{
		case 5:
			spTempsPreparation.setSelection(TempsPreparationEnum.seconde5.ordinal());
			break;
			
		case 10:
			spTempsPreparation.setSelection(TempsPreparationEnum.seconde10.ordinal());
			break;
		
		case 20:
			spTempsPreparation.setSelection(TempsPreparationEnum.seconde20.ordinal());
			break;
			
		case 30:
			spTempsPreparation.setSelection(TempsPreparationEnum.seconde30.ordinal());
			break;
			
		case 40:
			spTempsPreparation.setSelection(TempsPreparationEnum.seconde40.ordinal());
			break;
			
		case 50:
			spTempsPreparation.setSelection(TempsPreparationEnum.seconde50.ordinal());
			break;
			
		default:
			spTempsPreparation.setSelection(TempsPreparationEnum.seconde30.ordinal());
			break;
		}
		
		
	}
	
	private void setSpUnite() 
	{
		spUnite = (Spinner)findViewById(R.id.spUnite);
		
		List<String> list = new ArrayList<String>();
		
		// Labels are added in values() order so a spinner position maps back through
		// UniteMesureEnum.values()[position]; this holds only while every constant has a case
		// below, since a skipped constant would shift all later positions.
		for (UniteMesureEnum uniteMesureEnum : UniteMesureEnum.values()) 
		{
			switch (uniteMesureEnum) 
			{
			case PIED:
				list.add(getString(R.string.Pied));
				break;
			case POUCE:
				list.add(getString(R.string.Pouce));
				break;
			case CENTIMETRE:
				list.add("cm");
				break;
			default:
				break;
			}
		}
		
		spUnite.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
			{
				// La première sélection vient de l'initialisation
				if(passage > 0)
				{
					// The converter is rebuilt from the selected position, then the field is reset
					// to the default circumference in the new unit rather than converting what the
					// user typed.
					convertirUnite =  new ConvertirUnite(UniteMesureEnum.PIED,UniteMesureEnum.values()[spUnite.getSelectedItemPosition()]);
					setCirconferenceDefaultEditText();
				}
					
				// Incremented on every call, so only the first selection event is skipped.
				passage++;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent){}
				
		});

		
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
		
		// Drop down layout style - list view with radio button
	    dataAdapter.setDropDownViewResource
	       (android.R.layout.simple_spinner_dropdown_item);
	    
		// attaching data adapter to spinner
		spUnite.setAdapter(dataAdapter);
		
	}
	
	private void setValeursDefaut() 
	{
		// Clears the stored device address at once, while the other defaults go to the widgets and
		// are only persisted by onPause.
		parametres.setAdresseJalviVoDefaut("");
		// This programmatic selection may also fire the unit listener later, which rebuilds the
		// same feet converter and resets the field again.
		spUnite.setSelection(UniteMesureEnum.PIED.ordinal());// On utilise le pied
		convertirUnite = new ConvertirUnite(UniteMesureEnum.PIED,UniteMesureEnum.values()[spUnite.getSelectedItemPosition()]);
		setCirconferenceDefaultEditText();
		tvJalviVoNameBTDefaut.setText(getString(R.string.aucun));
		spFacteur.setSelection(Parametres.FACTEUR_ENUM_DEFAUT.ordinal());
		spOrientationEcran.setSelection(Parametres.ORIENTATION_DEFAUT.ordinal());
		spTempsPreparation.setSelection(TempsPreparationEnum.seconde30.ordinal());
		// Reloads the stored voice value rather than a fixed default.
		chkIsVoixActiver.setChecked(parametres.getActiveVoix());
		
	}

	private void setSpFacteur() 
	{
		spFacteur = (Spinner)findViewById(R.id.spFacteur);
		
		List<String> list = new ArrayList<String>();
		
		for (FacteurEnum facteurEnum : FacteurEnum.values()) 
		{
			list.add(facteurEnum.getDescription());
		}
		
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
		
		// Drop down layout style - list view with radio button
	    dataAdapter.setDropDownViewResource
	       (android.R.layout.simple_spinner_dropdown_item);
	    
		// attaching data adapter to spinner
		spFacteur.setAdapter(dataAdapter);
		
		spFacteur.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
			{
				// The first selection event after setup matches the stored factor, so it asks
				// nothing; the same check stops the revert in the negative button from asking
				// again.
				if(parametres.getFacteurDefautEnum() != FacteurEnum.values()[spFacteur.getSelectedItemPosition()])
				{	//On vas poser la question à l'utilisateur si il veut remettre les pesanteurs du jeu sur les valeurs par défaut.
					// For any package name other than the one checked in
					// isValeurPesanteurDefautPro the values count as default, so the new factor is
					// saved without a dialog.
					if(isValeurPesanteurDefautPro() == false)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(ParametreActivity.this);
						builder.setTitle(R.string.Pesanteur);
						builder.setMessage(R.string.messageVosPesanteursSerontRemiseDefaut);
						builder.setPositiveButton(R.string.oui, new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								// Saving also stores the new factor, so later selection events
								// compare equal and do not prompt.
								saveValeurPesanteurDefautPro();
								dialog.dismiss();
							}
						});
				
						builder.setNegativeButton(R.string.non, new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								// Moves the spinner back to the stored factor; that fires this
								// listener again, which then finds no difference and does nothing.
								spFacteur.setSelection(parametres.getFacteurDefautEnum().ordinal());
							}
						});
				
						AlertDialog alert = builder.create();
						alert.show();
						
					}//Il utilise déjà une valeur de pesanteur par défaut avec la version Pro.
					else
					{
						saveValeurPesanteurDefautPro();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
				//Rien à faire.				
			}
				
		});
				
	}
	
	private void setSpOrientation() 
	{
		spOrientationEcran = (Spinner)findViewById(R.id.spOrientationEcran);
		
		List<String> list = new ArrayList<String>();
		
		// Only PAYSAGE and PORTRAIT get labels; positions map back through
		// OrientationEnum.values() in onPause, so the two lists must stay in the same order.
		for (OrientationEnum orientationEnum : OrientationEnum.values())
		{
			switch (orientationEnum) 
			{
			case PAYSAGE:
				list.add(getString(R.string.Paysage));
				break;
			case PORTRAIT:
				list.add(getString(R.string.Portrait));
				break;
			default:
				break;
			}
		}
		
	
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
		
		// Drop down layout style - list view with radio button
	    dataAdapter.setDropDownViewResource
	       (android.R.layout.simple_spinner_dropdown_item);
	    
		// attaching data adapter to spinner
		spOrientationEcran.setAdapter(dataAdapter);
		
	}
	
	private void setSpTempsPreparation() 
	{
		spTempsPreparation  = (Spinner)findViewById(R.id.spTempsPreparation);
		
		List<String> list = new ArrayList<String>();
		
		for (TempsPreparationEnum tempsPremarationEnum : TempsPreparationEnum.values()) 
		{
			// Each entry shows the enum's seconds, and onPause stores getTemps() of the constant
			// at the selected index.
			list.add(Integer.toString(tempsPremarationEnum.getTemps()));
		}
		
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
		
		// Drop down layout style - list view with radio button
	    dataAdapter.setDropDownViewResource
	       (android.R.layout.simple_spinner_dropdown_item);
	    
		// attaching data adapter to spinner
		spTempsPreparation.setAdapter(dataAdapter);
	}
	
	@Override
	protected void onPause() 
	{
		// An invalid entry is not saved: the field is reset to the default in the current unit and
		// the stored circumference keeps its earlier value.
		if(edCirconference.getError() != null)
			setCirconferenceDefaultEditText();
		else
			parametres.setDiametreAvecCirconference(Float.parseFloat(edCirconference.getText().toString().replace(",", ".")));
	
		parametres.setJalviVoDefaut(tvJalviVoNameBTDefaut.getText().toString());
		parametres.setFacteurDefautEnum(FacteurEnum.values()[spFacteur.getSelectedItemPosition()]);
		parametres.setOrientationEcranEnum(OrientationEnum.values()[spOrientationEcran.getSelectedItemPosition()]);
		parametres.setTempsPreparationDefautSeconde(TempsPreparationEnum.values()[spTempsPreparation.getSelectedItemPosition()].getTemps());
		parametres.setActiveVoix(chkIsVoixActiver.isChecked());
		// The unit is saved before convertirUnitePerso runs, matching the order that method relies
		// on.
		parametres.setUniteCirconferenceEnum(UniteMesureEnum.values()[spUnite.getSelectedItemPosition()]);
		
		convertirUnitePerso();
		
		super.onPause();
	}

	private void setCirconferenceDefaultEditText()
	{
		// The default is held in feet, so it is converted into the current unit; this setText also
		// runs the watcher, which validates the new text.
		edCirconference.setText(String.format("%.2f",convertirUnite.convertir(Parametres.CIRCONFERENCE_PIERRE_DEFAUT)));
	}

	/**
	 * Converts the stored custom circumference data only when the unit differs from uniteInitial.
	 * It runs after the new unit is saved, uses uniteInitial as the source unit, then moves it on.
	 */
	private void convertirUnitePerso(){
		if(uniteInitial != UniteMesureEnum.values()[spUnite.getSelectedItemPosition()])
		{
			ConvertirUnite convertirUnite = new ConvertirUnite(uniteInitial,UniteMesureEnum.values()[spUnite.getSelectedItemPosition()]);
			convertirUnite.convertirCirconferencePersoBD(this);
			// Opening in feet and pausing in centimetres converts feet to centimetres once; a
			// later pause still in centimetres finds the units equal and converts nothing.
			uniteInitial = UniteMesureEnum.values()[spUnite.getSelectedItemPosition()];
		}
	}
	
	private void showDialogErreurCirconference()
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.CirconferencePierre));
		alertDialog.setMessage(getString(R.string.ErreurCirconference));
		
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() 
        {
           public void onClick(DialogInterface dialog, int which) 
           {
              dialog.dismiss();
           }
        });
        
        alertDialog.show();
	}

	private boolean isValeurPesanteurDefautPro()
	{
		// Starts true, so for any other package name the method reports default values without
		// checking them.
		boolean isValeurPesanteurDefautPro = true;
		if(this.getApplicationContext().getPackageName().equals("com.chronocurlpro2") == true)
		{			
			// Each expected value is derived from the stored factor, not the spinner's new
			// selection, because the stored timings were set for the stored factor.
			FacteurEnum facteurEnumDefaut = parametres.getFacteurDefautEnum();
			
			//Vérifi si tous les valeurs de tLine Hog sont par défaut.
			if(String.format("%.2f",parametres.getDraw1()).equals(String.format("%.2f",CalculTemps.convertTempsTLineHogTo(facteurEnumDefaut, PesanteurEnum.DRAW1.getTempsDefautTlineHog()))) == false)
				isValeurPesanteurDefautPro = false;
		
			if(String.format("%.2f",parametres.getDraw2()).equals(String.format("%.2f",CalculTemps.convertTempsTLineHogTo(facteurEnumDefaut, PesanteurEnum.DRAW2.getTempsDefautTlineHog()))) == false)
				isValeurPesanteurDefautPro = false;
			
			if(String.format("%.2f",parametres.getDraw3()).equals(String.format("%.2f",CalculTemps.convertTempsTLineHogTo(facteurEnumDefaut, PesanteurEnum.DRAW3.getTempsDefautTlineHog()))) == false)
				isValeurPesanteurDefautPro = false;
			
			if(String.format("%.2f",parametres.getDraw4()).equals(String.format("%.2f",CalculTemps.convertTempsTLineHogTo(facteurEnumDefaut, PesanteurEnum.DRAW4.getTempsDefautTlineHog()))) == false)
				isValeurPesanteurDefautPro = false;
			
			if(String.format("%.2f",parametres.getDraw5()).equals(String.format("%.2f",CalculTemps.convertTempsTLineHogTo(facteurEnumDefaut, PesanteurEnum.DRAW5.getTempsDefautTlineHog()))) == false)
				isValeurPesanteurDefautPro = false;
			
			if(String.format("%.2f",parametres.gettOut1()).equals(String.format("%.2f",CalculTemps.convertTempsTLineHogTo(facteurEnumDefaut, PesanteurEnum.HACK.getTempsDefautTlineHog()))) == false)
				isValeurPesanteurDefautPro = false;
			
			if(String.format("%.2f",parametres.gettOut2()).equals(String.format("%.2f",CalculTemps.convertTempsTLineHogTo(facteurEnumDefaut, PesanteurEnum.BUMPER.getTempsDefautTlineHog()))) == false)
				isValeurPesanteurDefautPro = false;
			
			if(String.format("%.2f",parametres.gettOut3()).equals(String.format("%.2f",CalculTemps.convertTempsTLineHogTo(facteurEnumDefaut, PesanteurEnum.CONTROL.getTempsDefautTlineHog()))) == false)
				isValeurPesanteurDefautPro = false;
			
			if(String.format("%.2f",parametres.gettOut4()).equals(String.format("%.2f",CalculTemps.convertTempsTLineHogTo(facteurEnumDefaut, PesanteurEnum.NORMAL.getTempsDefautTlineHog()))) == false)
				isValeurPesanteurDefautPro = false;
			
			if(String.format("%.2f",parametres.gettOut5()).equals(String.format("%.2f",CalculTemps.convertTempsTLineHogTo(facteurEnumDefaut, PesanteurEnum.PEEL.getTempsDefautTlineHog()))) == false)
				isValeurPesanteurDefautPro = false;
		}
		
		return isValeurPesanteurDefautPro;
	}
	
	private void saveValeurPesanteurDefautPro()
	{
		// Defaults are converted with the newly selected factor, not the stored one.
		FacteurEnum newFacteurEnum = FacteurEnum.values()[spFacteur.getSelectedItemPosition()];
		parametres.setDraw1(CalculTemps.convertTempsTLineHogTo(newFacteurEnum,PesanteurEnum.DRAW1.getTempsDefautTlineHog()));
		parametres.setDraw2(CalculTemps.convertTempsTLineHogTo(newFacteurEnum,PesanteurEnum.DRAW2.getTempsDefautTlineHog()));
		parametres.setDraw3(CalculTemps.convertTempsTLineHogTo(newFacteurEnum,PesanteurEnum.DRAW3.getTempsDefautTlineHog()));
		parametres.setDraw4(CalculTemps.convertTempsTLineHogTo(newFacteurEnum,PesanteurEnum.DRAW4.getTempsDefautTlineHog()));
		parametres.setDraw5(CalculTemps.convertTempsTLineHogTo(newFacteurEnum,PesanteurEnum.DRAW5.getTempsDefautTlineHog()));
		
		parametres.settOut1(CalculTemps.convertTempsTLineHogTo(newFacteurEnum,PesanteurEnum.HACK.getTempsDefautTlineHog()));
		parametres.settOut2(CalculTemps.convertTempsTLineHogTo(newFacteurEnum,PesanteurEnum.BUMPER.getTempsDefautTlineHog()));
		parametres.settOut3(CalculTemps.convertTempsTLineHogTo(newFacteurEnum,PesanteurEnum.CONTROL.getTempsDefautTlineHog()));
		parametres.settOut4(CalculTemps.convertTempsTLineHogTo(newFacteurEnum,PesanteurEnum.NORMAL.getTempsDefautTlineHog()));
		parametres.settOut5(CalculTemps.convertTempsTLineHogTo(newFacteurEnum,PesanteurEnum.PEEL.getTempsDefautTlineHog()));
		
		// Written last so the stored factor changes only after all ten timing values have been
		// recomputed for it.
		parametres.setFacteurDefautEnum(newFacteurEnum);
	}
}
