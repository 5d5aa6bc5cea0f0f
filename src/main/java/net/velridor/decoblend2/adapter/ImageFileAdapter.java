/*
 * Binds DataImage items to rows that each show one image, and reuses row views through a
 * ViewHolder stored in the view's tag. Each bind first puts a camera icon in the image view. Then,
 * unless the adapter is marked busy, it starts an ImageLoaderTask with the item's id and rotation
 * degrees. A caller can set busy to true to stop new tasks from starting, then set it back to
 * false and call updateStatus so the visible rows are bound again and their tasks start.
 */
package net.velridor.decoblend2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

import net.velridor.decoblend2.R;
import net.velridor.decoblend2.data.DataImage;
import net.velridor.decoblend2.task.ImageLoaderTask;
import net.velridor.decoblend2.util.CustomToast;

/**
 * 画像ファイル情報を配列で保持するアダプタ.<br>
 * @see BaseAdapter
 */
public class ImageFileAdapter extends ArrayAdapter<DataImage> {

    // メンバ変数の宣言
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * While true, getView shows only the placeholder icon and starts no loader task.
     */
    private boolean mBusy;
    private CustomToast mToast;

    /** コンストラクタ */
    public ImageFileAdapter(Context context, ArrayList<DataImage> items) {
        super(context, 0, items);
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Built once and reused, so each rejected task shows this same toast object.
        mToast = new CustomToast(context, R.string.msg_error_select_image, Toast.LENGTH_LONG);
    }

    /** ビジー状態を設定 */
    public void setBusy(boolean b) {
        mBusy = b;
    }

    /** ビジー状態を取得 */
    public boolean getBusy() {
        return mBusy;
    }

    /** 画面の表示を更新 */
    public void updateStatus() {
        // notifyDataSetChanged makes the list call getView again for the visible rows, and that
        // call starts their loaders once busy has been cleared.
        notifyDataSetChanged();
    }

    /** 各ビューの生成 */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ビューの作成
        View view = convertView;
        DataImage item = getItem(position);
        ViewHolder holder;

        // 共通項目の初期化
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.photo_item2, null);
            holder.imageView = (ImageView)view.findViewById(R.id.imageItem);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        // イメージの表示
        holder.imageView.setImageResource(R.drawable.ic_menu_camera);
        // The tag holds the id, as a string, of the item this recycled view now shows, and it is
        // replaced on every bind.
        holder.imageView.setTag(String.valueOf(item.getId()));

        if ((item != null) && !mBusy) {
            try {
                ImageLoaderTask task = new ImageLoaderTask(mContext, holder.imageView);
                // The id goes in first as a Long, then the degrees as an Integer.
                task.execute(Long.valueOf(item.getId()), Integer.valueOf(item.getDegrees()));
            } catch (RejectedExecutionException e) {
                // When execute rejects the task, the row keeps the placeholder icon and the error
                // toast appears.
                mToast.show();
            }
        }

        return view;
    }

    //====================================================================================
    // ViewHolder
    //====================================================================================
    static class ViewHolder {
        ImageView imageView;
    }

}
