/*
 * Checks the SMS purchase of Start Game through the emulator, on one game started once. step1
 * sends with the test connection unpaid and sees nothing counted. step2 sets it paid and sees each
 * send counted, until Start Game opens world select.
 */
package com.valroto.birds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

import unnamed.ActivationScreen;
import unnamed.SmsActivator;

/**
 * Name order runs step1 before step2; step2 begins on the menu where step1 leaves it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActivationTest {

	private static MenuScreen menu;

	@BeforeClass
	public static void startToMenu() throws Exception {
		menu = Phone.startToMenu(Phone.SOFT_LEFT);
	}

	private static Object message() throws Exception {
		// The text of the last send's result, null until a send is made.
		return Phone.field(ActivationScreen.class, "message").get(ActivationScreen.instance);
	}

	@Test
	public void step1_unpaidStartGameOpensActivationThatFailsAndGoesBack() throws Exception {
		// With no sends stored, Start Game opens the activation screen showing 0 of the 2 sends
		// needed.
		Phone.press(Phone.FIRE);
		assertSame(ActivationScreen.instance, Phone.screen());
		assertEquals(0, SmsActivator.resultCode);
		assertEquals(2, SmsActivator.statusCode);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(SmsActivator.failureText, message());
		assertEquals(0, SmsActivator.resultCode);
		// A new SmsActivator starts from the stored count, and the failed send left it at 0.
		assertEquals(0, new SmsActivator().counts[0]);
		Phone.press(Phone.SOFT_RIGHT);
		assertSame(menu, Phone.screen());
		assertEquals(3, menu.phase);
		Phone.press(Phone.FIRE);
		assertSame(ActivationScreen.instance, Phone.screen());
		Phone.press(Phone.SOFT_RIGHT);
		assertSame(menu, Phone.screen());
	}

	@Test
	public void step2_paidSendsAreCountedAndSavedUntilStartGameOpensWorldSelect() throws Exception {
		// The switch of the test SMS connection that makes sends succeed.
		Connection.paid = true;
		Phone.press(Phone.FIRE);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(SmsActivator.successText, message());
		assertEquals(1, SmsActivator.resultCode);
		// One send of two is not enough; the second brings resultCode to statusCode 2 and isReady
		// turns true.
		assertFalse(ActivationScreen.instance.isReady(0));
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(2, SmsActivator.resultCode);
		assertTrue(ActivationScreen.instance.isReady(0));
		assertEquals(2, new SmsActivator().counts[0]);
		// Counts are kept per feature: feature 1 stays at 0.
		assertEquals(0, new SmsActivator().counts[1]);
		// the first send of a feature takes line 1 of /1.txt, later sends line 2
		assertEquals(Arrays.asList("sms://8100 BIRDS 1", "sms://8100 BIRDS 2"), Connection.sent);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.FIRE);
		// Once ready, Start Game no longer stops at the activation screen and opens world select,
		// phase 29.
		assertSame(menu, Phone.screen());
		assertEquals(29, menu.phase);
	}
}
