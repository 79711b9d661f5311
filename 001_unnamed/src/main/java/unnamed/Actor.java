package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base for game characters. Subclasses define how each action byte is applied.
 */
public abstract class Actor implements DelayTable {

	// 分数
	private int score = 0;
	// 能量
	private int energy = 0;
	// 进攻能力
	protected int attackPower = 0;
	// 坐标
	protected int x;
	protected int y;
	// 角色宽、高度
	protected int width;
	protected int height;
	protected int[] hitFrames = new int[4];
	protected int moveTimer = 0;
	protected int stepTimer = 0;
    protected int jumpTimer = 0;
	protected int direction = 0;
	protected byte facing = -1;
	
	private int distance = 0;
	
	public Actor() {
		this.x = 0;
		this.y = 0;
		this.width = 100;
		this.height = 200;
		this.hitFrames = new int[4];
		this.moveTimer = 0;
		this.stepTimer = 0;
		this.jumpTimer = 0;
		this.direction = 0;
		this.setDistance(0);
	}
	
	public final int getDistance() {
		return distance;
	}
	public final void setDistance(int distance) {
		this.distance = distance;
	}
	public final void addDistance(int distance) {
		this.distance += distance;
	}
	
	public byte getFacing() {
		return facing;
	}
	
	public final int getX() {
		return this.x;
	}
	public final void setX(int x) {
		this.x = x;
	}
	
	/**
	 * hit.png is a strip of three equal frames, and index 0 to 2 selects one. For a 90 px wide
	 * image, index 2 reads source x 60, width 30. Index 3 or more draws nothing.
	 */
	protected static void drawHit(Graphics g, int x, int y, int index) {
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
	/**
	 * Negative values are stored as 0.
	 */
	public final void setEnergy(int energy) {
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
	public final int getDirection() {
		return this.direction;
	}
	
	public abstract void applyAction(byte action);
	public final void setMoveTimer(int timer) {
		this.moveTimer = timer;
	}
	
}
