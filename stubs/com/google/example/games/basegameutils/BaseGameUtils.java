// Stand-in for the BaseGameUtils sample helper: no sign-in screen can be had here, so a failed
// connection is only shown to the player.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {
    /** Shows the message in a dialog and returns false: no resolution was started. */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
            ConnectionResult result, int requestCode, String fallbackErrorMessage) {
        // Unlike the sample, this never starts a resolution when the result has one.
        Log.w("BaseGameUtils", "connection failed with error " + result.getErrorCode());
        new AlertDialog.Builder(activity).setMessage(fallbackErrorMessage)
                .setNeutralButton(android.R.string.ok, null).create().show();
        return false;
    }
}
