import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The running game: loads the resources and settings, steps the menus or the fight each tick,
 * paints the current screen and plays the music.
 */
public final class GameController extends Game {
    /** 4 shows the menus, 5 the fight; anything else is the loading screen. */
    public static int screenState;
    public static SpriteSheet imageBank;
    public static BitmapFont primaryFont;
    public static BitmapFont secondaryFont;
    public static Player musicPlayer;
    public static SpriteFrame endingImage;

    // The distribution's settings, read from the MIDlet's attributes.
    public static String downloadUrl;
    public static String wapDefaultUrl;
    public static boolean useWapDefault;
    public static boolean smsFriendEnabled;
    public static String smsFriendMessage;
    public static int gameId;
    public static String shortLanguage;
    public static int provId;
    public static String appVersion;
    public static String titleText;
    public static boolean soundAvailable;
    public static int layoutHeight;
    public static boolean rotateWarning;
    public static boolean skeyReleasedWarning;

    /** The story step; the story is over when it reaches storySteps. */
    public static int storyStep;
    public static int storySteps = 4;
    public static int fighterOneId;
    public static int fighterTwoId;
    public static int savedFighterId;
    /** The difficulty, 0..2. */
    public static int difficulty;
    /** Whether the last SMS to a friend was sent. */
    public static boolean friendSmsSent;
    /** The demo's fighter types and the stage of its round. */
    public static int demoPlayerType;
    public static int demoEnemyType;
    public static int demoStep;
    /** Demo results: wins minus losses of demoPlayerType against demoEnemyType. */
    public static int[][] demoResults = new int[4][4];
    public static int demoPairRounds;
    public static int demoRounds;
    public static int[] resultFlags = new int[5];
    private static int musicTrack = -1;

    public final void initialize() throws IOException {
        GameCanvas.screenWidth = Main.canvas.getWidth();
        GameCanvas.screenHeight = Main.canvas.getHeight();
        loadTexts("/texts.txt");
        GameMenu.setProgress(10);
        BitmapFont.useSystemFont = true;
        primaryFont = new BitmapFont("/font/a/");
        secondaryFont = new BitmapFont("/font/b/");
        secondaryFont.shadowed = true;
        BitmapFont.setActiveFont(primaryFont);
        GameMenu.setProgress(30);
        imageBank = new SpriteSheet("/sprites");
        GameMenu.setProgress(60);
        readSettings();
        // The title track loops for ever. With the sound off it is only loaded.
        playMusicTrack(0, -1);
        GameMenu.setProgress(90);
        // Phones that keep the soft keys for commands hand them on as commands.
        Main.canvas.addCommand(GameCanvas.softKeyLeft);
        Main.canvas.addCommand(GameCanvas.softKeyRight);
        Main.canvas.setCommandListener(Main.canvas);
        GameMenu.init();
        // Only from here on do the menus take over; until then paintScreen shows the loading bar.
        screenState = 4;
    }

    /**
     * Each line of the texts file is "id;text".
     */
    private static void loadTexts(String path) throws IOException {
        DataInputStream in = new DataInputStream(Main.getResource(path));
        String line;
        while ((line = StringTable.readLine(in, true)) != null) {
            // Only the first ';' splits, so a text may contain more. A line without one makes
            // substring throw and stops initialize, and the id must be a decimal number.
            int separator = line.indexOf(';');
            StringTable.table.put(new Integer(Integer.parseInt(line.substring(0, separator))), line.substring(separator + 1));
        }
        in.close();
    }

