/*
 * Parses a calibration reply of three integers and judges from them whether dark and light
 * readings are far enough apart.
 */
package com.jalvivo;

public class SensorClass {
     private  int meanSensorValue1_Noir;
     private  int meanSensorValue1_Clair;
    private int maxValue_clair;
    private final int SensitivityMin=2;
    public SensorClass(){
    }
    public SensorClass(String stringJ){
        // Appending '*' then turning every '*' into 'z' makes all separators alike: "500*120*300"
        // becomes "500z120z300z" and splits into three values, dropping the trailing empty piece.
        String s=stringJ.concat("*");
        s=s.replace("*","z");
        try {
            String[] valeur=s.split("z");
            meanSensorValue1_Noir= Integer.parseInt(valeur[0]);
            meanSensorValue1_Clair=Integer.parseInt(valeur[1]);
            maxValue_clair =Integer.parseInt(valeur[2]);
        } catch (Exception e) {
            //valeur à 0 pour test de validité lors du parsing
            meanSensorValue1_Noir=0;
        }
    }


    public boolean isValeurClairOK(){
        if(maxValue_clair<meanSensorValue1_Noir){
            return true;
        }
        else
            return false;
    }
    public boolean isSensorOk(){
        // Integer division truncates: dark 500 and light 120 give 190, while a difference of 5 or
        // less gives at most 2 and fails. After any parse failure dark is 0, so both checks return
        // false.
        int sensivity= (meanSensorValue1_Noir-meanSensorValue1_Clair)/2;
        if(maxValue_clair<meanSensorValue1_Noir && sensivity>SensitivityMin){
            return true;
        }
        else
            return false;
    }


    public int getSensivity(){
        return (meanSensorValue1_Noir-meanSensorValue1_Clair)/2;
    }

    public int getMeanSensorValue1_Noir() {
        return meanSensorValue1_Noir;
    }

    public int getMeanSensorValue1_Clair() {
        return meanSensorValue1_Clair;
    }
    public int getMaxValue_clair() {
        return maxValue_clair;
    }
}
