/*
 * Runs one fight between two Character objects and keeps all of its state in static fields that
 * other classes read and write. loadAssets must run before drawHud or drawPhase, and releaseAssets
 * frees those sprites afterwards. Each tick update drives a phase machine through changePhase:
 * from phase 1 it moves to 0, then 2, then 3, and from 3 to 4 once the enemy falls or to 5 once
 * the player falls. In phase 3, handleInput turns keys into player moves and raises block chances,
 * while updateAi drives computer-controlled fighters using the chances that interpolateStats
 * derives from per-type tables. Subclasses supply nextOpponent, which is called before a round
 * restarts in mode 2.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Game {
	/**
	 * Each table of this group holds {low, high} pairs for four fighter types; interpolateStats
	 * turns them into the single chances declared below.
	 */
	public static int[] knockdownStrikeChances;
	public static int[] strikeRepeatChances;
	public static int[] sweepStrikeChances;
	public static int[] knockdownKickChances;
	public static int[] sweepKnockdownChances;
	public static int[] kickRepeatChances;
	public static int[] kickPunchChances;
	public static int[] kickFollowUpChances;
	public static int[] punchRepeatChances;
	public static int[] punchFollowUpChances;
	public static int[] blockKnockdownChances;
	public static int[] blockPunchChances;
	public static int[] crouchComboChances;
	public static int[] crouchKnockdownChances;
	public static int[] approachKnockdownChances;
	public static int[] approachSweepChances;
	public static int[] approachKickChances;
	public static int[] approachPunchChances;
	public static int[] approachThrowChances;
	/**
	 * Current AI chances as percentages, set by interpolateStats from the enemy's type and read by
	 * updateAi as thresholds for a roll of nextInt(100). In mode 4 both fighters read these same
	 * values.
	 */
	public static int knockdownStrikeChance;
	public static int knockdownKickChance;
	public static int sweepStrikeChance;
	public static int sweepKnockdownChance;
	public static int kickRepeatChance;
	public static int kickPunchChance;
	public static int kickFollowUpChance;
	public static int punchRepeatChance;
	public static int punchFollowUpChance;
	public static int blockKnockdownChance;
	public static int crouchComboChance;
	public static int strikeRepeatChance;
	public static int approachKnockdownChance;
	public static int approachSweepChance;
	public static int approachKickChance;
	public static int approachPunchChance;
	public static int approachThrowChance;
	public static int crouchKnockdownChance;
	public static int blockPunchChance;
	/**
	 * Millisecond timestamps of the last punch-chain step, knockdown, ground strike and throw,
	 * compared in handleInput with the cooldown tables. They are static, so they are shared by
	 * whichever actor handleInput is given.
	 */
	public static long lastPunchTime;
	public static long lastKnockdownTime;
	public static long lastStrikeTime;
	public static long lastThrowTime;
	/**
	 * Turned into a String each time the counter key in StringTable.table is built, in update.
	 */
	public static byte[] keyBytes;
	/**
	 * Per-type amounts, indexed by opponent.type, that handleInput adds to a block chance when a
	 * move starts; the decay tables hold what is taken off once per second.
	 */
	private static final int[] punchBlockGain;
	private static final int[] kickBlockGain;
	private static final int[] sweepBlockGain;
	private static final int[] knockdownBlockGain;
	private static final int[] comboBlockGain;
	private static final int[] punchBlockDecay;
	private static final int[] kickBlockDecay;
	private static final int[] sweepBlockDecay;
	private static final int[] knockdownBlockDecay;
	private static final int[] comboBlockDecay;
	/**
	 * Per-type damage, range and cooldown tables, each indexed by fighter type 0..3.
	 */
	public static final int[] punchDamage;
	public static final int[] kickDamage;
	public static final int[] sweepDamage;
	public static final int[] knockdownDamage;
	public static final int[] throwDamage;
	public static final int[] strikeDamage;
	public static final int[] comboStep1Damage;
	public static final int[] comboStep2Damage;
	public static final int[] comboStep3Damage;
	public static final int[] comboStep4Damage;
	public static final int[] punchRange;
	public static final int[] kickRange;
	public static final int[] sweepRange;
	public static final int[] knockdownRange;
	public static final int[] throwRange;
	public static final int[] strikeRange;
	public static final int[] heavyStrikeRange;
	public static final int[] punchCooldown;
	public static final int[] knockdownCooldown;
	public static final int[] strikeCooldown;
	public static final int[] throwCooldown;
	/**
	 * {min, max} time ranges in milliseconds for each difficulty; interpolateStats points the
	 * Range fields below at one set of these arrays.
	 */
	public static final int[] idleTimeEasy;
	public static final int[] lyingTimeEasy;
	public static final int[] crouchTimeEasy;
	public static final int[] retreatTimeEasy;
	public static final int[] approachTimeEasy;
	public static final int[] idleTimeNormal;
	public static final int[] lyingTimeNormal;
	public static final int[] crouchTimeNormal;
	public static final int[] retreatTimeNormal;
	public static final int[] approachTimeNormal;
	public static final int[] idleTimeHard;
	public static final int[] lyingTimeHard;
	public static final int[] crouchTimeHard;
	public static final int[] retreatTimeHard;
	public static final int[] approachTimeHard;
	public static int[] idleTimeRange;
	public static int[] lyingTimeRange;
	public static int[] crouchTimeRange;
	public static int[] retreatTimeRange;
	public static int[] approachTimeRange;
	private static String[] demoLines;
	private static String[] fightPromptLines;
	/**
	 * Time of the last gain or decay of each block chance; decay waits 1000 ms from either, so any
	 * gain also postpones the next decay.
	 */
	private static long punchBlockTime;
	private static long kickBlockTime;
	private static long sweepBlockTime;
	private static long knockdownBlockTime;
	private static long comboBlockTime;
	/**
	 * Reset to their floors by changePhase(2), raised by moves in handleInput, lowered once per
	 * second there and clamped to at most 100.
	 */
	public static int punchBlockChance;
	public static int kickBlockChance;
	public static int sweepBlockChance;
	public static int knockdownBlockChance;
	public static int comboBlockChance;
	public static int stage;
	public static Character player;
	public static Character enemy;
	public static Character selectedFighter;
	public static boolean pushActive;
	public static SpriteFrame backdrop;
	private static final String[] backgroundPaths;
	public static final String appKey;
	/**
	 * Modes handled here: 0 advances storyStep after wins, 2 calls nextOpponent after a win, 3
	 * runs tutorial lessons, 4 lets updateAi drive both fighters, and 5 runs neither input nor AI
	 * during the fight.
	 */
	public static int gameMode;
	public static int phase;
	public static int lessonIndex;
	public static long lessonStartTime;
	public static long lessonShownTime;
	public static boolean lessonStarted;
	public static boolean lessonDone;
	/**
	 * savedScore of -1 marks that there is nothing to restore; setMode(0) then starts from 10000
	 * instead.
	 */
	public static int score;
	public static int savedScore;
	/**
	 * Index of the round-start flash animation, divided by 3 to pick one of the eight flash
	 * frames; flashDir is +1 or -1 and flashPeak records that the first climb has ended.
	 */
	private static int flashFrame;
	public static boolean active;
	private static SpriteFrame[] flashLeft;
	private static SpriteFrame[] flashRight;
	private static SpriteFrame result1;
	private static SpriteFrame result2;
	private static SpriteFrame result3;
	private static SpriteFrame result3Mirrored;
	private static SpriteFrame lifeBar;
	private static SpriteFrame lifeBarMirrored;
	private static SpriteFrame frame;
	private static SpriteFrame scaleLife;
	private static SpriteFrame scaleLifeMirrored;
	private static SpriteFrame buttonSprite;
	private static SpriteFrame playSprite;
	private static SpriteFrame pauseSprite;
	public static int tickCount;
	/**
	 * One flag per move kind, set by handleInput and read by lessonMoveMade; index n is checked by
	 * lesson n+1.
	 */
	public static boolean[] movesMade;
	private static int flashDir;
	private static boolean flashPeak;
	public static long phaseTime;
	/**
	 * Press and release times for double taps; handleInput treats a press within 200 ms of a
	 * release as a double tap.
	 */
	public static boolean leftPending;
	public static long leftPressTime;
	public static long leftReleaseTime;
	public static boolean rightPending;
	public static long rightPressTime;
	public static long rightReleaseTime;
	public static long lastTick;
	private static long blinkTime;
	private static boolean blinkOn;
	/**
	 * Banner animation in drawPhase: step 0 slides resultBannerX to the centre, step 1 lowers
	 * resultBannerY to the row, and later steps hold still.
	 */
	private static int resultBannerStep;
	private static int resultBannerY;
	private static int resultBannerX;
	/**
	 * Set by changePhase(2); the HUD and flash wait 500 ms from it and the round waits 3000 ms
	 * before phase 3.
	 */
	private static long roundStartTime;
	private static int lessonTimeLimit;
	public static boolean resultPosePending;

	/**
	 * Picks the action time ranges for the difficulty and derives each AI chance of the enemy's
	 * type at the given difficulty step from its table of chances.
	 */
	public static void interpolateStats(int step) {
		// The Range fields are pointed at the shared tables, not filled in, so every reader sees
		// the arrays of the chosen difficulty.
		switch (GameController.difficulty) {
			case 0:
				idleTimeRange = idleTimeEasy;
				lyingTimeRange = lyingTimeEasy;
				crouchTimeRange = crouchTimeEasy;
				retreatTimeRange = retreatTimeEasy;
				approachTimeRange = approachTimeEasy;
				break;
			case 1:
				idleTimeRange = idleTimeNormal;
				lyingTimeRange = lyingTimeNormal;
				crouchTimeRange = crouchTimeNormal;
				retreatTimeRange = retreatTimeNormal;
				approachTimeRange = approachTimeNormal;
				break;
			// There is no break here, so this case falls into default; default only breaks, so the
			// result is unchanged. Values of difficulty outside 0..2 leave the time ranges as
			// they were.
			case 2:
				idleTimeRange = idleTimeHard;
				lyingTimeRange = lyingTimeHard;
				crouchTimeRange = crouchTimeHard;
				retreatTimeRange = retreatTimeHard;
				approachTimeRange = approachTimeHard;
			default:
				break;
		}

		// type must be 0..3, because each chance table holds 8 entries, two per type.
		int type = enemy.type;
		// The step passed in is zero-based; incrementing it means even the first step sits one
		// increment above the low end, so the low value itself is never used.
		step++;
		// Linear step from the low to the high end of each pair, indexed by type*2 and type*2+1.
		// The span is divided before it is multiplied, so integer division truncates. Example:
		// knockdownStrikeChances type 0 is {40,75} and storySteps is 4: 35/4=8, so step 0 gives 48
		// and step 3 gives 72, not 75. A storySteps of zero throws ArithmeticException.
		knockdownStrikeChance = knockdownStrikeChances[type * 2] + ((knockdownStrikeChances[type * 2 + 1] - knockdownStrikeChances[type * 2]) / GameController.storySteps) * step;
		knockdownKickChance = knockdownKickChances[type * 2] + ((knockdownKickChances[type * 2 + 1] - knockdownKickChances[type * 2]) / GameController.storySteps) * step;
		sweepStrikeChance = sweepStrikeChances[type * 2] + ((sweepStrikeChances[type * 2 + 1] - sweepStrikeChances[type * 2]) / GameController.storySteps) * step;
		sweepKnockdownChance = sweepKnockdownChances[type * 2] + ((sweepKnockdownChances[type * 2 + 1] - sweepKnockdownChances[type * 2]) / GameController.storySteps) * step;
		kickRepeatChance = kickRepeatChances[type * 2] + ((kickRepeatChances[type * 2 + 1] - kickRepeatChances[type * 2]) / GameController.storySteps) * step;
		kickPunchChance = kickPunchChances[type * 2] + ((kickPunchChances[type * 2 + 1] - kickPunchChances[type * 2]) / GameController.storySteps) * step;
		kickFollowUpChance = kickFollowUpChances[type * 2] + ((kickFollowUpChances[type * 2 + 1] - kickFollowUpChances[type * 2]) / GameController.storySteps) * step;
		punchRepeatChance = punchRepeatChances[type * 2] + ((punchRepeatChances[type * 2 + 1] - punchRepeatChances[type * 2]) / GameController.storySteps) * step;
		punchFollowUpChance = punchFollowUpChances[type * 2] + ((punchFollowUpChances[type * 2 + 1] - punchFollowUpChances[type * 2]) / GameController.storySteps) * step;
		blockKnockdownChance = blockKnockdownChances[type * 2] + ((blockKnockdownChances[type * 2 + 1] - blockKnockdownChances[type * 2]) / GameController.storySteps) * step;
		crouchComboChance = crouchComboChances[type * 2] + ((crouchComboChances[type * 2 + 1] - crouchComboChances[type * 2]) / GameController.storySteps) * step;
		strikeRepeatChance = strikeRepeatChances[type * 2] + ((strikeRepeatChances[type * 2 + 1] - strikeRepeatChances[type * 2]) / GameController.storySteps) * step;
		// Pairs that are both 0 give 0 at every step. For type 0 the approach knockdown, sweep and
		// throw chances are always 0, so only kick and punch can be picked from action 7.
		approachKnockdownChance = approachKnockdownChances[type * 2] + ((approachKnockdownChances[type * 2 + 1] - approachKnockdownChances[type * 2]) / GameController.storySteps) * step;
		approachSweepChance = approachSweepChances[type * 2] + ((approachSweepChances[type * 2 + 1] - approachSweepChances[type * 2]) / GameController.storySteps) * step;
		approachKickChance = approachKickChances[type * 2] + ((approachKickChances[type * 2 + 1] - approachKickChances[type * 2]) / GameController.storySteps) * step;
		approachPunchChance = approachPunchChances[type * 2] + ((approachPunchChances[type * 2 + 1] - approachPunchChances[type * 2]) / GameController.storySteps) * step;
		approachThrowChance = approachThrowChances[type * 2] + ((approachThrowChances[type * 2 + 1] - approachThrowChances[type * 2]) / GameController.storySteps) * step;
		crouchKnockdownChance = crouchKnockdownChances[type * 2] + ((crouchKnockdownChances[type * 2 + 1] - crouchKnockdownChances[type * 2]) / GameController.storySteps) * step;
		blockPunchChance = blockPunchChances[type * 2] + ((blockPunchChances[type * 2 + 1] - blockPunchChances[type * 2]) / GameController.storySteps) * step;
	}

	/**
	 * stageIndex picks one of the three backgroundPaths entries, so a value outside 0..2 throws
	 * ArrayIndexOutOfBoundsException before any sprite is loaded.
	 */
	public static void loadAssets(int stageIndex) {
		try {
			// An IOException from the image is swallowed, leaving backdrop at its previous value,
			// which is null after releaseAssets.
			Image image = Image.createImage(backgroundPaths[stageIndex]);
			backdrop = new SpriteFrame(0, 0, image.getWidth(), image.getHeight(), image);
		} catch (IOException e) {
		}

		result1 = GameController.imageBank.loadFrame("result_1.png");
		result2 = GameController.imageBank.loadFrame("result_2.png");
		result3 = GameController.imageBank.loadFrame("result_3.png");
		result3Mirrored = GameController.imageBank.loadFrame("result_3.png_mr");

		// Files fl1..fl8 and fl1_d..fl8_d fill indexes 0..7; drawPhase never passes flashFrame/3
		// above 7, since flashFrame turns back once it exceeds 21.
		for (int idx = 0; idx < 8; idx++) {
			flashLeft[idx] = GameController.imageBank.loadFrame(new StringBuffer("fl").append(idx + 1).append(".png").toString());
			flashRight[idx] = GameController.imageBank.loadFrame(new StringBuffer("fl").append(idx + 1).append("_d.png").toString());
		}

		lifeBar = GameController.imageBank.loadFrame("bar_life.png");
		lifeBarMirrored = GameController.imageBank.loadFrame("bar_life.png_mr");
		frame = GameController.imageBank.loadFrame("frame.png");
		scaleLife = GameController.imageBank.loadFrame("scale_life.png");
		scaleLifeMirrored = GameController.imageBank.loadFrame("scale_life.png_mr");
		buttonSprite = GameController.imageBank.loadFrame("button.png");
		pauseSprite = GameController.imageBank.loadFrame("pause.png");
		playSprite = GameController.imageBank.loadFrame("play.png");
		Game.stage = stageIndex;
		// Both texts are split at '|' and wrapped to the screen width; drawHud shows demoLines in
		// mode 4 and fightPromptLines in phase 2.
		demoLines = BitmapFont.wrapTextById(69, '|', GameCanvas.screenWidth);
		fightPromptLines = BitmapFont.wrapTextById(80, '|', GameCanvas.screenWidth);
	}

	/**
	 * Drops every sprite and the wrapped text so they can be collected, and resets the flash
	 * animation so the next round climbs from frame 0 again. drawHud and drawPhase dereference
	 * these fields, so they must not run again until loadAssets has been called.
	 */
	public static void releaseAssets() {
		backdrop = null;
		flashDir = 1;
		flashPeak = false;
		flashFrame = 0;
		result1 = null;
		result2 = null;
		result3 = null;
		result3Mirrored = null;

		for (int idx = 0; idx < 8; idx++) {
			flashLeft[idx] = null;
			flashRight[idx] = null;
		}

		lifeBar = null;
		lifeBarMirrored = null;
		frame = null;
		scaleLife = null;
		scaleLifeMirrored = null;
		buttonSprite = null;
		pauseSprite = null;
		playSprite = null;
		demoLines = null;
		fightPromptLines = null;
		Main.pauseBriefly();
	}

	/**
	 * The remainder is taken before Math.abs, so it lies in -2..2 and the result is always 0, 1 or
	 * 2.
	 */
	public static int randomIndex() {
		return Math.abs(Main.random.nextInt() % 3);
	}

	public static void drawHud(Graphics graphics) {
		// The HUD is drawn in the fight phase, or in phase 2 from 500 ms after its start.
		if (phase == 3 || (phase == 2 && System.currentTimeMillis() - roundStartTime >= 500L)) {
			lifeBar.draw(graphics, 0, 0, Graphics.TOP | Graphics.LEFT);
			lifeBarMirrored.draw(graphics, GameCanvas.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
			player.drawEffect(graphics);
			enemy.drawEffect(graphics);

			// The bar leaves one scale tile width free at each end, and one tile is drawn per
			// pixel of fill. Example: a bar 80 wide with 4-wide tiles leaves 72 pixels, so a
			// health of 50 gives 72*50/100 = 36 tiles, starting at x = 2.
			int usableWidth = lifeBar.width;
			int fillA = (usableWidth - (scaleLife.width << 1)) * player.updateDisplayHealth() / 100;
			int fillB = (usableWidth - (scaleLife.width << 1)) * enemy.updateDisplayHealth() / 100;

			int inset = scaleLife.width >> 1;
			for (int step = 0; step < fillA; step++) {
				scaleLife.draw(graphics, step + inset, 1, Graphics.TOP | Graphics.LEFT);
			}

			for (int step = 0; step < fillB; step++) {
				// The enemy's bar mirrors the player's, anchored by its right edge and growing
				// leftwards from the screen's right side.
				scaleLifeMirrored.draw(graphics, GameCanvas.screenWidth - step - inset, 1, Graphics.TOP | Graphics.RIGHT);
			}

			// The pause button is left out in mode 4, where neither side is under player control.
			if ((phase == 2 || phase == 3) && gameMode != 4) {
				buttonSprite.draw(graphics, GameCanvas.screenWidth - 1, GameCanvas.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
				pauseSprite.draw(graphics, GameCanvas.screenWidth - 1 - (buttonSprite.width >> 1), GameCanvas.screenHeight - 4 - (buttonSprite.height >> 1), Graphics.HCENTER | Graphics.VCENTER);
			}

			player.draw(graphics, frame.width >> 1, lifeBar.height + (frame.height >> 1), -1);
			enemy.draw(graphics, GameCanvas.screenWidth - (frame.width >> 1), lifeBar.height + (frame.height >> 1), -1);
		}

		// In mode 4 the demo text is shown in every phase while active; otherwise the fight prompt
		// appears only in phase 2. Both start three quarters of the way down, with a spacing of
		// one and a half line heights.
		if (gameMode == 4 && active) {
			GameMenuRenderer.drawTextLines(graphics, GameController.secondaryFont, demoLines, GameCanvas.screenHeight - (GameCanvas.screenHeight >> 2), GameController.secondaryFont.getLineHeight() + (GameController.secondaryFont.getLineHeight() >> 1));
		} else if (phase == 2 && active) {
			GameMenuRenderer.drawTextLines(graphics, GameController.secondaryFont, fightPromptLines, GameCanvas.screenHeight - (GameCanvas.screenHeight >> 2), GameController.secondaryFont.getLineHeight() + (GameController.secondaryFont.getLineHeight() >> 1));
		}
	}

	public static void drawPauseButtons(Graphics graphics) {
		// The tip list and play button are shown only while a tutorial lesson is waiting to start.
		if (phase == 3) {
			int lineHeight = BitmapFont.getActiveLineHeight();
			if (!lessonStarted) {
				// The list box is sized to hold every tip line of the current lesson, plus 2
				// pixels.
				int listHeight = lineHeight * GameMenu.tipTexts[lessonIndex].length;
				GameMenuRenderer.drawScrollList(graphics, GameMenu.tipTexts[lessonIndex], GameMenuRenderer.tipMargin, GameMenuRenderer.tipTop, GameCanvas.screenWidth - GameMenuRenderer.tipMargin * 2, listHeight + 2, GameMenu.getScrollOffset(), GameCanvas.screenWidth / 2, Graphics.HCENTER | Graphics.TOP, true);
				buttonSprite.draw(graphics, 1, GameCanvas.screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
				playSprite.draw(graphics, 1 + buttonSprite.width / 2, GameCanvas.screenHeight - 4 - buttonSprite.height / 2, Graphics.HCENTER | Graphics.VCENTER);
			}
		}

		// Unlike drawHud, this draws the pause button in phases 2 and 3 without checking gameMode.
		if (phase == 2 || phase == 3) {
			buttonSprite.draw(graphics, GameCanvas.screenWidth - 1, GameCanvas.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
			pauseSprite.draw(graphics, GameCanvas.screenWidth - 1 - buttonSprite.width / 2, GameCanvas.screenHeight - 4 - buttonSprite.height / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * Sets the mode and its starting score. Mode 0 restores savedScore, or falls through to 10000
	 * when it is -1; mode 2 starts at 0; mode 3 resets the tutorial to lesson 0 and keeps the
	 * score; mode 4 keeps the score; modes 1, 5 and any other value start at 10000.
	 */
	public static void setMode(int mode) {
		gameMode = mode;
		switch (mode) {
			case 0:
				if (savedScore == -1) {
					break;
				}

				score = savedScore;
				return;
			case 2:
				score = 0;
				return;
			case 3:
				lessonIndex = 0;
				lessonStarted = false;
				lessonShownTime = System.currentTimeMillis();
				lessonDone = false;
				return;
			case 4:
				return;
		}

		score = 10000;
	}

	public static int getMode() {
		return gameMode;
	}

	/**
	 * The flash and banner animations advance each time this is drawn, so their speed follows the
	 * frame rate rather than the clock.
	 */
	public static void drawPhase(Graphics graphics) {
		BitmapFont.setActiveFont(GameController.secondaryFont);
		switch (phase) {
			case 2:
				if (System.currentTimeMillis() - roundStartTime > 500L) {
					// Trace: the frame climbs from 1, flips direction at 22 and sets flashPeak,
					// falls to 15, flips again, climbs to 22, and so on. After the first climb it
					// cycles between 15 and 22, which are frames 5 to 7.
					flashFrame += flashDir;
					if (flashFrame > 21) {
						flashDir *= -1;
						flashPeak = true;
					}

					if (flashFrame == 15 && flashPeak) {
						flashDir *= -1;
					}

					flashLeft[flashFrame / 3].draw(graphics, GameCanvas.screenWidth / 2 - 15, GameCanvas.screenHeight / 3, Graphics.VCENTER | Graphics.RIGHT);
					flashRight[flashFrame / 3].draw(graphics, GameCanvas.screenWidth / 2 + 15, GameCanvas.screenHeight / 3, Graphics.VCENTER | Graphics.LEFT);
					BitmapFont.draw(graphics, StringTable.getText(44), GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 3, Graphics.HCENTER | Graphics.VCENTER);
					return;
				}
				break;
			case 4:
			case 5:
				// changePhase sets resultBannerX to 0 and resultBannerY to -16. Example for a 240
				// by 320 screen: X reaches 120 after 10 frames of 12, then Y goes from -16 to 64
				// after 10 frames of 8. Step 1 falls into default, which only breaks.
				int rowY = GameCanvas.screenHeight / 5;
				switch (resultBannerStep) {
					case 0:
						resultBannerX += 12;
						if (resultBannerX >= GameCanvas.screenWidth / 2) {
							resultBannerX = GameCanvas.screenWidth / 2;
							resultBannerStep++;
						}
						break;
					case 1:
						resultBannerY += 8;
						if (resultBannerY >= rowY) {
							resultBannerY = rowY;
							resultBannerStep++;
						}
					default:
						break;
				}

				// Each block is three tiles wide, centred at resultBannerX for one side and mirrored from
				// the right edge for the other.
				int blockWidthA = result2.width * 3;
				for (int x = resultBannerX - blockWidthA / 2; x < resultBannerX + blockWidthA / 2; x += result2.width) {
					result2.draw(graphics, x, rowY, Graphics.VCENTER | Graphics.LEFT);
				}

				int blockWidthB = result1.width * 3;
				for (int x = GameCanvas.screenWidth - resultBannerX - blockWidthB / 2; x < GameCanvas.screenWidth - resultBannerX + blockWidthB / 2; x += result1.width) {
					result1.draw(graphics, x, rowY, Graphics.VCENTER | Graphics.LEFT);
				}

				// The two result3 caps close both ends of the block that comes in from the right.
				result3.draw(graphics, GameCanvas.screenWidth - resultBannerX - blockWidthB / 2, rowY, Graphics.VCENTER | Graphics.RIGHT);
				result3Mirrored.draw(graphics, GameCanvas.screenWidth - resultBannerX + blockWidthB / 2, rowY, Graphics.VCENTER | Graphics.LEFT);
				// The title follows resultBannerY, so it drops into place during step 1: text 45
				// is shown in phase 4 and text 46 in phase 5.
				if (phase == 4) {
					BitmapFont.draw(graphics, StringTable.getText(45), GameCanvas.screenWidth / 2, resultBannerY, Graphics.HCENTER | Graphics.VCENTER);
				} else {
					BitmapFont.draw(graphics, StringTable.getText(46), GameCanvas.screenWidth / 2, resultBannerY, Graphics.HCENTER | Graphics.VCENTER);
				}

				BitmapFont.draw(graphics, new StringBuffer(String.valueOf(StringTable.getText(8))).append(": ").append(score).toString(),
						GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - (BitmapFont.getActiveLineHeight() * 3), Graphics.HCENTER | Graphics.TOP);
				// The soft keys appear only after the same 3000 ms that update waits before it
				// accepts fire or select in phases 4 and 5.
				if (System.currentTimeMillis() - phaseTime >= 3000L) {
					GameMenuRenderer.drawSoftKeys(graphics, 24, -1);
				}
		}
	}

	/**
	 * Called once per tick. tickCount grows even while inactive; everything else runs only while
	 * active. When a counter check fails it returns at once, with the screen switched to menu
	 * state 2.
	 */
	public final void update() {
		tickCount++;
		if (active) {
			// If the entry under appKey is missing or parses above 0, the Integer counter under
			// the keyBytes key must exist and be at most 1000, and it is then raised by one.
			// Otherwise the game leaves to menu state 2. A value that is not numeric makes
			// Integer.parseInt throw NumberFormatException.
			String flagValue = (String) StringTable.table.get(Game.appKey);
			Integer integer;
			if (flagValue == null || Integer.parseInt(flagValue) > 0) {
				integer = (Integer) StringTable.table.get(new String(keyBytes));
				if (integer == null || integer.intValue() > 1000) {
					GameMenu.hasSession = true;
					GameMenu.setMenuState(2);
					GameController.screenState = 4;
					return;
				}

				Integer integer1 = new Integer(integer.intValue() + 1);
				StringTable.table.put(new String(keyBytes), integer1);
			}

			// blinkOn toggles at most once per second, timed from the last toggle.
			if (System.currentTimeMillis() - blinkTime > 1000L) {
				blinkTime = System.currentTimeMillis();
				blinkOn = !blinkOn;
			}

			// Fire in mode 4 switches to menu state 0 but does not return, so the rest of this
			// tick still runs.
			if (gameMode == 4 && KeyState.fireHeld) {
				GameMenu.setMenuState(0);
				GameController.screenState = 4;
				KeyState.clearKeys();
			}

			// The soft key pauses in every phase except the result phases 4 and 5, and never in
			// mode 4.
			if (KeyState.softHeld && gameMode != 4 && phase != 4 && phase != 5) {
				GameController.pauseGame();
			}

			// The intro phases update only one fighter each: the enemy first, then the player.
			// Either ends when that fighter is back in state 0 or when any key is held.
			if (phase == 1) {
				enemy.update();
				if (enemy.state == enemy.states[0] || KeyState.anyKeyHeld()) {
					enemy.changeState(enemy.states[0]);
					KeyState.clearKeys();
					changePhase(0);
				}
			} else if (phase == 0) {
				player.update();
				if (player.state == player.states[0] || KeyState.anyKeyHeld()) {
					// These angles are what startRound reads when changePhase(2) runs below: they
					// give angleCenter 0 and angleGap 60.
					player.angle = 30.0F;
					enemy.angle = -30.0F;

					player.updateOffsets();
					enemy.updateOffsets();
					player.changeState(player.states[0]);
					KeyState.clearKeys();
					changePhase(2);
				}
			} else {
				player.update();
				enemy.update();
			}

			// The same counter check as at the start of the tick, keyed this time on
			// SpriteSheet.constantString, so a tick can raise the counter twice, plus more in
			// phase 3.
			flagValue = (String) StringTable.table.get(SpriteSheet.constantString);
			if (flagValue == null || Integer.parseInt(flagValue) > 0) {
				integer = (Integer) StringTable.table.get(new String(keyBytes));
				if (integer == null || integer.intValue() > 1000) {
					GameMenu.hasSession = true;
					GameMenu.setMenuState(2);
					GameController.screenState = 4;
					return;
				}

				Integer integer1 = new Integer(integer.intValue() + 1);
				StringTable.table.put(new String(keyBytes), integer1);
			}

			if (phase == 3) {
				if (gameMode != 4 && KeyState.keys[1]) {
					player.angle = 100;
				}

				// In tutorial mode the player's input and the enemy AI run only once a lesson has
				// started, so the fighters stand still while the tips are shown.
				if (gameMode == 3) {
					if (lessonStarted) {
						handleInput(player, enemy);
						updateAi(enemy, player);
					}

					switch (lessonIndex) {
						case 0:
							// Lesson 0 only waits for select or fire. Keys are cleared every tick
							// so that no input carries over.
							if (KeyState.selectHeld || KeyState.fireHeld) {
								lessonIndex++;
							}

							KeyState.clearKeys();
							break;
						default:
							if (!lessonStarted) {
								// The lesson starts when select or the key for this lesson is held,
								// and only after at least 1000 ms since lessonShownTime. Lesson 13
								// also leaves to the menu.
								if (!KeyState.selectHeld
										&& (lessonIndex != 1 || !KeyState.rightHeld)
										&& (lessonIndex != 2 || !KeyState.leftHeld)
										&& (lessonIndex != 3 || !KeyState.eightHeld)
										&& (lessonIndex != 4 || !KeyState.nineHeld)
										&& (lessonIndex != 5 || !KeyState.nineHeld)
										&& (lessonIndex != 6 || !KeyState.sevenHeld)
										&& (lessonIndex != 7 || !KeyState.sevenHeld)
										&& (lessonIndex != 8 || !KeyState.eightHeld)
										&& (lessonIndex != 9 || !KeyState.sevenHeld)
										&& (lessonIndex != 10 || !KeyState.rightHeld)
										&& (lessonIndex != 11 || !KeyState.eightHeld)
										&& (lessonIndex != 12 || !KeyState.leftHeld)
										&& (lessonIndex != 13 || !KeyState.fireHeld) || System.currentTimeMillis() - lessonShownTime < 1000L) {
									break;
								}

								// Lessons 11 and up get 10 s to perform the move; earlier lessons
								// get 5 s.
								if (lessonIndex < 11) {
									lessonTimeLimit = 5000;
								} else {
									lessonTimeLimit = 10000;
								}

								if (lessonIndex == 13) {
									GameMenu.setMenuState(0);
									GameController.screenState = 4;
								}

								lessonStarted = true;
								lessonStartTime = System.currentTimeMillis();
								clearMovesMade();
							} else if (!lessonDone) {
								// lessonMoveMade reads the movesMade flag for this lesson, which
								// clearMovesMade reset when the lesson started.
								lessonDone = lessonMoveMade();
								// If the time runs out without the move, the same lesson restarts
								// and lessonIndex is kept.
								if (System.currentTimeMillis() - lessonStartTime >= lessonTimeLimit && !lessonDone) {
									lessonStarted = false;
									lessonShownTime = System.currentTimeMillis();
									lessonDone = false;
									lessonStartTime = System.currentTimeMillis();
									KeyState.clearKeys();
								}
							} else if (System.currentTimeMillis() - lessonStartTime >= lessonTimeLimit) {
								lessonStarted = false;
								lessonShownTime = System.currentTimeMillis();
								lessonDone = false;
								lessonIndex++;
								KeyState.clearKeys();
							}
					}
				} else if (gameMode == 4) {
					// The order is picked at random each tick so that neither AI fighter always
					// acts first; an even nextInt() lets the enemy go first.
					if (Main.random.nextInt() % 2 == 0) {
						updateAi(enemy, player);
						updateAi(player, enemy);
					} else {
						updateAi(player, enemy);
						updateAi(enemy, player);
					}

					if (!player.isAlive() || !enemy.isAlive()) {
						if (player.isAlive()) {
							// The table is raised by one when the player survives and lowered
							// otherwise, including when both fall together.
							GameController.demoResults[GameController.demoPlayerType][GameController.demoEnemyType]++;
						} else {
							GameController.demoResults[GameController.demoPlayerType][GameController.demoEnemyType]--;
						}

						GameMenu.nextRound();
					}
				} else if (gameMode != 5) {
					// The AI runs before the player's input. The enemy's death is checked last, so
					// if both fall, phase 4 wins.
					updateAi(enemy, player);
					handleInput(player, enemy);
					if (!player.isAlive()) {
						changePhase(5);
					}

					if (!enemy.isAlive()) {
						changePhase(4);
					}
				}

				// One more counter check for each resultFlags entry above 0, which raises the
				// counter by one per entry, with the same exit when it is missing or over 1000.
				for (int idx = 0; idx < GameController.resultFlags.length; idx++) {
					if (GameController.resultFlags[idx] > 0) {
						integer = (Integer) StringTable.table.get(new String(keyBytes));
						if (integer == null || integer.intValue() > 1000) {
							GameMenu.hasSession = true;
							GameMenu.setMenuState(2);
							GameController.screenState = 4;
							return;
						}

						Integer integer1 = new Integer(integer.intValue() + 1);
						StringTable.table.put(new String(keyBytes), integer1);
					}
				}
			} else if (phase == 4) {
				// Fire or select ends the result screen only after 3000 ms from phaseTime.
				if ((KeyState.fireHeld || KeyState.selectHeld) && System.currentTimeMillis() - phaseTime >= 3000L) {
					switch (gameMode) {
						case 0:
							GameController.endFight();
							GameController.storyStep++;
							// When storyStep reaches storySteps the run ends with state
							// 1003; otherwise 10000 is added and the run continues. The score is
							// saved either way.
							if (GameController.storyStep == GameController.storySteps) {
								GameMenu.setMenuState(1003);
							} else {
								score += 10000;
								GameMenu.setMenuState(1008);
							}

							savedScore = score;
							GameController.screenState = 4;
							SaveStore.save();
							return;
						case 1:
							GameController.endFight();
							GameMenu.recordMode = 1;
							GameMenu.modeTitleId = 15;
							if (AppConfig.isHighScore(GameMenu.recordMode, score)) {
								GameMenu.setMenuState(9);
							} else {
								GameMenu.setMenuState(13);
							}

							GameController.screenState = 4;
							return;
						case 2:
							// Mode 2 goes on without leaving the fight: nextOpponent runs, then
							// changePhase(2) resets the block chances and restarts the round. The
							// case then falls into default and returns.
							nextOpponent();
							changePhase(2);
						default:
							return;
					}
				}
			} else if (phase == 5) {
				if ((KeyState.fireHeld || KeyState.selectHeld) && System.currentTimeMillis() - phaseTime >= 3000L) {
					switch (gameMode) {
						case 0:
							// Losing in mode 0 clears the saved run, so the next setMode(0) starts
							// again from 10000.
							savedScore = -1;
							GameController.endFight();
							GameMenu.recordMode = 0;
							GameMenu.modeTitleId = 14;
							if (AppConfig.isHighScore(GameMenu.recordMode, score)) {
								GameMenu.setMenuState(9);
							} else {
								GameMenu.setMenuState(0);
							}

							GameController.screenState = 4;
							return;
						case 1:
							GameController.endFight();
							GameMenu.recordMode = 1;
							GameMenu.modeTitleId = 15;
							if (AppConfig.isHighScore(GameMenu.recordMode, score)) {
								GameMenu.setMenuState(9);
							} else {
								GameMenu.setMenuState(13);
							}

							GameController.screenState = 4;
							return;
						case 2:
							GameController.endFight();
							GameMenu.recordMode = 2;
							GameMenu.modeTitleId = 16;
							if (AppConfig.isHighScore(GameMenu.recordMode, score)) {
								GameMenu.setMenuState(9);
							} else {
								GameMenu.setMenuState(13);
							}

							GameController.screenState = 4;
						default:
							return;
					}
				}
			} else if (phase == 2 && System.currentTimeMillis() - roundStartTime > 3000L) {
				if (gameMode == 4) {
					changePhase(3);
					return;
				}

				if (KeyState.anyKeyHeld()) {
					changePhase(3);
				}
			}
		}
	}

	/**
	 * Runs the setup for the new phase and then records phase and phaseTime. Others read phaseTime
	 * for the 3 s result delays.
	 */
	public static void changePhase(int newPhase) {
		switch (newPhase) {
			case 2:
				// Each block chance starts at the floor that its decay in handleInput stops at.
				punchBlockChance = 0;
				kickBlockChance = 10;
				sweepBlockChance = 5;
				knockdownBlockChance = 10;
				comboBlockChance = -90;
				roundStartTime = System.currentTimeMillis();
				KeyState.clearKeys();
				startRound();
				break;
			case 3:
				// resultPosePending makes sure the result animation in phase 4 or 5 runs only once per
				// fight.
				resultPosePending = true;
				break;
			case 4:
				resultBannerStep = 0;
				resultBannerX = 0;
				resultBannerY = -16;
				if (resultPosePending) {
					resultPosePending = false;
					// The player plays state 30 when phase 4 is entered, and the enemy does so for
					// phase 5.
					player.setStateTimed(player.states[30], 30);
				}

				// Sleeps the calling thread for 100 ms before the music starts; an interruption is
				// ignored. phaseTime is stamped after the sleep, so the 3 s result delays count
				// from then.
				try {
					Thread.sleep(100L);
				} catch (Exception e) {
				}

				// Track 4 is played on entering phase 4 and track 11 on entering phase 5.
				GameController.playMusicTrack(4, 1);
				break;
			case 5:
				resultBannerStep = 0;
				resultBannerX = 0;
				resultBannerY = -16;
				if (resultPosePending) {
					resultPosePending = false;
					enemy.setStateTimed(enemy.states[30], 30);
				}

				try {
					Thread.sleep(100L);
				} catch (Exception e) {
				}

				GameController.playMusicTrack(11, 1);
		}

		phase = newPhase;
		phaseTime = System.currentTimeMillis();
	}

	private static void startRound() {
		// The float average is cast to int, which truncates toward zero. Example: angles 15 and
		// -20 give a centre of -17.5 / ... no, (15 + -20) / 2 = -2.5, stored as -2, and a gap of
		// 35. Both fighters are then put into state 0.
		Character.angleCenter = (int) ((player.angle + enemy.angle) / 2.0F);
		Character.angleGap = (int) Math.abs(player.angle - enemy.angle);
		player.setStateUntimed(player.states[0]);
		enemy.setStateUntimed(enemy.states[0]);
	}

	/**
	 * Handles one tick of player input for actor against opponent and lets each block chance decay
	 * toward its floor once per second. All chances are clamped to at most 100 at the end. There is
	 * no lower clamp, so a decay step can take a chance below its floor.
	 */
	public static void handleInput(Character actor, Character opponent) {
		// The floors 0, 10, 5, 10 and -90 match the values changePhase(2) sets when a round
		// starts. A chance decays only while it is above its floor.
		if (System.currentTimeMillis() - punchBlockTime >= 1000L && punchBlockChance > 0) {
			punchBlockTime = System.currentTimeMillis();
			punchBlockChance -= punchBlockDecay[opponent.type];
		}

		if (System.currentTimeMillis() - kickBlockTime >= 1000L && kickBlockChance > 10) {
			kickBlockTime = System.currentTimeMillis();
			kickBlockChance -= kickBlockDecay[opponent.type];
		}

		if (System.currentTimeMillis() - sweepBlockTime >= 1000L && sweepBlockChance > 5) {
			sweepBlockTime = System.currentTimeMillis();
			sweepBlockChance -= sweepBlockDecay[opponent.type];
		}

		if (System.currentTimeMillis() - knockdownBlockTime >= 1000L && knockdownBlockChance > 10) {
			knockdownBlockTime = System.currentTimeMillis();
			knockdownBlockChance -= knockdownBlockDecay[opponent.type];
		}

		if (System.currentTimeMillis() - comboBlockTime >= 1000L && comboBlockChance > -90) {
			comboBlockTime = System.currentTimeMillis();
			comboBlockChance -= comboBlockDecay[opponent.type];
		}

		// Keys are read only while KeyState.touched is set; the clamping at the end runs on every
		// call.
		if (KeyState.touched) {
			// Any key press frees an actor from state 32. It goes to state 33 if actionStarted is
			// set and to state 21 otherwise, the same choice updateAi makes in action 19.
			if (actor.state == actor.states[32]) {
				if (actor.actionStarted) {
					actor.changeState(actor.states[33]);
				} else {
					actor.changeState(actor.states[21]);
				}

				actor.actionStarted = false;
				KeyState.clearKeys();
			}

			// Key nine is a ground strike while the opponent is on the ground, and a punch chain
			// otherwise. Starting a chain from idle does not stamp lastPunchTime; each chain step
			// does, and also queues the next punch, alternating between states 4 and 7.
			if (KeyState.nineHeld) {
				if (opponent.isOnGround()) {
					// The cooldown is looked up by player.type, not actor.type, so in this method
					// the limits always follow the player.
					if (System.currentTimeMillis() - lastStrikeTime >= strikeCooldown[player.type]) {
						if (actor.state == actor.states[0]) {
							if (Math.abs(Main.random.nextInt()) % 2 == 0) {
								actor.changeState(actor.states[27]);
								movesMade[8] = true;
							} else {
								actor.changeState(actor.states[28]);
								movesMade[8] = true;
							}
						}

						// The strike cooldown restarts even when the actor was not idle and no
						// strike began.
						lastStrikeTime = System.currentTimeMillis();
					}
				} else if (System.currentTimeMillis() - lastPunchTime >= punchCooldown[player.type]) {
					if (actor.state == actor.states[0]) {
						if (Math.abs(Main.random.nextInt()) % 2 == 0) {
							actor.changeState(actor.states[3]);
						} else {
							actor.changeState(actor.states[6]);
						}

						movesMade[3] = true;
						punchBlockTime = System.currentTimeMillis();
						punchBlockChance += punchBlockGain[opponent.type];
					} else if (actor.state == actor.states[3]) {
						actor.nextState = actor.states[4];
						movesMade[4] = true;
						lastPunchTime = punchBlockTime = System.currentTimeMillis();
						punchBlockChance += punchBlockGain[opponent.type];
					} else if (actor.state == actor.states[6]) {
						actor.nextState = actor.states[7];
						movesMade[4] = true;
						lastPunchTime = punchBlockTime = System.currentTimeMillis();
						punchBlockChance += punchBlockGain[opponent.type];
					} else if (actor.state == actor.states[4]) {
						actor.nextState = actor.states[7];
						movesMade[4] = true;
						lastPunchTime = punchBlockTime = System.currentTimeMillis();
						punchBlockChance += punchBlockGain[opponent.type];
					} else if (actor.state == actor.states[7]) {
						actor.nextState = actor.states[4];
						movesMade[4] = true;
						lastPunchTime = punchBlockTime = System.currentTimeMillis();
						punchBlockChance += punchBlockGain[opponent.type];
					}
				}

				// Nine and seven are cleared after use, so holding either key does not repeat the
				// move.
				KeyState.clearKeys();
			} else if (KeyState.sevenHeld) {
				if (opponent.isOnGround()) {
					if (System.currentTimeMillis() - lastStrikeTime >= strikeCooldown[player.type]) {
						if (actor.state == actor.states[0]) {
							if (Math.abs(Main.random.nextInt()) % 2 == 0) {
								actor.changeState(actor.states[27]);
								movesMade[8] = true;
							} else {
								actor.changeState(actor.states[28]);
								movesMade[8] = true;
							}
						}

						lastStrikeTime = System.currentTimeMillis();
					}
				} else if (actor.state == actor.states[0]) {
					actor.changeState(actor.states[9]);
					movesMade[5] = true;
					kickBlockTime = System.currentTimeMillis();
					kickBlockChance += kickBlockGain[opponent.type];
				} else if (actor.state == actor.states[9] || actor.state == actor.states[11]) {
					// Only types 0, 2 and 3 queue state 10. Type 1 gets no follow-up, yet the flag
					// and block chance are still awarded.
					switch (actor.type) {
						case 0:
						case 2:
						case 3:
							actor.nextState = actor.states[10];
					}

					movesMade[6] = true;
					kickBlockTime = System.currentTimeMillis();
					kickBlockChance += kickBlockGain[opponent.type];
				}

				KeyState.clearKeys();
			} else if (KeyState.eightHeld) {
				if (opponent.isOnGround()) {
					if (System.currentTimeMillis() - lastStrikeTime >= strikeCooldown[player.type]) {
						if (actor.state == actor.states[0]) {
							// For types 1 to 3 only state 27 is used, and movesMade[8] is not set.
							switch (actor.type) {
								case 0:
									if (Math.abs(Main.random.nextInt()) % 2 == 0) {
										actor.changeState(actor.states[27]);
										movesMade[8] = true;
									} else {
										actor.changeState(actor.states[28]);
										movesMade[8] = true;
									}
									break;
								case 1:
								case 2:
								case 3:
									actor.changeState(actor.states[27]);
							}
						}

						lastStrikeTime = System.currentTimeMillis();
					}
				} else if (actor.state == actor.states[0]) {
					actor.changeState(actor.states[22]);
					movesMade[2] = true;
				} else if (actor.state == actor.states[24]) {
					if (System.currentTimeMillis() - lastKnockdownTime >= knockdownCooldown[player.type]) {
						actor.changeState(actor.states[13]);
						movesMade[7] = true;
						lastKnockdownTime = knockdownBlockTime = System.currentTimeMillis();
						knockdownBlockChance += knockdownBlockGain[opponent.type];
					}
				}
			} else if (KeyState.rightHeld) {
				// A double tap counts only when a release of the same direction is pending and the
				// press came within 200 ms of it. KeyState sets these fields.
				if (actor.state == actor.states[0] && rightPending && rightPressTime - rightReleaseTime < 200L) {
					actor.changeState(actor.states[12]);
					rightPending = false;
					movesMade[9] = true;
					sweepBlockTime = System.currentTimeMillis();
					sweepBlockChance += sweepBlockGain[opponent.type];
				} else if (actor.state == actor.states[0]) {
					actor.changeState(actor.states[1]);
					movesMade[0] = true;
					rightPending = false;
				}
			} else if (KeyState.leftHeld) {
				// If a left double tap is seen but the throw is refused or still cooling down, the
				// single-step branch is skipped too, so nothing happens that tick.
				if (actor.state == actor.states[0] && leftPending && leftPressTime - leftReleaseTime < 200L) {
					// The throw is refused while the opponent is in states 21, 31, 32 or 33.
					if (opponent.state != opponent.states[21] && opponent.state != opponent.states[33] && opponent.state != opponent.states[31] && opponent.state != opponent.states[32]) {
						if (System.currentTimeMillis() - lastThrowTime >= throwCooldown[player.type]) {
							actor.changeState(actor.states[25]);
							movesMade[11] = true;
							leftPending = false;
							lastThrowTime = System.currentTimeMillis();
						}
					}
				} else if (actor.state == actor.states[0]) {
					actor.changeState(actor.states[2]);
					movesMade[1] = true;
					leftPending = false;
				}
			} else if (KeyState.fireHeld) {
				// Fire from states 22, 23 or 24 opens the combo at 34, and further presses queue
				// 35, 36 and 37 in turn; only the opening raises comboBlockChance.
				if (actor.state == actor.states[24] || actor.state == actor.states[23] || actor.state == actor.states[22]) {
					actor.changeState(actor.states[34]);
					comboBlockTime = System.currentTimeMillis();
					comboBlockChance += comboBlockGain[opponent.type];
					movesMade[10] = true;
				} else if (actor.state == actor.states[34]) {
					actor.nextState = actor.states[35];
				} else if (actor.state == actor.states[35]) {
					actor.nextState = actor.states[36];
				} else if (actor.state == actor.states[36]) {
					actor.nextState = actor.states[37];
				}
			}

			if (!KeyState.eightHeld && (actor.state == actor.states[22] || actor.state == actor.states[23])) {
				actor.changeState(actor.states[24]);
			}
		}

		if (punchBlockChance > 100) {
			punchBlockChance = 100;
		}

		if (kickBlockChance > 100) {
			kickBlockChance = 100;
		}

		if (sweepBlockChance > 100) {
			sweepBlockChance = 100;
		}

		if (knockdownBlockChance > 100) {
			knockdownBlockChance = 100;
		}

		if (comboBlockChance > 100) {
			comboBlockChance = 100;
		}
	}

	public static void updateAi(Character actor, Character opponent) {
		// The checks before the switch force the action from the current state. Any of the states
		// listed here sets action 8, state 14 sets 18, state 23 sets 26 or 21, and states 31 and
		// 32 set 19. The switch below therefore sees the forced action on the same tick.
		hitReaction:
		{
			if (actor.state != actor.states[16] && actor.state != actor.states[17] && actor.state != actor.states[18] && actor.state != actor.states[19] && actor.state != actor.states[20]
					&& actor.state != actor.states[26] && actor.state != actor.states[41] && actor.state != actor.states[42] && actor.state != actor.states[43]
					&& actor.state != actor.states[44] && actor.state != actor.states[45] && actor.state != actor.states[46] && actor.state != actor.states[47]
					&& actor.state != actor.states[48] && actor.state != actor.states[49] && actor.state != actor.states[50] && actor.state != actor.states[51]) {
				break hitReaction;
			}
			if (actor.action != 8) {
				actor.setAction(8);
			}
		}

		if (actor.state == actor.states[14]) {
			if (actor.action != 18) {
				actor.setAction(18);
			}
		}

		if (actor.state == actor.states[23]) {
			if (actor.prevState == actor.states[21] || actor.prevState == actor.states[33]) {
				if (actor.action != 26) {
					actor.setAction(26);
				}
			} else if (actor.action != 21) {
				actor.setAction(21);
			}
		}

		if (actor.state == actor.states[31] || actor.state == actor.states[32]) {
			if (actor.action != 19) {
				actor.setAction(19);
			}
		}

		switch (actor.action) {
			case -1:
				// During the idle time, the actor is put back into state 0 on any tick where it
				// has left it.
				if (System.currentTimeMillis() - actor.actionStartTime < actor.actionDuration) {
					if (actor.state != actor.states[0]) {
						actor.changeState(actor.states[0]);
					}
				} else {
					// The idle timer has run out here: there is a 75% chance of action 7 and 25% of
					// action 6.
					if (Main.random.nextInt(100) < 75) {
						actor.setAction(7);
					} else {
						actor.setAction(6);
					}
				}
				break;
			case 6:
				// Action 6 holds state 2 for its duration and then picks idle or action 7 with
				// equal odds.
				if (System.currentTimeMillis() - actor.actionStartTime < actor.actionDuration) {
					actor.changeState(actor.states[2]);
				} else {
					if (Math.abs(Main.random.nextInt()) % 2 == 0) {
						actor.setAction(-1);
					} else {
						actor.setAction(7);
					}
				}
				break;
			case 7:
				if (System.currentTimeMillis() - actor.actionStartTime < actor.actionDuration) {
					actor.changeState(actor.states[1]);
				} else {
					// An attack is picked only when Character.angleGap is under 30. Otherwise
					// action 7 is kept with 80% odds and idle is chosen with 20%.
					if (Character.angleGap < 30.0F) {
						int abs;
						if (opponent.isOnGround()) {
							// Math.abs has no effect here, since nextInt(100) is already 0..99.
							// Against a fighter on the ground, 80% of rolls pick the ground strike
							// action 20.
							if (Math.abs(Main.random.nextInt(100)) < 20) {
								actor.setAction(7);
							} else {
								actor.setAction(20);
							}
						} else if ((abs = Math.abs(Main.random.nextInt(100))) < approachKnockdownChance) {
							actor.setAction(12);
						} else if (abs < approachKnockdownChance + approachSweepChance) {
							actor.setAction(13);
						} else if (abs < approachKnockdownChance + approachSweepChance + approachKickChance) {
							actor.setAction(16);
						} else if (abs < approachKnockdownChance + approachSweepChance + approachKickChance + approachPunchChance) {
							actor.setAction(14);
						} else if (abs < approachKnockdownChance + approachSweepChance + approachKickChance + approachPunchChance + approachThrowChance) {
							actor.setAction(27);
						}
					} else {
						if (Main.random.nextInt(100) < 80) {
							actor.setAction(7);
						} else {
							actor.setAction(-1);
						}
					}
				}
				break;
			case 8:
				if (actor.state == actor.states[0]) {
					actor.setAction(-1);
				}
				break;
			// The attack actions share one shape: on the first tick they enter the move's state
			// and set actionStarted, then wait until the actor is back in state 0 to roll the next
			// action.
			case 12:
				int abs;
				if (!actor.actionStarted) {
					actor.changeState(actor.states[13]);
					actor.actionStarted = true;
				} else if (actor.state == actor.states[0]) {
					// A roll below knockdownStrikeChance picks a ground strike only while the opponent is in
					// state 32 or 19; otherwise the actor returns to idle.
					if ((abs = Math.abs(Main.random.nextInt(100))) < knockdownStrikeChance) {
						if (opponent.state != opponent.states[32] && opponent.state != opponent.states[19]) {
							actor.setAction(-1);
						} else {
							actor.setAction(20);
						}
					} else if (abs < knockdownStrikeChance + knockdownKickChance) {
						actor.setAction(16);
					} else {
						actor.setAction(-1);
					}
				}
				break;
			case 13:
				if (!actor.actionStarted) {
					actor.changeState(actor.states[12]);
					actor.actionStarted = true;
				} else if (actor.state == actor.states[0]) {
					int roll;
					if ((roll = Main.random.nextInt(100)) < sweepStrikeChance) {
						actor.setAction(20);
					} else if (roll < sweepStrikeChance + sweepKnockdownChance) {
						actor.setAction(12);
					} else {
						actor.setAction(-1);
					}
				}
				break;
			case 14:
				int roll;
				if (!actor.actionStarted) {
					// A punch that starts while the actor is in state 5 or 8 continues the chain:
					// after state 6 it goes to 7, otherwise to 4. A fresh punch picks 3 or 6 at
					// random.
					if (actor.state == actor.states[5]) {
						if (actor.prevState == actor.states[6]) {
							actor.changeState(actor.states[7]);
						} else {
							actor.changeState(actor.states[4]);
						}
					} else if (actor.state == actor.states[8]) {
						actor.changeState(actor.states[4]);
					} else if (Math.abs(Main.random.nextInt()) % 2 == 0) {
						actor.changeState(actor.states[3]);
					} else {
						actor.changeState(actor.states[6]);
					}

					actor.actionStarted = true;
				} else if (actor.state == actor.states[0]) {
					if (Main.random.nextInt(100) < punchRepeatChance) {
						actor.setAction(14);
					} else {
						actor.setAction(-1);
					}
				} else if (!actor.followUpChecked) {
					// Only one follow-up roll is made per action, while the actor is in state 5 or
					// 8, because followUpChecked is then set.
					if (actor.state == actor.states[5] || actor.state == actor.states[8]) {
						if (Math.abs(Main.random.nextInt(100)) < punchFollowUpChance) {
							actor.setAction(14);
						}

						actor.followUpChecked = true;
					}
				}
				break;
			case 16:
				if (!actor.actionStarted) {
					actor.changeState(actor.states[9]);
					actor.actionStarted = true;
				} else if (actor.state == actor.states[0]) {
					// The tests use <= and compare against kickPunchChance alone, not
					// kickRepeatChance + kickPunchChance. That makes kickPunchChance a cumulative threshold,
					// so action 14 is chosen only when kickPunchChance is above kickRepeatChance.
					if ((roll = Main.random.nextInt(100)) <= kickRepeatChance) {
						actor.setAction(16);
					} else if (roll <= kickPunchChance) {
						actor.setAction(14);
					} else {
						actor.setAction(-1);
					}
				} else if (actor.state == actor.states[11] && !actor.followUpChecked) {
					if (Main.random.nextInt(100) < kickFollowUpChance) {
						actor.setAction(17);
					}

					actor.followUpChecked = true;
				}
				break;
			case 17:
				if (!actor.actionStarted) {
					actor.changeState(actor.states[10]);
					actor.actionStarted = true;
				} else if (actor.state == actor.states[0]) {
					actor.setAction(-1);
				}
				break;
			case 18:
				if (actor.state == actor.states[0]) {
					if ((roll = Main.random.nextInt(100)) < blockKnockdownChance) {
						actor.setAction(12);
					} else if (roll < blockKnockdownChance + blockPunchChance) {
						actor.setAction(14);
					} else {
						actor.setAction(-1);
					}
				}
				break;
			case 19:
				if (actor.state != actor.states[32]) {
					if (actor.state == actor.states[0]) {
						actor.setAction(-1);
					}
				} else {
					// In state 32 the actor waits out actionDuration unless actionStarted is
					// already set, then leaves the state.
					if (System.currentTimeMillis() - actor.actionStartTime < actor.actionDuration && !actor.actionStarted) {
						break;
					}
					if (actor.actionStarted) {
						actor.changeState(actor.states[33]);
					} else {
						actor.changeState(actor.states[21]);
					}

					actor.actionStarted = false;
				}
				break;
			case 20:
				if (!actor.actionStarted) {
					if (Math.abs(Main.random.nextInt()) % 2 == 0) {
						actor.changeState(actor.states[27]);
					} else {
						actor.changeState(actor.states[28]);
					}

					actor.actionStarted = true;
				} else if (actor.state == actor.states[0]) {
					if (opponent.isOnGround()) {
						if (Main.random.nextInt(100) < strikeRepeatChance) {
							actor.setAction(20);
						} else {
							actor.setAction(-1);
						}
					} else {
						actor.setAction(-1);
					}
				}
				break;
			case 21:
				if (actor.state == actor.states[0]) {
					if ((roll = Main.random.nextInt(100)) < crouchComboChance) {
						actor.setAction(22);
					} else if (roll < crouchComboChance + crouchKnockdownChance) {
						actor.setAction(12);
					} else {
						actor.setAction(-1);
					}
				} else if (System.currentTimeMillis() - actor.actionStartTime >= actor.actionDuration && actor.state != actor.states[24]) {
					actor.changeState(actor.states[24]);
				}
				break;
			case 22:
				// Actions 22 to 25 run the four combo states 34 to 37. Each passes to the next
				// action when the actor reaches state 38, 39 or 40 in turn, and action 25 ends
				// back at idle.
				if (!actor.actionStarted) {
					actor.changeState(actor.states[34]);
					actor.actionStarted = true;
				} else if (actor.state == actor.states[38]) {
					actor.setAction(23);
				}
				break;
			case 23:
				if (!actor.actionStarted) {
					actor.changeState(actor.states[35]);
					actor.actionStarted = true;
				} else if (actor.state == actor.states[39]) {
					actor.setAction(24);
				}
				break;
			case 24:
				if (!actor.actionStarted) {
					actor.changeState(actor.states[36]);
					actor.actionStarted = true;
				} else if (actor.state == actor.states[40]) {
					actor.setAction(25);
				}
				break;
			case 25:
				if (!actor.actionStarted) {
					actor.changeState(actor.states[37]);
					actor.actionStarted = true;
				} else if (actor.state == actor.states[0]) {
					actor.setAction(-1);
				}
				break;
			case 26:
				// Action 26 waits for its duration and then goes straight into the combo from
				// state 24.
				actor.actionStarted = true;
				if (System.currentTimeMillis() - actor.actionStartTime >= actor.actionDuration) {
					actor.changeState(actor.states[24]);
					actor.setAction(22);
				}
				break;
			case 27:
				if (!actor.actionStarted) {
					actor.changeState(actor.states[25]);
					actor.actionStarted = true;
				} else if (actor.state == actor.states[0]) {
					actor.setAction(-1);
				}
		}
	}

	/**
	 * Maps tutorial lesson 1..12 to movesMade 0..11; any other lesson never completes.
	 */
	private static boolean lessonMoveMade() {
		// Example: lesson 5 is done once a punch-chain step in handleInput has set movesMade[4].
		switch (lessonIndex) {
			case 1:
				return movesMade[0];
			case 2:
				return movesMade[1];
			case 3:
				return movesMade[2];
			case 4:
				return movesMade[3];
			case 5:
				return movesMade[4];
			case 6:
				return movesMade[5];
			case 7:
				return movesMade[6];
			case 8:
				return movesMade[7];
			case 9:
				return movesMade[8];
			case 10:
				return movesMade[9];
			case 11:
				return movesMade[10];
			case 12:
				return movesMade[11];
			default:
				return false;
		}
	}

	/**
	 * Called when a tutorial lesson starts, so a flag set earlier cannot count toward the new
	 * lesson.
	 */
	private static void clearMovesMade() {
		for (int idx = 0; idx < movesMade.length; idx++) {
			movesMade[idx] = false;
		}
	}

	/**
	 * Called in phase 4 of mode 2 just before changePhase(2) restarts the round.
	 */
	public abstract void nextOpponent();

	static {
		// Each chance table holds {low, high} pairs for types 0..3. Slots that are not listed stay 0.
		knockdownStrikeChances = new int[]{40, 75, 60, 75, 40, 85, 40, 75};
		strikeRepeatChances = new int[]{20, 85, 30, 85, 20, 95, 20, 85};
		sweepStrikeChances = new int[]{30, 60, 50, 75, 50, 85, 25, 50};
		knockdownKickChances = new int[]{10, 25, 5, 10, 20, 45, 10, 25};
		sweepKnockdownChances = new int[8];
		sweepKnockdownChances[0] = 15;
		sweepKnockdownChances[1] = 30;
		sweepKnockdownChances[4] = 25;
		sweepKnockdownChances[5] = 50;
		sweepKnockdownChances[6] = 10;
		sweepKnockdownChances[7] = 25;
		kickRepeatChances = new int[]{10, 50, 10, 20, 20, 90, 10, 30};
		kickPunchChances = new int[]{10, 50, 10, 50, 5, 30, 10, 30};
		kickFollowUpChances = new int[]{15, 50, 15, 40, 30, 60, 15, 50};
		punchRepeatChances = new int[]{25, 75, 50, 75, 20, 60, 25, 75};
		punchFollowUpChances = new int[]{10, 60, 20, 70, 10, 40, 10, 50};
		blockKnockdownChances = new int[8];
		blockKnockdownChances[0] = 20;
		blockKnockdownChances[1] = 50;
		blockKnockdownChances[4] = 40;
		blockKnockdownChances[5] = 90;
		blockKnockdownChances[6] = 10;
		blockKnockdownChances[7] = 40;
		blockPunchChances = new int[8];
		blockPunchChances[0] = 10;
		blockPunchChances[1] = 50;
		blockPunchChances[2] = 10;
		blockPunchChances[3] = 100;
		blockPunchChances[5] = 10;
		blockPunchChances[6] = 20;
		blockPunchChances[7] = 60;
		crouchComboChances = new int[8];
		crouchComboChances[0] = 20;
		crouchComboChances[1] = 60;
		crouchComboChances[2] = 20;
		crouchComboChances[3] = 90;
		crouchComboChances[4] = 10;
		crouchComboChances[5] = 30;
		crouchComboChances[7] = 50;
		crouchKnockdownChances = new int[8];
		crouchKnockdownChances[1] = 40;
		crouchKnockdownChances[3] = 10;
		crouchKnockdownChances[4] = 10;
		crouchKnockdownChances[5] = 70;
		crouchKnockdownChances[6] = 20;
		crouchKnockdownChances[7] = 50;
		approachKnockdownChances = new int[8];
		approachKnockdownChances[1] = 20;
		approachKnockdownChances[3] = 10;
		approachKnockdownChances[4] = 5;
		approachKnockdownChances[5] = 10;
		approachKnockdownChances[7] = 20;
		approachSweepChances = new int[8];
		approachSweepChances[1] = 20;
		approachSweepChances[3] = 15;
		approachSweepChances[5] = 10;
		approachSweepChances[7] = 20;
		approachKickChances = new int[]{5, 20, 5, 20, 10, 35, 5, 20};
		approachPunchChances = new int[]{7, 20, 29, 40, 7, 20, 7, 20};
		approachThrowChances = new int[8];
		approachThrowChances[1] = 20;
		approachThrowChances[3] = 15;
		approachThrowChances[5] = 15;
		approachThrowChances[7] = 20;
		// These bytes form the key of the counter that update reads, raises and checks against
		// 1000.
		keyBytes = new byte[]{(byte) 58, (byte) 20, (byte) 31, (byte) 33, (byte) 48};
		// Gain and decay tables are indexed by the opponent's type; handleInput adds a gain once
		// per started move and takes off a decay at most once per second.
		punchBlockGain = new int[]{7, 4, 6, 8};
		kickBlockGain = new int[]{9, 12, 10, 12};
		sweepBlockGain = new int[]{35, 43, 31, 40};
		knockdownBlockGain = new int[]{34, 40, 25, 40};
		comboBlockGain = new int[]{95, 95, 95, 80};
		punchBlockDecay = new int[]{2, 3, 2, 3};
		kickBlockDecay = new int[]{2, 3, 3, 3};
		sweepBlockDecay = new int[]{4, 3, 3, 2};
		knockdownBlockDecay = new int[]{3, 3, 4, 2};
		comboBlockDecay = new int[]{2, 3, 2, 4};
		punchDamage = new int[]{4, 4, 3, 3};
		kickDamage = new int[]{7, 10, 8, 12};
		sweepDamage = new int[]{10, 8, 10, 12};
		knockdownDamage = new int[]{4, 15, 7, 9};
		throwDamage = new int[]{12, 6, 12, 14};
		strikeDamage = new int[]{1, 10, 2, 1};
		comboStep1Damage = new int[]{2, 2, 3, 5};
		comboStep2Damage = new int[]{4, 4, 5, 5};
		comboStep3Damage = new int[]{8, 8, 9, 6};
		comboStep4Damage = new int[]{16, 10, 12, 7};
		punchRange = new int[]{22, 25, 22, 30};
		kickRange = new int[]{28, 26, 29, 28};
		sweepRange = new int[]{33, 25, 33, 30};
		knockdownRange = new int[]{34, 30, 34, 30};
		throwRange = new int[]{40, 30, 30, 30};
		strikeRange = new int[]{20, 30, 30, 30};
		heavyStrikeRange = new int[]{19, 19, 19, 19};
		// Cooldowns are in milliseconds and are looked up by player.type. Type 1's knockdown entry
		// stays 0, so it has no knockdown cooldown.
		punchCooldown = new int[]{1500, 1200, 1500, 1300};
		knockdownCooldown = new int[4];
		knockdownCooldown[0] = 2000;
		knockdownCooldown[2] = 2000;
		knockdownCooldown[3] = 2000;
		// Only type 2 has a strike cooldown; the other types have none.
		strikeCooldown = new int[4];
		strikeCooldown[2] = 700;
		throwCooldown = new int[]{1000, 1000, 1000, 1000};
		// Each pair is {min, max} in milliseconds; the hard idle range is fixed at 100.
		idleTimeEasy = new int[]{400, 900};
		lyingTimeEasy = new int[]{300, 700};
		crouchTimeEasy = new int[]{300, 700};
		retreatTimeEasy = new int[]{1000, 2000};
		approachTimeEasy = new int[]{300, 500};
		idleTimeNormal = new int[]{200, 400};
		lyingTimeNormal = new int[]{200, 550};
		crouchTimeNormal = new int[]{250, 600};
		retreatTimeNormal = new int[]{550, 1100};
		approachTimeNormal = new int[]{200, 350};
		idleTimeHard = new int[]{100, 100};
		lyingTimeHard = new int[]{200, 400};
		crouchTimeHard = new int[]{200, 500};
		retreatTimeHard = new int[]{100, 200};
		approachTimeHard = new int[]{100, 200};
		// idleTimeRange starts on idleTimeNormal while the others start zeroed, until interpolateStats
		// chooses a set.
		idleTimeRange = idleTimeNormal;
		lyingTimeRange = new int[2];
		crouchTimeRange = new int[2];
		retreatTimeRange = new int[2];
		approachTimeRange = new int[2];
		demoLines = null;
		fightPromptLines = null;
		// Three stage backgrounds, so loadAssets accepts stage indexes 0 to 2.
		backgroundPaths = new String[]{"/images/basement.png", "/images/gateway.png", "/images/office.png"};
		appKey = new String(AppConfig.keyData);
		savedScore = -1;
		flashLeft = new SpriteFrame[8];
		flashRight = new SpriteFrame[8];
		// Twelve flags, one for each of the lessons 1 to 12 checked by lessonMoveMade.
		movesMade = new boolean[12];
		flashDir = 1;
		flashPeak = false;
		blinkTime = 0L;
		blinkOn = true;
		resultBannerStep = 0;
		resultBannerY = 0;
		resultBannerX = 0;
		lessonTimeLimit = 5000;
	}
}
