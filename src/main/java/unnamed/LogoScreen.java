/*
 * Only handleKey moves past the sound prompt, and only after updateLogo has counted ten prompt
 * frames. The animation that follows frees its images and the image cache before updateLogo
 * reports it done. Screen size is read once from Config in the constructor, so Config must already
 * hold a positive width. drawExitPrompt, showPromoText and openUrl are separate helpers that share
 * that size.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Startup sequence driven once per frame by updateLogo: first a sound prompt
 * (STAGE_SOUND_PROMPT), then the logo animation (STAGE_LOGO_ANIMATION). updateLogo returns true
 * only when the animation has finished.
 */
public abstract class LogoScreen{
	// 分页文本，用于显示游戏推广信息
	private PagedText pageText = new PagedText();
	public Config config = Config.getInstance();
	private int screenWidth;
	private int screenHeight;
	
	private boolean exitPrompt = false;
	
	private byte stage = 110;
	private int logoIndex = 0;
	private int stageTimer = 0;
	private Image[] logoImages = new Image[3];
	private final byte STAGE_SOUND_PROMPT = 110;
	private final byte STAGE_LOGO_ANIMATION = 111;
	
	public LogoScreen() {
		screenWidth = config.getScreenWidth();
		screenHeight = config.getScreenHeight();
	}
	
	public final boolean isExitPrompt() {
		return this.exitPrompt;
	}
	public final void setExitPrompt(boolean exitPrompt) {
		this.exitPrompt = exitPrompt;
	}
	
	/**
	 * 显示退出提示信息
	 * 
	 * @param g
	 */
	public final void drawExitPrompt(Graphics g) {
		// The confirm and back labels swap corners with isSoundMuted, matching the yes/no layout
		// of the sound prompt.
		if(this.exitPrompt) {
			g.setFont(config.getFont());
			GameUtil.fillScreen(g, 0);
			g.setColor(0xffffff);
			g.drawString("Thoát Game?", (screenWidth >> 1), (screenHeight >> 1), Graphics.HCENTER | Graphics.TOP);
			if(config.isSoundMuted()) {
				g.drawString("Trở Lại", 0, (screenHeight - 8), Graphics.LEFT | Graphics.BOTTOM);
				g.drawString("OK", screenWidth, (screenHeight - 8), Graphics.RIGHT | Graphics.BOTTOM);
			} else {
				g.drawString("OK", 0, (screenHeight - 8), Graphics.LEFT | Graphics.BOTTOM);
				g.drawString("Trở Lại", screenWidth, (screenHeight - 8), Graphics.RIGHT | Graphics.BOTTOM);
			}
		}
	}
	
	/**
	 * 显示推广信息
	 */
	public final void showPromoText() {
		if (config.isShowPromo()) {
			// 显示游戏推广
			if (pageText == null) {
				pageText = new PagedText();
			}
            // On a 240x320 screen the box sits at (10, 106) and is 220x160, with the lines centred
            // (align 2).
            pageText.layoutText("更多精彩游戏\n尽在游戏频道\nwap.games.example", Font.getDefaultFont(), 10, screenHeight/3,
                    screenWidth-20, screenHeight/2, 0);
            pageText.setColor(0xffffff);
            pageText.setAlign(2);
		} else {
			GameCanvas.stop();
		}
	}
	
	/**
	 * 打开指定网址的网页，之后退出程序
	 * 
	 * @param url
	 */
	public final void openUrl(String url, boolean autoQuit) {
		// The finally block destroys the MIDlet and stops GameCanvas on every exit from the try,
		// including exceptions other than ConnectionNotFoundException.
		try {
			Config.getInstance().getMidlet().platformRequest(url);
			config.getMidlet().notifyDestroyed();
			GameCanvas.stop();
		} catch (ConnectionNotFoundException e) {
			config.getMidlet().notifyDestroyed();
			GameCanvas.stop();
		} finally {
			config.getMidlet().notifyDestroyed();
			GameCanvas.stop();
		}
	}
	
