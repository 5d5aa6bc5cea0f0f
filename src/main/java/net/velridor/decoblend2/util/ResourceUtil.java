/*
 * Reads typed-array resources into plain int arrays. One level holds resource IDs or colours; for
 * two levels, each outer entry names another typed array that is read the same way. Each
 * TypedArray is recycled once its values are copied out, since it must not be used after recycle.
 */
package net.velridor.decoblend2.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

public class ResourceUtil {

    /**
     * 整数型列の取得
     * @param context コンテキスト
     * @param resourceId 取得元のリソースのID
     * @return 取得した整数型列
     */
    public static int[] getArray(Context context, int resourceId) {

        Resources res = context.getResources();
        TypedArray typedArray = res.obtainTypedArray(resourceId);
        int count = typedArray.length();
        int[] list = new int[count];
        for(int i = 0; i < count; i++) {

            // getResourceId returns the referenced resource ID, not an integer value, and the
            // default 0 for an entry that is not a reference.
            list[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();
        return list;
    }
    /**
     * 整数型2次元列の取得
     * @param context コンテキスト
     * @param resourceId 取得元のリソースのID
     * @return 取得した整数型2次元列
     */
    public static int[][] getTwoDimensionalArray(Context context, int resourceId) {

        // Every outer entry must itself name a typed-array resource. Rows may differ in length,
        // giving a jagged array.
        Resources res = context.getResources();
        TypedArray typedArray = res.obtainTypedArray(resourceId);
        int count = typedArray.length();
        int[][] list = new int[count][];
        for(int i = 0; i < count; i++) {

            int childId = typedArray.getResourceId(i,0);
            int[] tmp = getArray(context, childId);
            list[i] = new int[tmp.length];
            System.arraycopy(tmp, 0, list[i], 0, tmp.length);
        }
        typedArray.recycle();
        return list;
    }

    public static int[] getColorArray(Context context, int resourceId) {

        Resources res = context.getResources();
        TypedArray typedArray = res.obtainTypedArray(resourceId);
        int count = typedArray.length();
        int[] list = new int[count];
        for(int i = 0; i < count; i++) {

            // An undefined entry yields the default 0, which as a colour is fully transparent.
            list[i] = typedArray.getColor(i, 0);
        }
        typedArray.recycle();
        return list;
    }

    public static int[][] getColorTwoDimensionalArray(Context context, int resourceId) {

        // Same two-level walk as getTwoDimensionalArray, except that each row holds colour values
        // instead of resource IDs.
        Resources res = context.getResources();
        TypedArray typedArray = res.obtainTypedArray(resourceId);
        int count = typedArray.length();
        int[][] list = new int[count][];
        for(int i = 0; i < count; i++) {

            int childId = typedArray.getResourceId(i,0);
            int[] tmp = getColorArray(context, childId);
            list[i] = new int[tmp.length];
            System.arraycopy(tmp, 0, list[i], 0, tmp.length);
        }
        typedArray.recycle();
        return list;
    }
}
