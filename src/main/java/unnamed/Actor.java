/*
 * Abstract base for game objects. It keeps each actor's numbers behind mostly final accessors:
 * score, energy, attack power, pull, world position, hit box, strength, sprite size, type, state
 * and points. Each subclass decides what an action byte means in applyAction. The static drawHit
 * helper draws hit effects for any actor from one shared image strip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Actor implements DelayTable {

	// 分数
	private int score = 0;
	// 能量
	private int energy = 0;
	// 进攻能力
	protected int attackPower = 0;
	// 拉力
	protected int pullX;
	protected int pullY;
	// 世界坐标
	protected int worldX;
	protected int worldY;
	protected int[] hitBox = new int[4];
	protected int strength = 0;
	protected int spriteWidth = 0;
    protected int spriteHeight = 0;
	protected int type = 0;
	/**
	 * Starts at -1 and has no setter here, so only subclasses change it.
	 */
	protected byte state = -1;
	
	private int points = 0;
	
	public Actor() {
		this.pullX = 0;
		this.pullY = 0;
		// Each new actor starts at world position (100, 200) with zero pull.
		this.worldX = 100;
		this.worldY = 200;
		this.hitBox = new int[4];
		this.strength = 0;
		this.spriteWidth = 0;
		this.spriteHeight = 0;
		this.type = 0;
		this.setPoints(0);
	}
	
	public final int getPoints() {
		return points;
	}
	public final void setPoints(int points) {
		this.points = points;
	}
	public final void addPoints(int points) {
		this.points += points;
	}
	
	public byte getState() {
		return state;
	}
	
	public final int getPullX() {
		return this.pullX;
	}
	public final void setPullX(int pullX) {
		this.pullX = pullX;
	}
	
	protected static void drawHit(Graphics g, int x, int y, int index) {
		// /hit.png holds three equal frames side by side. For a 90-pixel-wide strip, index 2
		// copies the 30-pixel region at x 60 and centres it on (x, y). Index 3 or more draws
		// nothing.
		if (index >= 3) {
			return;
		}
		Image hitImage = GameUtil.getImage("/hit.png");
		int width = hitImage.getWidth() / 3;
		GameUtil.drawRegion(g, hitImage, width * index, 0, width,
				hitImage.getHeight(), 0, x, y, Graphics.HCENTER | Graphics.VCENTER);
	}
	
	public final int getScore() {
		return this.score;
	}
	public final void setScore(int score) {
		this.score = score;
	}
	
	public int getEnergy() {
		return this.energy;
	}
	public final void setEnergy(int energy) {
		// Negative input is stored as zero, so -5 leaves energy at 0.
		if(energy < 0)
			energy = 0;
		this.energy = energy;
	}
	
	public final int getAttackPower() {
		return this.attackPower;
	}
	public final void setAttackPower(int attackPower) {
		this.attackPower = attackPower;
	}
	public final int getType() {
		return this.type;
	}
	
	public abstract void applyAction(byte action);
	public final void setStrength(int strength) {
		this.strength = strength;
	}
	
}
