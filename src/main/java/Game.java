import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Game {
	public static int[] rangeA;
	public static int[] rangeB;
	public static int[] rangeC;
	public static int[] rangeD;
	public static int[] rangeE;
	public static int[] rangeF;
	public static int[] rangeG;
	public static int[] rangeH;
	public static int[] rangeI;
	public static int[] rangeJ;
	public static int[] rangeK;
	public static int[] rangeL;
	public static int[] rangeM;
	public static int[] rangeN;
	public static int[] rangeO;
	public static int[] rangeP;
	public static int[] rangeQ;
	public static int[] rangeR;
	public static int[] rangeS;
	public static int statA;
	public static int statB;
	public static int statC;
	public static int statD;
	public static int statE;
	public static int statF;
	public static int statG;
	public static int statH;
	public static int statI;
	public static int statJ;
	public static int statK;
	public static int statL;
	public static int statM;
	public static int statN;
	public static int statO;
	public static int statP;
	public static int statQ;
	public static int statR;
	public static int statS;
	public static long lastAttackTime;
	public static long lastSpecialTime;
	public static long lastGuardTime;
	public static long lastDodgeTime;
	public static byte[] keyBytes;
	private static final int[] gainA;
	private static final int[] gainB;
	private static final int[] gainC;
	private static final int[] gainD;
	private static final int[] gainE;
	private static final int[] lossA;
	private static final int[] lossB;
	private static final int[] lossC;
	private static final int[] lossD;
	private static final int[] lossE;
	public static final int[] durationA;
	public static final int[] durationB;
	public static final int[] durationC;
	public static final int[] durationD;
	public static final int[] durationE;
	public static final int[] durationF;
	public static final int[] durationG;
	public static final int[] durationH;
	public static final int[] durationI;
	public static final int[] durationJ;
	public static final int[] durationK;
	public static final int[] durationL;
	public static final int[] durationM;
	public static final int[] durationN;
	public static final int[] durationO;
	public static final int[] durationP;
	public static final int[] durationQ;
	public static final int[] cooldownA;
	public static final int[] cooldownB;
	public static final int[] cooldownC;
	public static final int[] cooldownD;
	public static final int[] spanA;
	public static final int[] spanB;
	public static final int[] spanC;
	public static final int[] spanD;
	public static final int[] spanE;
	public static final int[] spanF;
	public static final int[] spanG;
	public static final int[] spanH;
	public static final int[] spanI;
	public static final int[] spanJ;
	public static final int[] spanK;
	public static final int[] spanL;
	public static final int[] spanM;
	public static final int[] spanN;
	public static final int[] spanO;
	public static int[] curSpanA;
	public static int[] curSpanB;
	public static int[] curSpanC;
	public static int[] curSpanD;
	public static int[] curSpanE;
	private static String[] roundLinesA;
	private static String[] roundLinesB;
	private static long timerA;
	private static long timerB;
	private static long timerC;
	private static long timerD;
	private static long timerE;
	public static int energyA;
	public static int energyB;
	public static int energyC;
	public static int energyD;
	public static int energyE;
	public static int stage;
	public static Character playerA;
	public static Character playerB;
	public static Character playerC;
	public static boolean pushActive;
	public static Sprite2 backdrop;
	private static final String[] backgroundPaths;
	public static final String appKey;
	public static int gameMode;
	public static int phase;
	public static int roundIndex;
	public static long roundBeginTime;
	public static long roundTimer;
	public static boolean roundStarted;
	public static boolean roundDone;
	public static int score;
	public static int savedScore;
	private static int flashFrame;
	public static boolean active;
	private static Sprite2[] flashLeft;
	private static Sprite2[] flashRight;
	private static Sprite2 resultA;
	private static Sprite2 resultB;
	private static Sprite2 resultC;
	private static Sprite2 resultD;
	private static Sprite2 lifeBar;
	private static Sprite2 lifeBarMask;
	private static Sprite2 frame;
	private static Sprite2 scaleLife;
	private static Sprite2 scaleLifeMask;
	private static Sprite2 buttonSprite;
	private static Sprite2 playSprite;
	private static Sprite2 pauseSprite;
	public static int tickCount;
	public static boolean[] hitFlags;
	private static int flashDir;
	private static boolean flashPeak;
	public static long stateTime;
	public static boolean leftPending;
	public static long leftPressTime;
	public static long leftReleaseTime;
	public static boolean rightPending;
	public static long rightPressTime;
	public static long rightReleaseTime;
	public static long lastTick;
	private static long introTime;
	private static boolean blinkOn;
	private static int introStep;
	private static int introY;
	private static int introX;
	private static long roundStartTime;
	private static int roundDelay;
	public static boolean needsReset;

	/**
	 * Picks the span table set for sessionFlagA and derives the AI stats statA..statS for
	 * playerB's type at the given difficulty step. The stat letters do not follow the range
	 * letters: statB uses rangeD, statL uses rangeB, statR uses rangeN and statS uses rangeL.
	 */
	public static void interpolateStats(int step) {
		switch (GameController.sessionFlagA) {
			case 0:
				curSpanA = spanA;
				curSpanB = spanB;
				curSpanC = spanC;
				curSpanD = spanD;
				curSpanE = spanE;
				break;
			case 1:
				curSpanA = spanF;
				curSpanB = spanG;
				curSpanC = spanH;
				curSpanD = spanI;
				curSpanE = spanJ;
				break;
			// There is no break here, so this case falls into default; default only breaks, so the
			// result is unchanged. Values of sessionFlagA outside 0..2 leave the curSpan arrays as
			// they were.
			case 2:
				curSpanA = spanK;
				curSpanB = spanL;
				curSpanC = spanM;
				curSpanD = spanN;
				curSpanE = spanO;
			default:
				break;
		}

		// type must be 0..3, because each range array holds 8 entries, two per type.
		int type = playerB.type;
		// The step is shifted to be 1-based, so step 0 already sits one increment above the low
		// end.
		step++;
		// Linear step from the low to the high end of each pair, indexed by type*2 and type*2+1.
		// The span is divided before it is multiplied, so integer division truncates. Example:
		// rangeA type 0 is {40,75} and defaultDifficulty is 4: 35/4=8, so step 0 gives 48 and step
		// 3 gives 72, not 75. A defaultDifficulty of zero throws ArithmeticException.
		statA = rangeA[type * 2] + ((rangeA[type * 2 + 1] - rangeA[type * 2]) / GameController.defaultDifficulty) * step;
		statB = rangeD[type * 2] + ((rangeD[type * 2 + 1] - rangeD[type * 2]) / GameController.defaultDifficulty) * step;
		statC = rangeC[type * 2] + ((rangeC[type * 2 + 1] - rangeC[type * 2]) / GameController.defaultDifficulty) * step;
		statD = rangeE[type * 2] + ((rangeE[type * 2 + 1] - rangeE[type * 2]) / GameController.defaultDifficulty) * step;
		statE = rangeF[type * 2] + ((rangeF[type * 2 + 1] - rangeF[type * 2]) / GameController.defaultDifficulty) * step;
		statF = rangeG[type * 2] + ((rangeG[type * 2 + 1] - rangeG[type * 2]) / GameController.defaultDifficulty) * step;
		statG = rangeH[type * 2] + ((rangeH[type * 2 + 1] - rangeH[type * 2]) / GameController.defaultDifficulty) * step;
		statH = rangeI[type * 2] + ((rangeI[type * 2 + 1] - rangeI[type * 2]) / GameController.defaultDifficulty) * step;
		statI = rangeJ[type * 2] + ((rangeJ[type * 2 + 1] - rangeJ[type * 2]) / GameController.defaultDifficulty) * step;
		statJ = rangeK[type * 2] + ((rangeK[type * 2 + 1] - rangeK[type * 2]) / GameController.defaultDifficulty) * step;
		statK = rangeM[type * 2] + ((rangeM[type * 2 + 1] - rangeM[type * 2]) / GameController.defaultDifficulty) * step;
		statL = rangeB[type * 2] + ((rangeB[type * 2 + 1] - rangeB[type * 2]) / GameController.defaultDifficulty) * step;
		statM = rangeO[type * 2] + ((rangeO[type * 2 + 1] - rangeO[type * 2]) / GameController.defaultDifficulty) * step;
		statN = rangeP[type * 2] + ((rangeP[type * 2 + 1] - rangeP[type * 2]) / GameController.defaultDifficulty) * step;
		statO = rangeQ[type * 2] + ((rangeQ[type * 2 + 1] - rangeQ[type * 2]) / GameController.defaultDifficulty) * step;
		statP = rangeR[type * 2] + ((rangeR[type * 2 + 1] - rangeR[type * 2]) / GameController.defaultDifficulty) * step;
		statQ = rangeS[type * 2] + ((rangeS[type * 2 + 1] - rangeS[type * 2]) / GameController.defaultDifficulty) * step;
		statR = rangeN[type * 2] + ((rangeN[type * 2 + 1] - rangeN[type * 2]) / GameController.defaultDifficulty) * step;
		statS = rangeL[type * 2] + ((rangeL[type * 2 + 1] - rangeL[type * 2]) / GameController.defaultDifficulty) * step;
	}

	/**
	 * A background that fails to load is ignored and leaves backdrop unchanged. stageIndex must be
	 * 0..2.
	 */
	public static void loadAssets(int stageIndex) {
		try {
			Image image = Image.createImage(backgroundPaths[stageIndex]);
			backdrop = new Sprite2(0, 0, image.getWidth(), image.getHeight(), image);
		} catch (IOException e) {
		}

		resultA = GameController.imageBank.loadFrame("result_1.png");
		resultB = GameController.imageBank.loadFrame("result_2.png");
		resultC = GameController.imageBank.loadFrame("result_3.png");
		resultD = GameController.imageBank.loadFrame("result_3.png_mr");

		for (int idx = 0; idx < 8; idx++) {
			flashLeft[idx] = GameController.imageBank.loadFrame(new StringBuffer("fl").append(idx + 1).append(".png").toString());
			flashRight[idx] = GameController.imageBank.loadFrame(new StringBuffer("fl").append(idx + 1).append("_d.png").toString());
		}

		lifeBar = GameController.imageBank.loadFrame("bar_life.png");
		lifeBarMask = GameController.imageBank.loadFrame("bar_life.png_mr");
		frame = GameController.imageBank.loadFrame("frame.png");
		scaleLife = GameController.imageBank.loadFrame("scale_life.png");
		scaleLifeMask = GameController.imageBank.loadFrame("scale_life.png_mr");
		buttonSprite = GameController.imageBank.loadFrame("button.png");
		pauseSprite = GameController.imageBank.loadFrame("pause.png");
		playSprite = GameController.imageBank.loadFrame("play.png");
		Game.stage = stageIndex;
		roundLinesA = BitmapFont.wrapTextById(69, '|', GameCanvas.keyState);
		roundLinesB = BitmapFont.wrapTextById(80, '|', GameCanvas.keyState);
	}

	/**
	 * Also resets the flash animation state, so the next round starts its flash from frame 0.
	 */
	public static void releaseAssets() {
		backdrop = null;
		flashDir = 1;
		flashPeak = false;
		flashFrame = 0;
		resultA = null;
		resultB = null;
		resultC = null;
		resultD = null;

		for (int idx = 0; idx < 8; idx++) {
			flashLeft[idx] = null;
			flashRight[idx] = null;
		}

		lifeBar = null;
		lifeBarMask = null;
		frame = null;
		scaleLife = null;
		scaleLifeMask = null;
		buttonSprite = null;
		pauseSprite = null;
		playSprite = null;
		roundLinesA = null;
		roundLinesB = null;
		Main.pauseBriefly();
	}

	/**
	 * Returns 0..2. The remainder can be negative, so Math.abs keeps it in range.
	 */
	public static int randomIndex() {
		return Math.abs(Main.random.nextInt() % 3);
	}

	public static void drawHud(Graphics graphics) {
		// The HUD is drawn in the fight phase, or in phase 2 from 500 ms after its start.
		if (phase == 3 || (phase == 2 && System.currentTimeMillis() - roundStartTime >= 500L)) {
			lifeBar.draw(graphics, 0, 0, Graphics.TOP | Graphics.LEFT);
			lifeBarMask.draw(graphics, GameCanvas.keyState, 0, Graphics.TOP | Graphics.RIGHT);
			playerA.drawEffect(graphics);
			playerB.drawEffect(graphics);

			int usableWidth = lifeBar.width;
			// Both fills leave room for two scale widths. Example: a bar 100 wide with a scale 4
			// wide and 50% life gives (100-8)*50/100=46 steps.
			int fillA = (usableWidth - (scaleLife.width << 1)) * playerA.updateDisplayHealth() / 100;
			int fillB = (usableWidth - (scaleLife.width << 1)) * playerB.updateDisplayHealth() / 100;

			int inset = scaleLife.width >> 1;
			for (int step = 0; step < fillA; step++) {
				scaleLife.draw(graphics, step + inset, 1, Graphics.TOP | Graphics.LEFT);
			}

			for (int step = 0; step < fillB; step++) {
				scaleLifeMask.draw(graphics, GameCanvas.keyState - step - inset, 1, Graphics.TOP | Graphics.RIGHT);
			}

			if ((phase == 2 || phase == 3) && gameMode != 4) {
				buttonSprite.draw(graphics, GameCanvas.keyState - 1, GameCanvas.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
				pauseSprite.draw(graphics, GameCanvas.keyState - 1 - (buttonSprite.width >> 1), GameCanvas.screenHeight - 4 - (buttonSprite.height >> 1), Graphics.HCENTER | Graphics.VCENTER);
			}

			playerA.draw(graphics, frame.width >> 1, lifeBar.height + (frame.height >> 1), -1);
			playerB.draw(graphics, GameCanvas.keyState - (frame.width >> 1), lifeBar.height + (frame.height >> 1), -1);
		}

		if (gameMode == 4 && active) {
			GameMenuRenderer.drawTextLines(graphics, GameController.secondaryFont, roundLinesA, GameCanvas.screenHeight - (GameCanvas.screenHeight >> 2), GameController.secondaryFont.getLineHeight() + (GameController.secondaryFont.getLineHeight() >> 1));
		} else if (phase == 2 && active) {
			GameMenuRenderer.drawTextLines(graphics, GameController.secondaryFont, roundLinesB, GameCanvas.screenHeight - (GameCanvas.screenHeight >> 2), GameController.secondaryFont.getLineHeight() + (GameController.secondaryFont.getLineHeight() >> 1));
		}
	}

	public static void drawPauseButtons(Graphics graphics) {
		// The tip list and play button are shown only while a tutorial round is waiting to start.
		if (phase == 3) {
			int lineHeight = BitmapFont.getActiveLineHeight();
			if (!roundStarted) {
				int listHeight = lineHeight * GameMenu.tipTexts[roundIndex].length;
				GameMenuRenderer.drawScrollList(graphics, GameMenu.tipTexts[roundIndex], GameMenuRenderer.pageSize, GameMenuRenderer.pageLimit, GameCanvas.keyState - GameMenuRenderer.pageSize * 2, listHeight + 2, GameMenu.getMenuStateValue(), GameCanvas.keyState / 2, Graphics.HCENTER | Graphics.TOP, true);
				buttonSprite.draw(graphics, 1, GameCanvas.screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
				playSprite.draw(graphics, 1 + buttonSprite.width / 2, GameCanvas.screenHeight - 4 - buttonSprite.height / 2, Graphics.HCENTER | Graphics.VCENTER);
			}
		}

		if (phase == 2 || phase == 3) {
			buttonSprite.draw(graphics, GameCanvas.keyState - 1, GameCanvas.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
			pauseSprite.draw(graphics, GameCanvas.keyState - 1 - buttonSprite.width / 2, GameCanvas.screenHeight - 4 - buttonSprite.height / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * The computer of the fight that startBattle set up plays at difficulty step.
	 */
	public static void selectStage(int step) {
		interpolateStats(step);
	}

	/**
	 * Mode 0 resumes savedScore when one exists (not -1); otherwise it falls through to 10000.
	 * Mode 2 starts at 0. Mode 3 resets the tutorial. Mode 4 leaves the score alone. Any other
	 * mode gets 10000.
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
				roundIndex = 0;
				roundStarted = false;
				roundTimer = System.currentTimeMillis();
				roundDone = false;
				return;
			case 4:
				return;
		}

		score = 10000;
	}

	public static int getMode() {
		return gameMode;
	}

	public static void drawPhase(Graphics graphics) {
		BitmapFont.setActiveFont(GameController.secondaryFont);
		switch (phase) {
			case 2:
				// The flash starts 500 ms into phase 2. flashFrame bounces between 15 and 22, so
				// the image index flashFrame/3 stays within 0..7 of the 8 loaded frames.
				if (System.currentTimeMillis() - roundStartTime > 500L) {
					flashFrame += flashDir;
					if (flashFrame > 21) {
						flashDir *= -1;
						flashPeak = true;
					}

					if (flashFrame == 15 && flashPeak) {
						flashDir *= -1;
					}

					flashLeft[flashFrame / 3].draw(graphics, GameCanvas.keyState / 2 - 15, GameCanvas.screenHeight / 3, Graphics.VCENTER | Graphics.RIGHT);
					flashRight[flashFrame / 3].draw(graphics, GameCanvas.keyState / 2 + 15, GameCanvas.screenHeight / 3, Graphics.VCENTER | Graphics.LEFT);
					BitmapFont.draw(graphics, StringTable.getText(44), GameCanvas.keyState / 2, GameCanvas.screenHeight / 3, Graphics.HCENTER | Graphics.VCENTER);
					return;
				}
				break;
			case 4:
			case 5:
				int rowY = GameCanvas.screenHeight / 5;
				switch (introStep) {
					case 0:
						introX += 12;
						if (introX >= GameCanvas.keyState / 2) {
							introX = GameCanvas.keyState / 2;
							introStep++;
						}
						break;
					// There is no break, so this case falls into default; default only breaks.
					case 1:
						introY += 8;
						if (introY >= rowY) {
							introY = rowY;
							introStep++;
						}
					default:
						break;
				}

				// Each block is three tiles wide, centred at introX for one side and mirrored from
				// the right edge for the other.
				int blockWidthA = resultB.width * 3;
				for (int x = introX - blockWidthA / 2; x < introX + blockWidthA / 2; x += resultB.width) {
					resultB.draw(graphics, x, rowY, Graphics.VCENTER | Graphics.LEFT);
				}

				int blockWidthB = resultA.width * 3;
				for (int x = GameCanvas.keyState - introX - blockWidthB / 2; x < GameCanvas.keyState - introX + blockWidthB / 2; x += resultA.width) {
					resultA.draw(graphics, x, rowY, Graphics.VCENTER | Graphics.LEFT);
				}

				resultC.draw(graphics, GameCanvas.keyState - introX - blockWidthB / 2, rowY, Graphics.VCENTER | Graphics.RIGHT);
				resultD.draw(graphics, GameCanvas.keyState - introX + blockWidthB / 2, rowY, Graphics.VCENTER | Graphics.LEFT);
				if (phase == 4) {
					BitmapFont.draw(graphics, StringTable.getText(45), GameCanvas.keyState / 2, introY, Graphics.HCENTER | Graphics.VCENTER);
				} else {
					BitmapFont.draw(graphics, StringTable.getText(46), GameCanvas.keyState / 2, introY, Graphics.HCENTER | Graphics.VCENTER);
				}

				BitmapFont.draw(graphics, new StringBuffer(String.valueOf(StringTable.getText(8))).append(": ").append(score).toString(),
						GameCanvas.keyState >> 1, GameCanvas.screenHeight - (BitmapFont.getActiveLineHeight() * 3), Graphics.HCENTER | Graphics.TOP);
				// The soft keys appear only after 3 s, matching the time when input is accepted in
				// update().
				if (System.currentTimeMillis() - stateTime >= 3000L) {
					GameMenuRenderer.drawSoftKeys(graphics, 24, -1);
				}
		}
	}

	public final void update() {
		tickCount++;
		if (active) {
			String flagValue = (String) StringTable.table.get(Game.appKey);
			Integer integer;
			// A missing entry counts as enabled: null, or a parsed value above zero, runs the
			// counter check. A non-numeric value makes Integer.parseInt throw
			// NumberFormatException out of update().
			if (flagValue == null || Integer.parseInt(flagValue) > 0) {
				integer = (Integer) StringTable.table.get(new String(keyBytes));
				// A missing counter or one above 1000 ends the session before any player update
				// this tick; otherwise the counter is raised by one.
				if (integer == null || integer.intValue() > 1000) {
					GameMenu.hasSession = true;
					GameMenu.setMenuState(2);
					GameController.screenState = 4;
					return;
				}

				Integer integer1 = new Integer(integer.intValue() + 1);
				StringTable.table.put(new String(keyBytes), integer1);
			}

			if (System.currentTimeMillis() - introTime > 1000L) {
				introTime = System.currentTimeMillis();
				blinkOn = !blinkOn;
			}

			if (gameMode == 4 && KeyState.fireHeld) {
				GameMenu.setMenuState(0);
				GameController.screenState = 4;
				KeyState.clearKeys();
			}

			if (KeyState.softHeld && gameMode != 4 && phase != 4 && phase != 5) {
				GameController.updateMusic();
			}

			if (phase == 1) {
				playerB.update();
				if (playerB.state == playerB.states[0] || KeyState.anyKeyHeld()) {
					playerB.changeState(playerB.states[0]);
					KeyState.clearKeys();
					changePhase(0);
				}
			} else if (phase == 0) {
				playerA.update();
				if (playerA.state == playerA.states[0] || KeyState.anyKeyHeld()) {
					playerA.angle = 30.0F;
					playerB.angle = -30.0F;

					playerA.updateOffsets();
					playerB.updateOffsets();
					playerA.changeState(playerA.states[0]);
					KeyState.clearKeys();
					changePhase(2);
				}
			} else {
				playerA.update();
				playerB.update();
			}

			// Same check as above, repeated after the players have been updated, so one tick can
			// raise the counter twice.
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
					playerA.angle = 100;
				}

				if (gameMode == 3) {
					if (roundStarted) {
						updateFighters(playerA, playerB);
						updateAi(playerB, playerA);
					}

					switch (roundIndex) {
						case 0:
							// Round 0 only waits for select or fire. Keys are cleared every tick
							// so that no input carries over.
							if (KeyState.selectHeld || KeyState.fireHeld) {
								roundIndex++;
							}

							KeyState.clearKeys();
							break;
						default:
							if (!roundStarted) {
								// The round starts when select or the key for this round is held,
								// and only after at least 1000 ms since roundTimer. Round 13 also
								// leaves to the menu.
								if (!KeyState.selectHeld
										&& (roundIndex != 1 || !KeyState.rightHeld)
										&& (roundIndex != 2 || !KeyState.leftHeld)
										&& (roundIndex != 3 || !KeyState.eightHeld)
										&& (roundIndex != 4 || !KeyState.nineHeld)
										&& (roundIndex != 5 || !KeyState.nineHeld)
										&& (roundIndex != 6 || !KeyState.sevenHeld)
										&& (roundIndex != 7 || !KeyState.sevenHeld)
										&& (roundIndex != 8 || !KeyState.eightHeld)
										&& (roundIndex != 9 || !KeyState.sevenHeld)
										&& (roundIndex != 10 || !KeyState.rightHeld)
										&& (roundIndex != 11 || !KeyState.eightHeld)
										&& (roundIndex != 12 || !KeyState.leftHeld)
										&& (roundIndex != 13 || !KeyState.fireHeld) || System.currentTimeMillis() - roundTimer < 1000L) {
									break;
								}

								// Rounds 11 and up get 10 s to perform the move; earlier rounds
								// get 5 s.
								if (roundIndex < 11) {
									roundDelay = 5000;
								} else {
									roundDelay = 10000;
								}

								if (roundIndex == 13) {
									GameMenu.setMenuState(0);
									GameController.screenState = 4;
								}

								roundStarted = true;
								roundBeginTime = System.currentTimeMillis();
								clearHitFlags();
							} else if (!roundDone) {
								roundDone = currentHitFlag();
								// If the time runs out without the move, the same round restarts
								// and roundIndex is kept.
								if (System.currentTimeMillis() - roundBeginTime >= roundDelay && !roundDone) {
									roundStarted = false;
									roundTimer = System.currentTimeMillis();
									roundDone = false;
									roundBeginTime = System.currentTimeMillis();
									KeyState.clearKeys();
								}
							} else if (System.currentTimeMillis() - roundBeginTime >= roundDelay) {
								roundStarted = false;
								roundTimer = System.currentTimeMillis();
								roundDone = false;
								roundIndex++;
								KeyState.clearKeys();
							}
					}
				} else if (gameMode == 4) {
					// The order of the two AI calls is randomised each tick so that neither side
					// always acts first.
					if (Main.random.nextInt() % 2 == 0) {
						updateAi(playerB, playerA);
						updateAi(playerA, playerB);
					} else {
						updateAi(playerA, playerB);
						updateAi(playerB, playerA);
					}

					if (!playerA.isAlive() || !playerB.isAlive()) {
						if (playerA.isAlive()) {
							// The table is raised by one when playerA survives and lowered
							// otherwise, including when both fall together.
							GameController.playerTable[GameController.sessionFlagC][GameController.sessionFlagD]++;
						} else {
							GameController.playerTable[GameController.sessionFlagC][GameController.sessionFlagD]--;
						}

						GameMenu.nextRound();
					}
				} else if (gameMode != 5) {
					// The AI runs before the player's input. playerB's death is checked last, so
					// if both fall, phase 4 wins.
					updateAi(playerB, playerA);
					updateFighters(playerA, playerB);
					if (!playerA.isAlive()) {
						changePhase(5);
					}

					if (!playerB.isAlive()) {
						changePhase(4);
					}
				}

				// Each entry of resultFlags above zero raises the counter once more, so several
				// set flags can push it past 1000 within a single tick.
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
				if ((KeyState.fireHeld || KeyState.selectHeld) && System.currentTimeMillis() - stateTime >= 3000L) {
					switch (gameMode) {
						case 0:
							GameController.waitFrame();
							GameController.frameTick++;
							// When frameTick reaches defaultDifficulty the run ends with state
							// 1003; otherwise 10000 is added and the run continues. The score is
							// saved either way.
							if (GameController.frameTick == GameController.defaultDifficulty) {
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
							GameController.waitFrame();
							GameMenu.currentLevel = 1;
							GameMenu.modeId = 15;
							if (AppConfig.isHighScore(GameMenu.currentLevel, score)) {
								GameMenu.setMenuState(9);
							} else {
								GameMenu.setMenuState(13);
							}

							GameController.screenState = 4;
							return;
						case 2:
							// There is no break, so this falls into default and returns; phase 2
							// is set first.
							onTick();
							changePhase(2);
						default:
							return;
					}
				}
			} else if (phase == 5) {
				if ((KeyState.fireHeld || KeyState.selectHeld) && System.currentTimeMillis() - stateTime >= 3000L) {
					switch (gameMode) {
						case 0:
							savedScore = -1;
							GameController.waitFrame();
							GameMenu.currentLevel = 0;
							GameMenu.modeId = 14;
							if (AppConfig.isHighScore(GameMenu.currentLevel, score)) {
								GameMenu.setMenuState(9);
							} else {
								GameMenu.setMenuState(0);
							}

							GameController.screenState = 4;
							return;
						case 1:
							GameController.waitFrame();
							GameMenu.currentLevel = 1;
							GameMenu.modeId = 15;
							if (AppConfig.isHighScore(GameMenu.currentLevel, score)) {
								GameMenu.setMenuState(9);
							} else {
								GameMenu.setMenuState(13);
							}

							GameController.screenState = 4;
							return;
						case 2:
							GameController.waitFrame();
							GameMenu.currentLevel = 2;
							GameMenu.modeId = 16;
							if (AppConfig.isHighScore(GameMenu.currentLevel, score)) {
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
	 * Runs the setup for the new phase and then records phase and stateTime. Others read stateTime
	 * for the 3 s result delays.
	 */
	public static void changePhase(int newPhase) {
		switch (newPhase) {
			case 2:
				energyA = 0;
				energyB = 10;
				energyC = 5;
				energyD = 10;
				energyE = -90;
				roundStartTime = System.currentTimeMillis();
				KeyState.clearKeys();
				// Must come after the reset above and relies on the headings already set, because
				// it derives angleCenter and angleGap from them.
				applyRoundResult();
				break;
			case 3:
				// needsReset makes sure the result animation in phase 4 or 5 runs only once per
				// fight.
				needsReset = true;
				break;
			case 4:
				introStep = 0;
				introX = 0;
				introY = -16;
				if (needsReset) {
					needsReset = false;
					// playerA plays state 30 when phase 4 is entered, and playerB does so for
					// phase 5.
					playerA.setStateTimed(playerA.states[30], 30);
				}

				try {
					Thread.sleep(100L);
				} catch (Exception e) {
				}

				GameController.playMusicTrack(4, 1);
				break;
			case 5:
				introStep = 0;
				introX = 0;
				introY = -16;
				if (needsReset) {
					needsReset = false;
					playerB.setStateTimed(playerB.states[30], 30);
				}

				try {
					Thread.sleep(100L);
				} catch (Exception e) {
				}

				GameController.playMusicTrack(11, 1);
		}

		phase = newPhase;
		stateTime = System.currentTimeMillis();
	}

	private static void applyRoundResult() {
		// Example: headings 30 and -30 give a center of 0 and a gap of 60.
		Character.angleCenter = (int) ((playerA.angle + playerB.angle) / 2.0F);
		Character.angleGap = (int) Math.abs(playerA.angle - playerB.angle);
		playerA.setStateUntimed(playerA.states[0]);
		playerB.setStateUntimed(playerB.states[0]);
	}

	/**
	 * Handles one tick of player input for actor against opponent and lets each energy meter decay
	 * toward its floor once per second. All meters are clamped to at most 100 at the end. There is
	 * no lower clamp, so a decay step can take a meter below its floor.
	 */
	public static void updateFighters(Character actor, Character opponent) {
		// The floors 0, 10, 5, 10 and -90 match the values changePhase(2) sets when a round
		// starts. A meter decays only while it is above its floor.
		if (System.currentTimeMillis() - timerA >= 1000L && energyA > 0) {
			timerA = System.currentTimeMillis();
			energyA -= lossA[opponent.type];
		}

		if (System.currentTimeMillis() - timerB >= 1000L && energyB > 10) {
			timerB = System.currentTimeMillis();
			energyB -= lossB[opponent.type];
		}

		if (System.currentTimeMillis() - timerC >= 1000L && energyC > 5) {
			timerC = System.currentTimeMillis();
			energyC -= lossC[opponent.type];
		}

		if (System.currentTimeMillis() - timerD >= 1000L && energyD > 10) {
			timerD = System.currentTimeMillis();
			energyD -= lossD[opponent.type];
		}

		if (System.currentTimeMillis() - timerE >= 1000L && energyE > -90) {
			timerE = System.currentTimeMillis();
			energyE -= lossE[opponent.type];
		}

		if (KeyState.touched) {
			if (actor.state == actor.states[32]) {
				if (actor.hit) {
					actor.changeState(actor.states[33]);
				} else {
					actor.changeState(actor.states[21]);
				}

				actor.hit = false;
				KeyState.clearKeys();
			}

			if (KeyState.nineHeld) {
				if (opponent.isInHitZone()) {
					// The cooldown is looked up by playerA.type, not actor.type, so in this method
					// the limits always follow playerA.
					if (System.currentTimeMillis() - lastGuardTime >= cooldownC[playerA.type]) {
						if (actor.state == actor.states[0]) {
							// Math.abs of Integer.MIN_VALUE stays negative, but its remainder mod
							// 2 is still 0, so the test holds.
							if (Math.abs(Main.random.nextInt()) % 2 == 0) {
								actor.changeState(actor.states[27]);
								hitFlags[8] = true;
							} else {
								actor.changeState(actor.states[28]);
								hitFlags[8] = true;
							}
						}

						lastGuardTime = System.currentTimeMillis();
					}
				} else if (System.currentTimeMillis() - lastAttackTime >= cooldownA[playerA.type]) {
					if (actor.state == actor.states[0]) {
						if (Math.abs(Main.random.nextInt()) % 2 == 0) {
							actor.changeState(actor.states[3]);
						} else {
							actor.changeState(actor.states[6]);
						}

						hitFlags[3] = true;
						timerA = System.currentTimeMillis();
						energyA += gainA[opponent.type];
					} else if (actor.state == actor.states[3]) {
						actor.nextState = actor.states[4];
						hitFlags[4] = true;
						lastAttackTime = timerA = System.currentTimeMillis();
						energyA += gainA[opponent.type];
					} else if (actor.state == actor.states[6]) {
						actor.nextState = actor.states[7];
						hitFlags[4] = true;
						lastAttackTime = timerA = System.currentTimeMillis();
						energyA += gainA[opponent.type];
					} else if (actor.state == actor.states[4]) {
						actor.nextState = actor.states[7];
						hitFlags[4] = true;
						lastAttackTime = timerA = System.currentTimeMillis();
						energyA += gainA[opponent.type];
					} else if (actor.state == actor.states[7]) {
						actor.nextState = actor.states[4];
						hitFlags[4] = true;
						lastAttackTime = timerA = System.currentTimeMillis();
						energyA += gainA[opponent.type];
					}
				}

				KeyState.clearKeys();
			} else if (KeyState.sevenHeld) {
				if (opponent.isInHitZone()) {
					if (System.currentTimeMillis() - lastGuardTime >= cooldownC[playerA.type]) {
						if (actor.state == actor.states[0]) {
							if (Math.abs(Main.random.nextInt()) % 2 == 0) {
								actor.changeState(actor.states[27]);
								hitFlags[8] = true;
							} else {
								actor.changeState(actor.states[28]);
								hitFlags[8] = true;
							}
						}

						lastGuardTime = System.currentTimeMillis();
					}
				} else if (actor.state == actor.states[0]) {
					actor.changeState(actor.states[9]);
					hitFlags[5] = true;
					timerB = System.currentTimeMillis();
					energyB += gainB[opponent.type];
				} else if (actor.state == actor.states[9] || actor.state == actor.states[11]) {
					// Only types 0, 2 and 3 queue state 10. Type 1 gets no follow-up, yet the flag
					// and energy are still awarded.
					switch (actor.type) {
						case 0:
						case 2:
						case 3:
							actor.nextState = actor.states[10];
					}

					hitFlags[6] = true;
					timerB = System.currentTimeMillis();
					energyB += gainB[opponent.type];
				}

				KeyState.clearKeys();
			} else if (KeyState.eightHeld) {
				if (opponent.isInHitZone()) {
					if (System.currentTimeMillis() - lastGuardTime >= cooldownC[playerA.type]) {
						if (actor.state == actor.states[0]) {
							switch (actor.type) {
								case 0:
									if (Math.abs(Main.random.nextInt()) % 2 == 0) {
										actor.changeState(actor.states[27]);
										hitFlags[8] = true;
									} else {
										actor.changeState(actor.states[28]);
										hitFlags[8] = true;
									}
									break;
								case 1:
								case 2:
								case 3:
									actor.changeState(actor.states[27]);
							}
						}

						lastGuardTime = System.currentTimeMillis();
					}
				} else if (actor.state == actor.states[0]) {
					actor.changeState(actor.states[22]);
					hitFlags[2] = true;
				} else if (actor.state == actor.states[24]) {
					if (System.currentTimeMillis() - lastSpecialTime >= cooldownB[playerA.type]) {
						actor.changeState(actor.states[13]);
						hitFlags[7] = true;
						lastSpecialTime = timerD = System.currentTimeMillis();
						energyD += gainD[opponent.type];
					}
				}
			} else if (KeyState.rightHeld) {
				// A double tap counts only when the opposite direction is pending and its press
				// came within 200 ms of its release. leftPending and rightPending are set
				// elsewhere.
				if (actor.state == actor.states[0] && leftPending && leftPressTime - leftReleaseTime < 200L) {
					actor.changeState(actor.states[12]);
					leftPending = false;
					hitFlags[9] = true;
					timerC = System.currentTimeMillis();
					energyC += gainC[opponent.type];
				} else if (actor.state == actor.states[0]) {
					actor.changeState(actor.states[1]);
					hitFlags[0] = true;
					leftPending = false;
				}
			} else if (KeyState.leftHeld) {
				if (actor.state == actor.states[0] && rightPending && rightPressTime - rightReleaseTime < 200L) {
					// The dodge is refused while the opponent is in states 21, 31, 32 or 33.
					if (opponent.state != opponent.states[21] && opponent.state != opponent.states[33] && opponent.state != opponent.states[31] && opponent.state != opponent.states[32]) {
						if (System.currentTimeMillis() - lastDodgeTime >= cooldownD[playerA.type]) {
							actor.changeState(actor.states[25]);
							hitFlags[11] = true;
							rightPending = false;
							lastDodgeTime = System.currentTimeMillis();
						}
					}
				} else if (actor.state == actor.states[0]) {
					actor.changeState(actor.states[2]);
					hitFlags[1] = true;
					rightPending = false;
				}
			} else if (KeyState.fireHeld) {
				if (actor.state == actor.states[24] || actor.state == actor.states[23] || actor.state == actor.states[22]) {
					actor.changeState(actor.states[34]);
					timerE = System.currentTimeMillis();
					energyE += gainE[opponent.type];
					hitFlags[10] = true;
				} else if (actor.state == actor.states[34]) {
					actor.nextState = actor.states[35];
				} else if (actor.state == actor.states[35]) {
					actor.nextState = actor.states[36];
				} else if (actor.state == actor.states[36]) {
					actor.nextState = actor.states[37];
				}
			}

			// Releasing key 8 while in state 22 or 23 drops the actor into state 24.
			if (!KeyState.eightHeld && (actor.state == actor.states[22] || actor.state == actor.states[23])) {
				actor.changeState(actor.states[24]);
			}
		}

		if (energyA > 100) {
			energyA = 100;
		}

		if (energyB > 100) {
			energyB = 100;
		}

		if (energyC > 100) {
			energyC = 100;
		}

		if (energyD > 100) {
			energyD = 100;
		}

		if (energyE > 100) {
			energyE = 100;
		}
	}

	/**
	 * AI driver for one character per tick. First, forced actions override the current one for hit
	 * states (8), state 14 (18), state 23 (21 or 26) and states 31/32 (19). Then the current
	 * action advances.
	 */
	public static void updateAi(Character actor, Character opponent) {
		hitReaction:
		{
			// These states are the ones that force action 8, which waits for state 0 and then
			// returns the actor to idle (-1).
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
				if (System.currentTimeMillis() - actor.changeTime < actor.duration) {
					if (actor.state != actor.states[0]) {
						actor.changeState(actor.states[0]);
					}
				} else {
					int roll;
					// roll is assigned but only the comparison is used. The idle timer has run out
					// here: there is a 75% chance of action 7 and 25% of action 6.
					if ((roll = Main.random.nextInt(100)) < 75) {
						actor.setAction(7);
					} else {
						actor.setAction(6);
					}
				}
				break;
			case 6:
				if (System.currentTimeMillis() - actor.changeTime < actor.duration) {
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
				if (System.currentTimeMillis() - actor.changeTime < actor.duration) {
					actor.changeState(actor.states[1]);
				} else {
					// Offensive choices are made only when the fighters' heading gap is under 30.
					// Otherwise the actor keeps moving with action 7 (80%) or goes idle.
					if (Character.angleGap < 30.0F) {
						int abs;
						if (opponent.isInHitZone()) {
							if ((abs = Math.abs(Main.random.nextInt(100))) < 20) {
								actor.setAction(7);
							} else {
								actor.setAction(20);
							}
						} else if ((abs = Math.abs(Main.random.nextInt(100))) < statM) {
							actor.setAction(12);
						} else if (abs < statM + statN) {
							actor.setAction(13);
						} else if (abs < statM + statN + statO) {
							actor.setAction(16);
						} else if (abs < statM + statN + statO + statP) {
							actor.setAction(14);
						} else if (abs < statM + statN + statO + statP + statQ) {
							actor.setAction(27);
						}
					} else {
						int roll;
						if ((roll = Main.random.nextInt(100)) < 80) {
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
			case 12:
				int abs;
				if (!actor.hit) {
					actor.changeState(actor.states[13]);
					actor.hit = true;
				} else if (actor.state == actor.states[0]) {
					// A roll below statA picks a guard only while the opponent is in state 32 or
					// 19; otherwise the actor returns to idle.
					if ((abs = Math.abs(Main.random.nextInt(100))) < statA) {
						if (opponent.state != opponent.states[32] && opponent.state != opponent.states[19]) {
							actor.setAction(-1);
						} else {
							actor.setAction(20);
						}
					} else if (abs < statA + statB) {
						actor.setAction(16);
					} else {
						actor.setAction(-1);
					}
				}
				break;
			case 13:
				if (!actor.hit) {
					actor.changeState(actor.states[12]);
					actor.hit = true;
				} else if (actor.state == actor.states[0]) {
					int roll;
					if ((roll = Main.random.nextInt(100)) < statC) {
						actor.setAction(20);
					} else if (roll < statC + statD) {
						actor.setAction(12);
					} else {
						actor.setAction(-1);
					}
				}
				break;
			case 14:
				int roll;
				if (!actor.hit) {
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

					actor.hit = true;
				} else if (actor.state == actor.states[0]) {
					if ((roll = Main.random.nextInt(100)) < statH) {
						actor.setAction(14);
					} else {
						actor.setAction(-1);
					}
				} else if (!actor.finished) {
					if (actor.state == actor.states[5] || actor.state == actor.states[8]) {
						// The follow-up roll happens once per action, on state 5 or 8, guarded by
						// followUpChecked so it is not re-rolled every tick.
						if ((abs = Math.abs(Main.random.nextInt(100))) < statI) {
							actor.setAction(14);
						}

						actor.finished = true;
					}
				}
				break;
			case 16:
				if (!actor.hit) {
					actor.changeState(actor.states[9]);
					actor.hit = true;
				} else if (actor.state == actor.states[0]) {
					// The tests use <= and compare against statF alone, not statE+statF. That
					// makes statF a cumulative threshold, so action 14 is chosen only when statF
					// is above statE.
					if ((roll = Main.random.nextInt(100)) <= statE) {
						actor.setAction(16);
					} else if (roll <= statF) {
						actor.setAction(14);
					} else {
						actor.setAction(-1);
					}
				} else if (actor.state == actor.states[11] && !actor.finished) {
					if ((roll = Main.random.nextInt(100)) < statG) {
						actor.setAction(17);
					}

					actor.finished = true;
				}
				break;
			case 17:
				if (!actor.hit) {
					actor.changeState(actor.states[10]);
					actor.hit = true;
				} else if (actor.state == actor.states[0]) {
					actor.setAction(-1);
				}
				break;
			case 18:
				if (actor.state == actor.states[0]) {
					if ((roll = Main.random.nextInt(100)) < statJ) {
						actor.setAction(12);
					} else if (roll < statJ + statS) {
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
					// In state 32 the actor waits for actionDuration, unless actionStarted is
					// already set, before leaving through the counter (33) or the normal (21)
					// state.
					if (System.currentTimeMillis() - actor.changeTime < actor.duration && !actor.hit) {
						break;
					}
					if (actor.hit) {
						actor.changeState(actor.states[33]);
					} else {
						actor.changeState(actor.states[21]);
					}

					actor.hit = false;
				}
				break;
			case 20:
				if (!actor.hit) {
					if (Math.abs(Main.random.nextInt()) % 2 == 0) {
						actor.changeState(actor.states[27]);
					} else {
						actor.changeState(actor.states[28]);
					}

					actor.hit = true;
				} else if (actor.state == actor.states[0]) {
					if (opponent.isInHitZone()) {
						if ((roll = Main.random.nextInt(100)) < statL) {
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
					if ((roll = Main.random.nextInt(100)) < statK) {
						actor.setAction(22);
					} else if (roll < statK + statR) {
						actor.setAction(12);
					} else {
						actor.setAction(-1);
					}
				} else if (System.currentTimeMillis() - actor.changeTime >= actor.duration && actor.state != actor.states[24]) {
					actor.changeState(actor.states[24]);
				}
				break;
			case 22:
				if (!actor.hit) {
					actor.changeState(actor.states[34]);
					actor.hit = true;
				} else if (actor.state == actor.states[38]) {
					actor.setAction(23);
				}
				break;
			case 23:
				if (!actor.hit) {
					actor.changeState(actor.states[35]);
					actor.hit = true;
				} else if (actor.state == actor.states[39]) {
					actor.setAction(24);
				}
				break;
			case 24:
				if (!actor.hit) {
					actor.changeState(actor.states[36]);
					actor.hit = true;
				} else if (actor.state == actor.states[40]) {
					actor.setAction(25);
				}
				break;
			case 25:
				if (!actor.hit) {
					actor.changeState(actor.states[37]);
					actor.hit = true;
				} else if (actor.state == actor.states[0]) {
					actor.setAction(-1);
				}
				break;
			case 26:
				actor.hit = true;
				// actionStarted is set on every tick. Once actionDuration has passed, the actor
				// moves into state 24 and chains into action 22.
				if (System.currentTimeMillis() - actor.changeTime >= actor.duration) {
					actor.changeState(actor.states[24]);
					actor.setAction(22);
				}
				break;
			case 27:
				if (!actor.hit) {
					actor.changeState(actor.states[25]);
					actor.hit = true;
				} else if (actor.state == actor.states[0]) {
					actor.setAction(-1);
				}
		}
	}

	/**
	 * Maps tutorial round 1..12 to hitFlags 0..11; any other round never completes.
	 */
	private static boolean currentHitFlag() {
		switch (roundIndex) {
			case 1:
				return hitFlags[0];
			case 2:
				return hitFlags[1];
			case 3:
				return hitFlags[2];
			case 4:
				return hitFlags[3];
			case 5:
				return hitFlags[4];
			case 6:
				return hitFlags[5];
			case 7:
				return hitFlags[6];
			case 8:
				return hitFlags[7];
			case 9:
				return hitFlags[8];
			case 10:
				return hitFlags[9];
			case 11:
				return hitFlags[10];
			case 12:
				return hitFlags[11];
			default:
				return false;
		}
	}

	/**
	 * Called when a tutorial round starts, so a flag set earlier cannot count toward the new
	 * round.
	 */
	private static void clearHitFlags() {
		for (int idx = 0; idx < hitFlags.length; idx++) {
			hitFlags[idx] = false;
		}
	}

	public abstract void onTick();

	static {
		// Each range holds {low, high} pairs for types 0..3. Slots that are not listed stay 0.
		rangeA = new int[]{40, 75, 60, 75, 40, 85, 40, 75};
		rangeB = new int[]{20, 85, 30, 85, 20, 95, 20, 85};
		rangeC = new int[]{30, 60, 50, 75, 50, 85, 25, 50};
		rangeD = new int[]{10, 25, 5, 10, 20, 45, 10, 25};
		rangeE = new int[8];
		rangeE[0] = 15;
		rangeE[1] = 30;
		rangeE[4] = 25;
		rangeE[5] = 50;
		rangeE[6] = 10;
		rangeE[7] = 25;
		rangeF = new int[]{10, 50, 10, 20, 20, 90, 10, 30};
		rangeG = new int[]{10, 50, 10, 50, 5, 30, 10, 30};
		rangeH = new int[]{15, 50, 15, 40, 30, 60, 15, 50};
		rangeI = new int[]{25, 75, 50, 75, 20, 60, 25, 75};
		rangeJ = new int[]{10, 60, 20, 70, 10, 40, 10, 50};
		rangeK = new int[8];
		rangeK[0] = 20;
		rangeK[1] = 50;
		rangeK[4] = 40;
		rangeK[5] = 90;
		rangeK[6] = 10;
		rangeK[7] = 40;
		rangeL = new int[8];
		rangeL[0] = 10;
		rangeL[1] = 50;
		rangeL[2] = 10;
		rangeL[3] = 100;
		rangeL[5] = 10;
		rangeL[6] = 20;
		rangeL[7] = 60;
		rangeM = new int[8];
		rangeM[0] = 20;
		rangeM[1] = 60;
		rangeM[2] = 20;
		rangeM[3] = 90;
		rangeM[4] = 10;
		rangeM[5] = 30;
		rangeM[7] = 50;
		rangeN = new int[8];
		rangeN[1] = 40;
		rangeN[3] = 10;
		rangeN[4] = 10;
		rangeN[5] = 70;
		rangeN[6] = 20;
		rangeN[7] = 50;
		rangeO = new int[8];
		rangeO[1] = 20;
		rangeO[3] = 10;
		rangeO[4] = 5;
		rangeO[5] = 10;
		rangeO[7] = 20;
		rangeP = new int[8];
		rangeP[1] = 20;
		rangeP[3] = 15;
		rangeP[5] = 10;
		rangeP[7] = 20;
		rangeQ = new int[]{5, 20, 5, 20, 10, 35, 5, 20};
		rangeR = new int[]{7, 20, 29, 40, 7, 20, 7, 20};
		rangeS = new int[8];
		rangeS[1] = 20;
		rangeS[3] = 15;
		rangeS[5] = 15;
		rangeS[7] = 20;
		// Byte values are turned into a String key in update(); the key is used as given and no
		// meaning is assumed here.
		keyBytes = new byte[]{(byte) 58, (byte) 20, (byte) 31, (byte) 33, (byte) 48};
		gainA = new int[]{7, 4, 6, 8};
		gainB = new int[]{9, 12, 10, 12};
		gainC = new int[]{35, 43, 31, 40};
		gainD = new int[]{34, 40, 25, 40};
		gainE = new int[]{95, 95, 95, 80};
		lossA = new int[]{2, 3, 2, 3};
		lossB = new int[]{2, 3, 3, 3};
		lossC = new int[]{4, 3, 3, 2};
		lossD = new int[]{3, 3, 4, 2};
		lossE = new int[]{2, 3, 2, 4};
		durationA = new int[]{4, 4, 3, 3};
		durationB = new int[]{7, 10, 8, 12};
		durationC = new int[]{10, 8, 10, 12};
		durationD = new int[]{4, 15, 7, 9};
		durationE = new int[]{12, 6, 12, 14};
		durationF = new int[]{1, 10, 2, 1};
		durationG = new int[]{2, 2, 3, 5};
		durationH = new int[]{4, 4, 5, 5};
		durationI = new int[]{8, 8, 9, 6};
		durationJ = new int[]{16, 10, 12, 7};
		durationK = new int[]{22, 25, 22, 30};
		durationL = new int[]{28, 26, 29, 28};
		durationM = new int[]{33, 25, 33, 30};
		durationN = new int[]{34, 30, 34, 30};
		durationO = new int[]{40, 30, 30, 30};
		durationP = new int[]{20, 30, 30, 30};
		durationQ = new int[]{19, 19, 19, 19};
		cooldownA = new int[]{1500, 1200, 1500, 1300};
		cooldownB = new int[4];
		cooldownB[0] = 2000;
		cooldownB[2] = 2000;
		cooldownB[3] = 2000;
		// Only type 2 has a guard cooldown; the other types have none.
		cooldownC = new int[4];
		cooldownC[2] = 700;
		cooldownD = new int[]{1000, 1000, 1000, 1000};
		spanA = new int[]{400, 900};
		spanB = new int[]{300, 700};
		spanC = new int[]{300, 700};
		spanD = new int[]{1000, 2000};
		spanE = new int[]{300, 500};
		spanF = new int[]{200, 400};
		spanG = new int[]{200, 550};
		spanH = new int[]{250, 600};
		spanI = new int[]{550, 1100};
		spanJ = new int[]{200, 350};
		spanK = new int[]{100, 100};
		spanL = new int[]{200, 400};
		spanM = new int[]{200, 500};
		spanN = new int[]{100, 200};
		spanO = new int[]{100, 200};
		// curSpanA starts on spanF while the others start zeroed, until interpolateStats chooses a
		// set.
		curSpanA = spanF;
		curSpanB = new int[2];
		curSpanC = new int[2];
		curSpanD = new int[2];
		curSpanE = new int[2];
		roundLinesA = null;
		roundLinesB = null;
		backgroundPaths = new String[]{"/images/basement.png", "/images/gateway.png", "/images/office.png"};
		appKey = new String(AppConfig.keyData);
		savedScore = -1;
		flashLeft = new Sprite2[8];
		flashRight = new Sprite2[8];
		hitFlags = new boolean[12];
		flashDir = 1;
		flashPeak = false;
		introTime = 0L;
		blinkOn = true;
		introStep = 0;
		introY = 0;
		introX = 0;
		roundDelay = 5000;
	}
}
