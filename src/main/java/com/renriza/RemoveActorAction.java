/*
 * Detaches its actor from the stage when run, finishing in one step.
 */
package com.renriza;

import com.badlogic.gdx.scenes.scene2d.Action;

final class RemoveActorAction extends Action {

    RemoveActorAction(FruitGame game) {
    }

    @Override
    public final boolean act(float delta) {
        getActor().remove();
        return true;
    }
}
