/*
 * Tables indexed by piece type 1 to 9: a strength, a two-number size and an image path for each
 * type. Index 0 has strength 0 and an empty path. The size table has eleven rows, one more than
 * the others.
 */
package unnamed;

public interface PieceData {

	public final static int[] pieceStrengths = initPieceStrengths();	
	public final static int[][] pieceSizes = initPieceSizes();
	public final static String[] piecePaths = {"", "/dj/p1.png", "/dj/p2.png", "/dj/p3.png", "/dj/p4.png", "/dj/p5.png", "/dj/p6.png", "/dj/p7.png", "/dj/p8.png", "/dj/p9.png"};
	
	static int[] initPieceStrengths() {
		int[] p = new int[10];		
		p[1] = 9;
		p[2] = 9;
		p[3] = 9;
		p[4] = 10;
		p[5] = 15;
		p[6] = 18;
		p[7] = 1;
		p[8] = 1;
		p[9] = 1;
		return p;
	}
	
	
	static int[][] initPieceSizes() {
		int[][] p =  {{1, 1},
				{2, 1},
				{3, 1},
				{3, 1},
				{1, 3},
				{1, 3},
				{1, 3},
				{1, 1},
				{1, 1},
				{1, 1},
				{1, 1}};
		
		return p;
	}
	
}
