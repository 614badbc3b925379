/*
 * Makes a window draw edge to edge; the API 35 step runs the API 30 one first, then turns off the
 * navigation bar's contrast.
 */
package K;

import android.view.Window;

/**
 * 系统栏设置：内容绘制到状态栏和导航栏之下（edge-to-edge）。
 */
public final class SystemBars {

    /**
     * API 30 起由窗口自己处理系统栏 inset。
     */
    public static void setupApi30(Window window) {
        window.setDecorFitsSystemWindows(false);
    }

    /**
     * API 35 起系统栏颜色不再生效，另关掉导航栏的对比度遮罩，使其透明。
     */
    public static void setupApi35(Window window) {
        setupApi30(window);
        window.setNavigationBarContrastEnforced(false);
    }
}
