package com.jalvivo.tread;

import android.os.AsyncTask;

public abstract class CalibrationAsyncTask extends AsyncTask<Void, Integer, Void> {

	@Override
	protected Void doInBackground(Void... arg0) {
		try {
		// Fixed 3 s wait. An interrupt is swallowed, so resetJalvivo still follows.
		Thread.sleep(3000);
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		resetJalvivo();
	}
	
	public abstract void resetJalvivo();
}
