package com.valroto.birds;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.GameCanvas;

/**
 * Test helper: starts the game in the emulator with no window, as the phone starts it, and presses
 * its keys through the emulator's display.
 */
public final class Phone {

	public static final int UP = -1;
	public static final int DOWN = -2;
	public static final int LEFT = -3;
	public static final int RIGHT = -4;
	public static final int FIRE = -5;
	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;

	public static void start() throws Exception {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
				"--resizableDevice", "240", "320", "com.valroto.birds.GameMidlet"});
		waitFor(() -> GameMidlet.getGameLoop() != null && screen() != null);
	}

	/**
	 * Starts the game and answers the sound question with soundKey, then goes through the logo,
	 * the cover and the story pages to the main menu.
	 */
	public static MenuScreen startToMenu(int soundKey) throws Exception {
		start();
		MenuScreen menu = (MenuScreen) screen();
		frames(12);
		press(soundKey);
		waitFor(() -> menu.phase == 2);
		press(FIRE);
		while (menu.phase == 101) {
			press(FIRE);
		}
		assertTrue(menu.phase == 3);
		return menu;
	}

	public static GameScreen screen() throws Exception {
		return (GameScreen) field(GameCanvas.class, "screen").get(null);
	}

	public static Field field(Class type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/**
	 * A key pressed and released; waits until the game loop has taken it, and two frames more.
	 */
	public static void press(int keyCode) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		waitFor(() -> field(GameCanvas.class, "newKeys").getInt(GameMidlet.getGameLoop()) == 0);
		frames(2);
	}

	/**
	 * A key held for some frames: the game takes it once a frame meanwhile.
	 */
	public static void hold(int keyCode, int frames) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		frames(frames);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		frames(3);
	}

	public static void frames(int count) throws InterruptedException {
		Thread.sleep(count * 100L);
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
