package net.velridor.decoblend2;

/**
 * グリッド選択枠用定数.
 */
public class ConstGrid {

	// 各グリッドの各領域の辺: Const.gridPoints と同じ並び, 辺 k は頂点 k から k+1 (最後の辺は頂点 0 へ戻る)
	// 1 = キャンバス外周上の辺(太く描く), 0 = 内側の辺. Const.gridPoints の頂点から求める
	public static int[][][] gridPointsSelecting = new int[Const.gridPoints.length][][];

	static {
		for (int g = 0; g < Const.gridPoints.length; g++) {
			// 先頭の縦横比の行を除いた各領域
			float[][] grid = Const.gridPoints[g];
			gridPointsSelecting[g] = new int[grid.length - 1][];
			for (int r = 1; r < grid.length; r++) {
				float[] p = grid[r];
				int[] faces = new int[p.length / 2];
				for (int k = 0; k < faces.length; k++) {
					float x1 = p[2 * k], y1 = p[2 * k + 1];
					float x2 = p[(2 * k + 2) % p.length], y2 = p[(2 * k + 3) % p.length];
					// 両端が同じ外周 (x = 0, x = 1, y = 0, y = 1) に載る辺
					boolean outer = (x1 == x2 && (x1 == 0 || x1 == 1)) || (y1 == y2 && (y1 == 0 || y1 == 1));
					faces[k] = outer ? 1 : 0;
				}
				gridPointsSelecting[g][r - 1] = faces;
			}
		}
	}

}
