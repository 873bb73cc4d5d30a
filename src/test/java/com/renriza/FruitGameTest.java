/*
 * Drives the real FruitGame from the JUnit thread while it runs its own frames on the headless
 * loop thread. start stores the best score, installs a mock GL whose shader compile and program
 * link report success, sends standard output into a buffer and launches the app. Each check runs
 * on the loop thread through onApp, which posts a runnable and waits on a latch, and await polls
 * such a check until it holds. click fires a touch-down and a touch-up straight at an actor, and
 * stop exits the app and puts standard output back.
 */
package com.renriza;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.IntBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

/**
 * Plays the real game in a headless application with a mocked GL, joined to the desktop stand-in
 * for the games service, whose log lines are read from standard output.
 */
public class FruitGameTest {

    /** Exposes the loop thread, so a test can wait for the game to end. */
    private static final class App extends HeadlessApplication {
        App(FruitGame game) {
            super(game);
        }

        /**
         * Waits at most five seconds and is true only if the loop thread has finished by then.
         */
        boolean ended() throws InterruptedException {
            mainLoopThread.join(5000);
            return !mainLoopThread.isAlive();
        }
    }

    /**
     * Kept so that stop can restore the real standard output after each test.
     */
    private final PrintStream stdout = System.out;
    /**
     * Once start redirects standard output, the games service's log lines collect here for the
     * string checks.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private App app;
    private FruitGame game;

    /**
     * A negative storedBest leaves no "score" key; clear drops values from earlier runs, and flush
     * writes the file before the game reads it.
     */
    private void start(int storedBest) throws Exception {
        Preferences prefs = new HeadlessPreferences("preferences", ".prefs/");
        prefs.clear();
        if (storedBest >= 0) {
            prefs.putInteger("score", storedBest);
        }
        prefs.flush();
        GL20 gl = mock(GL20.class);
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        // The status is written into slot 0 of the IntBuffer passed as the third argument, so the
        // game's compile and link checks see 1.
        doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1)).when(gl)
                .glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
        doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1)).when(gl)
                .glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
        // Set before the game is built, so that its setup draws on the mock.
        Gdx.gl = Gdx.gl20 = gl;
        System.setOut(new PrintStream(log, true));
        game = new FruitGame(new LocalGamesService());
        app = new App(game);
        // The desktop backend sizes the view at start; the headless one does not.
        onApp(() -> game.resize(960, 720));
    }

    @After
    public void stop() throws Exception {
        // Exit alone is not enough: the test fails unless the loop thread also stops within the
        // join limit.
        app.exit();
        assertTrue(app.ended());
        System.setOut(stdout);
    }

    /** Runs the checks on the game's own thread, between frames. */
    private void onApp(Runnable task) throws Exception {
        // One-element arrays let the lambda hand its failure back; rethrowing it as an
        // AssertionError fails the test on the JUnit thread rather than on the loop thread.
        CountDownLatch done = new CountDownLatch(1);
        Throwable[] failure = new Throwable[1];
        Gdx.app.postRunnable(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                failure[0] = t;
            } finally {
                done.countDown();
            }
        });
        assertTrue("the game thread did not answer", done.await(10, TimeUnit.SECONDS));
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /** Waits, while the game runs its own frames, until the check holds on the game's thread. */
    private void await(BooleanSupplier check) throws Exception {
        boolean[] held = new boolean[1];
        // Up to 100 polls 100 ms apart, so about ten seconds plus the time each check takes on the
        // loop thread.
        for (int i = 0; i < 100 && !held[0]; i++) {
            Thread.sleep(100);
            onApp(() -> held[0] = check.getAsBoolean());
        }
        assertTrue(held[0]);
    }

    /** Waits until the last menu button has flown in. */
    private void awaitMenu() throws Exception {
        // An actor's action list is empty only once every action queued on it has finished.
        await(() -> FruitGame.stage.getRoot().findActor("btnQuit").getActions().isEmpty());
    }

    /**
     * Presses and releases the pointer over the actor's centre. The event goes to the actor
     * itself, since the headless screen has no size for the stage to take touches in.
     */
    private void click(Actor actor) throws Exception {
        onApp(() -> {
            // The centre in stage coordinates; for example a 100x50 actor at (10, 20) with an
            // untransformed parent gives (60, 45).
            Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2,
                    actor.getHeight() / 2));
            InputEvent event = new InputEvent();
            event.setStage(FruitGame.stage);
            event.setStageX(point.x);
            event.setStageY(point.y);
            event.setButton(Buttons.LEFT);
            event.setType(InputEvent.Type.touchDown);
            // The same event is fired again as a touch-up, and the ClickListener counts a click
            // from that pair.
            actor.fire(event);
            event.setType(InputEvent.Type.touchUp);
            actor.fire(event);
        });
    }

    private void click(String name) throws Exception {
        click(FruitGame.stage.getRoot().findActor(name));
    }

    /**
     * The tests compare with assertSame, so this must return the very texture the asset manager
     * holds.
     */
    private static Texture texture(String name) {
        return FruitGame.assets.get(name, Texture.class);
    }

    @Test
    public void menuHasFiveButtonsAndFiveFallingFruitsAndReportsTheStoredBest() throws Exception {
        // The stored best of 30 is submitted while the menu loads, which shows up as the
        // "submitted 30" log line.
        start(30);
        onApp(() -> {
            for (String name : new String[]{"btnStart", "btnLeaders", "btnSound", "btnSign", "btnQuit"}) {
                assertNotNull(name, FruitGame.stage.getRoot().findActor(name));
            }
            assertEquals(5, game.fruits.size);
            for (Object fruit : game.fruits) {
                assertEquals(FruitGame.stage, ((FruitActor) fruit).getStage());
                // A negative y velocity means the fruit's body is falling.
                assertTrue(((FruitActor) fruit).body.getLinearVelocity().y < 0);
            }
        });
        assertTrue(log.toString().contains("submitted 30"));
    }

    @Test
    public void soundButtonTogglesTheMutePreferenceAndItsImage() throws Exception {
        start(-1);
        awaitMenu();
        click("btnSound");
        onApp(() -> {
            assertTrue(game.prefs.getBoolean("mute"));
            assertSame(texture("btnSound.png"), game.soundButton.region.getTexture());
        });
        click("btnSound");
        onApp(() -> {
            assertFalse(game.prefs.getBoolean("mute"));
            assertSame(texture("btnMute.png"), game.soundButton.region.getTexture());
        });
    }

    @Test
    public void signButtonSignsInThenOut() throws Exception {
        start(-1);
        awaitMenu();
        // The local service's signIn returns true, so the flag is set and the button switches to
        // the sign-out image.
        click("btnSign");
        onApp(() -> {
            assertTrue(game.signedIn);
            assertSame(texture("btnSignOut.png"), ((FruitActor) FruitGame.stage.getRoot()
                    .findActor("btnSign")).region.getTexture());
        });
        click("btnSign");
        onApp(() -> assertFalse(game.signedIn));
        assertTrue(log.toString().contains("signed out"));
    }

    @Test
    public void leaderboardListsTheSubmittedScoresBestFirst() throws Exception {
        start(-1);
        awaitMenu();
        onApp(() -> {
            // Submitted on the loop thread; the leaderboard then logs the scores sorted high to
            // low.
            game.scoreSink.submit(10);
            game.scoreSink.submit(25);
        });
        click("btnLeaders");
        assertTrue(log.toString().contains("leaderboard [25, 10]"));
    }

    @Test
    public void backKeyLeavesTheRoundThenQuits() throws Exception {
        start(-1);
        awaitMenu();
        click("btnStart");
        onApp(() -> {
            assertEquals("game", game.screenName);
            // The stage hands the key to the keyboard focus: Escape in a round goes to the menu,
            // and Back on the menu ends the loop.
            FruitGame.stage.keyDown(Keys.ESCAPE);
            assertEquals("main", game.screenName);
            FruitGame.stage.keyDown(Keys.BACK);
        });
        assertTrue(app.ended());
    }

    @Test
    public void controlsSortTheFrontFruitOnlyOnceTheRoundStarts() throws Exception {
        start(-1);
        // Loading the screen directly skips the menu's fly-in.
        onApp(() -> game.loadScreen("game"));
        // Before the round starts the controls are disabled, so this click adds no fruit.
        click("controlLeft");
        onApp(() -> assertEquals(0, game.fruits.size));
        await(() -> game.leftControl.enabled);
        // A wrong pick at 0 stays at 0, a right one scores 5 and a wrong one costs 5.
        int[][] picks = {{1, 0, 0}, {0, 0, 5}, {1, 1, 10}, {0, 1, 5}};
        for (int[] pick : picks) {
            // peek returns the array's last element, the front fruit whose kind decides the pick;
            // after each pick the count is back at six.
            onApp(() -> ((FruitActor) game.fruits.peek()).kind = pick[0]);
            click(pick[1] == 0 ? "controlLeft" : "controlRight");
            onApp(() -> {
                assertEquals(pick[2], game.score);
                assertEquals(6, game.fruits.size);
            });
        }
    }

    @Test
    public void pauseHoldsTheCountdownAndResumeCountsOn() throws Exception {
        start(-1);
        onApp(() -> game.loadScreen("game"));
        // Pausing before the round starts must not start the countdown.
        click("btnPause");
        // Resuming before the round starts must not schedule the task, so after 1.3 s the count is
        // still 0.
        click(game.pauseGroup.findActor("btnResume"));
        Thread.sleep(1300);
        onApp(() -> assertEquals(0, game.countdown));
        await(() -> game.leftControl.enabled);
        click("btnPause");
        int[] held = new int[1];
        onApp(() -> {
            assertTrue(game.frozen);
            assertTrue(game.pauseGroup.isVisible());
            held[0] = game.countdown;
        });
        // While paused the count stays where it was held; after resume the first tick comes within
        // one second, so after 1.5 s it is lower.
        Thread.sleep(1500);
        onApp(() -> assertEquals(held[0], game.countdown));
        click(game.pauseGroup.findActor("btnResume"));
        Thread.sleep(1500);
        onApp(() -> {
            assertFalse(game.frozen);
            assertFalse(game.pauseGroup.isVisible());
            assertTrue(game.countdown < held[0]);
        });
    }

    /** Starts a round and lets its time run out at the given score. */
    private void playToGameOver(int score) throws Exception {
        await(() -> game.leftControl.enabled);
        onApp(() -> {
            // Setting the count to 1 and running the task by hand ends the round at once instead
            // of after a full countdown.
            game.score = score;
            game.countdown = 1;
            game.countdownTask.run();
        });
        await(() -> game.frozen);
    }

    @Test
    public void gameOverShowsTheDigitsAndSavesOnlyANewBestThenRestartsAndGoesHome() throws Exception {
        start(-1);
        onApp(() -> game.loadScreen("game"));
        // With no stored best, 15 is a new best, so it is saved and submitted.
        playToGameOver(15);
        // The round is over, so this click must leave the score at 15.
        click("controlLeft");
        onApp(() -> {
            assertTrue(game.frozen);
            assertEquals(15, game.score);
            assertTrue(game.gameOverGroup.isVisible());
            // The map's four children, then one actor a digit.
            assertEquals(6, game.gameOverGroup.getChildren().size);
            // One actor a digit, in reading order: "1" is child 4 and "5" is child 5.
            assertSame(game.numberAtlas.findRegion("1"), ((FruitActor) game.gameOverGroup.getChild(4)).region);
            assertSame(game.numberAtlas.findRegion("5"), ((FruitActor) game.gameOverGroup.getChild(5)).region);
            assertEquals(15, game.prefs.getInteger("score"));
        });
        assertTrue(log.toString().contains("submitted 15"));

        click(game.gameOverGroup.findActor("btnRestart"));
        onApp(() -> {
            assertEquals("game", game.screenName);
            assertEquals(0, game.score);
            assertFalse(game.gameOverGroup.isVisible());
        });
        playToGameOver(15);
        // 15 is no longer a new best, so it must not be submitted again; splitting with limit -1
        // gives one more piece than there are matches, so one match gives two pieces.
        assertEquals(1, log.toString().split("submitted 15", -1).length - 1);

        click(game.gameOverGroup.findActor("btnHome"));
        onApp(() -> assertEquals("main", game.screenName));
    }
}
