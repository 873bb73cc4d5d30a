/*
 * Runs once a second while a round is on and counts `game.countdown` down toward zero. At zero it
 * disables the controls and pause button, fades out the HUD and stops its own ticking. It then
 * lays the score out as centred digit actors inside the game-over group and animates that group
 * in. Above zero, it plays a quiet tick for the last three seconds.
 */
package com.renriza;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.Timer.Task;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

final class CountdownTask extends Task {

    private FruitGame game;

    CountdownTask(FruitGame game) {
        this.game = game;
    }

    @Override
    public final void run() {
        game.countdown--;
        if (game.countdown == 0) {
            // Taking `touchListener` off these actors means the controls and pause button stop
            // reacting once time is up.
            game.leftControl.removeListener(FruitGame.touchListener);
            game.rightControl.removeListener(FruitGame.touchListener);
            game.pauseButton.removeListener(FruitGame.touchListener);
            game.pauseButton.addAction(alpha(0, 0.2f));
            game.progressBg.addAction(alpha(0, 0.2f));
            game.progressLine.addAction(alpha(0, 0.2f));
            game.progressOver.addAction(alpha(0, 0.2f));
            // Cancelling here stops any further ticks, so the count never goes below zero and this
            // branch runs only once per round.
            game.countdownTask.cancel();
            if (!game.prefs.getBoolean("mute", false) && game.active) {
                FruitGame.assets.get("sndGameOver.mp3", Sound.class).play();
            }

            Group group = game.gameOverGroup;
            String text = String.valueOf(game.score);
            int width = 0;
            Array digits = new Array();
            int i = 0;
            // One actor is made per character of the score, and its region is looked up by that
            // digit character; a score of 45 makes regions "4" then "5".
            while (i < text.length()) {
                FruitActor digit = new FruitActor("", 0, 640, game.numberAtlas.
                        findRegion(text.substring(i, i + 1)));
                digits.add(digit);
                group.addActor(digit);
                width += digit.getWidth();
                ++i;
            }

            // The row is centred in the 1920-wide view; digits totalling 200 wide start at (1920 -
            // 200) / 2 = 860.
            float x = (1920 - width) / 2f;
            for (i = 0; i < digits.size; i++) {
                ((FruitActor) digits.get(i)).setX(x);
                x += ((FruitActor) digits.get(i)).getWidth();
            }

            group.setVisible(true);

            SnapshotArray actors = group.getChildren();
            // Child 0 fades to half alpha over one second. Every other child pops in from scale 0
            // with an elastic ease, staggered by 0.2 s per index. The last child, which is the
            // last digit just added, then runs `GameOverAction`.
            for (i = 0; i < actors.size; i++) {
                if (i == 0) {
                    ((Actor) actors.get(i)).addAction(sequence(alpha(0, 0), delay(0), alpha(0.5f, 1)));
                } else {
                    ((Actor) actors.get(i)).setScale(0, 0);
                    if (i != actors.size - 1) {
                        ((Actor) actors.get(i)).addAction(sequence(delay((i - 1) * 0.2f),
                                scaleBy(1, 1, 1, Interpolation.elasticOut)));
                    } else {
                        ((Actor) actors.get(i)).addAction(sequence(delay((i - 1) * 0.2f),
                                scaleBy(1, 1, 1, Interpolation.elasticOut), new GameOverAction(game)));
                    }
                }
            }

            // The score is sent to `scoreSink` only when `saveScore` reports a new best.
            if (game.saveScore(game.score)) {
                game.scoreSink.submit(game.score);
            }
        } else {
            // The tick sound plays only for the final three seconds and only while the app is
            // active and not muted.
            if (game.active && game.countdown <= 3) {
                if (!game.prefs.getBoolean("mute", false)) {
                    FruitGame.assets.get("sndTime.mp3", Sound.class).play(0.3f);
                }
            }
        }
    }
}
