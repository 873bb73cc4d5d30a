/*
 * Runs a libGDX game where a column of fruits is sorted one at a time against a 60-second
 * countdown, with a menu screen of falling fruits and drifting clouds. `create` loads every asset,
 * the preferences, the Box2D world and the stage, then calls `loadScreen("main")`. `loadScreen`
 * tears down the previous scene through `resetGame` and builds actors from a JSON map via
 * `SceneLoader`. Each frame, `render` steps physics and actions and pins HUD actors to the screen
 * edges. It then destroys the bodies and joints that `resetGame` queued. Other classes reach this
 * state through the static stage, world, assets and listener and through the package-visible
 * fields.
 */
package com.renriza;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer.Task;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public final class FruitGame extends ApplicationAdapter {

    /**
     * Filled by `resetGame` with every body and joint in the world; they are destroyed at the end
     * of `render`, once the world is not locked.
     */
    private static Array pendingBodies;
    private static Array pendingJoints;
    /**
     * Ratio of real viewport pixels to the 1920x1440 virtual size, set in `resize`; `render` uses
     * it to turn `rightControl`'s width into screen pixels.
     */
    private static float scale;
    static AssetManager assets;
    /**
     * Seconds left in a round: set to 60 by `GameStartAction`, lowered by `CountdownTask`, and
     * read by `render` for the progress bar.
     */
    int countdown;
    TextureAtlas numberAtlas;
    static InputListener touchListener;
    static Stage stage;
    private SpriteBatch batch;
    /**
     * In a round this is a queue: index 0 is the faint top fruit and the last index is the fully
     * opaque bottom fruit judged by `onFruitChosen`. On the main screen it holds the falling
     * fruits that `placeFruit` recycles.
     */
    Array fruits;
    private OrthographicCamera camera;
    static World world;
    private Viewport viewport;
    private JsonValue mapJson;
    private float mapWidth;
    private float mapHeight;
    private String mapColor;
    private Array clouds;
    private FruitActor signButton;
    private Vector2 tempPosition;
    private Array bigFruits;
    int score;
    boolean signedIn;
    Preferences prefs;
    float spareFloat;
    int screenWidth;
    int screenHeight;
    /**
     * While true, the game branch of `render` skips physics, actions and HUD placement but still
     * draws the stage.
     */
    boolean frozen;
    /**
     * Music volume, raised by `render` by 0.001 per frame up to 0.2.
     */
    float volume = 0F;
    /**
     * An empty name makes `render` skip all scene work, drawing and stepping nothing.
     */
    String screenName = "";
    /**
     * False between `pause` and `resume`; every sound and music call checks it.
     */
    boolean active = true;
    Group pauseGroup;
    Group gameOverGroup;
    Music bgMusic;
    FruitActor leftControl;
    FruitActor rightControl;
    FruitActor pauseButton;
    FruitActor readyText;
    FruitActor soundButton;
    FruitActor progressBg;
    FruitActor progressOver;
    FruitActor progressLine;
    Task countdownTask;
    ScoreSink scoreSink;

    public FruitGame(ScoreSink scoreSink) {
        this.scoreSink = scoreSink;
    }

    /**
     * Respawns a fallen menu fruit above the top edge. Its x is random across the 1920 width. Its
     * y is the top edge plus the region height plus up to 1440 more. Both are divided by 32 to get
     * physics units. The texture is `fruit0` or `fruit1` at random, velocity is zeroed and spin is
     * random between -5 and 5.
     */
    private void placeFruit(FruitActor fruitActor) {
        tempPosition = stage.screenToStageCoordinates(new Vector2(0, 0));
        fruitActor.region = new TextureRegion(assets.get("fruit" + Math.round(Math.random()) + ".png",
                Texture.class));
        fruitActor.body.setTransform((float) (Math.random() * 1920 / 32), (float) ((tempPosition.y + fruitActor.region.getRegionHeight() +
                Math.random() * 1440) / 32), 0);
        fruitActor.body.setLinearVelocity(0, 0);
        fruitActor.body.setAngularVelocity((float) (-5 + Math.random() * 10));
    }

    private void resetGame() {
        // Clearing `screenName` and `mapColor` before calling `render` makes that call only clear
        // the frame and destroy the queued bodies and joints. They are therefore gone before
        // `stage.clear` drops the actors.
        screenName = "";
        mapColor = null;
        frozen = false;
        score = 0;
        // Stops ticks left over from a previous round.
        countdownTask.cancel();
        fruits.clear();
        if (world != null) {
            world.clearForces();
            world.getJoints(pendingJoints);
            world.getBodies(pendingBodies);
        }
        render();
        stage.clear();
    }

    final void playMusic() {
        // Starts looping at the current `volume`, which `render` then raises gradually.
        if (!prefs.getBoolean("mute", false) && active) {
            bgMusic.setVolume(volume);
            bgMusic.setLooping(true);
            bgMusic.play();
        }
    }

    /**
     * Builds the named screen from its `.hmp` JSON map; names other than `main` and `game` add no
     * map actors. In every case it then reads the map size and colour, adds a catch-all touch
     * actor and renders one frame.
     */
    final void loadScreen(String screen) {
        resetGame();
        screenName = screen;
        if (screen.equals("main")) {
            mapJson = new JsonReader().parse(Gdx.files.internal(screen + ".hmp"));
            SceneLoader.loadActors("bg", mapJson, stage.getRoot());
            clouds = SceneLoader.loadActors("cloud", mapJson, stage.getRoot());

            // Each cloud drifts left at a random speed between 0.1 and 1.0 units per second.
            for (int i = 0; i < clouds.size; i++) {
                ((FruitActor) clouds.get(i)).body.setLinearVelocity((float) (-0.1f -
                        Math.random() * 0.9f), 0);
            }
            // Five menu fruits, each a fresh copy of the map's `fruit` entry, are scattered by
            // `placeFruit`.
            for (int i = 0; i < 5; i++) {
                FruitActor fruitActor = (FruitActor) SceneLoader.loadActors("fruit", mapJson,
                        stage.getRoot()).first();
                fruits.add(fruitActor);
                placeFruit(fruitActor);
            }

            Array buttons = new Array();
            buttons.add(SceneLoader.loadActors("btnStart", mapJson, stage.getRoot()).first());
            buttons.add(SceneLoader.loadActors("btnLeaders", mapJson, stage.getRoot()).first());

            soundButton = (FruitActor) SceneLoader.loadActors("btnSound", mapJson,
                    stage.getRoot()).first();
            // When muted the button shows `btnSound.png`, otherwise `btnMute.png`.
            soundButton.region = new TextureRegion(assets.get(prefs.getBoolean("mute", false) ? "btnSound.png"
                    : "btnMute.png", Texture.class));

            buttons.add(soundButton);

            signButton = (FruitActor) SceneLoader.loadActors("btnSign", mapJson, stage.getRoot()).first();
            buttons.add(signButton);

            // Re-applies the stored sign-in state so the newly loaded button gets the matching
            // texture.
            setSignedIn(signedIn);

            buttons.add(SceneLoader.loadActors("btnQuit", mapJson, stage.getRoot()).first());

            // Stage point of the bottom centre of the screen, since screen y grows downward.
            Vector2 buttonPos = stage.screenToStageCoordinates(new Vector2(Gdx.graphics.getWidth() / 2,
                    Gdx.graphics.getHeight()));
            // The `moveTo` target in the second step reads `getX` and `getY` when the action is
            // built, before the instant move runs. Each button therefore swings back to its map
            // position. Each button waits i * 0.15 s, so the fifth button (i = 4) waits 0.6 s.
            for (int i = 0; i < buttons.size; i++) {
                ((FruitActor) buttons.get(i)).setAlpha(0);
                ((FruitActor) buttons.get(i)).setRotation((float) (Math.random() * 360));
                ((FruitActor) buttons.get(i)).setScale(0.5f);
                ((FruitActor) buttons.get(i)).addAction(sequence(
                        moveTo(buttonPos.x - ((FruitActor) buttons.get(i)).getWidth() / 2,
                                buttonPos.y - ((FruitActor) buttons.get(i)).getHeight() / 2),
                        delay((i * 0.3f) * 0.5f), parallel(alpha(1, 0.3f), rotateTo(0, 0.3f),
                                scaleTo(1, 1, 0.3f), moveTo(((FruitActor) buttons.get(i)).getX(),
                                        ((FruitActor) buttons.get(i)).getY(), 0.3f,
                                        Interpolation.swingOut)
                        )));
            }

        } else if (screen.equals("game")) {
            mapJson = new JsonReader().parse(Gdx.files.internal(screen + ".hmp"));
            SceneLoader.loadActors("bg", mapJson, stage.getRoot());
            clouds = SceneLoader.loadActors("cloud", mapJson, stage.getRoot());
            for (int i = 0; i < clouds.size; i++) {
                ((FruitActor) clouds.get(i)).body.setLinearVelocity((float) (-0.1f -
                        Math.random() * 0.9f), 0);
            }

            bigFruits = SceneLoader.loadActors("fruitBig", mapJson, stage.getRoot());

            readyText = (FruitActor) SceneLoader.loadActors("txtReady", mapJson, stage.getRoot()).first();
            // The ready text stays for 2 s, fades in 0.2 s, then `GameStartAction` starts the
            // round.
            readyText.addAction(sequence(delay(2), alpha(0, 0.2f), new GameStartAction(this)));

            progressBg = (FruitActor) SceneLoader.loadActors("progressBg", mapJson, stage.getRoot()).first();
            progressLine = (FruitActor) SceneLoader.loadActors("progressLine", mapJson, stage.getRoot()).first();
            progressOver = (FruitActor) SceneLoader.loadActors("progressOver", mapJson, stage.getRoot()).first();
            // The progress bar stays hidden until `GameStartAction` fades it in.
            progressBg.setAlpha(0);
            progressLine.setAlpha(0);
            progressOver.setAlpha(0);

            leftControl = (FruitActor) SceneLoader.loadActors("controlLeft", mapJson, stage.getRoot()).first();
            rightControl = (FruitActor) SceneLoader.loadActors("controlRight", mapJson,
                    stage.getRoot()).first();
            // Controls stay disabled until `GameStartAction` enables them.
            leftControl.enabled = false;
            rightControl.enabled = false;
            pauseButton = (FruitActor) SceneLoader.loadActors("btnPause", mapJson, stage.getRoot()).first();

            gameOverGroup = SceneLoader.loadGroup("groupGameOver", mapJson, stage.getRoot());

            pauseGroup = SceneLoader.loadGroup("groupPause", mapJson, stage.getRoot());
            // From here `soundButton` points at the copy inside the pause group, so icon changes
            // reach the visible button.
            soundButton = pauseGroup.findActor("btnSound");
            soundButton.region = new TextureRegion(assets.get(prefs.getBoolean("mute", false) ? "btnSound.png"
                    : "btnMute.png", Texture.class));
        }

        // A missing size reads as 0, which makes `render` offset the stage root by a full half
        // view: (1920 - 0) * 0.5 = 960.
        mapWidth = mapJson.getInt("map_width", 0);
        mapHeight = mapJson.getInt("map_height", 0);
        mapColor = mapJson.getString("map_color", null);

        // An actor with an empty name that carries `touchListener` and keyboard focus, so key
        // events reach that listener.
        FruitActor anyTouchArea = new FruitActor("");
        stage.addActor(anyTouchArea);
        anyTouchArea.addListener(touchListener);
        stage.setKeyboardFocus(anyTouchArea);

        render();
    }

    public final void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
        signButton.region = new TextureRegion(assets.get(signedIn ? "btnSignOut.png" :
                "btnSignIn.png", Texture.class));
    }

    /**
     * Keeps the best score: with 40 stored, 35 returns false; 45 is stored, flushed and returns
     * true.
     */
    public final boolean saveScore(int score) {
        if (!prefs.contains("score") || score > prefs.getInteger("score")) {
            prefs.putInteger("score", score);
            prefs.flush();
            return true;
        }
        return false;
    }

    /**
     * The bottom fruit flies over 0.2 s to the centre point of the big fruit at index `kind`,
     * fading as it goes. `RemoveActorAction` then detaches it.
     */
    final void onFruitChosen(int kind) {
        ((FruitActor) fruits.get(fruits.size - 1)).addAction(sequence(parallel(moveTo(((FruitActor)
                        bigFruits.get(kind)).getX() + ((FruitActor) bigFruits.get(kind)).getOriginX() -
                        ((FruitActor) fruits.get(fruits.size - 1)).getWidth() / 2, ((FruitActor) bigFruits.get(kind)).getY()
                        + ((FruitActor) bigFruits.get(kind)).getOriginY() - ((FruitActor) fruits.get(fruits.size - 1)).
                        getHeight() / 2, 0.2f), alpha(0, 0.2f)),
                new RemoveActorAction(this)));

        // A match adds 5 points. A miss takes 5 away but never goes below zero, so 3 becomes
        // max(-2, 0) = 0.
        if (((FruitActor) fruits.get(fruits.size - 1)).kind == kind) {
            score += 5;
            if (!prefs.getBoolean("mute", false) && active) {
                assets.get("sndMove.mp3", Sound.class).play();
            }
        } else {
            score = Math.max(score - 5, 0);
            if (!prefs.getBoolean("mute", false) && active) {
                assets.get("sndWrong.mp3", Sound.class).play();
            }
        }

        // The fruit leaves the queue now, while its actor stays on stage until its fly-out action
        // ends.
        fruits.pop();

        // A new invisible fruit of random kind 0 or 1 enters at the top of the queue.
        FruitActor fruitActor = new FruitActor(null);
        fruitActor.kind = (int) Math.round(Math.random());
        fruitActor.setAlpha(0);
        fruitActor.region = new TextureRegion(assets.get("fruit" + fruitActor.kind + ".png",
                Texture.class));
        fruitActor.setPosition(960 - fruitActor.region.getRegionWidth() / 2,
                1440 - fruitActor.region.getRegionHeight());
        stage.addActor(fruitActor);
        fruits.insert(0, fruitActor);
        // Inserting at `readyText`'s z-index draws the fruit just beneath `readyText` and the
        // actors loaded after it.
        fruitActor.setZIndex(readyText.getZIndex());
        // Every fruit slides to slot i at y = 1440 - h * i with alpha i * 0.2, using the new
        // fruit's region height h. The one now at the bottom (i = 5 of six) becomes fully opaque.
        for (int i = 0; i < fruits.size; i++) {
            ((FruitActor) fruits.get(i)).addAction(parallel(moveTo
                    (960 - fruitActor.region.getRegionWidth() / 2,
                            1440 - fruitActor.region.getRegionHeight() * i, 0.2f),
                    alpha(i * 0.2f, 0.2f)));
        }
    }

    @Override
    public final void create() {
        // Made here, since a libGDX Timer task needs the running application.
        countdownTask = new CountdownTask(this);

        batch = new SpriteBatch();

        touchListener = new FruitClickListener(this);

        pendingBodies = new Array();
        pendingJoints = new Array();

        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();

        assets = new AssetManager();
        // Everything that the code and the maps name is loaded up front.
        assets.load("sndBg.mp3", Music.class);
        // All four sound effects are loaded as `Sound`; only the background track is streamed as
        // `Music`.
        for (String name : new String[]{"sndMove", "sndWrong", "sndTime", "sndGameOver"}) {
            assets.load(name + ".mp3", Sound.class);
        }
        assets.load("number.atlas", TextureAtlas.class);
        for (String name : new String[]{"bg", "cloud", "fruit0", "fruit1", "fruitBig0", "fruitBig1",
                "btnStart", "btnLeaders", "btnSound", "btnMute", "btnSignIn", "btnSignOut", "btnQuit",
                "txtReady", "progressBg", "progressLine", "progressOver", "controlLeft", "controlRight",
                "btnPause", "dim", "dimPause", "txtGameOver", "btnRestart", "btnHome", "btnResume"}) {
            assets.load(name + ".png", Texture.class);
        }
        // Blocks until every queued asset is loaded, so the `assets.get` calls below and in other
        // classes find them.
        assets.finishLoading();

        // Android's back key is delivered to the app instead of closing it.
        Gdx.input.setCatchBackKey(true);

        fruits = new Array();

        SceneLoader.setDebug(false);

        prefs = Gdx.app.getPreferences("preferences");

        // The stored best score is sent to `scoreSink` once at launch.
        if (prefs.contains("score")) {
            scoreSink.submit(prefs.getInteger("score"));
        }

        // The 60x45 world-unit view equals the 1920x1440 virtual size divided by 32 pixels per
        // unit.
        camera = new OrthographicCamera(60, 45);

        viewport = new FillViewport(1920, 1440);

        // Gentle downward gravity of 2 units/s², with resting bodies allowed to sleep.
        world = new World(new Vector2(0, -2), true);

        stage = new Stage(viewport, batch);
        Gdx.input.setInputProcessor(stage);

        bgMusic = assets.get("sndBg.mp3", Music.class);
        // Music starts at volume 0 and `render` fades it in.
        playMusic();

        numberAtlas = assets.get("number.atlas", TextureAtlas.class);

        loadScreen("main");
    }

    @Override
    public final void dispose() {
        resetGame();

        batch.dispose();
        stage.dispose();
        assets.clear();
        if (world != null) {
            world.dispose();
        }

        System.gc();
    }

    @Override
    public final void pause() {
        bgMusic.pause();
        active = false;
        super.pause();
    }

    /**
     * Runs per frame and also from `resetGame` and `loadScreen`; the trailing destroy step is what
     * empties the pending arrays.
     */
    @Override
    public final void render() {
        if (!prefs.getBoolean("mute", false) && active) {
            // Fades music in: starting from 0, it reaches 0.2 after about 200 frames.
            if (volume < 0.2f) {
                volume += 0.001f;
                bgMusic.setVolume(volume);
            }
        }

        if (mapColor != null) {
            // `mapColor` is parsed as a hex colour string and used as the clear colour.
            Color c = Color.valueOf(mapColor);
            Gdx.gl.glClearColor(c.r, c.g, c.b, 1);
        }

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (screenName.equals("game")) {
            if (!frozen) {
                for (int i = 0; i < clouds.size; i++) {
                    // A cloud whose centre has passed half its width beyond x = 0 wraps to just
                    // past the right map edge with a new random speed.
                    if (((FruitActor) clouds.get(i)).body.getPosition().x * 32 < -((FruitActor) clouds.get(i)).getWidth() * 0.5f) {
                        ((FruitActor) clouds.get(i)).body.setTransform((((FruitActor) clouds.get(i)).getWidth() * 0.5f + mapWidth) / 32,
                                ((FruitActor) clouds.get(i)).body.getPosition().y, ((FruitActor) clouds.get(i)).body.getAngle());
                        ((FruitActor) clouds.get(i)).body.setLinearVelocity((float) (-0.1f -
                                Math.random() * 0.9f), 0);
                    }
                }

                // Offsetting by minus the root position keeps these overlay groups fixed to the
                // screen while the root is shifted.
                pauseGroup.setPosition(-stage.getRoot().getX(), -stage.getRoot().getY());

                gameOverGroup.setPosition(-stage.getRoot().getX(), -stage.getRoot().getY());

                // Screen point (0, height) is the bottom-left corner in stage space, so the left
                // control sits there.
                tempPosition = stage.screenToStageCoordinates(new Vector2(0, Gdx.graphics.getHeight()));
                leftControl.setPosition(tempPosition.x - stage.getRoot().getX(),
                        tempPosition.y - stage.getRoot().getY());
                // `scale` turns the control's virtual width into screen pixels: at scale 0.5 a
                // 200-wide control starts 100 px from the right edge.
                tempPosition = stage.screenToStageCoordinates(new Vector2(Gdx.graphics.getWidth() -
                        rightControl.getWidth() * scale, Gdx.graphics.getHeight()));
                rightControl.setPosition(tempPosition.x - stage.getRoot().getX(),
                        tempPosition.y - stage.getRoot().getY());

                // The pause button sits at the top-right corner, inset 20 units on both axes.
                tempPosition = stage.screenToStageCoordinates(new Vector2(Gdx.graphics.getWidth(), 0));
                pauseButton.setPosition(tempPosition.x - pauseButton.getWidth() - 20 - stage.getRoot().getX(),
                        tempPosition.y - pauseButton.getHeight() - 20 - stage.getRoot().getY());

                // Physics advances a fixed 1/30 s per frame whatever the real frame time.
                world.step(1f / 30f, 8, 3);
                // Actions get the real frame time capped at 0.02 s, so a long frame cannot jump
                // animations ahead.
                stage.act(Math.min(Gdx.graphics.getDeltaTime(), 0.02f));

                tempPosition = stage.screenToStageCoordinates(new Vector2(0, 0));
                progressBg.setPosition(tempPosition.x + 10 - stage.getRoot().getX(),
                        tempPosition.y - progressBg.getHeight() - 10 - stage.getRoot().getY());
                progressOver.setPosition(progressBg.getX(), progressBg.getY());
                progressLine.setPosition(tempPosition.x + 17 - stage.getRoot().getX(),
                        tempPosition.y - progressLine.getHeight() - 17 - stage.getRoot().getY());
                progressLine.setOrigin(0, 0);
                // The bar shrinks from its left origin in proportion to time left: 30 of 60
                // seconds gives scale 0.5.
                progressLine.setScaleX(countdown / 60f);

                // Centres the map in the 1920x1440 view. A 2400-wide map gives root x = -240, and
                // the camera x becomes (960 + 240) / 32 = 37.5 units.
                stage.getRoot().setPosition((1920 - mapWidth) * 0.5f, (1440 - mapHeight) * 0.5f);
                camera.position.set((960 - stage.getRoot().getX()) / 32, (720 - stage.getRoot().getY()) / 32, 0);
                camera.update();
            }
            stage.draw();
        }
        else if (!screenName.isEmpty()) {
            for (int i = 0; i < clouds.size; i++) {
                if (((FruitActor) clouds.get(i)).body.getPosition().x * 32 < -((FruitActor) clouds.get(i)).getWidth() * 0.5f) {
                    ((FruitActor) clouds.get(i)).body.setTransform((((FruitActor) clouds.get(i)).getWidth() * 0.5f + mapWidth) / 32,
                            ((FruitActor) clouds.get(i)).body.getPosition().y, ((FruitActor) clouds.get(i)).body.getAngle());
                    ((FruitActor) clouds.get(i)).body.setLinearVelocity((float) (-0.1f -
                            Math.random() * 0.9f), 0);
                }
            }

            // A menu fruit that has fallen fully below the bottom edge is respawned above the top
            // by `placeFruit`.
            for (int i = 0; i < fruits.size; i++) {
                tempPosition = stage.screenToStageCoordinates(new Vector2(0, Gdx.graphics.getHeight()));
                if (((FruitActor) fruits.get(i)).getY() < tempPosition.y -
                        ((FruitActor) fruits.get(i)).region.getRegionHeight()) {
                    placeFruit((FruitActor) fruits.get(i));
                }
            }

            world.step(1f / 30f, 8, 3);
            stage.getRoot().setPosition((1920 - mapWidth) * 0.5f, (1440 - mapHeight) * 0.5f);
            camera.position.set((960 - stage.getRoot().getX()) / 32, (720 - stage.getRoot().getY()) / 32, 0);
            camera.update();
            stage.act(Math.min(Gdx.graphics.getDeltaTime(), 0.02f));
            stage.draw();
        }

        // Box2D refuses to destroy bodies or joints while the world is locked during a step.
        // Joints go before bodies, and the arrays are cleared only after both loops finish.
        if (!world.isLocked()) {
            for (int i = 0; i < pendingJoints.size; i++) {
                world.destroyJoint((Joint) pendingJoints.get(i));
            }
            for (int i = 0; i < pendingBodies.size; i++) {
                world.destroyBody((Body) pendingBodies.get(i));
            }
            pendingJoints.clear();
            pendingBodies.clear();
        }
    }

    @Override
    public final void resize(int width, int height) {
        super.resize(width, height);

        viewport.update(width, height);

        // With `FillViewport` the larger ratio applies: a 960x720 screen gives 0.5.
        scale = Math.max(viewport.getScreenWidth() / 1920f,
                viewport.getScreenHeight() / 1440f);

        // Stored size follows the window only when not fullscreen.
        if (!Gdx.graphics.isFullscreen()) {
            screenWidth = width;
            screenHeight = height;
        }

    }

    @Override
    public final void resume() {
        super.resume();
        active = true;
        // `update` returns true once loading is done; otherwise this blocks until assets reloaded
        // after resume are ready.
        if (!assets.update()) {
            assets.finishLoading();
        }
        playMusic();
    }
}
