// Stand-in for Google Play Games services, a game server that can't be had here: achievements
// and leaderboard scores are kept in memory and logged.
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
    private static final String TAG = "Games";
    /**
     * API is a plain string here, whereas in Play services Games.API is an Api object passed to
     * addApi.
     */
    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    private static void check(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    public static final class Achievements {
        public static final Set<String> unlocked = new HashSet<>();
        public static final Map<String, Integer> steps = new HashMap<>();

        public static synchronized void unlock(GoogleApiClient client, String id) {
            check(client);
            if (unlocked.add(id)) {
                Log.i(TAG, "achievement unlocked: " + id);
            }
        }

        public static synchronized void increment(GoogleApiClient client, String id, int numSteps) {
            check(client);
            steps.merge(id, numSteps, Integer::sum);
            Log.i(TAG, "achievement " + id + " at " + steps.get(id) + " steps");
        }
    }

    public static final class Leaderboards {
        public static final Map<String, Long> best = new HashMap<>();

        public static synchronized void submitScore(GoogleApiClient client, String id, long score) {
            check(client);
            best.merge(id, score, Math::max);
            Log.i(TAG, "score " + score + " submitted to " + id + ", best " + best.get(id));
        }
    }
}
