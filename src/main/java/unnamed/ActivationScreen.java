package unnamed;

import com.valroto.birds.GameScreen;
import javax.microedition.lcdui.Graphics;

/**
 * Buys a feature by SMS through SmsActivator. Shown in place of the screen that asks for it: the
 * left soft key sends one SMS, the right soft key goes back to that screen.
 */
public final class ActivationScreen extends GameScreen {

	public static final ActivationScreen instance = new ActivationScreen();

	private final SmsActivator activator = new SmsActivator();
	private GameScreen caller = null;
	private int feature = 0;
	// 上次发送的结果文字
	private String message = null;

	/**
	 * True once the stored count of sends has reached the feature's limit.
	 */
	public final boolean isReady(int feature) {
		activator.select(feature);
		return SmsActivator.resultCode >= SmsActivator.statusCode;
	}

	public final void activate(int feature, GameScreen screen) {
		this.feature = feature;
		this.caller = screen;
		this.message = null;
		activator.select(feature);
		GameCanvas.setScreen(this);
	}

	public final void onKeyPressed(int keyCode) {
		if (GameUtil.hasFlag(keyCode, 32768)) {
			message = activator.activate() == 0 ? SmsActivator.successText : SmsActivator.failureText;
		} else if (GameUtil.hasFlag(keyCode, 65536)) {
			GameCanvas.setScreen(caller);
		}
	}

	public final boolean onKeyHeld(int keyCode) {
		return false;
	}

	public final void update() {
	}

	public final boolean isFinished() {
		return false;
	}

	public final void paint(Graphics g) {
		GameUtil.drawImage(g, GameUtil.getImage("/commbg.png"), 0, 0, 0);
		g.setFont(config.getFont());
		g.setColor(0xffffff);
		g.drawString(activator.texts[feature], width >> 1, 80, Graphics.HCENTER | Graphics.TOP);
		// sends so far against those needed
		g.drawString(SmsActivator.resultCode + " / " + SmsActivator.statusCode, width >> 1, 110, Graphics.HCENTER | Graphics.TOP);
		if (message != null) {
			g.drawString(message, width >> 1, 140, Graphics.HCENTER | Graphics.TOP);
		}
		paintButtons(g, (byte) 5, (byte) 1);
	}
}
