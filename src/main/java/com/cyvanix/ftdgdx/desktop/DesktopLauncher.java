/*
 * Starts the game on the desktop. main picks the window size from its arguments and fills in the
 * server setting only when it is unset. The window's listener then builds a DesktopLauncher inside
 * create and forwards every lifecycle call to its MainGame. The constructor links the game and
 * DesktopHost both ways before anything runs. The ad, reward, analytics and dialog services are
 * made only later in run, so rewards and adManager stay null until MainGame has called it.
 */
package com.cyvanix.ftdgdx.desktop;

import com.alvovia.advar.ads.AdManager2;
import com.alvovia.coins.DefaultRewardService;
import com.alvovia.common.download.AdRequestHandler;
import com.alvovia.common.download.FileDownloader;
import com.alvovia.game.AdConfig;
import com.alvovia.game.Dialogs;
import com.alvovia.game.PrefsWrapper;
import com.alvovia.log.Logger;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.cyvanix.ftdgdx.GameConfig;
import com.cyvanix.ftdgdx.MainGame;
import com.cyvanix.ftdgdx.SplashApp;

import java.util.Arrays;
import java.util.List;

/**
 * The desktop start: an LWJGL3 window running MainGame with the services an Android launcher gives
 * it (AdManager2 as the ad provider, DefaultRewardService over libGDX preferences); the Android-only
 * interstitial, banner and self-promo services stay null. Arguments: "splash" runs SplashApp
 * instead, "fhd" opens a 1920x1080 window (else 800x480). The servers are reached through the
 * ftd.server setting (default: the servers' stand-in on http://127.0.0.1:8080).
 */
public class DesktopLauncher implements Runnable {
    public final DesktopHost host = new DesktopHost();
    public final DesktopPlatform platform = new DesktopPlatform();
    public final GameConfig config;
    public final MainGame game;
    public DefaultRewardService rewards;
    public AdManager2 adManager;

    public DesktopLauncher() {
        // The host fills both of GameConfig's first two roles; the ad provider, analytics and
        // dialogs are left for run to set.
        config = new GameConfig(host, host, new AdRequestHandler());
        game = new MainGame(config, this);
        game.setScene(host);
        host.game = game;
    }

    /** MainGame's startup callback: makes the services on the GL thread (they open preferences). */
    @Override
    public void run() {
        // AdConfig turns each store name into a libGDX preferences file wrapped in PrefsWrapper;
        // the reward service and ad manager below share this one AdConfig.
        AdConfig prefs = new AdConfig(name -> new PrefsWrapper(Gdx.app.getPreferences(name)));
        rewards = new DefaultRewardService("rewards", prefs, game, host, host);
        // There is no Android Context here, so the first argument is null. The two false flags are
        // the new-install stat and zipped config download switches, the same positions
        // AdManager2Test's helper varies.
        adManager = new AdManager2(null, host, host, prefs, rewards, new AdRequestHandler(), false, false, "UTF-8");
        config.setAdProvider(adManager);
        config.setAnalytics((category, action, label) -> Logger.getInstance().info("Analytics: " + category + " " + action + " " + label));
        // Suppliers rather than a stage and font leave the lookup to Dialogs, so the top screen is
        // taken at the time it asks.
        config.setDialogs(new Dialogs(() -> game.getScreenManager().getTop().screen.getStage(), game::getFont));
        game.setServices(platform, (category, msg) -> Logger.getInstance().info("Tracker: " + category + " " + msg),
                null, null, null, host, host, rewards, host);
    }

    public static void main(String[] args) {
        List<String> options = Arrays.asList(args);
        // Only a missing setting gets the loopback default, so a value passed with -D on the
        // command line wins.
        if (System.getProperty(FileDownloader.SERVER_PROPERTY) == null) {
            System.setProperty(FileDownloader.SERVER_PROPERTY, "http://127.0.0.1:8080");
        }
        boolean fhd = options.contains("fhd");
        Lwjgl3ApplicationConfiguration window = new Lwjgl3ApplicationConfiguration();
        window.setTitle("Find the differences");
        window.setWindowedMode(fhd ? 1920 : 800, fhd ? 1080 : 480);
        if (options.contains("splash")) {
            new Lwjgl3Application(new SplashApp(), window);
        } else {
            // MainGame needs Gdx.app when it is made: the window makes it, then hands every call on
            new Lwjgl3Application(new ApplicationListener() {
                // Set in create, which libGDX calls before the other callbacks, so the forwarding
                // methods below do not see it null.
                MainGame game;

                public void create() {
                    DesktopLauncher launcher = new DesktopLauncher();
                    launcher.platform.browse = true;
                    game = launcher.game;
                    game.create();
                }

                public void resize(int width, int height) {
                    game.resize(width, height);
                }

                public void render() {
                    game.render();
                }

                public void pause() {
                    game.pause();
                }

                public void resume() {
                    game.resume();
                }

                public void dispose() {
                    game.dispose();
                }
            }, window);
        }
    }
}
