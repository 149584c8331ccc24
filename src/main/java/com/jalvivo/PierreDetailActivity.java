/*
 * Edits the circumference of 16 stone positions for each ice sheet of one club. The colours, sheet
 * count and club id arrive in the intent from PierreClubActivity. A PierreCirconferenceAdapter
 * displays circonferenceList, and insertPierres reads the values back through the adapter's
 * getItem. Next and previous navigation cycle idGlace from 1 to nbGlaceMax. Each move saves the
 * sheet being left and then reloads the new one from PierreBD. Pressing back also saves, then
 * reopens the club screen.
 */
package com.jalvivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivo.bd.Pierre;
import com.jalvivo.bd.PierreBD;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PierreDetailActivity extends Activity {


    /**
     * Holds 0 only until the first nextGlace, which insertPierres treats as nothing to save; after
     * that it stays between 1 and nbGlaceMax.
     */
    private int idGlace = 0;

    private int nbGlaceMax;

    private CouleurEnum couleurA;

    private CouleurEnum couleurB;

    private ConvertirUnite convertirUnite;

    /**
     * One text entry per position, 0 to 15. Refilling the array and notifying the adapter
     * refreshes the list on screen.
     */
    private String[] circonferenceList = new String[16];

    /**
     * Stones stored for the current club and sheet, as loaded by setPierreCirconference.
     * insertPierres uses it to tell updates apart from inserts.
     */
    private List<Pierre> pierreList;

    private ListView listView;

    private long idClub;

    /**
     * Fills positions that have no stored value, and is used as the fallback when typed text does
     * not parse.
     */
    private String circonferenceDefaut;

    private Parametres parametres;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pierre_detail);
        setTitle(R.string.CirconferencePierre);
        parametres = new Parametres(this);
        convertirUnite = new ConvertirUnite(UniteMesureEnum.PIED, parametres.getUniteCirconferenceEnum());

        // String.format uses the default locale, so the decimal separator may be a comma; parsing
        // later replaces commas with dots.
        circonferenceDefaut = String.format("%.2f", parametres.getCirconference());
        Intent intent = getIntent();
        couleurA = CouleurEnum.valueOf(intent.getStringExtra("couleurA"));
        couleurB = CouleurEnum.valueOf(intent.getStringExtra("couleurB"));
        // A missing count defaults to 1, leaving a single sheet to cycle through.
        nbGlaceMax = intent.getIntExtra("nbGlaceMax", 1);
        idClub = intent.getLongExtra("idClub", 0);
        String uniteString = getUniteName();

        ((TextView) findViewById(R.id.tvCirconferenceTitre)).setText(getString(R.string.CirconferencePierre).concat(" - ").concat(uniteString));

        setNavigation();
        initListView();
        idGlace = 0;
        // With idGlace at 0, the save inside nextGlace returns before pierreList has ever been
        // loaded; the call then shows sheet 1.
        nextGlace();

    }

    /**
     * Returns an empty string for any unit outside the three cases.
     */
    private String getUniteName() {
        String uniteString = "";
        switch (parametres.getUniteCirconferenceEnum()) {
            case PIED:
                uniteString = getString(R.string.Pied);
                break;
            case POUCE:
                uniteString = getString(R.string.Pouce);
                break;
            case CENTIMETRE:
                uniteString = "cm";
                break;
        }
        return uniteString;
    }

    private void nextGlace() {
        // The sheet being left must be saved before idGlace changes, or its values would be
        // written under the wrong sheet.
        insertPierres();

        idGlace++;
        // Wraps around: with nbGlaceMax 3, moving on from sheet 3 gives 4, which becomes 1.
        if (idGlace > nbGlaceMax) {
            idGlace = 1;
        }

        ((TextView) findViewById(R.id.tvGlaceNavigation)).setText(getString(R.string.Glace).concat(" ").concat(Integer.toString(idGlace)));
        setPierreCirconference();
    }

    private void previousGlace() {
        insertPierres();
        idGlace--;
        // With nbGlaceMax 3, going back from sheet 1 gives 0, which wraps to 3.
        if (idGlace == 0) {
            idGlace = nbGlaceMax;
        }
        ((TextView) findViewById(R.id.tvGlaceNavigation)).setText(getString(R.string.Glace).concat(" ").concat(Integer.toString(idGlace)));
        setPierreCirconference();
    }

    private void setNavigation() {
        findViewById(R.id.btnSuivant).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nextGlace();

            }

        });

        findViewById(R.id.btnPrecedent).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                previousGlace();
            }
        });

    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.lvPierres);

        PierreCirconferenceAdapter adapter = new PierreCirconferenceAdapter(this, circonferenceList, couleurA, couleurB, convertirUnite);
        listView.setAdapter(adapter);

    }

    private void setPierreCirconference() {
        PierreBD pierreBD = new PierreBD(this);
        pierreBD.open();
        pierreList = pierreBD.getAllPierres(idClub, idGlace);
        pierreBD.close();
        // Every position is reset to the default first so that values from the previous sheet do
        // not linger. Stored positions must lie between 0 and 15.
        for (int index = 0; index < 16; index++) {
            circonferenceList[index] = circonferenceDefaut;
        }

        for (Pierre pierre : pierreList) {
            circonferenceList[pierre.getIdPositionPierre()] = String.format("%.2f", pierre.getCirconference());
        }
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

    }

    private void insertPierres() {
        // Nothing is saved before a sheet has been shown, or for a club without an id.
        if (idGlace <= 0 || idClub <= 0) {
            return;
        }
        PierreBD pierreBD = new PierreBD(this);
        pierreBD.open();
        Map<Integer, Integer> pierreToUpdateMap = new HashMap<>();

        // Maps each stored position to its index in pierreList, so each row can choose between
        // update and insert.
        for (int index = 0; index < pierreList.size(); index++) {

            pierreToUpdateMap.put(pierreList.get(index).getIdPositionPierre(), index);
        }

        for (int index = 0; index < listView.getAdapter().getCount(); index++) {
            String circonference = (String) listView.getAdapter().getItem(index);

            // Entries showing the default text are not inserted; a stored one is updated.
            if (circonference.equals(circonferenceDefaut) && !pierreToUpdateMap.containsKey(index)) {
                continue;
            }

            if (pierreToUpdateMap.containsKey(index)) {
                pierreList.get(pierreToUpdateMap.get(index)).setIdPositionPierre(index);

                try {
                    // Text that fails to parse, such as "abc", is stored as the default value
                    // instead.
                    pierreList.get(pierreToUpdateMap.get(index)).setCirconference(Double.parseDouble(circonference.replace(",", ".")));
                } catch (Exception e) {
                    pierreList.get(pierreToUpdateMap.get(index)).setCirconference(Double.parseDouble(circonferenceDefaut.replace(",", ".")));
                }

                // update

                pierreBD.updatePierre(pierreList.get(pierreToUpdateMap.get(index)).getId(), pierreList.get(pierreToUpdateMap.get(index)));

            } else {
                // insert
                Pierre pierre = new Pierre();
                pierre.setIdClub(idClub);
                pierre.setIdGlace(idGlace);
                pierre.setIdPositionPierre(index);

                try {
                    // For example, a row showing "2,75" is saved as 2.75 once the comma is
                    // replaced.
                    pierre.setCirconference(Double.parseDouble(circonference.replace(",", ".")));
                } catch (Exception e) {
                    pierre.setCirconference(Double.parseDouble(circonferenceDefaut.replace(",", ".")));
                }

                pierreBD.insertPierre(pierre);

            }

        }

        pierreBD.close();

    }

    @Override
    public void onBackPressed() {
        // Saves the current sheet, then restarts the club screen, which finished itself when it
        // opened this one; super then closes this activity.
        insertPierres();

        Intent monIntent = new Intent(PierreDetailActivity.this, PierreClubActivity.class);
        startActivity(monIntent);
        super.onBackPressed();
    }

}