    private static void readSettings() {
        downloadUrl = Main.instance.getAppProperty("Download-URL");
        wapDefaultUrl = Main.instance.getAppProperty("Wap-Default-URL");
        // A missing attribute compares unequal to "true", so these options are off unless set.
        // Sound is the reverse: it is on unless set to "false".
        useWapDefault = "true".equals(Main.instance.getAppProperty("Use-Wap-Default"));
        smsFriendEnabled = "true".equals(Main.instance.getAppProperty("Sms-Friend"));
        smsFriendMessage = Main.instance.getAppProperty("Sms-Friend-Message");
        gameId = readInt("Game-Id");
        shortLanguage = Main.instance.getAppProperty("Short-Language");
        provId = readInt("Prov-Id");
        appVersion = Main.instance.getAppProperty("MIDlet-Version");
        titleText = Main.instance.getAppProperty("MIDlet-Name");
        soundAvailable = !"false".equals(Main.instance.getAppProperty("Sound"));
        layoutHeight = readInt("Layout-Height");
        rotateWarning = "true".equals(Main.instance.getAppProperty("Rotate-Warning"));
        skeyReleasedWarning = "true".equals(Main.instance.getAppProperty("Skey-Released-Warning"));
        // Whether this phone model vibrates, so that the setting is offered.
        GameMenu.vibrationAvailable = "true".equals(Main.instance.getAppProperty("Vibration"));
    }

    private static int readInt(String name) {
        try {
            // A missing or non-numeric attribute gives 0.
            return Integer.parseInt(Main.instance.getAppProperty(name));
        } catch (Exception ex) {
            return 0;
        }
    }

    public static Image loadImage(String name) throws IOException {
        // Names are given without the extension; ".png" is added here.
        return Image.createImage(new StringBuffer(name).append(".png").toString());
    }

    public static void updateGame() {
        if (screenState == 4) {
            GameMenu.updateMenu();
        } else if (screenState == 5) {
            Main.game.update();
        }
    }

    public final void paintScreen(Graphics g) {
        if (screenState == 4) {
            GameMenu.paint(g);
            return;
        }
        // The fight and loading screens clear to black first; the menus paint their own
        // background.
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (screenState == 5) {
            if (backdrop != null) {
                backdrop.draw(g, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            }
            GameScene.renderFight(g);
            drawHud(g);
            drawPhase(g);
            // The tutorial's tips and play button; the other modes' pause button is in the HUD.
            if (gameMode == 3) {
                drawPauseButtons(g);
            }
        } else if (primaryFont != null) {
            int barWidth = GameCanvas.screenWidth / 3;
            GameMenuRenderer.drawProgressBar(g, GameMenu.progress, GameCanvas.screenWidth / 2 - barWidth / 2, GameCanvas.screenHeight - 15, barWidth, 3);
        }
    }

    /**
     * Mixes two 0xRRGGBB colours; amount 0 gives from and 255 gives to.
     */
    public static int blendColor(int from, int to, byte amount) {
        // amount is a signed byte. Masking makes it 0..255, so that 255 reaches to and is not read
        // as -1.
        int t = amount & 0xFF;
        int color = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int a = from >> shift & 0xFF;
            int b = to >> shift & 0xFF;
            // Example, one channel: a 0x20, b 0xA0, t 128 gives 32 + 128 * 128 / 255 = 96 (0x60).
            // The top byte of both inputs is dropped.
            color |= (a + (b - a) * t / 255) << shift;
        }
        return color;
    }

    /**
     * Makes track the current one and plays it loops times (-1 for ever) while the sound is on.
     */
    public static void playMusicTrack(int track, int loops) {
        try {
            // A new Player is made only for a new track or when there is none; the same track is
            // only restarted.
            if (track != musicTrack || musicPlayer == null) {
                if (musicPlayer != null) {
                    musicPlayer.close();
                }
                InputStream in = Main.getResource(new StringBuffer("/music/").append(track).append(".mid").toString());
                musicPlayer = Manager.createPlayer(in, "audio/midi");
                musicPlayer.realize();
                musicTrack = track;
            }
            if (OptionsState.soundOn) {
                // Stopping and rewinding first means the track always starts from its beginning.
                musicPlayer.stop();
                musicPlayer.setMediaTime(0L);
                musicPlayer.setLoopCount(loops);
                musicPlayer.start();
            }
        } catch (Exception ex) {
        }
    }

