package com.valroto.birds;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameUtil;
import unnamed.LogoScreen;
import unnamed.PagedText;

/**
 * A screen that GameCanvas drives once per frame: update, then the keys, then paint. It holds the
 * off-screen buffers, the text panel, the banner and the soft-key labels.
 */
public abstract class GameScreen extends LogoScreen {

	// 软键文字，paintButtons按编号选取
	private static final String[] BUTTON_LABELS = {"OK", "Trở Lại", "Tạm Dừng", "Bật", "Tắt", "Gửi", "Tiếp"};

	protected int phase = 0;
	protected PagedText textPanel = new PagedText();
	protected int width = config.getScreenWidth();
	protected int height = config.getScreenHeight();
	protected Image backBuffer = Image.createImage(width, height);
	protected Image frontBuffer = Image.createImage(width, height);
	/**
	 * 0 draws into backBuffer, any other value into frontBuffer.
	 */
	protected int bufferMode = 0;

	private String bannerText = null;
	private int bannerType = -1;

	public abstract void update();

	/**
	 * Gets the held keys each frame; true keeps this frame's pressed keys from onKeyPressed.
	 */
	public abstract boolean onKeyHeld(int keyCode);

	public abstract void onKeyPressed(int keyCode);

	public abstract void paint(Graphics graphics);

	public abstract boolean isFinished();

	/**
	 * The banner takes the keys until closeBanner; type is what getBannerType returns meanwhile.
	 */
	public final void showBanner(String text, int type) {
		this.bannerText = text;
		this.bannerType = type;
	}

	/**
	 * The type of the banner shown, -1 for none.
	 */
	public final int getBannerType() {
		return this.bannerType;
	}

	public final void closeBanner() {
		this.bannerType = -1;
	}

	public final void paintBanner(Graphics g) {
		if (this.bannerType < 0) {
			return;
		}
		GameUtil.drawImage(g, GameUtil.getImage("/banner.png"), width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
		g.setFont(config.getFont());
		g.setColor(0xffffff);
		g.drawString(this.bannerText, width >> 1, height >> 1, Graphics.HCENTER | Graphics.BASELINE);
		// Banner 1 is dismissed with the left soft key alone.
		paintButtons(g, (byte) 0, (byte) (this.bannerType == 1 ? -1 : 1));
	}

	public final void setOffscreen(boolean offscreen) {
		this.bufferMode = offscreen ? 1 : 0;
	}

	/**
	 * Draws the soft-key labels by number: 0 OK, 1 back, 2 pause, 3 on, 4 off, 5 send, 6 next; -1
	 * draws none.
	 */
	public final void paintButtons(Graphics g, byte left, byte right) {
		g.setFont(config.getFont());
		g.setColor(0xffffff);
		if (left >= 0) {
			g.drawString(BUTTON_LABELS[left], 2, height - 2, Graphics.LEFT | Graphics.BOTTOM);
		}
		if (right >= 0) {
			g.drawString(BUTTON_LABELS[right], width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	/**
	 * Copies the buffer that paint drew into to the screen.
	 */
	public final void flushBuffer(Graphics g) {
		g.drawImage(bufferMode == 0 ? backBuffer : frontBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
	}
}
