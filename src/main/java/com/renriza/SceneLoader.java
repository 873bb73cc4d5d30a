package com.renriza;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Builds actors from a .hmp map, whose "actors" list holds entries with a name, an image, a
 * position and an optional body type, or a group's name and its own "actors" list.
 */
final class SceneLoader {

    private static boolean debug;

    static void setDebug(boolean debug) {
        SceneLoader.debug = debug;
    }

    /**
     * Builds a fresh actor for every entry of that name, in map order.
     */
    static Array loadActors(String name, JsonValue map, Group parent) {
        Array actors = new Array();
        for (JsonValue entry : map.get("actors")) {
            if (entry.getString("name").equals(name)) {
                actors.add(loadActor(entry, parent));
            }
        }
        return actors;
    }

    /**
     * Builds the named group hidden, with its entries' actors as children.
     */
    static Group loadGroup(String name, JsonValue map, Group parent) {
        Group group = new Group();
        group.setName(name);
        group.setVisible(false);
        for (JsonValue entry : map.get("actors")) {
            if (entry.getString("name").equals(name)) {
                for (JsonValue child : entry.get("actors")) {
                    loadActor(child, group);
                }
            }
        }
        parent.addActor(group);
        return group;
    }

    private static FruitActor loadActor(JsonValue entry, Group parent) {
        FruitActor actor = new FruitActor(entry.getString("name"), entry.getFloat("x"),
                entry.getFloat("y"), new TextureRegion(FruitGame.assets.get(entry.getString("image"),
                Texture.class)));
        // Map actors spin and scale about their centre.
        actor.setOrigin(Align.center);
        if (entry.has("body")) {
            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyDef.BodyType.valueOf(entry.getString("body"));
            // The body sits at the actor's centre, at 32 px per world unit.
            bodyDef.position.set((actor.getX() + actor.getOriginX()) / 32,
                    (actor.getY() + actor.getOriginY()) / 32);
            actor.body = FruitGame.world.createBody(bodyDef);
        }
        actor.setDebug(debug);
        actor.addListener(FruitGame.touchListener);
        parent.addActor(actor);
        return actor;
    }
}
