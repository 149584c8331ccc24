/*
 * Opens the launcher screen as Demarrage does and checks its starting state: the default practice
 * label, start shown and stop gone. It then checks the options menu: the Bluetooth item is
 * visible, the multi item hidden, and three items each open their screen. Finally it checks that
 * destroying a main screen unbinds both Bluetooth services.
 */
package com.jalvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JalviVoActivityTest {

	@Test
	public void ouvreEcranEtSonMenu() throws Exception {
		Demarrage.prepareHote(BluetoothDevice.DEVICE_TYPE_CLASSIC);
		Activity ecran = Demarrage.lance();
		assertEquals("Votre pratique (T-Line / Hog Line)",
				((TextView) ecran.findViewById(R.id.tvNomPratique)).getText().toString());
		assertTrue(ecran.findViewById(R.id.btnDemarrer).isShown());
		assertEquals(View.GONE, ecran.findViewById(R.id.btnStop).getVisibility());

		// the menu the action bar hands the screen
		Menu menu = new PopupMenu(ecran, ecran.findViewById(R.id.btnDemarrer)).getMenu();
		// A PopupMenu only supplies a real Menu for the screen to inflate into.
		ecran.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.action_bluetooth).isVisible());
		assertTrue(!menu.findItem(R.id.action_multi).isVisible());
		int[] items = {R.id.action_bluetooth, R.id.action_settings, R.id.action_pierre_club};
		Class<?>[] ecrans = {BlueToothConfigurationActivity.class, ParametreActivity.class, PierreClubActivity.class};
		for (int i = 0; i < items.length; i++) {
			// Items and screens are paired by index: item i must start ecrans[i].
			menu.performIdentifierAction(items[i], 0);
			assertEquals(ecrans[i].getName(), shadowOf(ecran).getNextStartedActivity().getComponent().getClassName());
		}

		// a screen that closes lets go of both services
		Robolectric.buildActivity(JalviVoActivity.class).setup().pause().stop().destroy();
		// Two connections are released, one each for BluetoothService and BluetoothLeService.
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}
}
