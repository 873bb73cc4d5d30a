package com.renriza;

/**
 * The platform's games service: scores, the leaderboard and the player's sign-in.
 */
public interface ScoreSink {

    void submit(int score);

    void showLeaderboard();

    /**
     * Returns whether the player is signed in afterwards.
     */
    boolean signIn();

    void signOut();
}
