/*
 * Key codes copied from Config's active key map, indices 0 to 8 in turn, when the interface is
 * first initialised. Later changes to the active map do not reach these constants.
 */
package unnamed;

interface ControlKeys {
	/**
	 * 游戏功能键<br/>
	 * 
	 */
	static final int keyUp = Config.getInstance().getActiveKeyMap()[0];
	static final int keyDown = Config.getInstance().getActiveKeyMap()[1];
	static final int keyLeft = Config.getInstance().getActiveKeyMap()[2];
	static final int keyRight = Config.getInstance().getActiveKeyMap()[3];
	static final int keyFire = Config.getInstance().getActiveKeyMap()[4];
	static final int keySoftLeft = Config.getInstance().getActiveKeyMap()[5];
	static final int keySoftRight = Config.getInstance().getActiveKeyMap()[6];
	static final int keyPause = Config.getInstance().getActiveKeyMap()[7];
	static final int keyMenu = Config.getInstance().getActiveKeyMap()[8];
}
