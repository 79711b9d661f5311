/*
 * Runs the game's menus and play flow as one state machine driven by the inherited phase value.
 * setState changes phase and prepares that phase's data: text layout, load progress, gate tables
 * or the intro page. It also clears the image cache on every transition. onKeyPressed routes each
 * key by phase, update drives loading and the running game scene, and paint draws the current
 * phase into an off-screen buffer before flushing it. The fields paused, selectedGate, worldIndex
 * and result are shared across these paths, so a key in one phase decides what the next phase
 * shows.
 */
package com.valroto.birds;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ActivationScreen;
import unnamed.Config;
import unnamed.GameCanvas;
import unnamed.GameUtil;
import unnamed.PagedText;

/**
 * phase, config, width, height, textPanel, bufferMode and the two buffers are not declared here,
 * so they come from GameScreen or its supertypes.
 */
public final class MenuScreen extends GameScreen {

	/**
	 * Starts at -1 from setState(101) and is advanced by nextIntroPage. It picks both /jqN.png and
	 * the Backdrop.messages entry.
	 */
	private int introIndex = 0;
	/**
	 * Each value is a row of /menuf.png for drawMenuItem and an action in phase 3. menuIndex
	 * indexes this array, not the values.
	 */
	private int[] menuOptions = new int[]{0, 1, 2, 3, 4};
	private int menuIndex = 0;
	/**
	 * Each value picks a quarter-height band of /pause.png and an action in the paused branch of
	 * phase 14. pauseIndex indexes this array.
	 */
	private int[] pauseOptions = new int[]{0, 1, 2, 3};
	private int pauseIndex = 0;
	/**
	 * When true, phase 14 shows the pause list instead of the game, and phases 4 and 7 return to
	 * 14 instead of to the main menu.
	 */
	private boolean paused = false;
	/**
	 * A best score of -1 in getBestScores()[world][gate] marks a locked gate, both here and in
	 * drawGateMap.
	 */
	public SaveData levelData;
	private GameScene gameScene;
	private boolean loading = false;
	/**
	 * Percentage from 0 to 100 in steps of 10. setState(13) resets it, and update advances it.
	 */
	private int loadProgress = 0;
	/**
	 * Gate index 0 to 17 inside the current world. Key handling wraps it, and winning the last
	 * gate leads back to the map.
	 */
	private int selectedGate = 0;
	private CloudManager clouds = null;

	/** -1 = chơi, 0 = thắng, 1 = thua */
	private int result = -1;
	/**
	 * World index 0 to 3, wrapped with modulo 4. It picks the save-data row and the /gate/lN.png
	 * images.
	 */
	private int worldIndex = 0;
	/**
	 * Kept from paint so flushBuffer at the end of paint gets the real canvas, not the buffer
	 * graphics.
	 */
	private Graphics canvasGraphics = null;
	/**
	 * A key in phase 29 sets it to 1 or -1. Paint shifts the world images by it and then steps it
	 * back to 0, so the shift lasts one frame.
	 */
	private int slideDir = 0;
	/**
	 * Animation counter for drawFishList. It runs 0 to 100 and then restarts, so one cycle is 101
	 * paints.
	 */
	private int fishTick = 0;
	/**
	 * Both arrays are taken from the current world's row in setState(16) and read only by
	 * drawGateMap.
	 */
	private int[] gateStatus;
	private int[] gateStars;

