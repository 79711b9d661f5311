package unnamed;

/**
 * Points a broken piece gives, by piece type 1 to 9: Unit reads delays[type - 1].
 */
public interface DelayTable {
	public final static int[] delays = {500, 500, 500, 800, 1000, 1200, 3000, 3000, 3000};
}
