package com.jalvivo.tread;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

public abstract class ValidationSensorNoirAsyncTask extends AsyncTask<Void, Integer, Void> {

	private boolean doitCalibrer;
	
	public ValidationSensorNoirAsyncTask(boolean doitCalibrer){
		this.doitCalibrer = doitCalibrer;
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			// If verificationCapteur throws, the 5 s wait is skipped and the reset follows at
			// once.
			verificationCapteur();
			Thread.sleep(5000);
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Lance la calibration a l'annulation si elle est encore demandee (avant l'API 11).
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCancelled(Void result) {		
		// Calibrates here only before Honeycomb. From Honeycomb on, super.onCancelled(result) calls
		// onCancelled(), which calibrates.
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) && doitCalibrer) {
			calibration();		
		}
		super.onCancelled(result);
	}

	@Override
	protected void onCancelled() {
		// While doitCalibrer is set, cancelling leads to calibration, and resetJalvivo does not
		// run.
		if(doitCalibrer){
			calibration();
		}
		super.onCancelled();
	}

	public void setDoitCalibrer(boolean doitCalibrer) {
		this.doitCalibrer = doitCalibrer;
	}

	public boolean isDoisCalibrer() {
		return doitCalibrer;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		resetJalvivo();
	}
	
	public abstract void resetJalvivo();
	public abstract void verificationCapteur();
	public abstract void calibration();
}
