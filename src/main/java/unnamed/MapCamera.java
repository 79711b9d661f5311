/*
 * Scrolls a camera over a world 1000 wide and 2000 high and draws the level as tiled parallax
 * strips. The scroll position is held in static fields, so every instance and every class reading
 * scrollX and scrollY shares one camera. loadMap picks the map folder and ground line and resets
 * the scroll, and follow moves the camera toward a Bird. paintFar fills the map colour and draws
 * the bj0 and shumu strips, and paintNear draws the fg and backdrop strips. Each strip is offset
 * by the scroll divided by its own depth factor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapCamera {
	private static int screenWidth = Config.getInstance()
			.getScreenWidth();
	private static int screenHeight = Config.getInstance()
			.getScreenHeight();

	/**
	 * Ground line in world coordinates is the world bottom, 2000, minus the foreground image
	 * height. It is first computed at class load from map0, so Config and that image must be
	 * loadable then.
	 */
	public static int groundY = 2000
			- GameUtil.getImage("/map0/fg.png").getHeight();
	/**
	 * The cat stands at world x 100 on the ground line as computed at class load; loadMap does not
	 * move it.
	 */
	public static final int[] catPos = new int[]{
		100, groundY};
	public static int scrollX = 0;
	public static int scrollY = 0;

	private int scrollSpeed = 30; // 镜头移动速度
	private String mapDir = "";

	/**
	 * leftBound equals rightBound, so the camera moves sideways as soon as the target leaves the
	 * centre. Vertically it waits until the target is more than 20 pixels from the centre.
	 */
	private int leftBound = screenWidth / 2; // 向右滚屏区域
	private int rightBound = screenWidth / 2; // 向左滚屏区域
	private int bottomBound = screenHeight / 2 + 20; // 向上滚屏区域
	private int topBound = screenHeight / 2 - 20; // 向下滚屏区域

	private int mapIndex = 0;
	private Bird target = null;

	/**
	 * Indexed by mapIndex, so only maps 0 to 3 have a fill colour.
	 */
	private int[] bgColors = new int[]{0x4e89c7, 0x8bb7d8, 0xdac954, 0x74addf};

	public MapCamera() {
		MapCamera.resetScroll();
	}

	public final void loadMap(Bird target, int idx) {
		this.target = target;
		this.mapIndex = idx;
		this.mapDir = "/map" + this.mapIndex;
		groundY = 2000
				- GameUtil.getImage(this.mapDir + "/fg.png")
						.getHeight();

		resetScroll();
	}

	private static void resetScroll() {
		// Starts at the right and bottom ends of the world; the first follow clamps scrollX down
		// to 1000 minus the screen width.
		scrollX = 1000;
		scrollY = 2000 - screenHeight;
	}

	public final void paintFar(Graphics g) {
		GameUtil.fillScreen(g, this.bgColors[this.mapIndex]);

		// 绘制背景图
		Image image = GameUtil.getImage(this.mapDir + "/bj0.png");
		// This strip moves at a sixth of the scroll. The offset modulo the image width gives where
		// the first copy starts, and copies repeat rightward until the screen is covered. For
		// example, scrollX 600 and width 240 give ox 100, so copies land at -100, 140 and 380.
		int ox = scrollX / 6;
		// Places the strip's bottom edge at the world bottom, in screen coordinates.
		int oy = -scrollY + 2000;
		ox %= image.getWidth();
		GameUtil.drawImage(g, image, -ox, oy,
				Graphics.LEFT | Graphics.BOTTOM);
		for (int xx = -ox + image.getWidth(); xx < screenWidth; xx += image
				.getWidth()) {
			GameUtil.drawImage(g, image, xx, oy, Graphics.LEFT
					| Graphics.BOTTOM);
		}

		// 绘制树木
		image = GameUtil.getImage(this.mapDir + "/shumu.png");
		ox = scrollX / 4;
		oy = -scrollY + groundY;
		ox %= image.getWidth();
		GameUtil.drawImage(g, image, -ox, oy, Graphics.LEFT
				| Graphics.BOTTOM);
		for (int xx = -ox + image.getWidth(); xx < screenWidth; xx += image
				.getWidth()) {
			GameUtil.drawImage(g, image, xx, oy, Graphics.LEFT
					| Graphics.BOTTOM);
		}

		// 绘制猫
		if (isCatVisible())
			GameUtil.drawImage(g, GameUtil.getImage("/catr.png"),
					-scrollX + catPos[0], catPos[1] - scrollY,
					Graphics.HCENTER | Graphics.BOTTOM);
	}

	public final void paintNear(Graphics g) {
		// 绘制地面
		Image image = GameUtil.getImage(this.mapDir + "/fg.png");
		// The ground moves one to one with the scroll, and its bottom is the world bottom.
		int ox = scrollX;
		int oy = -scrollY + 2000;
		ox %= image.getWidth();
		GameUtil.drawImage(g, image, -ox, oy, Graphics.LEFT
				| Graphics.BOTTOM);
		for (int xx = -ox + image.getWidth(); xx < screenWidth; xx += image
				.getWidth()) {
			GameUtil.drawImage(g, image, xx, oy, Graphics.LEFT
					| Graphics.BOTTOM);
		}

		// 绘制背景
		image = GameUtil.getImage(this.mapDir + "/backdrop.png");
		// The backdrop moves at half the scroll, and its bottom sits 9 pixels below the ground
		// line.
		ox = scrollX / 2;
		oy = -scrollY + groundY + 9;
		ox %= image.getWidth();
		GameUtil.drawImage(g, image, -ox, oy, Graphics.LEFT
				| Graphics.BOTTOM);
		for (int xx = -ox + image.getWidth(); xx < screenWidth; xx += image
				.getWidth()) {
			GameUtil.drawImage(g, image, xx, oy, Graphics.LEFT
					| Graphics.BOTTOM);
		}

		// 绘制猫
		if (isCatVisible())
			GameUtil.drawImage(g, GameUtil.getImage("/catl.png"),
					-scrollX + catPos[0], catPos[1] - scrollY,
					Graphics.HCENTER | Graphics.BOTTOM);
	}

	/**
	 * Tests a fixed world x of 200 against a band from 30 to 30 past the screen width.
	 */
	private static boolean isCatVisible() {
		return ((-scrollX + 200) > 30)
				&& ((-scrollX + 200) < (screenWidth + 30));
	}

	/**
	 * Each axis moves toward the target by its distance past the bound, capped at scrollSpeed per
	 * call. For example, with bound 120, speed 30 and target x 200, scrollX grows by 30, not 80.
	 * The result is then clamped so the view stays inside the world.
	 */
	public final void follow() {
		int delta = 0;
		// 向右移动x轴
		if (this.target.getTargetX() > this.leftBound) {
			delta = this.target.getTargetX() - this.leftBound;
			if (delta != 0) {
				if (delta > this.scrollSpeed) {
					delta = this.scrollSpeed;
				}
				scrollX += delta;
			}
		}
		// 向左移动x轴
		if (this.target.getTargetX() < this.rightBound) {
			delta = this.rightBound - this.target.getTargetX();
			if (delta != 0) {
				if (delta > this.scrollSpeed) {
					delta = this.scrollSpeed;
				}
				scrollX -= delta;
			}
		}
		// 向上移动y轴
		if (this.target.getTargetY() > this.bottomBound) {
			delta = this.target.getTargetY() - this.bottomBound;
			if (delta != 0) {
				if (delta > this.scrollSpeed) {
					delta = this.scrollSpeed;
				}
				scrollY += delta;
			}
		}
		// 向下移动y轴
		if (this.target.getTargetY() < this.topBound) {
			delta = this.topBound - this.target.getTargetY();
			if (delta != 0) {
				if (delta > this.scrollSpeed) {
					delta = this.scrollSpeed;
				}
				scrollY -= delta;
			}
		}

		if (scrollX < 0) {
			scrollX = 0;
		}
		if (scrollX > 1000 - screenWidth) {
			scrollX = 1000 - screenWidth;
		}
		if (scrollY < 0) {
			scrollY = 0;
		}
		if (scrollY > 2000 - screenHeight) {
			scrollY = 2000 - screenHeight;
		}
	}

	public final void setSpeed(int speed) {
		this.scrollSpeed = speed;
	}

	/**
	 * Aim anchor, 91 pixels above the cat's feet in world coordinates.
	 */
	public static int getGroundLine() {
		return catPos[1] - 91;
	}

	/**
	 * While the bird is in state 0, draws four lines from it, two to points 8 pixels left of the
	 * anchor and two to points 8 pixels right. This gives two bands, each 2 pixels thick.
	 */
	public static void paintAim(Graphics g, Bird bird) {
		if (bird.getState() == 0) {
			g.setColor(0x000000);
			g.drawLine(bird.getScreenX(), bird.getScreenY(),
					catPos[0] - 8 - scrollX, getGroundLine() - 2
							- scrollY);
			g.drawLine(bird.getScreenX(), bird.getScreenY(),
					catPos[0] - 8 - scrollX, getGroundLine() - 3
							- scrollY);
			g.drawLine(bird.getScreenX(), bird.getScreenY(),
					catPos[0] + 8 - scrollX, getGroundLine() + 2
							- scrollY);
			g.drawLine(bird.getScreenX(), bird.getScreenY(),
					catPos[0] + 8 - scrollX, getGroundLine() + 3
							- scrollY);
		}
	}
}
