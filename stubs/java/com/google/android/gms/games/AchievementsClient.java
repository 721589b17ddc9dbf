// Stand-in for the Play Games achievements client: logs the changes; the achievements screen is an intent to start.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    public void increment(String id, int steps) {
        Log.d("Games", "increment " + id + " " + steps);
    }

    public void unlock(String id) {
        Log.d("Games", "unlock " + id);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }
}
