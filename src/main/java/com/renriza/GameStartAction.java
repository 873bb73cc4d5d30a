/*
 * Starts a round when the ready text has faded, finishing in its first `act` call. It fills the
 * queue with six fruits laid out as `onFruitChosen` expects and enables and fades the controls. It
 * shows the progress bar and starts the countdown.
 */
package com.renriza;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Timer;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

final class GameStartAction extends Action {

    private FruitGame game;

    GameStartAction(FruitGame game) {
        this.game = game;
    }

    @Override
    public final boolean act(float delta) {
        for (int i = 0; i < 6; i++) {
            FruitActor fruitActor = new FruitActor(null);
            fruitActor.kind = (int) Math.round(Math.random());
            fruitActor.setAlpha(0);
            fruitActor.region = new TextureRegion(FruitGame.assets.get("fruit" + fruitActor.kind + ".png",
                    Texture.class));
            fruitActor.setPosition(960 - fruitActor.region.getRegionWidth() / 2,
                    1440 - fruitActor.region.getRegionHeight() * i);
            FruitGame.stage.addActor(fruitActor);
            game.fruits.add(fruitActor);
            fruitActor.setZIndex(game.readyText.getZIndex());
            fruitActor.addAction(alpha(i * 0.2f, 0.2f));
        }
        game.leftControl.enabled = true;
        game.rightControl.enabled = true;
        game.leftControl.addAction(alpha(0, 0.2f));
        game.rightControl.addAction(alpha(0, 0.2f));

        game.progressBg.addAction(alpha(1, 0.2f));
        game.progressLine.addAction(alpha(1, 0.2f));
        game.progressOver.addAction(alpha(1, 0.2f));
        game.countdown = 60;
        // Cancelling first keeps the same task from being scheduled twice; it then ticks every
        // second after a one-second delay, 60 times in all.
        game.countdownTask.cancel();
        Timer.schedule(game.countdownTask, 1, 1);

        return true;
    }
}
