/*
 * Holds app-wide constants and a few static getters that read integer arrays from resources
 * through ResourceUtil. The constants cover keys, addresses, output sizes, selection limits, pen
 * and frame widths, and sharing settings. In the gridPoints table, each grid's first row is a
 * width-to-height aspect of {1, 1} or {1, 3/2f}. Each later row is one region given as flat x, y
 * pairs, each a fraction from 0 to 1 of that width and height. Regions sharing an edge use
 * identical literals such as 0.3333f, so they meet exactly. OUTER_FRAME_WIDTH and
 * INNER_FRAME_WIDTH are the only non-final fields.
 */
package net.velridor.decoblend2;

import android.content.Context;

import net.velridor.decoblend2.util.ResourceUtil;

/**
 * DecoBlend2用定数.
 */
public class Const {

    /* アプリ基盤 */

    public static final String PACKAGE_NAME = "net.velridor.decoblend2";

    /**
     * Short name string that differs from APP_TAG_UA only in the case of one letter. Code that
     * compares or sends either value depends on that exact spelling, so the two are not
     * interchangeable.
     */
    public static final String APP_TAG = "DecoBlend";

    /**
     * Kept as its own constant although it spells the same word as APP_TAG. Changing its case
     * changes every value built from it, independently of APP_TAG.
     */
    public static final String APP_TAG_UA = "Decoblend";

    /**
     * Plain http address held as a string. Nothing here parses or checks it, so a malformed value
     * only fails where a caller turns it into a URI or opens it.
     */
    public static final String OFFICIAL_URI = "http://official.example/";

    /**
     * Address with a query parameter. AD_SHARE_FINISH_BETTYS holds the identical text as a
     * separate constant, so editing one leaves the other unchanged.
     */
    public static final String AD_BTYS_URI = "http://ads.example/?med=decoblend_a";

    /**
     * Fixed short link kept as a plain string. This class never joins it to other text, so any
     * length budget around it is set by the code that uses it.
     */
    public static final String SNS_APPEND_URL = "http://bit.ly/Tv8V5r";

    /**
     * Android package name string that pairs with the integer below. The two are independent
     * constants, and nothing here ties the package to the version number.
     */
    public static final String MIXI_OFFICIAL_PACKAGE = "jp.oblato";

    /**
     * Integer version number kept next to the package name above. Whether it acts as a minimum, a
     * maximum or an exact match is decided by the comparing code, not by this class.
     */
    public static final int MIXI_SUPPORTED_VERSION = 19;

    /**
     * Key string. If it is used to file a stored value, its text rather than the constant name is
     * the key, so changing the text leaves values saved under the old text unreachable.
     */
    public static final String SNS_CONTRIBUTION_COUNT = "sns_contribution_count";

    /**
     * market: scheme URI for a store page with a percent-encoded referrer. %3D stands for = and
     * %26 for &, so the nested parameters stay inside the single referrer field. Unescaped, they
     * would split the outer query into separate parameters.
     */
    public static final String AD_FINISH =
            "market://details?id=net.velridor.bokehpic&referrer=utm_source%3Ddecoblend_finish%26utm_medium%3Dreferral%26utm_campaign%3Ddecoblend_finish";

    /**
     * Key string for the main help display. Like every key here, it must stay textually identical
     * wherever it is written and read.
     */
    public static final String DISP_HELP_MAIN = "disp_help_main";

    /**
     * Companion key for the blend-menu help. Giving it a value distinct from DISP_HELP_MAIN keeps
     * the two help displays tracked separately.
     */
    public static final String DISP_HELP_BLEND_MENU = "disp_help_blend_menu";

    /* 画像出力設定 */

    public static final String DIR_NAME_TEMP = "temp";

    /**
     * Horizontal part of the 3:4 ratio pair. It is held apart from the pixel sizes below, and
     * nothing in this class computes one from the other.
     */
    public static final int PICT_OUTPUT_ASPECT_X = 3; // 縦横比

    /**
     * Vertical part of the ratio pair. Any code dividing by it relies on it staying nonzero.
     */
    public static final int PICT_OUTPUT_ASPECT_Y = 4;

    /**
     * Output width in pixels. With the height below, 960 / 640 = 1.5, the same proportion as the
     * {1, 3/2f} aspect rows in gridPoints.
     */
    public static final int PICT_OUTPUT_SIZE_X = 640; // サイズ

    /**
     * Output height in pixels. It is a separate constant from the width, so changing one does not
     * rescale the other.
     */
    public static final int PICT_OUTPUT_SIZE_Y = 960;

    /* 画像加工設定 */

    public static final float ROTATE_DEGREE = 90f; // 回転角

    /* ブレンド設定 */

    public static final int SELECT_IMAGE_FREE_MIN = 1; // 自由画像選択最小数

    /**
     * Upper bound on images chosen in free mode, paired with SELECT_IMAGE_FREE_MIN = 1. Any valid
     * count n satisfies 1 <= n <= 15, and a minimum raised above this maximum would leave no valid
     * count.
     */
    public static final int SELECT_IMAGE_FREE_MAX = 15; // 自由画像選択最大数

    /**
     * Lower bound on images chosen in frame mode. It is two, where free mode allows one.
     */
    public static final int SELECT_IMAGE_FRAME_MIN = 2; // フレーム画像選択最小数

    /**
     * Upper bound on frame-mode images, giving the range 2 <= n <= 8. Keep it at or above
     * SELECT_IMAGE_FRAME_MIN.
     */
    public static final int SELECT_IMAGE_FRAME_MAX = 8; // フレーム画像選択最大数

