/*
 * Shows bookmarks in a list where the first two positions act as fixed entries. Position 0 shows a
 * list icon and position 1 an add icon, both on a dark grey background. Every later position shows
 * only its title on light grey. A fresh row view is inflated on each call instead of reusing
 * convertView, so no holder is kept.
 */
package net.velridor.decoblend2.bookmark;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.velridor.decoblend2.R;

/**
 * ブックマークのアダプタ.<br>
 */
public class BookmarkListAdapter extends ArrayAdapter<BookmarkData> {

    // 色指定
    private static String COLOR_LIGHT = "#FFCCCCCC";  // 薄い灰
    /**
     * Both colours are in ARGB form for Color.parseColor, with FF meaning fully opaque.
     */
    private static String COLOR_DARK = "#FF999999";  // 濃い灰

    // メンバ変数
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The same list passed to the base class; getView reads each row's data from it by position.
     */
    private ArrayList<BookmarkData> mList;

    /** コンストラクタ */
    public BookmarkListAdapter(Context context, ArrayList<BookmarkData> list) {
        super(context, 0, list);
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = list;
    }

    /** ビューの生成 */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // ビューの生成
        View view = mInflater.inflate(R.layout.item_bookmark, null);

        // レイアウトの設定
        LinearLayout linearLayoutChild = (LinearLayout)view.findViewById(R.id.linearLayoutChild);
        TextView textViewTitle = (TextView)view.findViewById(R.id.textViewTitle);
        ImageView imageViewList = (ImageView)view.findViewById(R.id.imageViewList);
        ImageView imageViewAdd = (ImageView)view.findViewById(R.id.imageViewAdd);

        // データの設定
        BookmarkData data = mList.get(position);
        // The title is set for every position, including the two icon rows.
        textViewTitle.setText(data.getTitle());

        // 位置によって動作を変える
        if (position == 0) {    // 一覧アイコンを表示
            // The two icons are toggled together, so each row shows at most one of them.
            imageViewList.setVisibility(View.VISIBLE);
            imageViewAdd.setVisibility(View.GONE);
            linearLayoutChild.setBackgroundColor(Color.parseColor(COLOR_DARK));
        }
        else if (position == 1) {   // 追加アイコンを表示
            imageViewList.setVisibility(View.GONE);
            imageViewAdd.setVisibility(View.VISIBLE);
            linearLayoutChild.setBackgroundColor(Color.parseColor(COLOR_DARK));
        }
        else {  // それ以外
            imageViewList.setVisibility(View.GONE);
            imageViewAdd.setVisibility(View.GONE);
            linearLayoutChild.setBackgroundColor(Color.parseColor(COLOR_LIGHT));
        }

        return view;
    }

}
