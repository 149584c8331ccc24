/*
 * Waits 5 s off the UI thread, then calls timeOut on the UI thread; a swallowed interrupt only
 * shortens the wait.
 */
package com.jalvivo.tread;

import android.os.AsyncTask;

public abstract class ConnectionTimerAsyncTask extends AsyncTask<Void, Integer, Void> {

	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			Thread.sleep(5000);
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		timeOut();
	}
	
	public abstract void timeOut();
}