    // 各グリッド: 先頭は縦横比, 以降は各領域の頂点座標(x, y の組)
    public static final float[][][] gridPoints = {
            {
                    {1, 3 / 2f},
                    {0, 0, 1, 0, 1, 1 / 2f, 0, 1 / 2f},
                    {0, 1 / 2f, 1, 1 / 2f, 1, 1, 0, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 1 / 2f, 0, 1 / 2f, 1, 0, 1},
                    {1 / 2f, 0, 1, 0, 1, 1, 1 / 2f, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 1, 0, 1, 0.6667f, 0, 0.3333f},
                    {0, 0.3333f, 1, 0.6667f, 1, 1, 0, 1},
            },
            {
                    {1, 1},
                    {0, 0, 1, 0, 1, 1 / 2f, 0, 1 / 2f},
                    {0, 1 / 2f, 1, 1 / 2f, 1, 1, 0, 1},
            },
            {
                    {1, 1},
                    {0, 0, 1 / 2f, 0, 1 / 2f, 1, 0, 1},
                    {1 / 2f, 0, 1, 0, 1, 1, 1 / 2f, 1},
            },
            {
                    {1, 1},
                    {0, 0, 0.3333f, 0, 0.6667f, 1, 0, 1},
                    {0.3333f, 0, 1, 0, 1, 1, 0.6667f, 1},
            },
            {
                    {1, 1},
                    {0, 0, 1, 0, 1, 0.6667f, 0, 0.3333f},
                    {0, 0.3333f, 1, 0.6667f, 1, 1, 0, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 1, 0, 1, 1 / 2f, 0, 1 / 2f},
                    {0, 1 / 2f, 1 / 2f, 1 / 2f, 1 / 2f, 1, 0, 1},
                    {1 / 2f, 1 / 2f, 1, 1 / 2f, 1, 1, 1 / 2f, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 1, 0, 1, 0.3333f, 0, 0.3333f},
                    {0, 0.3333f, 1, 0.3333f, 1, 0.6667f, 0, 0.6667f},
                    {0, 0.6667f, 1, 0.6667f, 1, 1, 0, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 1 / 2f, 0, 1 / 2f, 1, 0, 1},
                    {1 / 2f, 0, 1, 0, 1, 1 / 2f, 1 / 2f, 1 / 2f},
                    {1 / 2f, 1 / 2f, 1, 1 / 2f, 1, 1, 1 / 2f, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 1 / 2f, 0, 1 / 2f, 1, 0, 1},
                    {1 / 2f, 0, 1, 0, 1, 0.6667f, 1 / 2f, 0.6667f},
                    {1 / 2f, 0.6667f, 1, 0.6667f, 1, 1, 1 / 2f, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 1 / 2f, 0, 1 / 2f, 0.3333f, 0, 0.3333f},
                    {1 / 2f, 0, 1, 0, 1, 1, 1 / 2f, 1},
                    {0, 0.3333f, 1 / 2f, 0.3333f, 1 / 2f, 1, 0, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 1, 0, 1, 2 / 5f, 0, 1 / 4f},
                    {0, 1 / 4f, 1, 2 / 5f, 1, 3 / 5f, 0, 3 / 4f},
                    {0, 3 / 4f, 1, 3 / 5f, 1, 1, 0, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 1, 0, 1, 0.3333f, 1 / 2f, 1 / 2f, 0, 0.3333f},
                    {0, 0.3333f, 1 / 2f, 1 / 2f, 1 / 2f, 1, 0, 1},
                    {1 / 2f, 1 / 2f, 1, 0.3333f, 1, 1, 1 / 2f, 1},
            },
            {
                    {1, 1},
                    {0, 0, 1, 0, 1, 1 / 2f, 0, 1 / 2f},
                    {0, 1 / 2f, 1 / 2f, 1 / 2f, 1 / 2f, 1, 0, 1},
                    {1 / 2f, 1 / 2f, 1, 1 / 2f, 1, 1, 1 / 2f, 1},
            },
            {
                    {1, 1},
                    {0, 0, 1 / 2f, 0, 1 / 2f, 1, 0, 1},
                    {1 / 2f, 0, 1, 0, 1, 1 / 2f, 1 / 2f, 1 / 2f},
                    {1 / 2f, 1 / 2f, 1, 1 / 2f, 1, 1, 1 / 2f, 1},
            },
            {
                    {1, 1},
                    {0, 0, 0.3333f, 0, 0.3333f, 1, 0, 1},
                    {0.3333f, 0, 0.6667f, 0, 0.6667f, 1, 0.3333f, 1},
                    {0.6667f, 0, 1, 0, 1, 1, 0.6667f, 1},
            },
            {
                    {1, 1},
                    {0, 0, 1 / 4f, 0, 2 / 5f, 1, 0, 1},
                    {1 / 4f, 0, 3 / 4f, 0, 3 / 5f, 1, 2 / 5f, 1},
                    {3 / 4f, 0, 1, 0, 1, 1, 3 / 5f, 1},
            },
            {
                    {1, 1},
                    {0, 0, 1, 0, 1, 0.3333f, 1 / 2f, 1 / 2f, 0, 0.3333f},
                    {0, 0.3333f, 1 / 2f, 1 / 2f, 1 / 2f, 1, 0, 1},
                    {1 / 2f, 1 / 2f, 1, 0.3333f, 1, 1, 1 / 2f, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 1 / 2f, 0, 1 / 2f, 1 / 2f, 0, 1 / 2f},
                    {1 / 2f, 0, 1, 0, 1, 1 / 2f, 1 / 2f, 1 / 2f},
                    {0, 1 / 2f, 1 / 2f, 1 / 2f, 1 / 2f, 1, 0, 1},
                    {1 / 2f, 1 / 2f, 1, 1 / 2f, 1, 1, 1 / 2f, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 1, 0, 1, 1 / 4f, 0, 1 / 4f},
                    {0, 1 / 4f, 1, 1 / 4f, 1, 1 / 2f, 0, 1 / 2f},
                    {0, 1 / 2f, 1, 1 / 2f, 1, 3 / 4f, 0, 3 / 4f},
                    {0, 3 / 4f, 1, 3 / 4f, 1, 1, 0, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 1 / 2f, 0, 1 / 2f, 1, 0, 1},
                    {1 / 2f, 0, 1, 0, 1, 0.3333f, 1 / 2f, 0.3333f},
                    {1 / 2f, 0.3333f, 1, 0.3333f, 1, 0.6667f, 1 / 2f, 0.6667f},
                    {1 / 2f, 0.6667f, 1, 0.6667f, 1, 1, 1 / 2f, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 0.3333f, 0, 0.3333f, 1 / 2f, 0, 1 / 2f},
                    {0.3333f, 0, 0.6667f, 0, 0.6667f, 1 / 2f, 0.3333f, 1 / 2f},
                    {0.6667f, 0, 1, 0, 1, 1 / 2f, 0.6667f, 1 / 2f},
                    {0, 1 / 2f, 1, 1 / 2f, 1, 1, 0, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 1 / 2f, 0, 1 / 2f, 0.3333f, 0, 0.3333f},
                    {1 / 2f, 0, 1, 0, 1, 0.6667f, 1 / 2f, 0.6667f},
                    {0, 0.3333f, 1 / 2f, 0.3333f, 1 / 2f, 1, 0, 1},
                    {1 / 2f, 0.6667f, 1, 0.6667f, 1, 1, 1 / 2f, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 1 / 2f, 0, 1 / 2f, 0.6667f, 0, 0.6667f},
                    {1 / 2f, 0, 1, 0, 1, 0.3333f, 1 / 2f, 0.3333f},
                    {1 / 2f, 0.3333f, 1, 0.3333f, 1, 0.6667f, 1 / 2f, 0.6667f},
                    {0, 0.6667f, 1, 0.6667f, 1, 1, 0, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 1, 0, 1, 0.3333f, 0, 0.3333f},
                    {0, 0.3333f, 1 / 2f, 0.3333f, 1 / 2f, 1, 0, 1},
                    {1 / 2f, 0.3333f, 1, 0.3333f, 1, 0.6667f, 1 / 2f, 0.6667f},
                    {1 / 2f, 0.6667f, 1, 0.6667f, 1, 1, 1 / 2f, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 0.3333f, 0, 1 / 2f, 1 / 2f, 0, 0.6667f},
                    {0.3333f, 0, 1, 0, 1, 0.3333f, 1 / 2f, 1 / 2f},
                    {0, 0.6667f, 1 / 2f, 1 / 2f, 0.6667f, 1, 0, 1},
                    {1 / 2f, 1 / 2f, 1, 0.3333f, 1, 1, 0.6667f, 1},
            },
            {
                    {1, 1},
                    {0, 0, 1 / 2f, 0, 1 / 2f, 1 / 2f, 0, 1 / 2f},
                    {1 / 2f, 0, 1, 0, 1, 1 / 2f, 1 / 2f, 1 / 2f},
                    {0, 1 / 2f, 1 / 2f, 1 / 2f, 1 / 2f, 1, 0, 1},
                    {1 / 2f, 1 / 2f, 1, 1 / 2f, 1, 1, 1 / 2f, 1},
            },
            {
                    {1, 1},
                    {0, 0, 1 / 2f, 0, 1 / 2f, 0.3333f, 0, 0.3333f},
                    {1 / 2f, 0, 1, 0, 1, 0.6667f, 1 / 2f, 0.6667f},
                    {0, 0.3333f, 1 / 2f, 0.3333f, 1 / 2f, 1, 0, 1},
                    {1 / 2f, 0.6667f, 1, 0.6667f, 1, 1, 1 / 2f, 1},
            },
            {
                    {1, 1},
                    {0, 0, 0.3333f, 0, 0.3333f, 1 / 2f, 0, 1 / 2f},
                    {0.3333f, 0, 0.6667f, 0, 0.6667f, 1 / 2f, 0.3333f, 1 / 2f},
                    {0.6667f, 0, 1, 0, 1, 1 / 2f, 0.6667f, 1 / 2f},
                    {0, 1 / 2f, 1, 1 / 2f, 1, 1, 0, 1},
            },
            {
                    {1, 1},
                    {0, 0, 0.3333f, 0, 0.3333f, 0.6667f, 0, 0.6667f},
                    {0.3333f, 0, 1, 0, 1, 0.3333f, 0.3333f, 0.3333f},
                    {0.3333f, 0.3333f, 1, 0.3333f, 1, 1, 0.3333f, 1},
                    {0, 0.6667f, 0.3333f, 0.6667f, 0.3333f, 1, 0, 1},
            },
            {
                    {1, 1},
                    {0, 0, 0.3333f, 0, 1 / 2f, 1 / 2f, 0, 0.6667f},
                    {0.3333f, 0, 1, 0, 1, 0.3333f, 1 / 2f, 1 / 2f},
                    {0, 0.6667f, 1 / 2f, 1 / 2f, 0.6667f, 1, 0, 1},
                    {1 / 2f, 1 / 2f, 1, 0.3333f, 1, 1, 0.6667f, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 1 / 2f, 0, 1 / 2f, 0.3333f, 0, 0.3333f},
                    {1 / 2f, 0, 1, 0, 1, 0.3333f, 1 / 2f, 0.3333f},
                    {0, 0.3333f, 1, 0.3333f, 1, 0.6667f, 0, 0.6667f},
                    {0, 0.6667f, 1 / 2f, 0.6667f, 1 / 2f, 1, 0, 1},
                    {1 / 2f, 0.6667f, 1, 0.6667f, 1, 1, 1 / 2f, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 1, 0, 1, 1 / 4f, 0, 1 / 4f},
                    {0, 1 / 4f, 1 / 2f, 1 / 4f, 1 / 2f, 1, 0, 1},
                    {1 / 2f, 1 / 4f, 1, 1 / 4f, 1, 1 / 2f, 1 / 2f, 1 / 2f},
                    {1 / 2f, 1 / 2f, 1, 1 / 2f, 1, 3 / 4f, 1 / 2f, 3 / 4f},
                    {1 / 2f, 3 / 4f, 1, 3 / 4f, 1, 1, 1 / 2f, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 3 / 5f, 0, 3 / 5f, 0.3333f, 0, 0.3333f},
                    {3 / 5f, 0, 1, 0, 1, 0.3333f, 3 / 5f, 0.3333f},
                    {0, 0.3333f, 3 / 5f, 0.3333f, 3 / 5f, 1, 0, 1},
                    {3 / 5f, 0.3333f, 1, 0.3333f, 1, 0.6667f, 3 / 5f, 0.6667f},
                    {3 / 5f, 0.6667f, 1, 0.6667f, 1, 1, 3 / 5f, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 0.3333f, 0, 0.3333f, 1 / 2f, 0, 1 / 2f},
                    {0.3333f, 0, 0.6667f, 0, 0.6667f, 1 / 2f, 0.3333f, 1 / 2f},
                    {0.6667f, 0, 1, 0, 1, 1 / 2f, 0.6667f, 1 / 2f},
                    {0, 1 / 2f, 1 / 2f, 1 / 2f, 1 / 2f, 1, 0, 1},
                    {1 / 2f, 1 / 2f, 1, 1 / 2f, 1, 1, 1 / 2f, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 1 / 2f, 0, 1 / 2f, 1 / 2f, 0, 1 / 2f},
                    {0, 1 / 2f, 1 / 2f, 1 / 2f, 1 / 2f, 1, 0, 1},
                    {1 / 2f, 0, 1, 0, 1, 0.3333f, 1 / 2f, 0.3333f},
                    {1 / 2f, 0.3333f, 1, 0.3333f, 1, 0.6667f, 1 / 2f, 0.6667f},
                    {1 / 2f, 0.6667f, 1, 0.6667f, 1, 1, 1 / 2f, 1},
            },
            {
                    {1, 1},
                    {0, 0, 1 / 2f, 0, 1 / 2f, 1 / 2f, 0, 1 / 2f},
                    {1 / 2f, 0, 1, 0, 1, 1 / 2f, 1 / 2f, 1 / 2f},
                    {0, 1 / 2f, 0.3333f, 1 / 2f, 0.3333f, 1, 0, 1},
                    {0.3333f, 1 / 2f, 0.6667f, 1 / 2f, 0.6667f, 1, 0.3333f, 1},
                    {0.6667f, 1 / 2f, 1, 1 / 2f, 1, 1, 0.6667f, 1},
            },
            {
                    {1, 1},
                    {0, 0, 1 / 2f, 0, 1 / 2f, 1 / 2f, 0, 1 / 2f},
                    {0, 1 / 2f, 1 / 2f, 1 / 2f, 1 / 2f, 1, 0, 1},
                    {1 / 2f, 0, 1, 0, 1, 0.3333f, 1 / 2f, 0.3333f},
                    {1 / 2f, 0.3333f, 1, 0.3333f, 1, 0.6667f, 1 / 2f, 0.6667f},
                    {1 / 2f, 0.6667f, 1, 0.6667f, 1, 1, 1 / 2f, 1},
            },
            {
                    {1, 1},
                    {0, 0, 0.6667f, 0, 0.6667f, 0.6667f, 0, 0.6667f},
                    {0.6667f, 0, 1, 0, 1, 0.3333f, 0.6667f, 0.3333f},
                    {0.6667f, 0.3333f, 1, 0.3333f, 1, 0.6667f, 0.6667f, 0.6667f},
                    {0, 0.6667f, 0.3333f, 0.6667f, 0.3333f, 1, 0, 1},
                    {0.3333f, 0.6667f, 1, 0.6667f, 1, 1, 0.3333f, 1},
            },
            {
                    {1, 1},
                    {0, 0, 0.6667f, 0, 0.6667f, 0.3333f, 0, 0.3333f},
                    {0.6667f, 0, 1, 0, 1, 0.3333f, 0.6667f, 0.3333f},
                    {0, 0.3333f, 0.3333f, 0.3333f, 0.3333f, 0.6667f, 0, 0.6667f},
                    {0, 0.6667f, 0.3333f, 0.6667f, 0.3333f, 1, 0, 1},
                    {0.3333f, 0.3333f, 1, 0.3333f, 1, 1, 0.3333f, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 1 / 2f, 0, 1 / 2f, 0.3333f, 0, 0.3333f},
                    {0, 0.3333f, 1 / 2f, 0.3333f, 1 / 2f, 0.6667f, 0, 0.6667f},
                    {0, 0.6667f, 1 / 2f, 0.6667f, 1 / 2f, 1, 0, 1},
                    {1 / 2f, 0, 1, 0, 1, 0.3333f, 1 / 2f, 0.3333f},
                    {1 / 2f, 0.3333f, 1, 0.3333f, 1, 0.6667f, 1 / 2f, 0.6667f},
                    {1 / 2f, 0.6667f, 1, 0.6667f, 1, 1, 1 / 2f, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 0.3333f, 0, 0.3333f, 1 / 2f, 0, 1 / 2f},
                    {0.3333f, 0, 0.6667f, 0, 0.6667f, 1 / 2f, 0.3333f, 1 / 2f},
                    {0.6667f, 0, 1, 0, 1, 1 / 2f, 0.6667f, 1 / 2f},
                    {0, 1 / 2f, 0.3333f, 1 / 2f, 0.3333f, 1, 0, 1},
                    {0.3333f, 1 / 2f, 0.6667f, 1 / 2f, 0.6667f, 1, 0.3333f, 1},
                    {0.6667f, 1 / 2f, 1, 1 / 2f, 1, 1, 0.6667f, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 3 / 5f, 0, 3 / 5f, 0.6667f, 0, 0.6667f},
                    {3 / 5f, 0, 1, 0, 1, 0.3333f, 3 / 5f, 0.3333f},
                    {3 / 5f, 0.3333f, 1, 0.3333f, 1, 0.6667f, 3 / 5f, 0.6667f},
                    {0, 0.6667f, 0.3333f, 0.6667f, 0.3333f, 1, 0, 1},
                    {0.3333f, 0.6667f, 0.6667f, 0.6667f, 0.6667f, 1, 0.3333f, 1},
                    {0.6667f, 0.6667f, 1, 0.6667f, 1, 1, 0.6667f, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 0.6667f, 0, 0.6667f, 0.3333f, 0, 0.3333f},
                    {0.6667f, 0, 1, 0, 1, 0.3333f, 0.6667f, 0.3333f},
                    {0, 0.3333f, 0.3333f, 0.3333f, 0.3333f, 0.6667f, 0, 0.6667f},
                    {0.3333f, 0.3333f, 1, 0.3333f, 1, 0.6667f, 0.3333f, 0.6667f},
                    {0, 0.6667f, 0.6667f, 0.6667f, 0.6667f, 1, 0, 1},
                    {0.6667f, 0.6667f, 1, 0.6667f, 1, 1, 0.6667f, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 1, 0, 1, 1 / 4f, 0, 1 / 4f},
                    {0, 1 / 4f, 1 / 2f, 1 / 4f, 1 / 2f, 5 / 8f, 0, 5 / 8f},
                    {0, 5 / 8f, 1 / 2f, 5 / 8f, 1 / 2f, 1, 0, 1},
                    {1 / 2f, 1 / 4f, 1, 1 / 4f, 1, 1 / 2f, 1 / 2f, 1 / 2f},
                    {1 / 2f, 1 / 2f, 1, 1 / 2f, 1, 3 / 4f, 1 / 2f, 3 / 4f},
                    {1 / 2f, 3 / 4f, 1, 3 / 4f, 1, 1, 1 / 2f, 1},
            },
            {
                    {1, 1},
                    {0, 0, 1 / 2f, 0, 1 / 2f, 0.3333f, 0, 0.3333f},
                    {0, 0.3333f, 1 / 2f, 0.3333f, 1 / 2f, 0.6667f, 0, 0.6667f},
                    {0, 0.6667f, 1 / 2f, 0.6667f, 1 / 2f, 1, 0, 1},
                    {1 / 2f, 0, 1, 0, 1, 0.3333f, 1 / 2f, 0.3333f},
                    {1 / 2f, 0.3333f, 1, 0.3333f, 1, 0.6667f, 1 / 2f, 0.6667f},
                    {1 / 2f, 0.6667f, 1, 0.6667f, 1, 1, 1 / 2f, 1},
            },
            {
                    {1, 1},
                    {0, 0, 0.3333f, 0, 0.3333f, 1 / 2f, 0, 1 / 2f},
                    {0.3333f, 0, 0.6667f, 0, 0.6667f, 1 / 2f, 0.3333f, 1 / 2f},
                    {0.6667f, 0, 1, 0, 1, 1 / 2f, 0.6667f, 1 / 2f},
                    {0, 1 / 2f, 0.3333f, 1 / 2f, 0.3333f, 1, 0, 1},
                    {0.3333f, 1 / 2f, 0.6667f, 1 / 2f, 0.6667f, 1, 0.3333f, 1},
                    {0.6667f, 1 / 2f, 1, 1 / 2f, 1, 1, 0.6667f, 1},
            },
            {
                    {1, 1},
                    {0, 0, 0.6667f, 0, 0.6667f, 0.6667f, 0, 0.6667f},
                    {0.6667f, 0, 1, 0, 1, 0.3333f, 0.6667f, 0.3333f},
                    {0.6667f, 0.3333f, 1, 0.3333f, 1, 0.6667f, 0.6667f, 0.6667f},
                    {0, 0.6667f, 0.3333f, 0.6667f, 0.3333f, 1, 0, 1},
                    {0.3333f, 0.6667f, 0.6667f, 0.6667f, 0.6667f, 1, 0.3333f, 1},
                    {0.6667f, 0.6667f, 1, 0.6667f, 1, 1, 0.6667f, 1},
            },
            {
                    {1, 1},
                    {0, 0, 0.6667f, 0, 0.6667f, 0.3333f, 0, 0.3333f},
                    {0.6667f, 0, 1, 0, 1, 0.3333f, 0.6667f, 0.3333f},
                    {0, 0.3333f, 0.3333f, 0.3333f, 0.3333f, 0.6667f, 0, 0.6667f},
                    {0.3333f, 0.3333f, 1, 0.3333f, 1, 0.6667f, 0.3333f, 0.6667f},
                    {0, 0.6667f, 0.6667f, 0.6667f, 0.6667f, 1, 0, 1},
                    {0.6667f, 0.6667f, 1, 0.6667f, 1, 1, 0.6667f, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 1 / 2f, 0, 1 / 2f, 0.3333f, 0, 0.3333f},
                    {1 / 2f, 0, 1, 0, 1, 0.3333f, 1 / 2f, 0.3333f},
                    {0, 0.3333f, 0.3333f, 0.3333f, 0.3333f, 0.6667f, 0, 0.6667f},
                    {0.3333f, 0.3333f, 0.6667f, 0.3333f, 0.6667f, 0.6667f, 0.3333f, 0.6667f},
                    {0.6667f, 0.3333f, 1, 0.3333f, 1, 0.6667f, 0.6667f, 0.6667f},
                    {0, 0.6667f, 1 / 2f, 0.6667f, 1 / 2f, 1, 0, 1},
                    {1 / 2f, 0.6667f, 1, 0.6667f, 1, 1, 1 / 2f, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 1 / 2f, 0, 1 / 2f, 0.3333f, 0, 0.3333f},
                    {1 / 2f, 0, 1, 0, 1, 0.3333f, 1 / 2f, 0.3333f},
                    {0, 0.3333f, 1 / 2f, 0.3333f, 1 / 2f, 0.6667f, 0, 0.6667f},
                    {1 / 2f, 0.3333f, 1, 0.3333f, 1, 0.6667f, 1 / 2f, 0.6667f},
                    {0, 0.6667f, 0.3333f, 0.6667f, 0.3333f, 1, 0, 1},
                    {0.3333f, 0.6667f, 0.6667f, 0.6667f, 0.6667f, 1, 0.3333f, 1},
                    {0.6667f, 0.6667f, 1, 0.6667f, 1, 1, 0.6667f, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 1 / 2f, 0, 1 / 2f, 1 / 4f, 0, 1 / 4f},
                    {1 / 2f, 0, 1, 0, 1, 1 / 4f, 1 / 2f, 1 / 4f},
                    {0, 1 / 4f, 1, 1 / 4f, 1, 1 / 2f, 0, 1 / 2f},
                    {0, 1 / 2f, 1 / 2f, 1 / 2f, 1 / 2f, 3 / 4f, 0, 3 / 4f},
                    {1 / 2f, 1 / 2f, 1, 1 / 2f, 1, 3 / 4f, 1 / 2f, 3 / 4f},
                    {0, 3 / 4f, 1 / 2f, 3 / 4f, 1 / 2f, 1, 0, 1},
                    {1 / 2f, 3 / 4f, 1, 3 / 4f, 1, 1, 1 / 2f, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 1 / 2f, 0, 1 / 2f, 0.3333f, 0, 0.3333f},
                    {0, 0.3333f, 1 / 2f, 0.3333f, 1 / 2f, 0.6667f, 0, 0.6667f},
                    {0, 0.6667f, 1 / 2f, 0.6667f, 1 / 2f, 1, 0, 1},
                    {1 / 2f, 0, 1, 0, 1, 1 / 4f, 1 / 2f, 1 / 4f},
                    {1 / 2f, 1 / 4f, 1, 1 / 4f, 1, 1 / 2f, 1 / 2f, 1 / 2f},
                    {1 / 2f, 1 / 2f, 1, 1 / 2f, 1, 3 / 4f, 1 / 2f, 3 / 4f},
                    {1 / 2f, 3 / 4f, 1, 3 / 4f, 1, 1, 1 / 2f, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 0.3333f, 0, 0.3333f, 0.3333f, 0, 0.3333f},
                    {0.3333f, 0, 0.6667f, 0, 0.6667f, 0.3333f, 0.3333f, 0.3333f},
                    {0.6667f, 0, 1, 0, 1, 0.3333f, 0.6667f, 0.3333f},
                    {0, 0.3333f, 1, 0.3333f, 1, 0.6667f, 0, 0.6667f},
                    {0, 0.6667f, 0.3333f, 0.6667f, 0.3333f, 1, 0, 1},
                    {0.3333f, 0.6667f, 0.6667f, 0.6667f, 0.6667f, 1, 0.3333f, 1},
                    {0.6667f, 0.6667f, 1, 0.6667f, 1, 1, 0.6667f, 1},
            },
            {
                    {1, 1},
                    {0, 0, 1 / 2f, 0, 1 / 2f, 0.3333f, 0, 0.3333f},
                    {1 / 2f, 0, 1, 0, 1, 0.3333f, 1 / 2f, 0.3333f},
                    {0, 0.3333f, 0.3333f, 0.3333f, 0.3333f, 0.6667f, 0, 0.6667f},
                    {0.3333f, 0.3333f, 0.6667f, 0.3333f, 0.6667f, 0.6667f, 0.3333f, 0.6667f},
                    {0.6667f, 0.3333f, 1, 0.3333f, 1, 0.6667f, 0.6667f, 0.6667f},
                    {0, 0.6667f, 1 / 2f, 0.6667f, 1 / 2f, 1, 0, 1},
                    {1 / 2f, 0.6667f, 1, 0.6667f, 1, 1, 1 / 2f, 1},
            },
            {
                    {1, 1},
                    {0, 0, 0.3333f, 0, 0.3333f, 1 / 2f, 0, 1 / 2f},
                    {0, 1 / 2f, 0.3333f, 1 / 2f, 0.3333f, 1, 0, 1},
                    {0.3333f, 0, 0.6667f, 0, 0.6667f, 0.3333f, 0.3333f, 0.3333f},
                    {0.3333f, 0.3333f, 0.6667f, 0.3333f, 0.6667f, 0.6667f, 0.3333f, 0.6667f},
                    {0.3333f, 0.6667f, 0.6667f, 0.6667f, 0.6667f, 1, 0.3333f, 1},
                    {0.6667f, 0, 1, 0, 1, 1 / 2f, 0.6667f, 1 / 2f},
                    {0.6667f, 1 / 2f, 1, 1 / 2f, 1, 1, 0.6667f, 1},
            },
            {
                    {1, 1},
                    {0, 0, 0.3333f, 0, 0.3333f, 0.6667f, 0, 0.6667f},
                    {0, 0.6667f, 0.3333f, 0.6667f, 0.3333f, 1, 0, 1},
                    {0.3333f, 0, 0.6667f, 0, 0.6667f, 0.6667f, 0.3333f, 0.6667f},
                    {0.3333f, 0.6667f, 0.6667f, 0.6667f, 0.6667f, 1, 0.3333f, 1},
                    {0.6667f, 0, 1, 0, 1, 0.3333f, 0.6667f, 0.3333f},
                    {0.6667f, 0.3333f, 1, 0.3333f, 1, 0.6667f, 0.6667f, 0.6667f},
                    {0.6667f, 0.6667f, 1, 0.6667f, 1, 1, 0.6667f, 1},
            },
            {
                    {1, 1},
                    {0, 0, 0.6667f, 0, 0.6667f, 0.3333f, 0, 0.3333f},
                    {0, 0.3333f, 0.6667f, 0.3333f, 0.6667f, 0.6667f, 0, 0.6667f},
                    {0, 0.6667f, 0.3333f, 0.6667f, 0.3333f, 1, 0, 1},
                    {0.3333f, 0.6667f, 0.6667f, 0.6667f, 0.6667f, 1, 0.3333f, 1},
                    {0.6667f, 0, 1, 0, 1, 0.3333f, 0.6667f, 0.3333f},
                    {0.6667f, 0.3333f, 1, 0.3333f, 1, 0.6667f, 0.6667f, 0.6667f},
                    {0.6667f, 0.6667f, 1, 0.6667f, 1, 1, 0.6667f, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 0.3333f, 0, 0.3333f, 0.3333f, 0, 0.3333f},
                    {0.3333f, 0, 0.6667f, 0, 0.6667f, 0.3333f, 0.3333f, 0.3333f},
                    {0.6667f, 0, 1, 0, 1, 0.3333f, 0.6667f, 0.3333f},
                    {0, 0.3333f, 1 / 2f, 0.3333f, 1 / 2f, 0.6667f, 0, 0.6667f},
                    {1 / 2f, 0.3333f, 1, 0.3333f, 1, 0.6667f, 1 / 2f, 0.6667f},
                    {0, 0.6667f, 0.3333f, 0.6667f, 0.3333f, 1, 0, 1},
                    {0.3333f, 0.6667f, 0.6667f, 0.6667f, 0.6667f, 1, 0.3333f, 1},
                    {0.6667f, 0.6667f, 1, 0.6667f, 1, 1, 0.6667f, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 1 / 2f, 0, 1 / 2f, 0.3333f, 0, 0.3333f},
                    {1 / 2f, 0, 1, 0, 1, 0.3333f, 1 / 2f, 0.3333f},
                    {0, 0.3333f, 0.3333f, 0.3333f, 0.3333f, 0.6667f, 0, 0.6667f},
                    {0.3333f, 0.3333f, 0.6667f, 0.3333f, 0.6667f, 0.6667f, 0.3333f, 0.6667f},
                    {0.6667f, 0.3333f, 1, 0.3333f, 1, 0.6667f, 0.6667f, 0.6667f},
                    {0, 0.6667f, 0.3333f, 0.6667f, 0.3333f, 1, 0, 1},
                    {0.3333f, 0.6667f, 0.6667f, 0.6667f, 0.6667f, 1, 0.3333f, 1},
                    {0.6667f, 0.6667f, 1, 0.6667f, 1, 1, 0.6667f, 1},
            },
            {
                    {1, 3 / 2f},
                    {0, 0, 1 / 2f, 0, 1 / 2f, 1 / 4f, 0, 1 / 4f},
                    {0, 1 / 4f, 1 / 2f, 1 / 4f, 1 / 2f, 1 / 2f, 0, 1 / 2f},
                    {0, 1 / 2f, 1 / 2f, 1 / 2f, 1 / 2f, 3 / 4f, 0, 3 / 4f},
                    {0, 3 / 4f, 1 / 2f, 3 / 4f, 1 / 2f, 1, 0, 1},
                    {1 / 2f, 0, 1, 0, 1, 1 / 4f, 1 / 2f, 1 / 4f},
                    {1 / 2f, 1 / 4f, 1, 1 / 4f, 1, 1 / 2f, 1 / 2f, 1 / 2f},
                    {1 / 2f, 1 / 2f, 1, 1 / 2f, 1, 3 / 4f, 1 / 2f, 3 / 4f},
                    {1 / 2f, 3 / 4f, 1, 3 / 4f, 1, 1, 1 / 2f, 1},
            },
            {
                    {1, 1},
                    {0, 0, 0.3333f, 0, 0.3333f, 0.3333f, 0, 0.3333f},
                    {0.3333f, 0, 0.6667f, 0, 0.6667f, 0.3333f, 0.3333f, 0.3333f},
                    {0.6667f, 0, 1, 0, 1, 0.3333f, 0.6667f, 0.3333f},
                    {0, 0.3333f, 1 / 2f, 0.3333f, 1 / 2f, 0.6667f, 0, 0.6667f},
                    {1 / 2f, 0.3333f, 1, 0.3333f, 1, 0.6667f, 1 / 2f, 0.6667f},
                    {0, 0.6667f, 0.3333f, 0.6667f, 0.3333f, 1, 0, 1},
                    {0.3333f, 0.6667f, 0.6667f, 0.6667f, 0.6667f, 1, 0.3333f, 1},
                    {0.6667f, 0.6667f, 1, 0.6667f, 1, 1, 0.6667f, 1},
            },
            {
                    {1, 1},
                    {0, 0, 1 / 2f, 0, 1 / 2f, 0.3333f, 0, 0.3333f},
                    {1 / 2f, 0, 1, 0, 1, 0.3333f, 1 / 2f, 0.3333f},
                    {0, 0.3333f, 0.3333f, 0.3333f, 0.3333f, 0.6667f, 0, 0.6667f},
                    {0.3333f, 0.3333f, 0.6667f, 0.3333f, 0.6667f, 0.6667f, 0.3333f, 0.6667f},
                    {0.6667f, 0.3333f, 1, 0.3333f, 1, 0.6667f, 0.6667f, 0.6667f},
                    {0, 0.6667f, 0.3333f, 0.6667f, 0.3333f, 1, 0, 1},
                    {0.3333f, 0.6667f, 0.6667f, 0.6667f, 0.6667f, 1, 0.3333f, 1},
                    {0.6667f, 0.6667f, 1, 0.6667f, 1, 1, 0.6667f, 1},
            },
            {
                    {1, 1},
                    {0, 0, 0.3333f, 0, 0.3333f, 0.3333f, 0, 0.3333f},
                    {0, 0.3333f, 0.3333f, 0.3333f, 0.3333f, 0.6667f, 0, 0.6667f},
                    {0, 0.6667f, 0.3333f, 0.6667f, 0.3333f, 1, 0, 1},
                    {0.3333f, 0, 0.6667f, 0, 0.6667f, 1 / 2f, 0.3333f, 1 / 2f},
                    {0.3333f, 1 / 2f, 0.6667f, 1 / 2f, 0.6667f, 1, 0.3333f, 1},
                    {0.6667f, 0, 1, 0, 1, 0.3333f, 0.6667f, 0.3333f},
                    {0.6667f, 0.3333f, 1, 0.3333f, 1, 0.6667f, 0.6667f, 0.6667f},
                    {0.6667f, 0.6667f, 1, 0.6667f, 1, 1, 0.6667f, 1},
            },
            {
                    {1, 1},
                    {0, 0, 0.3333f, 0, 0.3333f, 0.3333f, 0, 0.3333f},
                    {0, 0.3333f, 0.3333f, 0.3333f, 0.3333f, 0.6667f, 0, 0.6667f},
                    {0, 0.6667f, 0.3333f, 0.6667f, 0.3333f, 1, 0, 1},
                    {0.3333f, 0, 0.6667f, 0, 0.6667f, 0.6667f, 0.3333f, 0.6667f},
                    {0.3333f, 0.6667f, 0.6667f, 0.6667f, 0.6667f, 1, 0.3333f, 1},
                    {0.6667f, 0, 1, 0, 1, 0.3333f, 0.6667f, 0.3333f},
                    {0.6667f, 0.3333f, 1, 0.3333f, 1, 0.6667f, 0.6667f, 0.6667f},
                    {0.6667f, 0.6667f, 1, 0.6667f, 1, 1, 0.6667f, 1},
            },
    };

