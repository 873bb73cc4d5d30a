package com.renriza;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Opens the game in a desktop window, with the local stand-in for the games service.
 */
public final class DesktopLauncher {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Fruit Game");
        // Half the 1920x1440 stage in each direction.
        config.setWindowedMode(960, 720);
        new Lwjgl3Application(new FruitGame(new LocalGamesService()), config);
    }
}
