/*
 * Shows a live camera preview on a SurfaceView and takes still pictures from it. Surface callbacks
 * drive the camera's life: creating the surface opens the back camera, and each size change stops
 * the preview, picks 4:3 preview and picture sizes, turns the display to portrait and restarts the
 * preview. Destroying the surface releases the camera. switchCameraFacing reopens a camera with
 * another facing, but only while one is open. The public button listener autofocuses, takes a
 * picture, and passes the JPEG bytes, the square flag, the camera id and the camera's orientation
 * to CameraSaveTask, while isProgress stops a second shot from starting during one in progress.
 */
package net.velridor.decoblend2.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import net.velridor.decoblend2.task.CameraSaveTask;

/**
 * カメラ動作クラス.<br>
 */
public class CameraView extends SurfaceView {
    /**
     * Set when a shot starts and cleared in the JPEG callback. Clicks are ignored while it is
     * true.
     */
    private boolean isProgress = false;
    /**
     * Null until the surface is created and again after it is destroyed. The methods that use it
     * check for null first.
     */
    private Camera mCamera;
    private SurfaceHolder mHolder;
    private Context mContext;

    // 正方形のフラグ
    private boolean mSquare = false;

    // カメラID（向きはCameraInfo.facingで見る）
    private int mCameraId = 0;

    /*
     * Viewのコンストラクタ
     * @param context コンテキスト
     */
    public CameraView(Context context) {
        super(context);
        init(context);
    }