    /* 枠画像設定 */

    public static final int FRAME_WIDTH_MAX = 20; // 枠最大幅

    /**
     * Starting frame width. It lies inside the 0-to-20 span set by FRAME_WIDTH_MAX, and should
     * stay no larger than that maximum so the default is always a reachable value.
     */
    public static final int FRAME_WIDTH_DEFAULT = 8; // 枠デフォルト幅

    /**
     * Not final, so any code can reassign it, and every reader in the process sees the change. Its
     * value returns to 12 only when the class is initialized again in a new process.
     */
    public static int OUTER_FRAME_WIDTH = 12;

    /**
     * Also mutable shared state, starting at 6, half the outer width of 12. Nothing keeps the two
     * in that proportion once either is reassigned.
     */
    public static int INNER_FRAME_WIDTH = 6;

    /* 編集設定 */

    public static final int PEN_WIDTH_DEFAULT = 10; // 画像に描画されるペンのデフォルト幅

    /**
     * Smallest of four preset widths that rise in steps of five: 5, 10, 15, 20.
     */
    public static final int PEN_WIDTH_1 = 5; // 描画幅パターン（小）

    /**
     * Same number as PEN_WIDTH_DEFAULT but a separate constant. Changing one does not move the
     * other, so the default can stop matching any preset.
     */
    public static final int PEN_WIDTH_2 = 10; // 描画幅パターン（中）

