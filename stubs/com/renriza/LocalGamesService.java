package com.renriza;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.IntArray;

/**
 * Stand-in for the platform's games service on the desktop, not the service itself: it keeps the
 * submitted scores in memory and logs them, and signs a local player in at once.
 */
public final class LocalGamesService implements ScoreSink {

    private final IntArray scores = new IntArray();

    @Override
    public void submit(int score) {
        scores.add(score);
        Gdx.app.log("GamesService", "submitted " + score);
    }

    @Override
    public void showLeaderboard() {
        IntArray best = new IntArray(scores);
        best.sort();
        best.reverse();
        Gdx.app.log("GamesService", "leaderboard " + best);
    }

    @Override
    public boolean signIn() {
        Gdx.app.log("GamesService", "signed in as the local player");
        return true;
    }

    @Override
    public void signOut() {
        Gdx.app.log("GamesService", "signed out");
    }
}
