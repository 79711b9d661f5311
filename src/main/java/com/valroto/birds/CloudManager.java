package com.valroto.birds;

import javax.microedition.lcdui.Graphics;

import unnamed.Config;
import unnamed.GameUtil;

/**
 * Clouds drifting to the right over the main menu; one that leaves the screen comes back on the
 * left.
 */
public final class CloudManager {

	// 每朵云：x, y, 宽度, 速度
	private int[][] clouds = null;

	public final void spawnClouds(int count) {
		int screenWidth = Config.getInstance().getScreenWidth();
		int screenHeight = Config.getInstance().getScreenHeight();
		clouds = new int[count][4];
		for (int i = 0; i < count; i++) {
			clouds[i][0] = GameUtil.randomInt(0, screenWidth);
			clouds[i][1] = GameUtil.randomInt(5, screenHeight / 2);
			clouds[i][2] = GameUtil.randomInt(20, 50);
			clouds[i][3] = GameUtil.randomInt(1, 3);
		}
	}

	public final void updateClouds(Graphics g) {
		int screenWidth = Config.getInstance().getScreenWidth();
		g.setColor(0xffffff);
		for (int i = 0; i < clouds.length; i++) {
			int[] cloud = clouds[i];
			cloud[0] += cloud[3];
			if (cloud[0] > screenWidth) {
				cloud[0] = -cloud[2];
			}
			g.fillArc(cloud[0], cloud[1], cloud[2], cloud[2] / 2, 0, 360);
		}
	}
}
