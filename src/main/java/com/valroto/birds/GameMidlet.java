package com.valroto.birds;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Config;
import unnamed.GameCanvas;

/**
 * The start: sets the screen size, puts the menu screen on its startup sequence and runs the game
 * loop.
 */
public final class GameMidlet extends MIDlet {

	private static GameCanvas gameLoop = null;

	protected void startApp() {
		// startApp comes again when the platform resumes the MIDlet; the game is made only once.
		if (gameLoop != null) {
			return;
		}
		Config.getInstance().setScreenWidth(240);
		Config.getInstance().setScreenHeight(320);
		gameLoop = new GameCanvas(this);
		MenuScreen menu = new MenuScreen();
		menu.setState((byte) 1);
		GameCanvas.setScreen(menu);
		Display.getDisplay(this).setCurrent(gameLoop);
		new Thread(gameLoop).start();
	}

	/**
	 * The platform hides the game: pause it, as GameCanvas.hideNotify does.
	 */
	protected void pauseApp() {
		gameLoop.setPaused(true);
	}

	protected void destroyApp(boolean unconditional) {
		GameCanvas.stop();
	}

	/**
	 * Ends the loop; the loop then ends the MIDlet.
	 */
	public static void quit() {
		GameCanvas.stop();
	}

	public static GameCanvas getGameLoop() {
		return gameLoop;
	}
}