    /**
     * Third preset, five above the middle one.
     */
    public static final int PEN_WIDTH_3 = 15; // 描画幅パターン（大）

    /**
     * Largest preset. It equals FRAME_WIDTH_MAX numerically, though the two constants are
     * unrelated in code.
     */
    public static final int PEN_WIDTH_4 = 20; // 描画幅パターン（特大）

    /**
     * Fixed Japanese sample string for previewing text. Its characters are outside ASCII, so the
     * source file's encoding must be read as the build expects.
     */
    public static final String SAMPLE_TEXT_JA = "あいうえお"; // 日本語サンプル文字

    /**
     * ASCII sample mixing digits, lowercase and uppercase, so one preview shows all three kinds of
     * glyphs.
     */
    public static final String SAMPLE_TEXT_EN = "123abcABC"; // 英語サンプル文字

    /* SNS連携設定 */

    public static final int REQUEST_CODE_TWITTER_LOGIN = 21736;

    /**
     * Intent extra key. The sender and the receiver must use this same string, or the extra reads
     * back as absent.
     */
    public static final String INTENT_EXTRA_TWITTER_AUTH_URL = "auth_url";

    /**
     * Extra key whose text matches the OAuth 1.0a token parameter name. It is held separately from
     * the verifier key below.
     */
    public static final String INTENT_EXTRA_TWITTER_OAUTH_TOKEN = "oauth_token";

