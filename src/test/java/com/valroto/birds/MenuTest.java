/*
 * Walks the main menu through the emulator, on one game started with sound off. The steps cycle
 * the five items and cancel the exit question, turn the looping music on and off through
 * AudioPlayer's fields, scroll help and open about, and check PagedText's typing mode 2 on its own
 * image. The last two pause the game as the emulator does on a hidden window, then confirm exit
 * and wait for the MIDlet to end. Every step but the last leaves the menu at phase 3 for the next.
 */
package com.valroto.birds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import unnamed.AudioPlayer;
import unnamed.Config;
import unnamed.GameCanvas;
import unnamed.PagedText;

/**
 * Name order matters: step5 ends the MIDlet, so it has to run last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	private static MenuScreen menu;

	@BeforeClass
	public static void startWithSoundOff() throws Exception {
		// The right soft key answers the sound question with sound off, as the assert shows.
		menu = Phone.startToMenu(Phone.SOFT_RIGHT);
		assertFalse((Boolean) audio("enabled"));
	}

	private static Object audio(String name) throws Exception {
		// Reads a private field of the AudioPlayer that Config holds.
		return Phone.field(AudioPlayer.class, name).get(Config.getAudioPlayer());
	}

	private static int menuIndex() throws Exception {
		return Phone.field(MenuScreen.class, "menuIndex").getInt(menu);
	}

	private static void choose(int item) throws Exception {
		// At most five presses, one per item, so a cursor that never reaches the item fails the
		// assert. From item 3 to item 1 the cursor goes 4, 0, 1: three presses.
		for (int i = 0; i < 5 && menuIndex() != item; i++) {
			Phone.press(Phone.RIGHT);
		}
		assertEquals(item, menuIndex());
		Phone.press(Phone.FIRE);
	}

	@Test
	public void step1_leftAndRightCycleTheFiveItemsAndExitAsks() throws Exception {
		// From item 0, LEFT wraps to item 4 and RIGHT wraps back to 0.
		Phone.press(Phone.LEFT);
		assertEquals(4, menuIndex());
		Phone.press(Phone.RIGHT);
		assertEquals(0, menuIndex());
		for (int i = 1; i <= 5; i++) {
			// Key '6' moves the cursor like RIGHT: five presses from 0 give 1, 2, 3, 4, 0, hence i
			// % 5.
			Phone.press('6');
			assertEquals(i % 5, menuIndex());
		}
		choose(4);
		assertTrue(menu.isExitPrompt());
		// The right soft key cancels the exit question and stays on the menu.
		Phone.press(Phone.SOFT_RIGHT);
		assertFalse(menu.isExitPrompt());
		assertEquals(3, menu.phase);
	}

	@Test
	public void step2_soundOnStartsTheLoopingMusicAndOffStopsIt() throws Exception {
		choose(1);
		assertEquals(7, menu.phase);
		// Item 1 opens the sound question, phase 7; the left soft key turns sound on.
		Phone.press(Phone.SOFT_LEFT);
		// the first music player takes a while to make
		Phone.waitFor(() -> menu.phase == 3);
		assertTrue((Boolean) audio("enabled"));
		assertEquals("/bg.mid", audio("currentFile"));
		// A loop count of -1 is the looping the test name refers to.
		assertEquals(-1, audio("loopCount"));
		assertNotNull(audio("player"));
		choose(1);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(3, menu.phase);
		assertFalse((Boolean) audio("enabled"));
		// With sound off, the player is let go as well as disabled.
		assertNull(audio("player"));
	}

	@Test
	public void step3_helpScrollsAndAboutOpensAndBothGoBack() throws Exception {
		choose(2);
		assertEquals(4, menu.phase);
		assertTrue(menu.textPanel.canScrollDown());
		assertFalse(menu.textPanel.canScrollUp());
		// In help, UP moves the text on, so it can scroll up; DOWN brings it back to the top.
		Phone.press(Phone.UP);
		assertTrue(menu.textPanel.canScrollUp());
		Phone.press(Phone.DOWN);
		assertFalse(menu.textPanel.canScrollUp());
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(3, menu.phase);
		choose(3);
		assertEquals(5, menu.phase);
		assertFalse("the about text fits one page", menu.textPanel.canScrollDown());
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(3, menu.phase);
	}

	@Test
	public void step3b_typingModeTwoRevealsAWholeLineAPaint() throws Exception {
		// Drawn into a plain image, with no game loop: two lines of seven wide glyphs in a 120 by
		// 60 area.
		Image image = Image.createImage(120, 60);
		PagedText text = new PagedText();
		text.layoutText("MMMMMMM\nMMMMMMM", Font.getDefaultFont(), 0, 0, 120, 60, 0);
		text.startTyping((byte) 2);
		text.paint(image.getGraphics());
		text.paint(image.getGraphics());
		// mode 1 would show only the first glyph of the first line by now
		int lineHeight = Font.getDefaultFont().getHeight();
		// A strip 90 pixels wide from x 30 to 120 on the first line, past its first glyph, so a
		// mark here means more than that glyph is drawn.
		int[] pixels = new int[90 * lineHeight];
		image.getRGB(pixels, 0, 90, 30, 0, 90, lineHeight);
		boolean drawn = false;
		for (int i = 0; i < pixels.length; i++) {
			// The alpha byte is masked off; any pixel not white counts as drawn.
			drawn |= (pixels[i] & 0xffffff) != 0xffffff;
		}
		assertTrue(drawn);
	}

	@Test
	public void step4_hiddenWindowPausesAndAnyKeyResumes() throws Exception {
		// what the emulator does when its window is minimised
		MIDletBridge.getMIDletAccess().pauseApp();
		assertTrue((Boolean) Phone.field(GameCanvas.class, "paused").get(GameMidlet.getGameLoop()));
		// Holding a key for two frames ends the pause, and the menu stays at phase 3.
		Phone.hold('1', 2);
		assertFalse((Boolean) Phone.field(GameCanvas.class, "paused").get(GameMidlet.getGameLoop()));
		assertEquals(3, menu.phase);
	}

	@Test
	public void step5_exitConfirmedEndsTheMidlet() throws Exception {
		// Kept to see the MIDlet replaced once the game ends.
		Object game = MIDletBridge.getCurrentMIDlet();
		choose(4);
		// The left soft key confirms exit.
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
	}
}