    public static void stopMusic() {
        try {
            // Before the first player exists this throws, and that is ignored.
            musicPlayer.stop();
        } catch (Exception ex) {
        }
    }

    /**
     * The game is being paused: the music stops, and a fight opens its pause menu.
     */
    public static void pauseGame() {
        if (screenState == 5) {
            KeyState.clearKeys();
            // A fight resumed from the pause menu is still in state 11: back to the fight's 12
            // first, so that the pause menu is set up anew.
            GameMenu.setMenuState(12);
            GameMenu.setMenuState(11);
            screenState = 4;
        }
        stopMusic();
    }

    /**
     * Plays the current menu screen's music again.
     */
    public static void resumeMusic() {
        if (screenState == 4) {
            GameMenu.playStateMusic(GameMenu.getMenuState());
        }
    }

    /**
     * A hit on the player is felt as a vibration of ms milliseconds.
     */
    public static void vibrateOnHit(int ms, Character target) {
        if (target == player) {
            OptionsState.vibrate(ms);
        }
    }

    /**
     * Sets up the next fight for the current mode: the player's fighter (both are the computer's
     * in the demo), the opponent, their places on the circle and who faces whom, one of the three
     * backgrounds, and the opponent's entrance to begin with.
     */
    public static void startBattle() {
        GameMenu.setProgress(0);
        Character first;
        Character second;
        switch (gameMode) {
            case 0:
                // The story meets the other fighters in turn, then the player's own double.
                first = new Character(fighterOneId);
                // The % 4 keeps the type in 0..3. Example: fighterOneId 2 gives 3, 0, 1, 2 over
                // steps 0..3, so the last opponent is the player's own type.
                second = new Character((fighterOneId + 1 + storyStep) % 4);
                break;
            case 1:
                first = new Character(fighterOneId);
                second = new Character(fighterTwoId);
                break;
            case 4:
                first = new Character(demoPlayerType);
                second = new Character(demoEnemyType);
                break;
            default:
                first = new Character(fighterOneId);
                second = new Character(Character.randomType());
                break;
        }
        GameMenu.setProgress(50);
        // Only the demo gives the first fighter to the computer; pairFighters always does so for
        // the second.
        first.computerControlled = gameMode == 4;
        // The fighters are paired before loadAssets runs.
        pairFighters(first, second);
        loadAssets(randomIndex());
        active = true;
        changePhase(1);
        GameMenu.setProgress(100);
    }

    private static void pairFighters(Character first, Character second) {
        player = first;
        enemy = second;
        // Each fighter refers to the other, so either can find its opponent.
        player.opponent = enemy;
        enemy.opponent = player;
        enemy.computerControlled = true;
        // The closest the fighters come (turn refuses to close in further): more than the longest
        // step a fighter takes towards the other (40 on entering state 33, under 6 degrees), so
        // they cannot walk through each other, and less than every reach (19 and up).
        Character.gapLimit = 10;
        player.setFlipped();
        // The fighters start 60 degrees apart, and player at the larger angle stands on the left.
        player.angle = 30.0F;
        enemy.angle = -30.0F;
        player.updateOffsets();
        enemy.updateOffsets();
    }

    /**
     * Challenge: the fallen opponent gives way to a new one, and the player carries on with the
     * health left.
     */
    public final void nextOpponent() {
        // The same player object carries on, so its health is kept; only the opponent is new.
        pairFighters(player, new Character(Character.randomType()));
        player.revive(false);
        // With storySteps 4 this gives 0..2. storySteps must be at least 2, or nextInt throws.
        interpolateStats(Main.random.nextInt(storySteps - 1));
    }

    /**
     * Ends the fight before the menus take over again.
     */
    public static void endFight() {
        GameScene.endMatch();
        KeyState.clearKeys();
    }

    /**
     * Starts the story over.
     */
    public static void restartStory() {
        storyStep = 0;
        savedScore = -1;
        // Saving at once keeps the restart even if the game is left before the next save.
        SaveStore.save();
    }

    public static int getStoryStep() {
        return storyStep;
    }
}
