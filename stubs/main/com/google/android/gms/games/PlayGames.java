// Stand-in for Google Play Games Services (sign-in and saved games can't be had here): the
// device's own player, signed in on request, with saved games kept in the app's files.
package com.google.android.gms.games;

import android.app.Activity;

public class PlayGames {
    public static GamesSignInClient getGamesSignInClient(Activity activity) { return new GamesSignInClient(); }
    public static SnapshotsClient getSnapshotsClient(Activity activity) { return new SnapshotsClient(activity); }
}
