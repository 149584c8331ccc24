/*
 * Calls calibrer on the worker thread, waits 5 s, then on the UI thread calls resetJalvivo or
 * setTvStatutDemarrageErreur, chosen by the constructor flag.
 */
package com.jalvivo.tread;

import android.os.AsyncTask;

public abstract class CalibrationAutomatiqueAsyncTask extends AsyncTask<Void, Integer, Void> {

	private final boolean isPratiqueDemarrer;

	public CalibrationAutomatiqueAsyncTask(boolean isPratiqueDemarrer) {
		super();
		this.isPratiqueDemarrer = isPratiqueDemarrer;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			// If calibrer throws, the 5 s wait is skipped and the callback follows at once.
			calibrer();
			Thread.sleep(5000);
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (!isCancelled()) {
			if (isPratiqueDemarrer) {
				resetJalvivo();
			} else {
				setTvStatutDemarrageErreur();
			}
		}
	}

	public abstract void calibrer();

	public abstract void resetJalvivo();

	public abstract void setTvStatutDemarrageErreur();
}
