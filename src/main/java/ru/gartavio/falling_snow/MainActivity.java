/*
 * A launcher entry that flips the snow overlay on or off and closes at once without showing UI.
 */
package ru.gartavio.falling_snow;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Main.toggleOverlay(getApplicationContext());

		finish();
	}
	
}