    /**
     * Extra key matching the OAuth 1.0a verifier parameter name, sent alongside the token key
     * above.
     */
    public static final String INTENT_EXTRA_TWITTER_OAUTH_VERIFIER = "oauth_verifier";

    /**
     * Callback URI with a custom scheme. For a browser redirect to reach the app, a component must
     * declare an intent filter with this scheme and host.
     */
    public static final String TWITTER_CALLBACK_URL = "decoblend://oauth";

    /**
     * Text length cap as a plain int. If a caller checks it with String.length, it counts UTF-16
     * units, so characters outside the basic plane count as two.
     */
    public static final int TWITTER_MAX_TEXT_LENGTH = 110;

    public static final String TWITTER_HASHTAG = "";

    /**
     * Store URI built like AD_FINISH, with the same percent-encoding, but with a different
     * referrer value. It keeps this entry point distinguishable from the finish screen's link.
     */
    public static final String AD_SHARE_FINISH_BOKEHPIC =
            "market://details?id=net.velridor.bokehpic&referrer=utm_source%3Ddecoblend_share_finish%26utm_medium%3Dreferral%26utm_campaign%3Ddecoblend_share_finish";

    /**
     * Identical text to AD_BTYS_URI, held as a separate constant, so the two can diverge if only
     * one is edited.
     */
    public static final String AD_SHARE_FINISH_BETTYS = "http://ads.example/?med=decoblend_a";

