/*
 * Plays gates through the emulator on one game, each step going on from where the one before
 * stopped. It turns the four worlds and picks gates, wins gate 0 with a launched bird, checks the
 * win in SaveData and in a fresh SaveData read from the store, loses gate 1 and retries it, then
 * tries the pause menu. Start Game needs the SMS purchase, which startAndPay makes with two paid
 * sends. The helpers read MenuScreen, GameScene and Bird fields by reflection to follow phases and
 * the bird's state.
 */
package com.valroto.birds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

import unnamed.Bird;
import unnamed.MapCamera;

/**
 * Name order matters: step2 loads gate 0, step3 plays it, and step4 reads the win step3 saved.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

	private static MenuScreen menu;

	/**
	 * Start Game is behind the purchase: the test pays through the test-only SMS connection.
	 */
	@BeforeClass
	public static void startAndPay() throws Exception {
		menu = Phone.startToMenu(Phone.SOFT_RIGHT);
		Connection.paid = true;
		// FIRE opens the activation screen, two left soft keys make the two sends needed, and the
		// right soft key goes back to the menu.
		Phone.press(Phone.FIRE);
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.SOFT_RIGHT);
	}

	private static int field(String name) throws Exception {
		// Reads a private int field of the menu, such as worldIndex or selectedGate.
		return Phone.field(MenuScreen.class, name).getInt(menu);
	}

	private static GameScene scene() throws Exception {
		return (GameScene) Phone.field(MenuScreen.class, "gameScene").get(menu);
	}

	private static Bird bird() throws Exception {
		return (Bird) Phone.field(GameScene.class, "bird").get(scene());
	}

	private static void playGate() throws Exception {
		// FIRE on the gate map starts loading, phase 13; play begins at phase 14, and state 0 is a
		// bird ready to aim.
		Phone.press(Phone.FIRE);
		assertEquals(13, menu.phase);
		Phone.waitFor(() -> menu.phase == 14);
		Phone.waitFor(() -> bird().getState() == 0);
	}

	/**
	 * Each bird pulled one step up and let go: it falls at the slingshot and is used up.
	 */
	private static void wasteBirds() throws Exception {
		// Runs until play ends; after the last bird no bird becomes ready, so the wait also ends
		// on a phase change, the result screen.
		while (menu.phase == 14) {
			Phone.waitFor(() -> bird().getState() == 0 || menu.phase != 14);
			Phone.press(Phone.UP);
			Phone.press(Phone.FIRE);
			// Twenty frames of 100 ms for the bird to fall and be used up.
			Phone.frames(20);
		}
	}

	@Test
	public void step1_worldSelectTurnsTheFourWorldsAndGoesBack() throws Exception {
		Phone.press(Phone.FIRE);
		assertEquals(29, menu.phase);
		// LEFT counts the world up and RIGHT down, wrapping over four: 0 LEFT gives 1, two RIGHTs
		// give 0 and then 3, and later LEFT from 3 wraps to 0.
		Phone.press(Phone.LEFT);
		assertEquals(1, field("worldIndex"));
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		assertEquals(3, field("worldIndex"));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(3, menu.phase);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.FIRE);
		assertEquals(16, menu.phase);
		// The right soft key on the gate map goes back to world select.
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(29, menu.phase);
		Phone.press(Phone.FIRE);
		assertEquals(16, menu.phase);
		assertEquals(0, field("worldIndex"));
	}

	@Test
	public void step2_gateMapShowsTheLockedBannerAndLoadsAnOpenGate() throws Exception {
		// Gates turn the other way, wrapping over 18: LEFT from 0 gives 17, two RIGHTs give 0 and
		// then 1.
		Phone.press(Phone.LEFT);
		assertEquals(17, field("selectedGate"));
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		assertEquals(1, field("selectedGate"));
		Phone.press(Phone.FIRE);
		// Gate 1 is locked with -1 in SaveData, so FIRE shows banner 1 instead of loading.
		assertEquals(1, menu.getBannerType());
		Phone.press(Phone.LEFT);
		assertEquals("the banner takes the keys", 1, field("selectedGate"));
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(-1, menu.getBannerType());
		// Back on gate 0, the first gate and open.
		Phone.press(Phone.LEFT);
		playGate();
	}

	@Test
	public void step3_aLaunchedBirdFliesBreaksThePieceAndTheNextBirdComes() throws Exception {
		Bird bird = bird();
		// the first bird is let go with no pull forward and is used up at the slingshot
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		// State 8 while the bird falls, then 0 when the next bird waits at the slingshot, at
		// catPos[0] in world coordinates.
		Phone.waitFor(() -> bird.getState() == 8);
		Phone.waitFor(() -> bird.getState() == 0);
		assertEquals(MapCamera.catPos[0], bird.getScreenX() + MapCamera.scrollX);
		// the second is pulled back all the way and launched level
		Phone.hold(Phone.LEFT, 35);
		Phone.press(Phone.FIRE);
		// State 1 is the bird in flight right after the launch.
		assertEquals(1, bird.getState());
		int scrollX = MapCamera.scrollX;
		Phone.frames(5);
		assertTrue(Phone.field(GameScene.class, "trailCount").getInt(scene()) > 0);
		assertTrue("the camera follows", MapCamera.scrollX > scrollX);
		Phone.waitFor(() -> menu.phase == 20);
		// Result 0 is a win: GameScene finishes with 0 once no piece is left.
		assertEquals(0, menu.getResult());
		assertTrue(scene().getScore() > 0);
	}

	@Test
	public void step4_aWinIsSavedAndOpensTheNextGateAndALossOffersRetry() throws Exception {
		int score = scene().getScore();
		int stars = scene().getStars();
		assertTrue(stars >= 1 && stars <= 3);
		assertEquals(score, SaveData.getInstance().getBestScores()[0][0]);
		assertEquals(stars, SaveData.getInstance().getBestStars()[0][0]);
		// The win opened gate 1 by setting it to 0.
		assertEquals(0, SaveData.getInstance().getBestScores()[0][1]);
		// a gate's state survives a restart: the store read anew
		SaveData restarted = new SaveData();
		assertEquals(score, restarted.getBestScores()[0][0]);
		assertEquals(stars, restarted.getBestStars()[0][0]);
		assertEquals(0, restarted.getBestScores()[0][1]);
		assertEquals(-1, restarted.getBestScores()[0][2]);
		// The left soft key after a win goes on to the next gate.
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(1, field("selectedGate"));
		Phone.waitFor(() -> menu.phase == 14);
		wasteBirds();
		assertEquals(20, menu.phase);
		assertEquals(1, menu.getResult());
		// A loss saves nothing, so gate 1 keeps 0.
		assertEquals(0, SaveData.getInstance().getBestScores()[0][1]);
		// After a loss the left soft key retries the same gate.
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(() -> menu.phase == 14);
		assertEquals(1, field("selectedGate"));
		wasteBirds();
		// The right soft key leaves the result for the gate map.
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(16, menu.phase);
	}

	@Test
	public void step5_pauseOffersResumeSoundHelpAndTheMainMenu() throws Exception {
		playGate();
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(Phone.field(MenuScreen.class, "paused").getBoolean(menu));
		Bird bird = bird();
		// DOWN moves the pause cursor to item 1, the sound question; the next DOWN reaches help.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(7, menu.phase);
		Phone.press(Phone.SOFT_LEFT);
		// the first music player takes a while to make
		Phone.waitFor(() -> menu.phase == 14);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(4, menu.phase);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(14, menu.phase);
		assertTrue(Phone.field(MenuScreen.class, "paused").getBoolean(menu));
		// paused, the arrows move the pause cursor and not the bird
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		assertEquals(0, field("pauseIndex"));
		assertEquals(0, bird.getScreenY() - (MapCamera.getGroundLine() - MapCamera.scrollY));
		// FIRE on item 0 resumes play.
		Phone.press(Phone.FIRE);
		assertFalse(Phone.field(MenuScreen.class, "paused").getBoolean(menu));
		Phone.press(Phone.SOFT_LEFT);
		// UP and FIRE open banner 4, the main menu question; the right soft key closes it and play
		// goes on.
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertEquals(4, menu.getBannerType());
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(-1, menu.getBannerType());
		assertEquals(14, menu.phase);
		// The two FIREs end on the main menu, phase 3, with banner 4 gone.
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		assertEquals(3, menu.phase);
		assertNotEquals(4, menu.getBannerType());
	}
}