	/**
	 * Builds the cloud layer with 10 clouds and loads the save-data singleton. It then enters
	 * phase 7, the sound choice, and its keys lead to the main menu because paused starts false.
	 * setState(7) runs before gameScene exists, which works because case 7 in setState does no
	 * setup.
	 */
	public MenuScreen() {

		if (clouds == null) {
			clouds = new CloudManager();
		}
		clouds.spawnClouds(10);

		levelData = SaveData.getInstance();

		this.setState((byte) 7);
		gameScene = new GameScene(this);
	}

	
	/**
	 * Returns true only when the held key was passed to gameScene.handleKey. Otherwise it returns
	 * false and leaves the key unhandled.
	 */
	public final boolean onKeyHeld(int keyCode) {
		// Held keys reach the game scene only in the play phase (14) while not paused, and only
		// those in this mask.
		boolean handled = phase == 14 & !paused;
		if (handled && GameUtil.hasFlag(keyCode, 16383)) {
			gameScene.handleKey(keyCode);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Dispatches on phase, and each handled case returns at once. Only phase 2 with keyCode 0 and
	 * phase 101 reach the end of the method.
	 */
	public final void onKeyPressed(int keyCode) {
		switch (phase) {
			// The update offer screen: mask 32768 opens the update URL from config, and mask 65536
			// stops the canvas.
			case 18:
				if (GameUtil.hasFlag(keyCode, 32768)) {
					openUrl(config.getUpdateUrl(), true);
				} else if (GameUtil.hasFlag(keyCode, 65536)) {
					GameCanvas.stop();
				}
				return;
			case 2:
				// On the cover, any nonzero key starts the intro. A keyCode of 0 is ignored.
				if (keyCode != 0) {
					setState((byte) 101);
					return;
				}
				break;
			case 1:
				handleKey(keyCode);
				return;
			case 3: {
				// The exit prompt takes all keys while it is shown: mask 32768 quits the MIDlet,
				// and mask 65536 just hides the prompt.
				if (isExitPrompt()) {
					if (GameUtil.hasFlag(keyCode, 32768)) {
						GameMidlet.quit();
					} else if (GameUtil.hasFlag(keyCode, 65536)) {
						this.setExitPrompt(false);
					}
				} else if (GameUtil.hasFlag(keyCode, 4112)) {
					// Adding the length before the modulo keeps the result non-negative, because
					// Java's % keeps the sign of the dividend. With 5 options, index 0 becomes (0
					// - 1 + 5) % 5 = 4, the last option.
					menuIndex = (menuIndex - 1 + menuOptions.length) % menuOptions.length;
				} else if (GameUtil.hasFlag(keyCode, 8256)) {
					menuIndex = (menuIndex + 1) % menuOptions.length;
				} else if (GameUtil.hasFlag(keyCode, 49184)) {
					switch (menuOptions[menuIndex]) {
						case 0:
							// Option 0 needs ActivationScreen to report id 0 ready. If it is not,
							// activation is started with this screen, and the phase stays 3.
							if (!ActivationScreen.instance.isReady(0)) {
								ActivationScreen.instance.activate(0, this);
							} else {
								setState((byte) 29);
							}
							break;
						case 1:
							this.setState((byte) 7);
							break;
						case 2:
							this.setState((byte) 4);
							break;
						case 3:
							this.setState((byte) 5);
							break;
						case 4:
							this.setExitPrompt(true);
					}
				}
				return;
			}
			case 4:
				// Help text: two masks scroll it, and mask 65536 resets it and leaves.
				if (GameUtil.hasFlag(keyCode, 1028)) {
					textPanel.scrollUp();
				} else if (GameUtil.hasFlag(keyCode, 2304)) {
					textPanel.scrollDown();
				} else if (GameUtil.hasFlag(keyCode, 65536)) {
					textPanel.reset();
					if (this.paused) {
						// The phase is assigned directly instead of through setState(14). This
						// keeps result, paused and pauseIndex, and skips the cache clear.
						this.phase = 14;
					} else {
						this.setState((byte) 3);
					}
				}
				return;
			case 5:
				if (GameUtil.hasFlag(keyCode, 1028)) {
					textPanel.scrollUp();
				} else if (GameUtil.hasFlag(keyCode, 2304)) {
					textPanel.scrollDown();
				} else if (GameUtil.hasFlag(keyCode, 65536)) {
					this.setState((byte) 3);
					textPanel.reset();
				}
				return;
			case 7:
				// Sound choice: mask 32768 turns audio on and starts /bg.mid, and mask 65536 turns
				// it off and stops playback. Both then go back to play if paused, otherwise to the
				// main menu.
				if (GameUtil.hasFlag(keyCode, 32768)) {
					Config.getAudioPlayer().setEnabled(true);
					Config.getAudioPlayer().play("/bg.mid", -1);
					if (this.paused) {
						this.phase = 14;
					} else {
						this.setState((byte) 3);
					}
				} else if (GameUtil.hasFlag(keyCode, 65536)) {
					Config.getAudioPlayer().setEnabled(false);
					Config.getAudioPlayer().stop();
					if (this.paused) {
						this.phase = 14;
					} else {
						this.setState((byte) 3);
					}
				}
				return;
			case 14: {
				// A banner type of 0 or more means a banner is showing, and it takes the keys
				// instead of the pause or play handling. Banner 4 is the return-to-main-menu
				// question, and banner 3 calls load with selectedGate. Any other banner
				// just closes on a select key.
				if (getBannerType() >= 0) {
					if (this.getBannerType() == 4) {
						if (GameUtil.hasFlag(keyCode, 49184)) {
							// The return-to-menu path clears paused and passes through phase 20,
							// then ends at phase 3. setState(20) has no setup of its own, so it
							// only adds a cache clear.
							this.setPaused(false);
							this.setState((byte) 20);
							this.setState((byte) 3);
							this.closeBanner();
						} else if (GameUtil.hasFlag(keyCode, 65536)) {
							this.closeBanner();
						}
					} else if (this.getBannerType() == 3) {
						if (GameUtil.hasFlag(keyCode, 49184)) {
							this.gameScene.load(this.selectedGate);
							this.closeBanner();
						} else if (GameUtil.hasFlag(keyCode, 65536)) {
							this.closeBanner();
						}
					} else if (this.getBannerType() != -1) {
						if (GameUtil.hasFlag(keyCode, 49184)) {
							this.closeBanner();
						}
					}
					return;
				} else if (this.paused) {
					// Steps through the pause list with wraparound. With 4 options, index 3 goes
					// to 0 and index 0 goes back to 3.
					if (GameUtil.hasFlag(keyCode, 2304)) {
						pauseIndex = pauseIndex == pauseOptions.length - 1 ? 0 : pauseIndex + 1;
					} else if (GameUtil.hasFlag(keyCode, 1028)) {
						pauseIndex = pauseIndex == 0 ? pauseOptions.length - 1 : pauseIndex - 1;
					} else if (GameUtil.hasFlag(keyCode, 16416)) {
						switch (pauseOptions[pauseIndex]) {
							case 0:
								this.setPaused(false);
								break;
							case 1:
								this.setState((byte) 7);
								break;
							case 2:
								this.setState((byte) 4);
								break;
							case 3:
								// Option 3 does not leave at once. It opens banner 4, and that
								// banner's keys finish the return to the main menu.
								this.showBanner("Trở lại Menu Chính?", 4);
						}
					}
				} else {
					// In play, mask 32768 pauses. Every other key goes to the game scene,
					// including keys that onKeyHeld may also pass on while held.
					if (GameUtil.hasFlag(keyCode, 32768)) {
						this.setPaused(true);
					} else {
						this.gameScene.handleKey(keyCode);
					}
				}
				return;
			}
			// Phase 15 only leaves on mask 65536, to play if paused and otherwise to the main
			// menu.
			case 15:
				if (GameUtil.hasFlag(keyCode, 65536)) {
					if (this.paused) {
						this.phase = 14;
					} else {
						this.setState((byte) 3);
					}
				}
				return;
			case 16:
				// While banner 1 (the locked-gate notice) is up, only mask 32768 closes it, and
				// the other gate-map keys are ignored.
				if (getBannerType() == 1) {
					if (GameUtil.hasFlag(keyCode, 32768)) {
						this.closeBanner();
					}
				} else if (GameUtil.hasFlag(keyCode, 49184)) {
					// A best score of -1 marks a locked gate. Choosing it only
					// shows banner 1 and does not start loading.
					if (this.levelData.getBestScores()[this.worldIndex][this.selectedGate] != -1) {
						this.gameScene.setLevelIndex(this.selectedGate);
						// The level index is set before entering phase 13, so the loading ticks in
						// update build the chosen gate.
						this.setState((byte) 13);
					} else {
						this.showBanner("Màn Chơi Mới", 1);
					}
				} else if (GameUtil.hasFlag(keyCode, 65536)) {
					// Back to world selection, with offscreen turned off as when leaving world
					// selection for the menu.
					this.setState((byte) 29);
					this.setOffscreen(false);
				} else if (GameUtil.hasFlag(keyCode, 8256)) {
					// 18 gates wrap both ways. Index 17 + 1 gives 0, and index 0 + 17 = 17 gives
					// 17, the same as subtracting 1 without a negative remainder.
					this.selectedGate = (this.selectedGate + 1) % 18;
				} else if (GameUtil.hasFlag(keyCode, 4112)) {
					this.selectedGate = (this.selectedGate + 17) % 18;
				}
				return;
			case 23:
				if (GameUtil.hasFlag(keyCode, 65536)) {
					this.setState((byte) 3);
				}
				return;
			// Result screen: mask 32768 replays the gate on a loss (result 1). On a win (result 0)
			// it loads the next gate, or returns to the map after gate 17. With result -1 it does
			// nothing. Mask 65536 always returns to the map.
			case 20:
				if (GameUtil.hasFlag(keyCode, 32768)) {
					if (this.result == 1) {
						this.setState((byte) 13);
					} else if (this.result == 0) {
						if (this.selectedGate == 17) {
							this.setState((byte) 16);
						} else {
							// selectedGate is advanced before setLevelIndex, so loading and the
							// map cursor both move to the new gate.
							this.selectedGate = this.selectedGate + 1;
							this.gameScene.setLevelIndex(this.selectedGate);
							this.setState((byte) 13);
						}
					}
				} else if (GameUtil.hasFlag(keyCode, 65536)) {
					this.setState((byte) 16);
				}
				return;
			case 29:
				// Entering the gate map keeps the previous selectedGate. setState(16) reads the
				// world's scores from the current worldIndex.
				if (GameUtil.hasFlag(keyCode, 49184)) {
					this.setState((byte) 16);
					this.setOffscreen(true);
					this.gameScene.setWorldIndex(this.worldIndex);
				} else if (GameUtil.hasFlag(keyCode, 4112)) {
					// Mask 4112 moves to the next world and mask 8256 to the previous one, for
					// example 0 to 3 through (0 + 3) % 4. slideDir records the direction for one
					// frame of paint offset.
					this.worldIndex = (this.worldIndex + 1) % 4;
					this.slideDir = 1;
				} else if (GameUtil.hasFlag(keyCode, 8256)) {
					this.worldIndex = (this.worldIndex + 3) % 4;
					this.slideDir = -1;
				} else if (GameUtil.hasFlag(keyCode, 65536)) {
					this.setState((byte) 3);
					this.setOffscreen(false);
				}
				return;
			case 38:
				// Phase 38 waits for mask 32768 and then shows the cover screen.
				if (GameUtil.hasFlag(keyCode, 32768)) {
					this.setState((byte) 2);
				}
				return;
			case 101:
				// Each select key shows the next intro page. After the last page, nextIntroPage
				// switches to the main menu.
				if (GameUtil.hasFlag(keyCode, 49184)) {
					this.nextIntroPage();
				}
		}

	}


	/**
	 * Always reports unfinished, so whether this screen ends is never decided here.
	 */
	public final boolean isFinished() {
		return false;
	}

	/**
	 * Draws the current phase into an off-screen buffer, then copies it to the canvas with
	 * flushBuffer: backBuffer while bufferMode is 0, frontBuffer otherwise.
	 */
	public final void paint(Graphics graphics) {
		Graphics gfx;
		// Kept in a field so the flush after the switch draws the buffer onto the canvas passed
		// in.
		this.canvasGraphics = graphics;
		if (bufferMode == 0) {
			gfx = backBuffer.getGraphics();
		} else {
			gfx = frontBuffer.getGraphics();
		}

		switch (phase) {
			case 1:
				// Once updateLogo returns true, background music starts and the cover screen
				// follows.
				if (updateLogo(gfx, true)) {
					Config.getAudioPlayer().play("/bg.mid", -1);
					this.setState((byte) 2);
				}
				break;
			case 2:
				GameUtil.drawImage(gfx, GameUtil.getImage("/cover.png"), 0, 0, 0);
				// The prompt is skipped on any frame where randomInt returns 0 or less, so it
				// blinks at random.
				if (GameUtil.randomInt(0, 3) > 0) {
					gfx.setFont(config.getFont());
					gfx.setColor(0xff0000);
					gfx.drawString("Nhấn Phím Bất Kỳ", width / 2, height - 40, Graphics.BOTTOM | Graphics.HCENTER);
				}
				break;
			case 3: {
				// Only the current main menu option is drawn, centred on a bar 35 px above the
				// bottom. The arrows are spaced to the bar's width.
				if (isExitPrompt()) {
					this.drawExitPrompt(gfx);
				} else {
					Image cover = GameUtil.getImage("/cover.png");
					GameUtil.drawImage(gfx, cover, 0, 0, 0);

					clouds.updateClouds(gfx);

					int menuY = height - 35;
					Image menuBg = GameUtil.getImage("/fontbg.png");
					int menuX = config.getCenterX();
					GameUtil.drawImage(gfx, menuBg, menuX, menuY, Graphics.VCENTER | Graphics.HCENTER);
					drawMenuItem(gfx, menuOptions[menuIndex], menuX, menuY);
					drawMenuArrows(gfx, menuX, menuY, menuBg.getWidth());
				}
				break;
			}
			case 4:
				drawHeader(gfx);
				// The help text gets colour 0 on every frame, replacing the colour set in
				// setState(4). The about text in phase 5 keeps its setState colour.
				textPanel.setColor(0);
				textPanel.paint(gfx);
				// /xx.png sits left of centre while more text lies below, and /ss.png sits right
				// of centre while more text lies above.
				if (textPanel.canScrollDown()) {
					GameUtil.drawImage(gfx, GameUtil.getImage("/xx.png"), (width >> 1) - 10, height - 2, Graphics.HCENTER | Graphics.BOTTOM);
				}
				if (textPanel.canScrollUp()) {
					GameUtil.drawImage(gfx, GameUtil.getImage("/ss.png"), (width >> 1) + 10, height - 2, Graphics.HCENTER | Graphics.BOTTOM);
				}
				this.paintButtons(gfx, (byte) -1, (byte) 1);
				break;
			case 5:
				drawHeader(gfx);
				textPanel.paint(gfx);
				if (textPanel.canScrollDown()) {
					GameUtil.drawImage(gfx, GameUtil.getImage("/xx.png"), (width >> 1) - 10, height - 2, Graphics.HCENTER | Graphics.BOTTOM);
				}
				if (textPanel.canScrollUp()) {
					GameUtil.drawImage(gfx, GameUtil.getImage("/ss.png"), (width >> 1) + 10, height - 2, Graphics.HCENTER | Graphics.BOTTOM);
				}
				this.paintButtons(gfx, (byte) -1, (byte) 1);
				break;
			case 7:
				drawHeader(gfx);
				GameUtil.drawImage(gfx, GameUtil.getImage("/sound.png"), width >> 1, 100, Graphics.TOP | Graphics.HCENTER);
				this.paintButtons(gfx, (byte) 3, (byte) 4);
				break;
			case 13: {
				gfx.setColor(0);
				gfx.fillRect(0, 0, width, height);
				drawHeader(gfx);
				Image processImage = GameUtil.getImage("/process.png");
				int processW = processImage.getWidth();
				GameUtil.drawImage(gfx, processImage, (width - processW) / 2, 100, 0);
				Image processBar = GameUtil.getImage("/process1.png");
				int barTotalW = processBar.getWidth();
				int barX = (width - barTotalW) / 2;
				// Multiplying before dividing keeps integer precision. At loadProgress 50 with a
				// 102 px bar image, 50 * 100 / 100 shows 50 px. At 100 the fill is 2 px short of
				// the full width.
				int barWidth = loadProgress * (barTotalW - 2) / 100;
				int barHeight = processBar.getHeight();
				GameUtil.drawRegion(gfx, processBar, 0, 0, barWidth, barHeight, 0, barX, 100, 0);
				gfx.setColor(0xff0000);
				gfx.setFont(Config.getInstance().getFont());
				gfx.drawString(new StringBuffer(String.valueOf(loadProgress)).append("% Đang Tải。。。").toString(), width >> 1, 90, Graphics.BOTTOM | Graphics.HCENTER);
				break;
			}
			case 14:
				this.drawPauseMenu(gfx);
				// Play phase: drawPauseMenu shows either the pause list or the game scene, and any
				// active banner (type 0 or more) is drawn on top.
				if (getBannerType() >= 0) {
					this.paintBanner(gfx);
				}
				break;
			case 16:
				this.drawGateMap(gfx);
				break;
			case 29:
				this.drawHeader(gfx);
				int titleX = config.getCenterX();
				GameUtil.drawImage(gfx, GameUtil.getImage("/gate/chooselevel.png"), titleX, 10, Graphics.HCENTER | Graphics.TOP);
				int arrowTopY = config.getCenterY() + 10;
				// The four worlds sit around the screen: the centre shows worldIndex, the left
				// (w+3)%4, the right (w+1)%4 and the bottom (w+2)%4. With worldIndex 0 that is
				// left 3, right 1 and bottom 2. The left and right sides draw the image's left
				// half, and the centre and bottom draw its right half.
				int leftWorld = (worldIndex + 3) % 4;
				Image leftSide = GameUtil.getImage(new StringBuffer("/gate/l").append(leftWorld).append(".png").toString());
				int leftHalfW = leftSide.getWidth() >> 1;
				// x 0 with HCENTER centres the left image on the screen edge, so only its right
				// part is visible. The right image does the same on the right edge.
				int leftRegionX = 0;
				int leftY = arrowTopY;
				// When slideDir is not 0, each image is shifted a quarter screen (centerX >> 1)
				// and 30 px vertically toward its neighbour's position. This draws an in-between
				// frame of the rotation.
				if (slideDir > 0) {
					leftRegionX += this.config.getCenterX() >> 1;
					leftY -= 30;
				} else if (slideDir < 0) {
					leftRegionX += this.config.getCenterX() >> 1;
					leftY += 30;
				}

				GameUtil.drawRegion(gfx, leftSide, 0, 0, leftHalfW, leftSide.getHeight(), 0, leftRegionX, leftY, Graphics.HCENTER | Graphics.VCENTER);

				int rightWorld = (this.worldIndex + 1) % 4;
				Image rightSide = GameUtil.getImage(new StringBuffer("/gate/l").append(rightWorld).append(".png").toString());
				int rightHalfW = rightSide.getWidth() >> 1;
				int rightX = this.config.getScreenWidth();
				int rightY = arrowTopY;
				if (this.slideDir > 0) {
					rightX -= this.config.getCenterX() >> 1;
					rightY += 30;
				} else if (this.slideDir < 0) {
					rightX -= this.config.getCenterX() >> 1;
					rightY -= 30;
				}

				GameUtil.drawRegion(gfx, rightSide, 0, 0, rightHalfW, rightSide.getHeight(), 0, rightX, rightY, Graphics.HCENTER | Graphics.VCENTER);
				int centerWorld = this.worldIndex;
				Image centerSide = GameUtil.getImage(new StringBuffer("/gate/l").append(centerWorld).append(".png").toString());
				int centerHalfW = centerSide.getWidth() >> 1;
				int centerX = this.config.getCenterX();
				int centerY = arrowTopY - 60;
				if (this.slideDir > 0) {
					centerX += this.config.getCenterX() >> 1;
					centerY += 30;
				} else if (this.slideDir < 0) {
					centerX -= this.config.getCenterX() >> 1;
					centerY += 30;
				}

				GameUtil.drawRegion(gfx, centerSide, centerHalfW, 0, centerHalfW, centerSide.getHeight(), 0, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
				drawMenuArrows(gfx, this.config.getCenterX(), arrowTopY - 60, centerHalfW + 20);

				int bottomWorld = (this.worldIndex + 2) % 4;
				Image bottomSide = GameUtil.getImage(new StringBuffer("/gate/l").append(bottomWorld).append(".png").toString());
				int bottomHalfW = bottomSide.getWidth() >> 1;
				int bottomX = this.config.getCenterX();
				int bottomY = arrowTopY + 60;
				if (this.slideDir > 0) {
					bottomX -= this.config.getCenterX() >> 1;
					bottomY -= 30;
				} else if (this.slideDir < 0) {
					bottomX += this.config.getCenterX() >> 1;
					bottomY -= 30;
				}

				GameUtil.drawRegion(gfx, bottomSide, bottomHalfW, 0, bottomHalfW, bottomSide.getHeight(), 0, bottomX, bottomY, Graphics.HCENTER | Graphics.VCENTER);
				// Stepping slideDir back to 0 here means the shifted layout is painted once per
				// key press.
				if (this.slideDir > 0) {
					--this.slideDir;
				} else if (this.slideDir < 0) {
					++this.slideDir;
				}

				this.paintButtons(gfx, (byte) 0, (byte) 1);
				break;
			case 23:
				this.drawFishList(gfx);
				break;
			case 20:
				this.drawPauseMenu(gfx);
				this.drawResult(gfx);
				break;
			case 101:
				// The intro page image sits at the top, and textPanel holds the text that
				// nextIntroPage laid out below it.
				GameUtil.fillScreen(gfx, 596039);
				GameUtil.drawImage(gfx, GameUtil.getImage(new StringBuffer("/jq").append(introIndex).append(".png").toString()), this.config.getCenterX(), 10, Graphics.HCENTER | Graphics.TOP);
				this.textPanel.paint(gfx);
				this.paintButtons(gfx, (byte) 6, (byte) -1);
		}

		// Runs after every phase, including those with no drawing case, so the canvas always
		// receives the buffer.
		flushBuffer(this.canvasGraphics);
	}

	/**
	 * Draws 10 animated fish with their names in a grid of 4 columns. Cells are (width - 30) / 4
	 * wide and (height - 60) / 3 tall. Wrapping after indices 3 and 7 gives rows of 4, 4 and 2. On
	 * a 240 px wide screen the cells are 52 px wide, and the first centre is at x 41.
	 */
	private void drawFishList(Graphics gfx) {
		this.drawHeader(gfx);

		int listBoxX = 10;
		int listBoxY = 35;

		gfx.setColor(4413093);
		gfx.fillRect(listBoxX, listBoxY, this.width - listBoxX - 10, this.height - 60);
		gfx.setColor(115122);
		gfx.drawRect(listBoxX, listBoxY, this.width - listBoxX - 10, this.height - 60);

		int gridX = 15;
		int gridY = 35;
		int cellW = (this.width - gridX - 15) / 4;
		int cellH = (this.height - 60) / 3;
		int startX = gridX + cellW / 2;
		int curX = gridX + cellW / 2;
		int curY = gridY + 20;

		// The post-increment tests the old value. At 100, fishTick becomes 101 and is then set to
		// 0, so it takes the values 0 to 100.
		if (this.fishTick++ == 100) {
			this.fishTick = 0;
		}

		// row is the fish index 0 to 9, not a grid row.
		for (int row = 0; row < 10; ++row) {
			Image fish = GameUtil.getImage(new StringBuffer("/fish/pf").append(row).append(".png").toString());
			int fishW = fish.getWidth() / 2;
			int fishH = fish.getHeight();
			gfx.setColor(0);
			gfx.fillRect(curX - fishW / 2, curY - fishH / 2, fishW, fishH);
			gfx.setColor(10179410);
			gfx.drawRect(curX - fishW / 2, curY - fishH / 2, fishW, fishH);
			// Each fish image holds two frames side by side. fishTick / 2 % 2 switches between
			// them every 2 paints: ticks 0 and 1 show frame 0, and ticks 2 and 3 show frame 1.
			GameUtil.drawRegion(gfx, fish, fishW * (this.fishTick / 2 % 2), 0, fishW, fishH, 0, curX, curY, Graphics.HCENTER | Graphics.VCENTER);
			Image fishNames = GameUtil.getImage("/fish/fishname.png");
			int nameW = fishNames.getWidth();
			// fishname.png is split into 10 equal strips, and strip i names fish i. It is drawn 25
			// px below the fish centre.
			int nameH = fishNames.getHeight() / 10;
			GameUtil.drawRegion(gfx, fishNames, 0, nameH * row, nameW, nameH, 0, curX, curY + 25, Graphics.HCENTER | Graphics.TOP);
			if (row % 4 == 3) {
				curX = startX;
				curY += cellH;
			} else {
				curX += cellW;
			}
		}

		this.paintButtons(gfx, (byte) -1, (byte) 1);
	}

	/**
	 * Moves to the next intro page, or ends the intro. If Backdrop.messages is empty, the first
	 * call clamps introIndex to -1 and goes straight to the main menu.
	 */
	private void nextIntroPage() {
		++introIndex;
		if (introIndex >= Backdrop.messages.length) {
			introIndex = Backdrop.messages.length - 1;
			this.setState((byte) 3);
		} else {
			Image storyImage = GameUtil.getImage(new StringBuffer("/jq").append(introIndex).append(".png").toString());
			// The text box starts 25 px below the page image and keeps 15 px side margins and 20
			// px at the bottom. On a 240x320 screen with a 100 px image, the box is at y 125, 210
			// wide and 175 tall.
			textPanel.layoutText(Backdrop.messages[introIndex], config.getFont(), 15, storyImage.getHeight() + 25, width - 30, height - storyImage.getHeight() - 25 - 20, 0);
			textPanel.startTyping((byte) 1);
			textPanel.setColor(0xffffff);
			textPanel.setAlign(0);
		}
	}

	/**
	 * Lays out the world's 18 gates in rows of 5, wrapping when level % 5 == 4, so the rows hold
	 * 5, 5, 5 and 3. Columns are screenWidth / 6 apart starting one column in, and rows are 58 px
	 * apart from y 65. On a 240 px screen the columns sit at x 40, 80, 120, 160 and 200.
	 */
	private void drawGateMap(Graphics gfx) {
		Image bg = GameUtil.getImage("/gatebj.png");
		GameUtil.drawImage(gfx, bg, 0, 0, 0);
		Image mapTitle = GameUtil.getImage("/gate/gak.png");
		GameUtil.drawImage(gfx, mapTitle, this.config.getCenterX(), 10, Graphics.HCENTER | Graphics.TOP);
		int cellSize = Config.getInstance().getScreenWidth() / 6;
		int startX = cellSize;
		int curX = cellSize;
		int curY = 65;

		for (int level = 0; level < 18; ++level) {
			// A best score of -1 draws the locked icon gk2 with no number or stars. Unlocked gates
			// show gk1 when selected and gk0 otherwise, then the 1-based number and
			// gateStars[level] stars 10 px apart.
			if (this.gateStatus[level] != -1) {
				if (this.selectedGate == level) {
					GameUtil.drawImage(gfx, GameUtil.getImage("/gate/gk1.png"), curX, curY + 5, Graphics.HCENTER | Graphics.VCENTER);
				} else {
					GameUtil.drawImage(gfx, GameUtil.getImage("/gate/gk0.png"), curX, curY + 5, Graphics.HCENTER | Graphics.VCENTER);
				}

				Image other7 = GameUtil.getImage("/other/other7.png");
				GameUtil.drawNumber(gfx, other7, false, level + 1, curX, curY, Graphics.VCENTER | Graphics.HCENTER);

				for (int s = 0; s < this.gateStars[level]; ++s) {
					GameUtil.drawImage(gfx, GameUtil.getImage("/star.png"), curX - 10 + s * 10, curY + 19, Graphics.HCENTER | Graphics.TOP);
				}
			} else {
				GameUtil.drawImage(gfx, GameUtil.getImage("/gate/gk2.png"), curX, curY, Graphics.HCENTER | Graphics.VCENTER);
			}

			// The selection frame gate0 is drawn for the selected gate even when it is locked.
			if (this.selectedGate == level) {
				GameUtil.drawImage(gfx, GameUtil.getImage("/gate/gate0.png"), curX, curY + 5, 0);
			}

			if (level % 5 == 4) {
				curX = startX;
				curY += 58;
			} else {
				curX += cellSize;
			}
		}

		this.paintButtons(gfx, (byte) 0, (byte) 1);
		this.paintBanner(gfx);
	}

	/**
	 * Shared by phases 14 and 20. In phase 20 it provides the layer drawResult paints over.
	 */
	private void drawPauseMenu(Graphics gfx) {
		if (this.paused) {
			Image menuBg = GameUtil.getImage("/gatebj.png");
			GameUtil.drawImage(gfx, menuBg, 0, 0, 0);
			int cx = width >> 1;
			int yPos = 80;

			// Bars start at y 80 and step 45 px, so 4 options sit at 80, 125, 170 and 215. The
			// selected one uses /fontbg1.png as its background.
			for (int sel = 0; sel < this.pauseOptions.length; ++sel) {
				int opt = this.pauseOptions[sel];
				boolean selected = sel == this.pauseIndex;
				Image pauseBar = GameUtil.getImage("/pause.png");
				int barW = pauseBar.getWidth();
				int barHeight = pauseBar.getHeight() / 4;
				if (selected) {
					GameUtil.drawImage(gfx, GameUtil.getImage("/fontbg1.png"), cx, yPos, Graphics.VCENTER | Graphics.HCENTER);
					GameUtil.drawRegion(gfx, pauseBar, 0, opt * barHeight, barW, barHeight, 0, cx, yPos, Graphics.VCENTER | Graphics.HCENTER);
				} else {
					GameUtil.drawImage(gfx, GameUtil.getImage("/fontbg.png"), cx, yPos, Graphics.VCENTER | Graphics.HCENTER);
					GameUtil.drawRegion(gfx, pauseBar, 0, opt * barHeight, barW, barHeight, 0, cx, yPos, Graphics.VCENTER | Graphics.HCENTER);
				}

				yPos += 45;
			}
		} else {
			this.gameScene.paint(gfx);
			this.paintButtons(gfx, (byte) 2, (byte) -1);
		}

	}

	/**
	 * Expects result 0 or 1, because it picks the top or bottom half of /other/result.png.
	 * word.png has 3 label strips: strip 1 labels the current score, and on a win strip 0 labels
	 * the best score above it and strip 2 labels the stars below. Labels are right-aligned at
	 * centerX, and values start at centerX + 5.
	 */
	private void drawResult(Graphics graphics) {
		Backdrop.draw(graphics);
		int centerX = this.config.getCenterX();
		Image scoreImg = GameUtil.getImage("/other/result.png");
		int scoreW = scoreImg.getWidth();
		int halfH = scoreImg.getHeight() / 2;
		GameUtil.drawRegion(graphics, scoreImg, 0, this.result * halfH, scoreW, halfH, 0, centerX, 100, Graphics.BOTTOM | Graphics.HCENTER);
		Image bgFont = GameUtil.getImage("/banner.png");
		int fontY = 100 + bgFont.getHeight() / 2;
		GameUtil.drawImage(graphics, bgFont, centerX, fontY, Graphics.HCENTER | Graphics.VCENTER);
		Image wordImg = GameUtil.getImage("/other/word.png");
		int wordW = wordImg.getWidth();
		int wordH = wordImg.getHeight() / 3;
		GameUtil.drawRegion(graphics, wordImg, 0, wordH, wordW, wordH, 0, centerX, fontY, Graphics.VCENTER | Graphics.RIGHT);
		GameUtil.drawNumber(graphics, GameUtil.getImage("/other/other7.png"), false, this.gameScene.getScore(), centerX + 5, fontY, Graphics.VCENTER | Graphics.LEFT);
		if (this.result == 0) {
			GameUtil.drawRegion(graphics, wordImg, 0, 0, wordW, wordH, 0, centerX, fontY - wordH, Graphics.VCENTER | Graphics.RIGHT);
			GameUtil.drawNumber(graphics, GameUtil.getImage("/other/other7.png"), false, this.levelData.getBestScores()[this.worldIndex][this.selectedGate], centerX + 5, fontY - wordH, Graphics.VCENTER | Graphics.LEFT);
			GameUtil.drawRegion(graphics, wordImg, 0, wordH + wordH, wordW, wordH, 0, centerX, fontY + wordH, Graphics.VCENTER | Graphics.RIGHT);

			for (int s = 0; s < this.gameScene.getStars(); ++s) {
				GameUtil.drawImage(graphics, GameUtil.getImage("/star.png"), centerX + 5 + s * 10, fontY + wordH, Graphics.VCENTER | Graphics.LEFT);
			}
		}

		Image btn = GameUtil.getImage("/banner.png");
		int btnY = fontY + btn.getHeight() / 2;
		// The two button images sit at the left and right edges of the banner width, half a banner
		// height below its centre line.
		GameUtil.drawImage(graphics, GameUtil.getImage("/other/ui0.png"), centerX - btn.getWidth() / 2, btnY, Graphics.VCENTER | Graphics.LEFT);
		GameUtil.drawImage(graphics, GameUtil.getImage("/other/ui1.png"), centerX + btn.getWidth() / 2, btnY, Graphics.VCENTER | Graphics.RIGHT);
	}

	/**
	 * /menujt.png holds the left and right arrow halves. One random shake is added to the left
	 * arrow and subtracted from the right, so both move in or out together.
	 */
	private static void drawMenuArrows(Graphics graphics, int x, int y, int arrowSpan) {
		Image arrow = GameUtil.getImage("/menujt.png");
		int shake = GameUtil.randomInt(-1, 1);
		int halfW = arrow.getWidth() >> 1;
		GameUtil.drawRegion(graphics, arrow, 0, 0, halfW, arrow.getHeight(), 0, x - arrowSpan / 2 + shake, y, Graphics.HCENTER | Graphics.VCENTER);
		GameUtil.drawRegion(graphics, arrow, halfW, 0, halfW, arrow.getHeight(), 0, x + arrowSpan / 2 - shake, y, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * /menuf.png is split into 7 equal strips, and row selects one. Both the main menu option
	 * values and the drawHeader titles index it.
	 */
	private static void drawMenuItem(Graphics graphics, int row, int x, int y) {
		Image menuImg = GameUtil.getImage("/menuf.png");
		int rowHeight = menuImg.getHeight() / 7;
		GameUtil.drawRegion(graphics, menuImg, 0, rowHeight * row, menuImg.getWidth(), rowHeight, 0, x, y, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Always draws the common background. A title strip is added only for phases 4 and 23 (strip
	 * 2) and phases 5 and 15 (strip 3).
	 */
	private void drawHeader(Graphics gfx) {
		Image commbg = GameUtil.getImage("/commbg.png");
		GameUtil.drawImage(gfx, commbg, 0, 0, 0);
		int headerIndex = -1;
		switch (this.phase) {
			case 4:
				headerIndex = 2;
				break;
			case 5:
			case 15:
				headerIndex = 3;
				break;
			case 23:
				headerIndex = 2;
		}

		if (headerIndex != -1) {
			GameUtil.drawImage(gfx, GameUtil.getImage("/fontbg.png"), this.width >> 1, 20, Graphics.VCENTER | Graphics.HCENTER);
			drawMenuItem(gfx, headerIndex, this.width >> 1, 20);
		}
	}

	/**
	 * phase is assigned before the switch, so code run from a case sees the new phase. Every call,
	 * even to the same phase, ends with GameUtil.clearCache and System.gc.
	 */
	public final void setState(byte state) {
		this.phase = state;
		switch (this.phase) {
			case 3:
				this.setPaused(false);
				break;
			case 4:
				// textPanel is created on first use and then shared by help, about and the intro.
				if (this.textPanel == null) {
					this.textPanel = new PagedText();
				}

				this.textPanel.layoutText(this.config.getHelpText(), this.config.getFont(), 25, 45, this.width - 40, this.height - 80, 3);
				this.textPanel.setColor(0xffffff);
				this.textPanel.setAlign(0);
				break;
			case 5:
				if (this.textPanel == null) {
					this.textPanel = new PagedText();
				}

				this.textPanel.layoutText(this.config.getAboutText(), this.config.getFont(), 25, 45, this.width - 40, this.height - 80, 0);
				this.textPanel.setColor(0xffffff);
				this.textPanel.setAlign(0);
				break;
			case 13:
				// Reset here so the first loading tick in update passes 0 to gameScene.load.
				this.loadProgress = 0;
				break;
			case 14:
				// Entering play through setState clears the previous result and any pause. The
				// direct phase assignments elsewhere skip this.
				this.result = -1;
				this.setPaused(false);
				break;
			case 16:
				// Taken when the gate map opens, so drawGateMap reads the world chosen in phase
				// 29.
				this.gateStatus = this.levelData.getBestScores()[this.worldIndex];
				this.gateStars = this.levelData.getBestStars()[this.worldIndex];
				break;
			case 18:
				showPromoText();
				break;
			case 101:
				// Set to -1 so the increment in nextIntroPage shows page 0 first.
				introIndex = -1;
				this.nextIntroPage();
		}

		GameUtil.clearCache();
		System.gc();
	}

	public final void update() {
		switch (phase) {
			case 13:
				// Each tick passes the current percentage to load, then adds 10. From a
				// reset to 0 this takes 11 ticks (0, 10, ... 100), and the tick that sees 100
				// switches to play (14).
				gameScene.load(loadProgress);
				if (loadProgress >= 100) {
					loadProgress = 100;
					setState((byte) 14);
				} else {
					loadProgress += 10;
				}
				break;
			case 14:
				// While paused the game scene is not updated, so play stays frozen until
				// setPaused(false).
				if (paused) {
					break;
				}
				gameScene.update();
		}
	}

	/**
	 * Every pause or resume starts the list at option 0 and hides any exit prompt.
	 */
	private void setPaused(boolean paused) {
		this.paused = paused;
		pauseIndex = 0;
		this.setExitPrompt(false);
	}

	/**
	 * The value is read by the phase 20 keys and by drawResult, and setState(14) resets it to -1.
	 */
	public final void setResult(int result) {
		this.result = result;
	}

	public final int getResult() {
		return this.result;
	}
}
