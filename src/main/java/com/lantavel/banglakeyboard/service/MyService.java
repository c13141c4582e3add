package com.lantavel.banglakeyboard.service;

import android.app.IntentService;
import android.content.Intent;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

import com.lantavel.banglakeyboard.MainActivity;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 *
 */

public class MyService extends IntentService {


	public MyService() {

		// Names the worker thread.
		super("MyService");

	}

	

	/**
	 * Runs on the IntentService worker thread, so this loop does not block the UI; it returns only
	 * once an enabled input method belongs to this package.
	 */
	@Override
	protected void onHandleIntent(Intent workIntent) {
		

			boolean isOurInputMethodEnabled = false;
			// Poll until this package's input method shows up as enabled
			while (!isOurInputMethodEnabled) {
				
				String packageName = getPackageName();

				List<InputMethodInfo> mInputMethodProperties = ((InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
						.getEnabledInputMethodList();

				for (InputMethodInfo imi : mInputMethodProperties) {
					if (imi.getPackageName().equals(packageName)) {
						isOurInputMethodEnabled = true;
					}
				}
			}

			Intent intent = new Intent(this, MainActivity.class);
			// Required when starting an activity from a service rather than an activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			MainActivity.finishActivity();
		
		
	}

	

}