    /**
     * A third store URI in the same shape as the one above, with the same referrer value but a
     * different package.
     */
    public static final String AD_SHARE_FINISH_COLORFUL = "market://details?id=net.velridor.colorful&referrer=utm_source%3Ddecoblend_share_finish%26utm_medium%3Dreferral%26utm_campaign%3Ddecoblend_share_finish";

    /*フレーム画像リストを取得 @param context コンテキスト @return フレーム画像リスト*/
    public static int[] getFrames(Context context) {
        // Returns whatever ResourceUtil.getArray yields for the frame_list array resource, with no
        // change. Callers that pair frames with getFramesThumb by index rely on the two resource
        // arrays having matching order and length.
        return ResourceUtil.getArray(context, R.array.frame_list);
    }

    /*フレームサムネイルリストを取得 @param context コンテキスト @return フレームサムネイルリスト*/
    public static int[] getFramesThumb(Context context) {
        // Same lookup as getFrames but on the thumbnail array resource. It returns that array
        // without the leading zero that the free-image getters add.
        return ResourceUtil.getArray(context, R.array.frame_thumbnail_list);
    }

    /*ペン色(1)を取得 @param context コンテキスト @return ペン色*/
    public static int[][] getColors1(Context context) {
        // Reads the first colour resource into a two-dimensional int array through
        // ResourceUtil.getColorTwoDimensionalArray. How the rows and columns are split is decided
        // by that helper.
        return ResourceUtil.getColorTwoDimensionalArray(context, R.array.pen_color_1_category);
    }

