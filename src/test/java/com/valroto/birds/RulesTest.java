/*
 * Checks game rules in a game started once through Phone: best scores and gate opening in
 * SaveData, how a gate's pieces stack and chain, the bird's pull and launch, camera following, and
 * a piece falling to the ground. Most tests share one static GameScene and read its private bird,
 * units and camera fields by reflection, so each of those tests reloads a gate with loadGate
 * before reading them.
 */
package com.valroto.birds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Bird;
import unnamed.MapCamera;
import unnamed.Unit;

/**
 * The rules under play, run in the started game.
 */
public class RulesTest {

	/**
	 * Built once in start and shared; each loadGate call overwrites its state.
	 */
	private static GameScene scene;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		// Phone.start must run first, since the scene is built on the screen Phone.screen returns.
		scene = new GameScene((MenuScreen) Phone.screen());
	}

	/**
	 * Loads a gate of world 0 into the scene and gives its bird.
	 */
	private static Bird loadGate(int gate) throws Exception {
		scene.setWorldIndex(0);
		scene.setLevelIndex(gate);
		// World and level are set before load; the gate index is zero-based, so loadGate(4) loads
		// gate 5.
		scene.load(0);
		// Read by reflection, so renaming GameScene's bird field breaks this helper only at run
		// time.
		return (Bird) Phone.field(GameScene.class, "bird").get(scene);
	}

	@Test
	public void aWinKeepsTheBestScoreAndStarsAndOpensOnlyTheNextGate() {
		SaveData save = new SaveData();
		save.saveWin(3, 0, 900, 2);
		// A lower second win on the same gate must not replace 900 or 2 stars.
		save.saveWin(3, 0, 500, 1);
		assertEquals(900, save.getBestScores()[3][0]);
		assertEquals(2, save.getBestStars()[3][0]);
		// Winning gate 0 opens gate 1 with score 0, while gate 2 stays closed at -1.
		assertEquals(0, save.getBestScores()[3][1]);
		assertEquals(-1, save.getBestScores()[3][2]);
		save.saveWin(3, 1, 700, 3);
		save.saveWin(3, 0, 800, 1);
		assertEquals("an open gate keeps its best score", 700, save.getBestScores()[3][1]);
		save.saveWin(3, 17, 300, 1);
		// A fresh SaveData reads 300 back, so saveWin stores the score beyond this instance.
		assertEquals(300, new SaveData().getBestScores()[3][17]);
	}

	@Test
	public void aGateStacksPiecesAtOneXAndChainsATwoDigitCode() throws Exception {
		// world 0, gate 5: "00 5,480 8,480 76,580 1,580 9,580"
		loadGate(4);
		Vector units = (Vector) Phone.field(GameScene.class, "units").get(scene);
		assertEquals(5, units.size());
		Unit base = (Unit) units.elementAt(0);
		// The first piece stands on the ground: its screen y is groundY minus scrollY.
		assertEquals(MapCamera.groundY - MapCamera.scrollY, base.getScreenY());
		// The next piece sits two pixels above the base's bounds[1].
		assertEquals(base.getBounds()[1] - 2, ((Unit) units.elementAt(1)).getScreenY());
		Unit chained = (Unit) units.elementAt(2);
		// Type 6 chains to type 7 through nextUnit, and the chain ends there.
		assertEquals(6, chained.getType());
		assertNotNull(chained.nextUnit);
		assertEquals(7, chained.nextUnit.getType());
		assertNull(chained.nextUnit.nextUnit);
		assertEquals(MapCamera.groundY - MapCamera.scrollY, chained.getScreenY());
		assertEquals(chained.getBounds()[1] - 2, ((Unit) units.elementAt(3)).getScreenY());
	}

	@Test
	public void thePullStaysInBoundsAndOnlyAPulledAimingBirdLaunches() throws Exception {
		Bird bird = loadGate(0);
		for (int type = 0; type < 3; type++) {
			bird.setBirdType(type);
		}
		// The bird is updated until it reaches state 0, the state in which the test pulls it.
		while (bird.getState() != 0) {
			bird.update();
		}
		assertFalse("no pull, no launch", bird.release());
		for (int i = 0; i < 40; i++) {
			bird.applyImpulse(2);
			bird.applyImpulse(1);
		}
		// Forty rounds of impulses 2 and 1 drive the pull to its limit, -30 in x.
		assertEquals(-30, bird.getPullX());
		for (int i = 0; i < 40; i++) {
			bird.applyImpulse(3);
		}
		assertEquals("pulled down, some forward pull stays", -6, bird.getPullX());
		for (int i = 0; i < 40; i++) {
			bird.applyImpulse(0);
			bird.applyImpulse(3);
		}
		assertEquals(0, bird.getPullX());
		// Back at pull x 0, release succeeds and puts the bird in state 1; a second release fails.
		assertTrue(bird.release());
		assertEquals(1, bird.getState());
		assertFalse(bird.release());
	}

	@Test
	public void theCameraFollowsABirdLaunchedHigh() throws Exception {
		Bird bird = loadGate(0);
		while (bird.getState() != 0) {
			scene.update();
		}
		for (int i = 0; i < 30; i++) {
			bird.applyImpulse(1);
		}
		scene.handleKey(16384);
		for (int i = 0; i < 15; i++) {
			scene.update();
		}
		// After fifteen updates scrollY must have moved up from 2000 - 320 and the bird still be
		// on screen.
		assertTrue(MapCamera.scrollY < 2000 - 320);
		assertTrue(bird.getScreenY() > 0);
	}

	@Test
	public void theCameraMovesAtMostItsSpeedAFrame() throws Exception {
		loadGate(0);
		MapCamera camera = (MapCamera) Phone.field(GameScene.class, "camera").get(scene);
		camera.setSpeed(10);
		camera.follow();
		int scrollX = MapCamera.scrollX;
		camera.follow();
		// With speed 10 the second follow moves scrollX exactly 10, so follow caps each step.
		assertEquals("the bird is far to the left", scrollX - 10, MapCamera.scrollX);
	}

	@Test
	public void aPieceThatFallsToTheGroundLosesItsStrength() {
		// code takes 1, then 9 (1 + 8), the two strengths the last check compares.
		for (byte code = 1; code <= 9; code += 8) {
			Unit base = Unit.create();
			Unit top = Unit.create();
			// The y returned by base.place is where top is placed.
			top.place(code, 600, base.place((byte) 2, 600, MapCamera.groundY));
			Vector units = new Vector();
			units.addElement(base);
			units.addElement(top);
			top.moveAlong(units, 1);
			assertEquals("it stands on the piece below", 0, top.getState());
			assertEquals(base.getBounds()[1] - 2, top.getScreenY());
			// Without the base, top has nothing below it and falls until it reaches the ground.
			units.removeElementAt(0);
			while (top.getScreenY() < MapCamera.groundY - MapCamera.scrollY) {
				top.moveAlong(units, 0);
			}
			// strength 9 becomes 1; strength 1 becomes 0 and the piece breaks
			assertEquals(code == 1 ? 0 : 1, top.getState());
		}
	}
}