	public final void handleKey(int keyState) {
		if (stage != STAGE_SOUND_PROMPT) {
			return;
		}
		// stageTimer reaches 10 only after updateLogo has drawn ten prompt frames, so keys pressed
		// before the yes/no choices appear are ignored.
		if (stageTimer < 10) {
			return;
		}
		// 选择开启声音
		if (GameUtil.hasFlag(keyState, 32768)) {
			// Bit 32768 turns sound on and, below, bit 65536 turns it off. Either choice resets
			// both counters so the animation starts at its first step. Music plays only on screens
			// wider than 129 pixels.
			Config.getAudioPlayer().setEnabled(true);
			if (screenWidth > 129) {
				Config.getAudioPlayer().play("/bbx/sound1.mid", 1);
			}
			logoIndex = 0;
			stageTimer = 0;
			stage = STAGE_LOGO_ANIMATION;
		// 选择关闭声音
		} else if (GameUtil.hasFlag(keyState, 65536)) {
			Config.getAudioPlayer().setEnabled(false);
			logoIndex = 0;
			stageTimer = 0;
			stage = STAGE_LOGO_ANIMATION;
		}
	}
	
	public final boolean updateLogo(Graphics g, boolean enableSound) {
		if (stage == STAGE_SOUND_PROMPT) {
			// 始终询问是否开启声音
			int askSound = 1;
			GameUtil.fillScreen(g, 0);
			// On screens 160 pixels high or less the logo sits 5 pixels from the top. Otherwise it
			// is centred on (screenHeight - 40) / 2, because - binds before >>, which gives y 140
			// on a 320-pixel screen.
			if(Config.getInstance().getScreenHeight() <= 160) {
				GameUtil.drawImage(g, GameUtil.getImage("/bbx/gamelogo.png"),
						screenWidth >> 1, 5, Graphics.HCENTER | Graphics.TOP);
			} else {
				GameUtil.drawImage(g, GameUtil.getImage("/bbx/gamelogo.png"),
						screenWidth >> 1, screenHeight - 40 >> 1, Graphics.HCENTER | Graphics.VCENTER);
			}
			if (stageTimer < 10) {
				++stageTimer;
				return false;
			}
			if (askSound == 0) {
				stageTimer = 0;
				stage = STAGE_LOGO_ANIMATION;
			} else {
				// Bottom of the prompt image, 7 pixels above the top of the yes/no row. A
				// 20-pixel-high no.png on a 320-pixel screen gives 293.
				int promptBottom = (screenHeight - GameUtil.getImage("/bbx/no.png").getHeight()) - 7;
				GameUtil.drawImage(g, GameUtil.getImage("/bbx/soundask.png"),
						config.getCenterX(), promptBottom, Graphics.HCENTER | Graphics.BOTTOM);
				Image line = GameUtil.getImage("/bbx/xian.png");
				// When xian.png cannot be loaded, three one-pixel lines in different colours draw
				// the divider instead.
				if (line != null) {
					g.drawImage(GameUtil.getImage("/bbx/xian.png"),
							0, promptBottom + 3, Graphics.LEFT | Graphics.BOTTOM);
				} else {
					g.setColor(0xb9cdcc);
					g.drawLine(0, promptBottom + 1, screenWidth, promptBottom + 1);
					g.setColor(0x0588c0);
					g.drawLine(0, promptBottom + 2, screenWidth, promptBottom + 2);
					g.setColor(0x11405f);
					g.drawLine(0, promptBottom + 3, screenWidth, promptBottom + 3);
				}
				if (Config.getInstance().isSoundMuted()) {
					GameUtil.drawImage(g, GameUtil.getImage("/bbx/no.png"),
							0, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
					GameUtil.drawImage(g, GameUtil.getImage("/bbx/yes.png"),
							screenWidth, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
				} else {
					GameUtil.drawImage(g, GameUtil.getImage("/bbx/yes.png"),
							0, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
					GameUtil.drawImage(g, GameUtil.getImage("/bbx/no.png"),
							screenWidth, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
				}
			}
			return false;
		} else {
			// 满屏黑色背景
			if (screenWidth < 129) {
				// On narrow screens logo0, logo1 and logo2 are shown in turn, and stageTimer
				// restarts at each step. So logo0 shows for 14 frames and the other two for 15
				// each. The 45th frame clears the cache and returns true without drawing.
				GameUtil.fillScreen(g, 0);
				if (++stageTimer == 15) {
					++logoIndex;
					stageTimer = 0;
				}
				if (logoIndex >= 3) {
					logoIndex = 2;
					stageTimer = 0;
					GameUtil.clearCache();
					System.gc();
					return true;
				}
				g.drawImage(GameUtil.getImage("/bbx/logo" + logoIndex + ".png"),
						screenWidth >> 1, screenHeight - 40 >> 1, Graphics.HCENTER | Graphics.VCENTER);
			} else {
				GameUtil.drawImage(g, GameUtil.getImage("/bbx/bg.png"),
						config.getCenterX(), config.getCenterY(), Graphics.HCENTER | Graphics.VCENTER);
				switch (logoIndex) {
					case 0:
						logoImages[0] = GameUtil.getImage("/bbx/logo2.png");
						logoImages[1] = GameUtil.getImage("/bbx/logo0.png");
						logoImages[2] = GameUtil.getImage("/bbx/logo1.png");
						++stageTimer;
						// After 10 frames all three slots switch to logo50 for the rest of this
						// frame, and step 1 begins.
						if (stageTimer == 10) {
							++logoIndex;
							stageTimer = 0;
							logoImages[0] = GameUtil.getImage("/bbx/logo50.png");
							logoImages[1] = GameUtil.getImage("/bbx/logo50.png");
							logoImages[2] = GameUtil.getImage("/bbx/logo50.png");
						}
						break;
					case 1:
						// Slots alternate between logo51 and logo52 by frame parity, with slot 1
						// in the opposite phase; at stageTimer 3 they show logo52, logo51, logo52.
						// Slot 0 settles on logo4 after 15 frames and slot 1 on logo2 after 20.
						// The step ends at 25.
						logoImages[0] = (stageTimer > 15 ? GameUtil.getImage("/bbx/logo4.png")
								: GameUtil.getImage("/bbx/logo5" + (stageTimer % 2 + 1) + ".png"));
						logoImages[1] = (stageTimer > 20 ? GameUtil.getImage("/bbx/logo2.png")
								: GameUtil.getImage("/bbx/logo5" + ((stageTimer + 1) % 2 + 1) + ".png"));
						logoImages[2] = GameUtil.getImage("/bbx/logo5" + (stageTimer % 2 + 1) + ".png");
						++stageTimer;
						if (stageTimer == 25) {
							++logoIndex;
							stageTimer = 0;
						}
						break;
					case 2:
						logoImages[0] = GameUtil.getImage("/bbx/logo4.png");
						logoImages[1] = GameUtil.getImage("/bbx/logo2.png");
						logoImages[2] = GameUtil.getImage("/bbx/logo3.png");
						break;
				}
				// Slots are 71 pixels apart on screens exactly 240 or at least 360 wide, otherwise
				// 51. At 240 the centres fall at x 49, 120 and 191.
				int slotSpacing = ((screenWidth == 240 || (screenWidth >= 360)) ? 71 : 51);
				GameUtil.drawImage(g, logoImages[0],
						(screenWidth >> 1) - slotSpacing, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				GameUtil.drawImage(g, logoImages[1],
						screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				GameUtil.drawImage(g, logoImages[2],
						((screenWidth >> 1) + slotSpacing), screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				// The && leaves the counter untouched during steps 0 and 1. The frame that enters
				// step 2 already counts as 1, so the final images stay for nine more frames. The
				// slot references are then dropped so the cleared cache can release them.
				if (logoIndex == 2 && ++stageTimer == 10) {
					GameUtil.clearCache();
					logoImages[0] = (logoImages[1] = (logoImages[2] = null));
					System.gc();
					return true;
				}
			}
			return false;
		}
	}
	
}
