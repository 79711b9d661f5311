package com.valroto.birds;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.Bird;
import unnamed.DelayTable;
import unnamed.GameUtil;
import unnamed.MapCamera;
import unnamed.Unit;

/**
 * One gate in play: the birds are launched one after another at the pieces. Breaking every piece
 * wins the gate; running out of birds first loses it.
 */
public final class GameScene {

	private MenuScreen menu;
	private MapCamera camera = new MapCamera();
	private Bird bird;
	private Vector units = new Vector();
	private int worldIndex = 0;
	private int levelIndex = 0;
	// 本关的小鸟类型，按发射顺序
	private String birds = "";
	private int birdIndex = 0;
	private int score = 0;
	private int stars = 0;
	// 本关各块的基础分数之和与块数，用于计算星数
	private int baseScore = 0;
	private int pieceCount = 0;
	// 飞行轨迹，世界坐标
	private int[] trailX = new int[64];
	private int[] trailY = new int[64];
	private int trailCount = 0;

	public GameScene(MenuScreen menu) {
		this.menu = menu;
		this.bird = new Bird(this);
	}

	public final void setWorldIndex(int worldIndex) {
		this.worldIndex = worldIndex;
	}

	public final void setLevelIndex(int levelIndex) {
		this.levelIndex = levelIndex;
	}

	/**
	 * Called while the loading bar runs; at 0 the gate is read from /mapN/gates.txt and set up.
	 * A gate is one line: its bird types, then code,x for each piece; a piece at the same x as the
	 * one before it stands on it.
	 */
	public final void load(int progress) {
		if (progress != 0) {
			return;
		}
		camera.loadMap(bird, worldIndex);
		String[] gates = GameUtil.split(new String(GameUtil.readResource("/map" + worldIndex + "/gates.txt")), "\n");
		String[] parts = GameUtil.split(gates[levelIndex].trim(), " ");
		birds = parts[0];
		birdIndex = 0;
		score = 0;
		stars = 0;
		baseScore = 0;
		pieceCount = 0;
		trailCount = 0;
		units.removeAllElements();
		int lastX = -1;
		int y = 0;
		for (int i = 1; i < parts.length; i++) {
			String[] piece = GameUtil.split(parts[i], ",");
			int x = Integer.parseInt(piece[1]);
			if (x != lastX) {
				y = MapCamera.groundY;
			}
			lastX = x;
			Unit unit = Unit.create();
			y = unit.place(Byte.parseByte(piece[0]), x, y);
			units.addElement(unit);
			for (Unit u = unit; u != null; u = u.nextUnit) {
				baseScore += DelayTable.delays[u.getType() - 1];
				pieceCount++;
			}
		}
		bird.setBirdType(birds.charAt(0) - '0');
	}

	public final void update() {
		bird.update();
		// Each piece looks only at the pieces before it, the ones it can stand on.
		for (int i = 0; i < units.size(); i++) {
			Unit unit = (Unit) units.elementAt(i);
			unit.update();
			unit.moveAlong(units, i);
			unit.checkHits(units, i);
			if (unit.getState() == 2) {
				for (Unit u = unit; u != null; u = u.nextUnit) {
					score += u.getPoints();
				}
				units.removeElementAt(i--);
			}
		}
		camera.follow();
		if (units.isEmpty()) {
			finish(0);
		} else if (bird.getState() == 4) {
			if (++birdIndex < birds.length()) {
				bird.setBirdType(birds.charAt(birdIndex) - '0');
			} else {
				finish(1);
			}
		}
	}

	private void finish(int result) {
		if (result == 0) {
			// A win gives one star, two or three as the pieces' bonus points pass 100 or 200 a piece.
			stars = 1;
			if (score >= baseScore + 100 * pieceCount) {
				stars++;
			}
			if (score >= baseScore + 200 * pieceCount) {
				stars++;
			}
			SaveData.getInstance().saveWin(worldIndex, levelIndex, score, stars);
		}
		menu.setResult(result);
		menu.setState((byte) 20);
	}

	/**
	 * Arrows pull the aiming bird, fire or 5 launches it.
	 */
	public final void handleKey(int keys) {
		if (GameUtil.hasFlag(keys, 1028)) {
			bird.applyImpulse(0);
		} else if (GameUtil.hasFlag(keys, 2304)) {
			bird.applyImpulse(1);
		} else if (GameUtil.hasFlag(keys, 4112)) {
			bird.applyImpulse(2);
		} else if (GameUtil.hasFlag(keys, 8256)) {
			bird.applyImpulse(3);
		} else if (GameUtil.hasFlag(keys, 16416) && bird.release()) {
			bird.setLaunched(true);
			trailCount = 0;
		}
	}

	/**
	 * A flying bird passes through the pieces it meets, breaking them, and slows on each.
	 */
	public final void collide(Bird bird) {
		for (int i = 0; i < units.size(); i++) {
			Unit unit = (Unit) units.elementAt(i);
			if (unit.getState() == 0 && GameUtil.intersects(bird.getBounds(), unit.getBounds())) {
				unit.onHit(bird, true);
				bird.slowDown();
			}
		}
	}

	/**
	 * Takes a screen point of the flight; the trail keeps its last 64 points in world coordinates.
	 */
	public final void addTrailPoint(int x, int y) {
		trailX[trailCount % trailX.length] = x + MapCamera.scrollX;
		trailY[trailCount % trailY.length] = y + MapCamera.scrollY;
		trailCount++;
	}

	public final void paint(Graphics g) {
		camera.paintFar(g);
		for (int i = 0; i < units.size(); i++) {
			((Unit) units.elementAt(i)).paint(g);
		}
		g.setColor(0xffffff);
		for (int i = 0; i < trailCount && i < trailX.length; i++) {
			g.fillRect(trailX[i] - MapCamera.scrollX - 1, trailY[i] - MapCamera.scrollY - 1, 3, 3);
		}
		bird.render(g);
		MapCamera.paintAim(g, bird);
		camera.paintNear(g);
		GameUtil.drawNumber(g, GameUtil.getImage("/other/other7.png"), false, score,
				menu.width - 5, 5, Graphics.RIGHT | Graphics.TOP);
	}

	public final int getScore() {
		return score;
	}

	public final int getStars() {
		return stars;
	}
}
