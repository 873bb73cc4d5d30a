package com.renriza;

import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * Ends the round by freezing the scene and finishes at once.
 */
final class GameOverAction extends Action {

    private FruitGame game;

    GameOverAction(FruitGame game) {
        this.game = game;
    }

    @Override
    public final boolean act(float delta) {
        game.frozen = true;
        return true;
    }
}