    /*ペン色(2)を取得 @param context コンテキスト @return ペン色*/
    public static int[][] getColors2(Context context) {
        // Same as getColors1 but on the second colour resource. The two sets are independent
        // arrays of possibly different shapes.
        return ResourceUtil.getColorTwoDimensionalArray(context, R.array.pen_color_2_category);
    }

    /*ペン種類を取得 @param context コンテキスト @return ペン種類*/
    public static int[][] getPens(Context context) {
        // Uses getTwoDimensionalArray rather than the colour variant, so the pen entries are read
        // as plain integers, not as colour values.
        return ResourceUtil.getTwoDimensionalArray(context, R.array.pen_category);
    }

    /*フリー画像リストを取得(先頭に0を追加) @param context コンテキスト @return フリー画像リスト*/
    public static int[] getFrees(Context context) {
        // Fetches the free image array first, so its length n can size the result.
        int[] fromArray = ResourceUtil.getArray(context, R.array.free_list);
        // Allocates one extra slot. For n = 3 the result has length 4. If the resource is empty,
        // the result is just [0].
        int[] ret = new int[fromArray.length + 1];

        // Zero is never a valid Android resource id, so the leading slot cannot be confused with a
        // real entry.
        int[] above = new int[]{0}; // 先頭に置く項目

        // Writes the single 0 into index 0 before the resource entries are placed after it.
        System.arraycopy(above, 0, ret, 0, above.length); // 前半部分コピー
        // Shifts every resource entry up by one: entry i lands at index i + 1, so [a, b, c]
        // becomes [0, a, b, c]. Callers must subtract one to map back to the resource array.
        System.arraycopy(fromArray, 0, ret, 1, fromArray.length); // 後半部分コピー

        // Returns a freshly allocated array. Writing into it does not alter the array that
        // ResourceUtil returned.
        return ret;
    }

