package com.jalvivo.tread;

import android.os.AsyncTask;

import com.jalvivo.PositionLigneEnum;

/**
 * Flashes the laser once per step of the line position (BACK_LINE once, T_LINE twice...), so the
 * user sees which line the JalviVo stands on. The laser is switched on the UI thread and ends on.
 */
public abstract class IdentificationDeviceLaserAsyncTask extends AsyncTask<Void, Boolean, Void> {

	private final PositionLigneEnum positionLigneEnum;

	public IdentificationDeviceLaserAsyncTask(PositionLigneEnum positionLigneEnum) {
		this.positionLigneEnum = positionLigneEnum;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			for (int flash = 0; flash <= positionLigneEnum.ordinal() && !isCancelled(); flash++) {
				publishProgress(false);
				Thread.sleep(500);
				publishProgress(true);
				Thread.sleep(500);
			}
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Boolean... allume) {
		if (allume[0]) {
			alumeLaser();
		} else {
			fermeLaser();
		}
	}

	public abstract void fermeLaser();

	public abstract void alumeLaser();
}
