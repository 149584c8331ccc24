package com.jalvivo.tread;

import android.os.AsyncTask;

public abstract class ValidationShotAsyncTask extends AsyncTask<Void, Integer, Void> {

	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			// Fixed 5 s window, then resetJalvivo on the UI thread unless cancelled.
			Thread.sleep(5000);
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
