/*
 * Turns clicks on map actors into calls on the shared FruitGame, picking the action by the actor's
 * name, and turns Back or Escape into leaving the round or the app. It reads and writes the game's
 * shared state: the "mute" preference and the music, the sign-in flag, the frozen flag, the pause
 * group and the countdown timer task. Pause and resume must pair up: pause freezes the game and
 * cancels the countdown task, and resume unfreezes it and reschedules that same task, so the count
 * goes on from its held value.
 */
package com.renriza;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;

/**
 * The one listener that every map actor and the keyboard focus share. A click acts by the
 * clicked actor's name, unless the actor is disabled; the back key acts by the screen.
 */
final class FruitClickListener extends ClickListener {

    private FruitGame game;

    FruitClickListener(FruitGame game) {
        this.game = game;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        // The listener actor is the one this listener was added to, so the cast holds only while
        // the listener is added to FruitActors alone.
        FruitActor actor = (FruitActor) event.getListenerActor();
        if (!actor.enabled) {
            return;
        }
        switch (actor.getName()) {
            case "btnStart":
            case "btnRestart":
                game.loadScreen("game");
                break;
            case "btnHome":
                game.loadScreen("main");
                break;
            case "btnLeaders":
                game.scoreSink.showLeaderboard();
                break;
            case "btnSound":
                // A missing "mute" key reads as not muted, so the first press mutes; flush writes
                // the new value out before the music is changed.
                boolean mute = !game.prefs.getBoolean("mute", false);
                game.prefs.putBoolean("mute", mute);
                game.prefs.flush();
                if (mute) {
                    game.bgMusic.pause();
                } else {
                    game.playMusic();
                }
                // While muted the button shows "btnSound.png", otherwise "btnMute.png".
                actor.region = new TextureRegion(FruitGame.assets.get(mute ? "btnSound.png" :
                        "btnMute.png", Texture.class));
                break;
            case "btnSign":
                // Sign-out is taken as done at once, while a sign-in stores whatever the service
                // returns, so a failed sign-in leaves the game signed out.
                if (game.signedIn) {
                    game.scoreSink.signOut();
                    game.setSignedIn(false);
                } else {
                    game.setSignedIn(game.scoreSink.signIn());
                }
                break;
            case "btnQuit":
                Gdx.app.exit();
                break;
            case "controlLeft":
                // Left passes 0 and right passes 1; the tests count a pick as right when it equals
                // the front fruit's kind.
                game.onFruitChosen(0);
                break;
            case "controlRight":
                game.onFruitChosen(1);
                break;
            case "btnPause":
                // Cancelling the task stops its repeats but leaves game.countdown at its current
                // value, which is what resume counts on from.
                game.frozen = true;
                game.countdownTask.cancel();
                game.pauseGroup.setVisible(true);
                break;
            case "btnResume":
                game.pauseGroup.setVisible(false);
                game.frozen = false;
                // Counts on from where it stopped, but only once GameStartAction has started the
                // round.
                if (game.leftControl.enabled) {
                    // The first run comes one second after resume, then one each second.
                    Timer.schedule(game.countdownTask, 1, 1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final boolean keyDown(InputEvent event, int keycode) {
        // Other keys return false, so they stay unhandled here.
        if (keycode != Keys.BACK && keycode != Keys.ESCAPE) {
            return false;
        }
        // Within a round the key returns to the menu; on any other screen it quits.
        if (game.screenName.equals("game")) {
            game.loadScreen("main");
        } else {
            Gdx.app.exit();
        }
        return true;
    }
}
