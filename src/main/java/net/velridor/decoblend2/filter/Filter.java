/*
 * Maps a filter index to a display name and an unlock threshold, read from two parallel resource
 * arrays. It also applies the matching CFilter effect to a bitmap. The same index is used by
 * names, open and the switch cases 0 to 11.
 */
package net.velridor.decoblend2.filter;

import android.content.Context;
import android.graphics.Bitmap;

import net.velridor.decoblend2.CFilter;
import net.velridor.decoblend2.R;

public class Filter {

	private Context context;
	private String names[];
	/**
	 * open[i] is the smallest count at which filter i can be used, and it is indexed in step with
	 * names.
	 */
	private int open[];

	public Filter( Context context ) {
		this.context = context;
		this.names = this.context.getResources().getStringArray(R.array.filter_names);
		this.open = this.context.getResources().getIntArray(R.array.filter_open_setting);
	}

	/**
	 * リソースから取得したリストのトータル数をカウント
	 * @return
	 */
	public int getTotalCount() {
		// Only names is measured here, so isOpen also needs open to have at least this many
		// entries for the same ids.
		return this.names.length;
	}

	/**
	 * リソースからフィルター名を取得
	 * @param id
	 * @return
	 */
	public String getName(int id) {
		return this.names[id];
	}

	/**
	 * カウントと比較し、フィルターが使用可能かを判定
	 * @param id
	 * @param count
	 * @return
	 */
	public boolean isOpen(int id, int count) {
		boolean open = false;
		// For example, if open[id] is 5, a count of 5 or more returns true and a count of 4
		// returns false.
		if( this.open[id] <= count ) {
			open = true;
		}
		return open;
	}

	/**
	 * 画像処理を実行
	 * @param id
	 * @param _bitmap
	 * @param isThumbnail
	 * @return
	 */
	public Bitmap getImage(int id, Bitmap _bitmap, boolean isThumbnail) {
		Bitmap bitmap = _bitmap;
		// A CFilter is built on every call, even for id 0 and for unknown ids. Those two cases
		// return the input bitmap unchanged.
		CFilter cf = new CFilter(this.context, bitmap, isThumbnail);
		switch (id) {
		case 0:
			//オリジナルなので特に処理なし
			break;
		case 1:
			bitmap = cf.emerald();				//エメラルド
			break;
		case 2:
			bitmap = cf.morning();				//朝もや
			break;
		case 3:
			bitmap = cf.retro();				//レトロ
			break;
		case 4:
			bitmap = cf.tourmaline();			//トルマリン
			break;
		case 5:
			bitmap = cf.opal();					//オパール
			break;
		case 6:
			bitmap = cf.diorama();				//ディオラマ
			break;
		case 7:
			//メモリ不足は呼び出し元へ投げ直す
			try {
				bitmap = cf.vintage();			//ビンテージフィルタ
			} catch( OutOfMemoryError e ) {
				// A new OutOfMemoryError is thrown, so the caller sees the failure but without the
				// original stack trace.
				throw new OutOfMemoryError();
			}
			break;
		case 8:
			bitmap = cf.sepia();				//セピア
			break;
		case 9:
			bitmap = cf.blackwhite();			//モノクローム
			break;
		case 10:
			bitmap = cf.mono();					//白黒
			break;
		case 11:
			bitmap = cf.sketch();				//デコスケ
			break;
		default:
			break;
		}
		return bitmap;
	}

}
