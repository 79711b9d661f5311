/*
 * Models one game piece that can carry further pieces stacked behind it. place sets its type and
 * stats from a digit code and chains any further digits into nextUnit, which is drawn behind it.
 * Each frame the caller drives update for animation, moveAlong to let the piece fall until it
 * rests on another unit or the ground, and checkHits for contact. onHit applies the damage. State
 * 0 is intact, 1 is breaking and 2 is finished. applyAction sets the state and passes breaking
 * down the chain. canHit is static and so shared by every Unit.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Unit extends Actor implements PieceData {
	public Unit nextUnit = null;
	private int frameWidth = 0;
	private int frameHeight = 0;
	private int animFrame = 0; //动画播放到了哪一帧
	private int tickCount = 0; //动画计时
	public static boolean canHit = true;

	public static Unit create() {
		return new Unit();
	}

	private Unit() {
		applyAction((byte) 0);
	}

	// 按编码放置一个怪物，编码超过两位时在后面叠放下一个怪物
	public final int place(byte code, int x, int y) {
		// The lowest decimal digit picks the piece type and indexes pieceStrengths, pieceSizes
		// and piecePaths; DelayTable.delays is read at type - 1, so each digit must be at least 1.
		type = code % 10;
		setScore(-4);
		setEnergy(-3);
		setAttackPower(5);
		setStrength(pieceStrengths[type]);
		worldX = x;
		worldY = y;
		// Points are a per-type delay plus a random extra.
		setPoints(DelayTable.delays[type - 1] + GameUtil.randomInt(0, 300));
		//计算出这个角色 占据的 宽高
		Image image = getImage();
		// One frame is the sheet size divided by the column and row counts in pieceSizes.
		frameWidth = image.getWidth() / pieceSizes[type][0];
		frameHeight = image.getHeight() / pieceSizes[type][1];
		//开辟一个新的怪
		if (code > 10) {
			// The remaining digits, code / 10, become a unit at the same position. For example,
			// code 43 gives type 3 here and type 4 behind, and 123 chains three units.
			nextUnit = new Unit();
			nextUnit.place((byte)(code / 10), worldX, worldY);
		}
		// Returns the world y just above this piece with a 2-pixel gap, e.g. worldY 500 and frame
		// height 40 give 458.
		return worldY - frameHeight - 2;
	}

	public final void paint(Graphics g) {
		int sx = getScreenX();
		int sy = getScreenY();
		//边界检查
		if (sx < -(frameWidth / 2) || sx > Config.getInstance().getScreenWidth() || sy < 0 || sy > Config.getInstance().getScreenHeight() + frameHeight) {
			return;
		}
		//绘制后面隔层
		if (this.nextUnit != null) {
			Unit sub = this.nextUnit;
			if (sub.state == 1) {
				// A breaking unit behind draws its hit effect 20 pixels higher. Each paint
				// advances that unit's own frame, and it is shown at half speed.
				drawHit(g, sx, sy - 20, sub.animFrame++ / 2);
			}
			else {
				//这里随机移动后面的怪物
				GameUtil.drawRegion(g, sub.getImage(), 0, sub.frameHeight * sub.getRowOffset(), sub.frameWidth, sub.frameHeight, 0, sx, sy - GameUtil.randomInt(5, 7), Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
		switch (getState()) {
			case 0:
				GameUtil.drawRegion(g, getImage(), animFrame * frameWidth, frameHeight * getRowOffset(), frameWidth, frameHeight, 0, sx, sy + GameUtil.randomInt(0, 1), Graphics.HCENTER | Graphics.BOTTOM);
				break;
			case 1:
				drawHit(g, sx, sy, animFrame / 3);
				// The score rises 5 pixels per frame during the first five frames of the hit
				// animation.
				if (animFrame < 5) {
					GameUtil.drawNumber(g, GameUtil.getImage("/add.png"), true, -getPoints(), sx, sy - (animFrame * 5), Graphics.HCENTER | Graphics.BOTTOM);
				}
				break;
		}
	}

	private int getRowOffset() {
		int type = getType();
		switch (type) {
			case 4:
			case 5:
			case 6:
				// For types 4 to 6 the sprite row follows strength: below 3 uses row 2, 3 to 6
				// row 1, 7 and up row 0.
				return this.strength < 3 ? 2 : (this.strength < 7 ? 1 : 0);
		}
		return 0;
	}

	public final void update() {
		switch (getState()) {
			case 0:
				// tickCount wraps at 100. The frame advances on ticks 1, 4, 7 and so on, so every
				// third update, and cycles through the sheet columns.
				if (tickCount >= 100) {
					tickCount = 0;
				}
				if (++tickCount % 3 == 1) {
					animFrame = (animFrame + 1) % pieceSizes[this.type][0];
				}
				break;
			case 1:
				// Breaking lasts seven updates before the unit moves to state 2.
				if (++animFrame > 6) {
					applyAction((byte) 2);
				}
				break;
		}
	}

	// 检查与其他怪物的碰撞
	public final void checkHits(Vector units, int unitCount) {
		int[] bounds = getBounds();
		// attackPower acts as a decaying push to the left. Starting at 5, successive calls move
		// the unit by 5, 2 and 1 pixels, 8 in all, then stop.
		if (this.attackPower != 0) {
			this.worldX -= attackPower;
			this.attackPower /= 2;
			this.canHit = false;
		}
		for (int i = 0; i < unitCount; i++) {
			Unit other = (Unit)units.elementAt(i);
			if (GameUtil.intersects(bounds = getBounds(), other.getBounds())) {
				// Each overlapping unit is passed to onHit twice, first on the active side and
				// then on the passive side.
				onHit(other, false);
				onHit(other, true);
			}
		}
	}

	public final void moveAlong(Vector units, int unitCount) {
		if (this.worldY >= MapCamera.groundY) {
			this.worldY = MapCamera.groundY;
			return;
		}
		// Breaking or finished units do not fall.
		if (this.state == 1 || this.state == 2) {
			return;
		}
		// Falls attackPower + 1 pixels per call.
		this.worldY += this.getAttackPower() + 1; // 这个控制者 下坠的速度
		int[] bounds = getBounds();
		for (int i = 0; i < unitCount; i++) {
			bounds = getBounds();
			Unit other = (Unit)units.elementAt(i);
			if (GameUtil.intersects(bounds, other.getBounds())) {
				// Screen y plus scrollY is the other unit's world y, so this sets worldY to that
				// unit's top minus 2, resting on it.
				this.worldY = other.getScreenY() - other.frameHeight + MapCamera.scrollY - 2;
				return;
			}
		}
		this.canHit = false;
		// Landing on the ground with nothing below divides strength by 9, e.g. 20 becomes 2.
		if (this.worldY >= MapCamera.groundY) {
			this.worldY = MapCamera.groundY;
			onHit(null, false);
		}
	}

	private Image getImage() {
		return GameUtil.getImage(piecePaths[type]);
	}

	public final int[] getBounds() {
		// Box is [left, top, width - 1, height - 1] centred on x; the same hitBox array is
		// filled on every call.
		hitBox[2] = frameWidth - 1;
		hitBox[3] = frameHeight - 1;
		hitBox[0] = getScreenX() - hitBox[2] / 2;
		hitBox[1] = getScreenY() - hitBox[3] - 1;
		return hitBox;
	}

	private int getScreenX() {
		return worldX - MapCamera.scrollX;
	}

	public final int getScreenY() {
		return worldY - MapCamera.scrollY;
	}

	/**
	 * On the passive side, this unit loses the actor's energy and takes half its pullX, and a
	 * non-Bird actor also gives it 99 points. On the active side with an actor, this unit breaks
	 * and the actor loses this unit's energy. If that empties the actor's strength, the actor
	 * breaks and gains 99 points.
	 */
	public final void onHit(Actor actor, boolean isPassive) {
		if (this.state == 1 || this.state == 2) {
			return;
		}
		// A unit with no strength left breaks on any contact.
		if (strength <= 0) {
			this.strength = 0;
			applyAction((byte) 1);
			return;
		}
		if (isPassive) {
			this.strength -= actor.getEnergy();
			if (actor instanceof Bird) {
				this.setPullX(actor.getPullX() / 2);
				if (this.strength <= 0) {
					this.strength = 0;
					applyAction((byte) 1);
					return;
				}
				return;
			}
			else {
				this.setPullX(actor.getPullX() / 2);
				this.addPoints(99);
				if (this.strength <= 0) {
					this.strength = 0;
					applyAction((byte) 1);
					return;
				}
				return;
			}
		}
		else {
			if (actor == null) { // 怪物走路到 地面的时候
				this.strength /= 9;
				if (this.strength <= 0) {
					this.strength = 0;
					applyAction((byte) 1);
					return;
				}
				return;
			}
			worldX--;
			this.setPullX(0);
			this.strength = 0;
			actor.strength -= this.getEnergy();
			applyAction((byte) 1);
			if (actor.strength <= 0) {
				actor.strength = 0;
				actor.addPoints(99);
				actor.applyAction((byte) 1);
				return;
			}
			return;
		}
	}

	public final void applyAction(byte action) {
		this.state = action;
		this.animFrame = 0;
		// Breaking passes down the whole nextUnit chain; other states affect only this unit.
		if (this.state == 1 && this.nextUnit != null) {
			this.nextUnit.applyAction(action);
		}
	}

	/**
	 * Only intact units deal damage; breaking or finished units give 0.
	 */
	public final int getEnergy() {
		return (getState() == 0) ? super.getEnergy() : 0;
	}
}
