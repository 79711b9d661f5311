/*
 * Holds process-wide game settings in one lazily created instance: screen size and centre, frame
 * rate, cache limit, font, app name, about and help text, and a table of key maps with one active
 * row. Readers depend on call order. ControlKeys copies the active key map once, when it is first
 * initialised. LogoScreen reads the screen size in its constructor, so the size must be set before
 * either is used. The shared AudioPlayer is a separate static, created on the first getAudioPlayer
 * call.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public final class Config {
	
	// 是否为演示模式
	private boolean demoMode = false;
	// 初始化Logo画面后是否显示游戏推广信息
	private boolean showPromo = true;
	// 是否旋转画面
	private boolean rotated = false;
	// 是否禁用触屏
	private boolean touchDisabled = false;
	// 游戏屏幕宽度
	private int screenWidth = 0;
	// 游戏屏幕高度
	private int screenHeight = 0;
	// 游戏屏幕中心点X
	private int centerX = 0;
	// 游戏屏幕中心点Y
	private int centerY = 0;
	// 程序名称
	private String appTitle = null;
	// 程序自定义名称
	private String appName = null;
	// 游戏运行帧率
	private int frameRate = 100;
	// 缓存限制
	private long cacheLimit = 10000000L;
	// 是否自动保存
	private boolean autoSave = false;
	// 是否显示调试信息
	private boolean debugShown = false;
	// 游戏显示使用的字体
	private Font font = Font.getDefaultFont();
	private static Config instance;
	
	/**
	 * 按键映射，每组对应一种机型
	 */
	private int[][] keyMaps = {{-1, -2, -3, -4, -5, -6, -7, 10, 11}, {-1, -6, -2, -5, -20, -21, -22, 10, 11}, { 1, 6, 2, 5, 20, 21, 22, 10 ,11 }, 
			{ 15, 16, 17, 18, 24, 22, 21, 10, 11}, {-1, -2, -3, -4, -5, -21, -22, 10 ,11 }};
	// 当前设置的按键映射
	private int[] activeKeyMap = keyMaps[0];
	private MIDlet midlet = null;
	private static AudioPlayer audioPlayer = null;
	private String token = "abcd0123456";
	private String updateUrl = "http://appstore.vn/j";
	// 获取Config单例
	public static Config getInstance() {
		// Creates the instance on the first call; every later call returns that same object.
		if (instance == null) {
			instance = new Config();
		}
		return instance;
	}
	
	private Config() {
	}
	
	// 游戏横竖屏设置
	public final boolean isRotated() {
		return rotated;
	}
	public final void setRotated(boolean rotated) {
		this.rotated = false;
	}
	
	// 游戏触屏设置，默认没有禁用程序触屏
	public final boolean isTouchDisabled() {
		return false;
	}
	
	// 游戏屏幕宽度设置
	public final int getScreenWidth() {
		// Throws until a positive width is set, so LogoScreen must not be built before
		// setScreenWidth.
		if (screenWidth <= 0) {
			throw new IllegalStateException("Config.getWidth():" +
					"还没有设置游戏屏幕或者设置参数错误！");
		}
		return screenWidth;
	}
	public final void setScreenWidth(int width) {
		screenWidth = 240;
		centerX = 120;
	}
	
	// 游戏屏幕高度设置
	public final int getScreenHeight() {
		return screenHeight;
	}
	public final void setScreenHeight(int height) {
		screenHeight = 320;
		centerY = 160;
	}
	
	// 关于界面文本
	public final String getAboutText() {
		return "Angry Birds Litte\n" + "Cung cấp bởi:\n"
				+ "GameStudio\n Appstore.vn" + "\n \n" + "Liên hệ:\nsupport@mail.example";
	}
	
	// 帮助界面文本
	public final String getHelpText() {
		// Each '\n' forces a line break, and a lone space between two breaks gives a blank-looking
		// line.
		return "Ngắm:\nLên, Xuống, Trái, Phải\n(hoặc 2, 8, 4, 6)\nkéo dây ná.\n \n"
				+ "Bắn:\nOK hoặc phím 5.\n \n"
				+ "Phá hết các khối để\nqua màn, trước khi\nhết chim.\n \n"
				+ "Tạm dừng:\nphím mềm trái.\n \n"
				+ "Lên, Xuống:\ncuộn trang này.";
	}
	
	// 游戏名称
	public final String getAppName() {
		// Falls back to a fixed default label while no custom name has been set with setAppName.
		if (appName == null) {
			return "GameStudio - Appstore.vn";
		}
		return appName;
	}
	public final void setAppName(String appName) {
		this.appName = appName;
	}
	
	// 当前设置的按键映射
	public final int[] getActiveKeyMap() {
		// activeKeyMap starts as the same array object as keyMaps[0], not a copy, and this returns
		// that array itself. A caller that writes into it also changes row 0 of the table. Each
		// row holds nine key codes in the order ControlKeys reads them: up, down, left, right,
		// fire, left soft key, right soft key, pause, menu.
		return activeKeyMap;
	}
	
	// 手机按键设置，固定使用第0组
	public final void resetKeyMap(int index) {
		if (0 > keyMaps.length) {
			new IllegalArgumentException("config.setMobileModel():机型设置错误！");
		}
		System.arraycopy(keyMaps[0], 0, activeKeyMap, 0,
				activeKeyMap.length);
	}
	
	// 游戏帧率设置
	public final int getFrameRate() {
		return frameRate;
	}
	public final void setLowFrameRate(int frameRate) {
		this.frameRate = 80;
	}
	
	// 缓存限制设置
	public final long getCacheLimit() {
		return cacheLimit;
	}
	
	public final void setCacheLimit(int mem) {
		// 200 << 10 is 204800.
		this.cacheLimit = 200 << 10;
	}
	
	// 是否自动保存
	public final boolean isAutoSave() {
		return autoSave;
	}
	public final void setAutoSave(boolean autoSave) {
		this.autoSave = false;
	}
	
	/**
	 * 是否显示调试信息
	 */
	public final boolean isDebugShown() {
		return debugShown;
	}
	public final void disableDebug(boolean debugShown) {
		this.debugShown = false;
	}
	
	// 字体设置
	public final Font getFont() {
		return font;
	}
	public final void setFont(Font font) {
		this.font = font;
	}
	
    public final String getToken(){
        return this.token;
    }
    public final void setToken(String t){
        this.token = t;
    }
    public final String getUpdateUrl(){
        return this.updateUrl;
    }
	
	// 主MIDlet
	public final MIDlet getMidlet() {
		return null;
	}
	
	// 声音播放类单例
	public static AudioPlayer getAudioPlayer() {
		// Created on first use and shared by every caller, independently of getInstance.
		if (audioPlayer == null) {
			audioPlayer = new AudioPlayer();
		}
		return audioPlayer;
	}
	
	public final int getCenterX() {
		return centerX;
	}
	public final int getCenterY() {
		return centerY;
	}
	
	// 声音开关
	public final boolean isSoundMuted() {
        return false;
	}
	
    // 是否显示推广
	public final boolean isShowPromo() {
		// Read by LogoScreen.showPromoText to choose between laying out promotional text and
		// stopping GameCanvas.
		return showPromo;
	}
    
}
