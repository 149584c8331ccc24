/*
 * Waits 500 ms off the UI thread, then calls resetCountDown on the UI thread; an interrupt only
 * shortens the wait.
 */
package com.jalvivo.tread;

import android.os.AsyncTask;

public abstract class ResetCountDownShotAsyncTask extends AsyncTask<Void, Integer, Void> {

	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			Thread.sleep(500);
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		resetCountDown();
	}
	
	public abstract void resetCountDown();
}