    /*フリー画像サムネイルリストを取得(先頭に0を追加) @param context コンテキスト @return フリー画像サムネイルリスト*/
    public static int[] getFreesThumb(Context context) {
        // Same construction as getFrees but on the thumbnail resource. When both resource arrays
        // have equal length, index k of this result matches index k of getFrees.
        int[] fromArray = ResourceUtil.getArray(context, R.array.free_thumbnail_list);
        // Length n + 1, as in getFrees. An empty resource gives [0].
        int[] ret = new int[fromArray.length + 1];

        // Also a single zero, keeping index 0 as the same placeholder that getFrees uses.
        int[] above = new int[]{0}; // 先頭に置く項目

        // Puts the placeholder at index 0.
        System.arraycopy(above, 0, ret, 0, above.length); // 前半部分コピー
        // Offsets each thumbnail by one, mirroring getFrees so that the two results stay
        // index-aligned.
        System.arraycopy(fromArray, 0, ret, 1, fromArray.length); // 後半部分コピー

        // Returns the new array, whose length is one more than the resource array.
        return ret;
    }

    /*グリッドリストを取得 @param context コンテキスト @return グリッドリスト*/
    public static int[] getGrids(Context context) {
        // Reads the grid_list array resource as-is. This resource list and the Java gridPoints
        // table are separate data, and nothing here checks that their lengths or orders
        // correspond.
        return ResourceUtil.getArray(context, R.array.grid_list);
    }

}
