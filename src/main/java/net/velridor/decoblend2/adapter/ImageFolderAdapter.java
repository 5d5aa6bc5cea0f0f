/*
 * Binds DataImage items to rows that each stand for a folder, showing a micro thumbnail of the
 * item's image from MediaStore and the name of the folder that holds its file. Row views are
 * reused through a ViewHolder kept in the view's tag, and one holder field is reassigned to
 * whichever row is being bound. Thumbnails are fetched inside getView itself, through the
 * ContentResolver taken in the constructor.
 */
package net.velridor.decoblend2.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.velridor.decoblend2.R;
import net.velridor.decoblend2.data.DataImage;

/**
 * 画像ファイルのフォルダ情報を配列で保持するアダプタ.<br>
 * @see BaseAdapter
 */
public class ImageFolderAdapter extends ArrayAdapter<DataImage> {

    // メンバ変数の宣言
    private Context context;
    private LayoutInflater inflater;
    /**
     * Taken once from the context and used for every thumbnail lookup.
     */
    private ContentResolver cr;
    private ViewHolder holder;

    /** コンストラクタ */
    public ImageFolderAdapter(Context context, ArrayList<DataImage> items){
        super(context, 0, items);
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cr = this.context.getContentResolver();
    }

    /** 各ビューの生成 */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if(view == null){
            this.holder = new ViewHolder();
            // The horizontal orientation and the visible text view are set only when a row is
            // first inflated, and recycled rows keep them.
            view = this.inflater.inflate(R.layout.photo_item3, null);
            ((LinearLayout)view).setOrientation(LinearLayout.HORIZONTAL);

            // イメージビューの取得
            this.holder.imageView = (ImageView)view.findViewById(R.id.imageItem);

            // テキストビューの取得
            this.holder.textView = (TextView)view.findViewById(R.id.textItem);
            this.holder.textView.setVisibility(View.VISIBLE);
            view.setTag(this.holder);
        } else {
            this.holder = (ViewHolder)view.getTag();
        }

        // 入力位置のフォルダ情報の取得
        DataImage item = getItem(position);

        // サムネイルの設定
        if( item != null ){

            // サムネイルの取得
            Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(this.cr, item.getId(),
                    MediaStore.Images.Thumbnails.MICRO_KIND, null);
            // The bitmap returned by getThumbnail goes straight into the image view with no
            // scaling here.
            this.holder.imageView.setImageBitmap(bitmap);

            // フォルダ名の設定
            String filePath = item.getFilepath();
            // A null or empty path leaves the text view as it already is.
            if( !TextUtils.isEmpty(filePath) ){
                // Example: "/sdcard/DCIM/Camera/a.jpg" splits into "", "sdcard", "DCIM", "Camera",
                // "a.jpg", so length minus two picks "Camera", the folder that holds the file.
                String[] folders = filePath.split("/");
                this.holder.textView.setText(folders[folders.length - 2]);      // 2は親フォルダ名
            }
        }
        return view;
    }

    //====================================================================================
    // ViewHolder
    //====================================================================================
    class ViewHolder{
        ImageView imageView;
        TextView textView;
    }
}
