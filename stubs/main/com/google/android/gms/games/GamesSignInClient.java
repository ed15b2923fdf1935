// Stand-in for Google Play Games Services' sign-in: the device's own player signs in at once.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class GamesSignInClient {
    public Task<AuthenticationResult> signIn() {
        return new Task<>(new AuthenticationResult(true), null);
    }
}
