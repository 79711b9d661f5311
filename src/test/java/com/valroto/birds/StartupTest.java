/*
 * Drives a fresh start through the sound question, logo, cover story and menu, pressing keys
 * through Phone and checking MenuScreen's phase after each.
 */
package com.valroto.birds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.Config;

public class StartupTest {

	@Test
	public void startShowsTheSoundQuestionThenLogoCoverStoryAndMenu() throws Exception {
		Phone.start();
		MenuScreen menu = (MenuScreen) Phone.screen();
		// Keys are pressed only once the display shows the game loop.
		Phone.waitFor(() -> Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() == GameMidlet.getGameLoop());
		assertEquals(1, menu.phase);
		// the question takes no key before it is shown
		Phone.press(Phone.SOFT_LEFT);
		Phone.frames(10);
		assertEquals(1, menu.phase);
		Phone.press(Phone.SOFT_LEFT);
		// This second press, after the question is shown, turns sound on, read from the player's
		// private enabled field.
		assertTrue((Boolean) Phone.field(Config.getAudioPlayer().getClass(), "enabled").get(Config.getAudioPlayer()));
		Phone.frames(20);
		assertEquals("the logo runs", 1, menu.phase);
		Phone.waitFor(() -> menu.phase == 2);
		Phone.press(Phone.LEFT);
		// LEFT in phase 2 starts the cover story, phase 101.
		assertEquals(101, menu.phase);
		// one page a press of fire or 5, then the menu
		for (int page = 1; page < Backdrop.messages.length; page++) {
			// Fire and '5' alternate so that each is shown to turn a page.
			Phone.press(page % 2 == 0 ? Phone.FIRE : '5');
			assertEquals(101, menu.phase);
		}
		Phone.press(Phone.FIRE);
		// The press after the last page opens the menu, phase 3.
		assertEquals(3, menu.phase);
	}
}
