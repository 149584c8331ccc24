/*
 * Edits one club: its name, its ice-sheet count and a colour for each of two groups, each group
 * having five radio buttons. onCreate reads the stored club id from Parametres, builds the two
 * button lists, wires the detail button and then loads the club from ClubBD into the widgets. The
 * radio buttons are kept exclusive by hand, and a group cannot pick the index already checked in
 * the other group. The club is saved on pause and before opening PierreDetailActivity. A zero id
 * triggers an insert, which records the new id in Parametres; otherwise the club is updated. Both
 * paths skip saving while the ice count is not a positive integer.
 */
package com.jalvivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivo.bd.Club;
import com.jalvivo.bd.ClubBD;

import java.util.ArrayList;
import java.util.List;

public class PierreClubActivity extends Activity {
    /**
     * Buttons for the first colour, in the order setRadioButton adds them. A button's position
     * here equals its tag and maps to ROUGE, BLEU, JAUNE, VERT and NOIR for indexes 0 to 4.
     */
    private List<RadioButton> radioButtonAlist = new ArrayList<RadioButton>(5);
    private List<RadioButton> radioButtonBlist = new ArrayList<RadioButton>(5);
    private Button btnPierresDetail;
    /**
     * Zero means the club has not been stored yet; insertClub replaces it with the new row id.
     */
    private long idClub = 0;
    private Parametres parametres;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        parametres = new Parametres(getApplication());
        idClub = parametres.getIdClub();
        setContentView(R.layout.activity_pierre_club);
        // The radio lists must be filled before setClubInfo indexes them. btnPierresDetail must be
        // assigned before the checkbox setup enables or disables it.
        setRadioButton();
        setBtnPierresDetail();
        setClubInfo();
        setChkUtiliserCirconferenceDefaut();
    }

    private void setChkUtiliserCirconferenceDefaut() {
        CheckBox chkUtiliserCirconferenceDefaut = (CheckBox) findViewById(R.id.chkUtiliserCirconferenceDefaut);

        chkUtiliserCirconferenceDefaut.setChecked(parametres.isUtiliserCirconferenceDefaut());
        // While the default circumference is in use, the per-stone detail button stays disabled.
        // Each click also stores the new choice in Parametres.
        btnPierresDetail.setEnabled(!chkUtiliserCirconferenceDefaut.isChecked());

        chkUtiliserCirconferenceDefaut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                btnPierresDetail.setEnabled(!((CheckBox) v).isChecked());
                parametres.setUtiliserCirconferenceDefaut(((CheckBox) v).isChecked());
            }
        });

    }

    private void setClubInfo() {
        ClubBD clubBD = new ClubBD(getApplication());
        clubBD.open();
        Club club = clubBD.getClub(idClub);
        ((EditText) findViewById(R.id.edNomClub)).setText(club.getNom());
        ((EditText) findViewById(R.id.edNbGlace)).setText(Integer.toString(club.getNbGlace()));

        // The group is cleared first so that only the stored colour ends up checked. A colour
        // matching none of the five cases leaves the group with nothing checked.
        for (RadioButton radioButton : radioButtonAlist) {
            radioButton.setChecked(false);
        }
        switch (club.getCouleurA()) {
            case ROUGE:
                radioButtonAlist.get(0).setChecked(true);
                break;
            case BLEU:
                radioButtonAlist.get(1).setChecked(true);
                break;
            case JAUNE:
                radioButtonAlist.get(2).setChecked(true);
                break;
            case VERT:
                radioButtonAlist.get(3).setChecked(true);
                break;
            case NOIR:
                radioButtonAlist.get(4).setChecked(true);
                break;
        }
        for (RadioButton radioButton : radioButtonBlist) {
            radioButton.setChecked(false);
        }
        switch (club.getCouleurB()) {
            case ROUGE:
                radioButtonBlist.get(0).setChecked(true);
                break;
            case BLEU:
                radioButtonBlist.get(1).setChecked(true);
                break;
            case JAUNE:
                radioButtonBlist.get(2).setChecked(true);
                break;
            case VERT:
                radioButtonBlist.get(3).setChecked(true);
                break;
            case NOIR:
                radioButtonBlist.get(4).setChecked(true);
                break;
        }

        clubBD.close();

    }

    private void setBtnPierresDetail() {
        btnPierresDetail = (Button) findViewById(R.id.btnPierresDetail);
        btnPierresDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is saved or opened while the ice count is empty, non-numeric or not
                // positive.
                if (!isGlaceValid()) {
                    Toast.makeText(PierreClubActivity.this, R.string.messageVousDevezEntrerleNombreDeGlace, Toast.LENGTH_LONG)
                            .show();
                } else {

                    // Saving first gives a new club its id, so the detail screen receives a
                    // non-zero idClub.
                    if (idClub == 0) {
                        insertClub();
                    } else {
                        updateClub();
                    }

                    // passer a la prochaine interface ...
                    Intent monIntent = new Intent(PierreClubActivity.this, PierreDetailActivity.class);
                    // Colours are sent as enum names, and PierreDetailActivity parses them back
                    // with valueOf.
                    monIntent.putExtra("couleurA", getCouleurA().name());
                    monIntent.putExtra("couleurB", getCouleurB().name());
                    monIntent.putExtra("nbGlaceMax", getNbGlaceMax());
                    monIntent.putExtra("idClub", idClub);
                    startActivity(monIntent);

                    // onPause still runs as the activity finishes, saving once more, this time as
                    // an update.
                    PierreClubActivity.this.finish();
                }
            }

        });

    }

    @Override
    protected void onPause() {
        // This runs whenever the screen is left, so edits persist without a save button. Both
        // branches do nothing if the ice count is invalid.
        if (idClub == 0) {
            insertClub();
        } else {
            updateClub();
        }
        super.onPause();
    }

    /**
     * Builds a new Club from the current widget values without setting an id; updateClub passes
     * the id separately.
     */
    private Club getClub() {
        Club club = new Club();
        club.setCouleurA(getCouleurA());
        club.setCouleurB(getCouleurB());
        club.setNbGlace(getNbGlaceMax());
        club.setNom(getNomClub());

        return club;
    }

    private long insertClub() {

        // An invalid count skips the insert and leaves idClub at 0, so the next save tries the
        // insert again.
        if (isGlaceValid()) {
            ClubBD clubBD = new ClubBD(getApplication());
            clubBD.open();
            idClub = clubBD.insertClub(getClub());
            clubBD.close();
            // Storing the id in Parametres lets onCreate reload the same club the next time.
            parametres.setIdClub(idClub);
        }

        return idClub;

    }

    private void updateClub() {

        if (isGlaceValid()) {
            ClubBD clubBD = new ClubBD(this);
            clubBD.open();
            clubBD.updateClub(idClub, getClub());
            clubBD.close();
        }

    }

    private String getNomClub() {

        return ((TextView) findViewById(R.id.edNomClub)).getText().toString();
    }

    private int getNbGlaceMax() {
        // Throws NumberFormatException for empty or non-numeric text, which isGlaceValid catches.
        return Integer.parseInt(((EditText) findViewById(R.id.edNbGlace)).getText().toString());
    }

    private boolean isGlaceValid() {
        try {
            // For example, "3" gives true, while "0", "-2" and "" give false.
            return getNbGlaceMax() > 0;
        } catch (NumberFormatException e) {
            // champ vide ou non numerique
            return false;
        }
    }

    /*
     * Mise en place des RadioButton et autre évènement de selection
     */
    private void setRadioButton() {
        // add all radiobox
        radioButtonAlist.add((RadioButton) findViewById(R.id.RadioButtonA1));
        radioButtonAlist.add((RadioButton) findViewById(R.id.RadioButtonA2));
        radioButtonAlist.add((RadioButton) findViewById(R.id.RadioButtonA3));
        radioButtonAlist.add((RadioButton) findViewById(R.id.RadioButtonA4));
        radioButtonAlist.add((RadioButton) findViewById(R.id.RadioButtonA5));
        int index = 0;
        for (RadioButton radioButton : radioButtonAlist) {
            // The tag stores the button's index, which the click handlers and selection getters
            // read back.
            radioButton.setTag(index);
            radioButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // clear selection not selected radiobutton in view
                    int indexCourant = (Integer) v.getTag();
                    // By this point the click has already checked v. If v's index matches the one
                    // checked in group B, v is unchecked again so both groups cannot share a
                    // colour. Otherwise the rest of group A is cleared. Example: with B on index
                    // 1, clicking A2 (tag 1) leaves A2 unchecked and keeps the earlier A choice.
                    if (indexCourant != getRadioBSelectIndex()) {
                        for (RadioButton radioButton : radioButtonAlist) {

                            radioButton.setChecked(false);
                        }
                        ((RadioButton) v).setChecked(true);

                    } else {
                        ((RadioButton) v).setChecked(false);
                    }

                }

            });
            index++;

        }

        radioButtonBlist.add((RadioButton) findViewById(R.id.RadioButtonB1));
        radioButtonBlist.add((RadioButton) findViewById(R.id.RadioButtonB2));
        radioButtonBlist.add((RadioButton) findViewById(R.id.RadioButtonB3));
        radioButtonBlist.add((RadioButton) findViewById(R.id.RadioButtonB4));
        radioButtonBlist.add((RadioButton) findViewById(R.id.RadioButtonB5));
        index = 0;
        for (RadioButton radioButton : radioButtonBlist) {
            radioButton.setTag(index);
            radioButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // clear not selected radiobutton in view
                    int indexCourant = (Integer) v.getTag();
                    // Same rule for group B: a button whose index is already checked in group A is
                    // unchecked again.
                    if (indexCourant != getRadioASelectIndex()) {
                        for (RadioButton radioButton : radioButtonBlist) {

                            radioButton.setChecked(false);
                        }
                        ((RadioButton) v).setChecked(true);

                    } else {
                        ((RadioButton) v).setChecked(false);
                    }

                }

            });
            index++;

        }

        setRadioSelection();

    }

    private void setRadioSelection() {
        // Defaults apply only when neither group has a checked button: index 0 (ROUGE) for A and
        // index 1 (BLEU) for B, which differ so the exclusion rule holds. setClubInfo later
        // overwrites them with the stored colours.
        if (getRadioASelectIndex() == -1 && getRadioBSelectIndex() == -1) {
            radioButtonAlist.get(0).setChecked(true);
            radioButtonBlist.get(1).setChecked(true);
        }

    }

    private int getRadioASelectIndex() {
        // Returns the tag of the last checked button in list order, or -1 when none is checked.
        int index = -1;
        for (RadioButton radioButton : radioButtonAlist) {
            if (radioButton.isChecked()) {
                index = (Integer) radioButton.getTag();
            }
        }
        return index;
    }

    private int getRadioBSelectIndex() {
        int index = -1;
        for (RadioButton radioButton : radioButtonBlist) {
            if (radioButton.isChecked()) {
                index = (Integer) radioButton.getTag();
            }
        }
        return index;
    }

    private CouleurEnum getCouleurA() {
        int index = -1;

        CouleurEnum ce;
        for (RadioButton radioButton : radioButtonAlist) {
            if (radioButton.isChecked()) {
                index = (Integer) radioButton.getTag();
            }
        }
        // The index order matches the mapping in setClubInfo; with nothing checked the result is
        // null.
        switch (index) {
            case 0:
                ce = CouleurEnum.ROUGE;
                break;
            case 1:
                ce = CouleurEnum.BLEU;
                break;
            case 2:
                ce = CouleurEnum.JAUNE;
                break;
            case 3:
                ce = CouleurEnum.VERT;
                break;
            case 4:
                ce = CouleurEnum.NOIR;
                break;
            default:
                ce = null;
                break;
        }
        return ce;

    }

    /**
     * Applies the same index-to-colour mapping as getCouleurA, but to group B.
     */
    private CouleurEnum getCouleurB() {
        int index = -1;
        CouleurEnum ce;
        for (RadioButton radioButton : radioButtonBlist) {
            if (radioButton.isChecked()) {
                index = (Integer) radioButton.getTag();
            }
        }
        switch (index) {
            case 0:
                ce = CouleurEnum.ROUGE;
                break;
            case 1:
                ce = CouleurEnum.BLEU;
                break;
            case 2:
                ce = CouleurEnum.JAUNE;
                break;
            case 3:
                ce = CouleurEnum.VERT;
                break;
            case 4:
                ce = CouleurEnum.NOIR;
                break;
            default:
                ce = null;
                break;
        }
        return ce;

    }

}
