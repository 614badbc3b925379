/*
 * Loads native library gkj_paper_scan at class load; optimizeNative passes input and output paths
 * to it.
 */
package com.v20262972.uch;

/**
 * 无损图片优化器 JNI 封装
 */
public final class LosslessImageOptimizer {

    public static final LosslessImageOptimizer INSTANCE = new LosslessImageOptimizer();

    static {
        System.loadLibrary("gkj_paper_scan");
    }

    public final native boolean optimizeNative(String inputPath, String outputPath);
}
