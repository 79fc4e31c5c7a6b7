/*
 * Runs in the foreground while snow is shown, posting a notification that reopens MainActivity,
 * and pauses or resumes the SnowView animation on screen-off and screen-on broadcasts.
 * Main.toggleOverlay starts and stops it. The receiver is registered in onCreate and unregistered
 * in onDestroy.
 */
package ru.gartavio.falling_snow;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.util.Log;

public class SnowService extends Service {
	private BroadcastReceiver mReceiver;
	
	@Override
    public Binder onBind(Intent intent) {
		// Returns an empty Binder with no methods; Main only starts and stops this service.
		return new Binder() {};
    }
    
	@Override
    public void onCreate() {
		super.onCreate();
		
		Log.e("SnowService", "Service started");
		
		Notification n = new Notification(R.drawable.ic_launcher, null, 0);
		
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping the notification launches MainActivity, which calls toggleOverlay and, with the
        // overlay up, removes it; NEW_TASK is needed because the launch comes from outside an
        // activity.
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 1, intent, 0);
		
        n.setLatestEventInfo(getApplicationContext(), "Снегопад активирован.", "Нажмите для остановки.", pIntent);
        
        // Notification id 5; stopForeground(true) in onDestroy removes it.
        startForeground(5, n);
        
        // Screen on and off broadcasts reach only receivers registered at runtime, so the filter
        // is registered here.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        
        mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				
				if (Intent.ACTION_SCREEN_ON.equals(action))
					Renderer.getSnowView().setActive(true);
				else if (Intent.ACTION_SCREEN_OFF.equals(action))
					Renderer.getSnowView().setActive(false);
			}
		};
		
		registerReceiver(mReceiver, filter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Log.e("SnowService", "Service stopped");
		
		stopForeground(true);
		
		// Matches the registration in onCreate.
		unregisterReceiver(mReceiver);
		mReceiver = null;
	}
}