    /*
     * Viewのコンストラクタ<br>
     * XMLでViewをレイアウトに配置すると、この引数のあるコンストラクタが呼ばれる。<br>
     * @param context コンテキスト
     * @param attributeSet 紐付くXMLから渡されたAttributeSetオブジェクト
     */
    public CameraView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    /**
     * カメラビューの初期化.<br>
     *
     * @param context コンテキスト
     */
   public void init(Context context) {
       mContext = context;
       mHolder = getHolder();
       // Registering the callback here ties opening and releasing the camera to the surface coming
       // and going.
       mHolder.addCallback(mSurfaceListener);
       mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

   /** 正方形の設定 */
   public void setSquare(boolean flag) {
       mSquare = flag;
   }

   /** 正方形の取得 */
   public boolean getSquare() {
       return mSquare;
   }

    /** カメラの前面・背面切り替え. facingはCameraInfo.CAMERA_FACING_* */
   public void switchCameraFacing(int facing) {
       // With no camera open the call does nothing, and mCameraId keeps its old value.
       if (mCamera != null) {
           mCameraId = findCameraId(facing);
           if (mCamera != null) {
               mCamera.stopPreview();
               // The old camera is released before Camera.open takes the new one.
               mCamera.release();
               mCamera = null;
           }

           // A later surfaceCreated looks up the back camera again, so the chosen facing lasts
           // only until the surface is recreated.
           mCamera = Camera.open(mCameraId);
           try {
            mCamera.setPreviewDisplay(mHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }

           // カメラのプレビューを設定
           setCameraParameters(0, 0);
           mCamera.startPreview();
       }
   }

   /**
    * サーフェイスリスナ.<br>
    */
    private SurfaceHolder.Callback mSurfaceListener = new SurfaceHolder.Callback() {

       /** サーフェイス作成時に実行. */
       public void surfaceCreated(SurfaceHolder holder) {

           // The first back-facing camera is opened and mCameraId names it. On failure the camera
           // is released and nulled, so later callbacks skip it.
           try {
                   // Cameraオブジェクトを取得
                   mCameraId = findCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
                   mCamera = Camera.open(mCameraId);
                   mCamera.setPreviewDisplay(holder);
               } catch (Exception e) {
                   if (mCamera != null) {
                       mCamera.stopPreview();
                       mCamera.setPreviewCallback(null);
                       mCamera.release();
                       mCamera = null;
                   }
               }
           }

       /** サーフェイスの変更時に実行. */
       public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
           // Receives the surface size after surfaceCreated and ends by starting the preview.
           setCameraParameters(width, height);
       }

       /** サーフェイスの破棄時に実行. */
       public void surfaceDestroyed(SurfaceHolder holder) {
           // After this, mCamera stays null until the surface is created again.
           if (mCamera != null) {
               mCamera.stopPreview();
               mCamera.setPreviewCallback(null);
               mCamera.release();
               mCamera = null;
           }
       }
    };

    /** 向き(facing)のカメラIDを返す. 無ければ0. */
    private static int findCameraId(int facing) {
        // Example: with camera 0 facing back and camera 1 facing front, asking for front returns
        // 1, and asking for a facing that no camera has returns 0.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    /** カメラの設定.<br> */
    private void setCameraParameters(int width, int height) {

        if (mCamera != null) {
            // カメラのプレビュー停止
            mCamera.stopPreview();

            // プレビューの設定.(D) ----->
            // 4:3の縦横比
            double aspectCalc = 4.0/3.0;

            // 小数第2位で丸めて比較する
            BigDecimal tmpA = new BigDecimal(String.valueOf(aspectCalc));
            // 4/3 is rounded to two decimals and becomes 1.33, the target every supported size is
            // compared against.
            aspectCalc = tmpA.setScale(2, RoundingMode.HALF_UP).doubleValue();

            // 設定の取得
            Camera.Parameters params = mCamera.getParameters();

            // プレビューサイズの取得.
            List<Camera.Size> sizes = params.getSupportedPreviewSizes();
            if (sizes != null) {
                // 同じ比率の画像を探す
                int[][] mSizes = new int[sizes.size()][2];
                int cnt = 0;

                // プレビューのサイズを調べる
                for (Camera.Size size : sizes) {
                    double _aspect = (double)size.width / size.height;

                    // 4:3で検索
                  tmpA = new BigDecimal(String.valueOf(_aspect));
                  double tmpF = tmpA.setScale(2, RoundingMode.HALF_UP).doubleValue();

                  // Each size is rounded the same way, so 640x480 (1.3333 becomes 1.33) matches
                  // and 1280x720 (1.7777 becomes 1.78) does not.
                  if (tmpF == aspectCalc) {
                      mSizes[cnt][0] = size.width;
                      mSizes[cnt][1] = size.height;
                      cnt++;
                  }
                }

                 // 同じ比率があれば適応する
                if (cnt > 0) {
                    // 一番大きいサイズを設定する
                    if (cnt > 1) {
                        // Picks the largest size by assuming the list is sorted. If the first
                        // width is smaller than the second, the order is ascending and the last
                        // entry is taken; otherwise the first is. Example: 320x240, 640x480,
                        // 1280x960 gives 1280x960.
                        if (mSizes[0][0] < mSizes[1][0]) {
                            params.setPreviewSize(mSizes[cnt - 1][0], mSizes[cnt - 1][1]);
                        }
                        else {
                            params.setPreviewSize(mSizes[0][0], mSizes[0][1]);
                        }
                    }
                    else {
                        params.setPreviewSize(mSizes[0][0], mSizes[0][1]);
                    }
                }
            }
            // <--- プレビューの設定

            // 写真サイズの設定.(D) ----->
            // 写真サイズの取得.
            sizes = params.getSupportedPictureSizes();
            if (sizes != null) {
                // 同じ比率の画像を探す
                int[][] mSizes = new int[sizes.size()][2];
                int cnt = 0;

                // 写真のサイズを調べる
                for (Camera.Size size : sizes) {
                    double _aspect = (double)size.width / size.height;

                    // 4:3で検索
                    tmpA = new BigDecimal(String.valueOf(_aspect));
                    double tmpF = tmpA.setScale(2, RoundingMode.HALF_UP).doubleValue();

                    if (tmpF == aspectCalc) {
                        mSizes[cnt][0] = size.width;
                        mSizes[cnt][1] = size.height;
                        cnt++;
                    }
                }

                // 同じ比率があれば適応する
                if (cnt > 0) {
                    if (cnt > 1) {
                        // 降順であれば昇順に並べ替える
                        if (mSizes[0][0] > mSizes[1][0]) {
                            int[][] tmpSizes = new int[cnt][2];
                            int tmpCnt = cnt - 1;
                            for (int i = 0; i < cnt; ++i) {
                                tmpSizes[tmpCnt][0] = mSizes[i][0];
                                tmpSizes[tmpCnt][1] = mSizes[i][1];
                                tmpCnt--;
                            }

                            for (int i = 0; i < cnt; ++i) {
                                mSizes[i][0] = tmpSizes[i][0];
                                mSizes[i][1] = tmpSizes[i][1];
                            }

                        }

                         // 小さすぎる写真を表示しない
                        for (int i = 0; i < cnt; ++i) {
                            // Takes the first size in ascending order whose width is over 4, so
                            // the example above chooses 640x480.
                            if (mSizes[i][0] > 4) {
                                params.setPictureSize(mSizes[i][0], mSizes[i][1]);
                                break;
                            }
                        }
                    }
                    else {
                        // A single 4:3 size is used as it is. With no 4:3 size, the camera keeps
                        // its current picture size.
                        params.setPictureSize(mSizes[0][0], mSizes[0][1]);
                    }
                }
            }
            // <--- 写真サイズの設定

            // プレビュー表示を縦向きにする
            mCamera.setDisplayOrientation(90);

            // プレビュー期待値を設定する
            try {
                // If setParameters throws on the chosen sizes, the fallback sets back the camera's
                // own current parameters, and the preview still restarts below.
                mCamera.setParameters(params);
            } catch (Exception e) {
                Camera.Parameters localParams = mCamera.getParameters();
                mCamera.setParameters(localParams);
            }

            // プレビューを開始
            mCamera.startPreview();
        }
    }

    /** ボタンリスナ. */
     public View.OnClickListener mButtonListener = new View.OnClickListener() {
         public void onClick(View v) {

             //  処理中の場合は実行しない
             if( isProgress ){
                 return ;
             }

             isProgress = true;
             if (mCamera != null) {
                 // オートフォーカス実行
                 mCamera.autoFocus(new Camera.AutoFocusCallback() {
                     // The picture is taken whether or not focusing succeeded.
                     public void onAutoFocus(boolean success, Camera camera) {

                             // サウンドのダミー実装
                             Camera.ShutterCallback shutter = new Camera.ShutterCallback() {
                                 // Empty callbacks fill the shutter and raw slots of takePicture;
                                 // only the jpeg callback does any work.
                                 public void onShutter() {
                                     // nothing to do
                                 }
                             };

                             // jpeg以外のデータを非同期でディスクに保存するダミー実装
                             Camera.PictureCallback raw = new Camera.PictureCallback() {
                                    public void onPictureTaken(byte[] data, Camera camera) {
                                        // nothing to do
                                    }
                                };

                             // jpeg形式で保存する処理
                             Camera.PictureCallback jpeg = new Camera.PictureCallback() {
                                 public void onPictureTaken(byte[] data, Camera camera) {

                                     Camera.CameraInfo info = new Camera.CameraInfo();
                                     // Reads the orientation, in degrees, of the camera that took
                                     // the shot and passes it to the save task along with the
                                     // bytes.
                                     Camera.getCameraInfo(mCameraId, info);
                                     int rotate = info.orientation;

                                     // 外部ストレージが使用不能な場合は保存しない
                                     String state = Environment.getExternalStorageState();
                                     // If external storage is not mounted, the picture is not
                                     // saved, but the preview still restarts and the flag is still
                                     // cleared.
                                     if (Environment.MEDIA_MOUNTED.equals(state)) {
                                         // 画像保存を実行.
                                         CameraSaveTask cameraSaveTask = new CameraSaveTask(mContext, data, mSquare, mCameraId, rotate);
                                         // The task gets all its inputs through its constructor,
                                         // so execute receives an empty argument array.
                                         cameraSaveTask.execute(new String[0]);
                                     }
                                     // 撮影後はプレビューを再開し、シャッターを戻す
                                     camera.startPreview();
                                     // takePicture stops the preview, so it is restarted before
                                     // the flag is cleared and the next click can take a shot.
                                     isProgress = false;
                                 }
                             };

                             // 写真撮影を実行
                             camera.takePicture(shutter, raw, jpeg);
                     }
                 });
             }
         }
     };
}
