package com.jalvivo.tread;

import android.os.AsyncTask;

public abstract class CheckBatteryAsyncTask extends AsyncTask<Void, Integer, Void> {

	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			// 25 s wait on the worker thread, then resetJalvivo runs on the UI thread.
			Thread.sleep(25000);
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
