package com.valroto.birds;

import javax.microedition.lcdui.Graphics;

import unnamed.Config;

/**
 * The story pages shown after the cover, one per /jqN.png, and the panel behind the result.
 */
public final class Backdrop {

	public static final String[] messages = {
			"Bầy lợn xanh đã lấy trộm\ntrứng của bầy chim.",
			"Bầy chim quyết định\nđi lấy lại trứng.",
			"Kéo ná, bắn chim,\nphá đổ mọi khối\ncủa bầy lợn!"};

	public static void draw(Graphics g) {
		int screenWidth = Config.getInstance().getScreenWidth();
		int screenHeight = Config.getInstance().getScreenHeight();
		g.setColor(0x203040);
		g.fillRoundRect(10, 30, screenWidth - 20, screenHeight - 60, 20, 20);
		g.setColor(0xffffff);
		g.drawRoundRect(10, 30, screenWidth - 20, screenHeight - 60, 20, 20);
	}
}
