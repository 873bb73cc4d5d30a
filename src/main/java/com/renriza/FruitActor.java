package com.renriza;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

/**
 * Draws its region, if any. The size follows the region, since callers swap regions by
 * assignment; with a body, the centre follows it at 32 px per world unit and so does the angle.
 */
final class FruitActor extends Actor {

    TextureRegion region;
    Body body;
    int kind;
    boolean enabled = true;

    FruitActor(String name) {
        setName(name);
    }

    FruitActor(String name, float x, float y, TextureRegion region) {
        this(name);
        this.region = region;
        setBounds(x, y, region.getRegionWidth(), region.getRegionHeight());
    }

    final void setAlpha(float alpha) {
        getColor().a = alpha;
    }

    @Override
    public final void act(float delta) {
        if (body != null) {
            setPosition(body.getPosition().x * 32, body.getPosition().y * 32, Align.center);
            setRotation(body.getAngle() * MathUtils.radiansToDegrees);
        }
        super.act(delta);
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        if (region == null) {
            return;
        }
        // Sized here, after act, so a region assigned during this frame's act counts for the
        // next touch.
        setSize(region.getRegionWidth(), region.getRegionHeight());
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(),
                getScaleX(), getScaleY(), getRotation());
    }
}
