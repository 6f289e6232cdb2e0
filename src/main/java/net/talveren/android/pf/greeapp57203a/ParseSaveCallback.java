package net.talveren.android.pf.greeapp57203a;

import android.util.Log;

import com.parse.ParseException;
import com.parse.SaveCallback;

/** Logs how the background save of the Parse installation ended. */
final class ParseSaveCallback implements SaveCallback {
	public void done(ParseException e) {
		if (e == null) Log.i("Parse", "installation saved");
		else Log.e("Parse", "installation not saved", e);
	}
}
