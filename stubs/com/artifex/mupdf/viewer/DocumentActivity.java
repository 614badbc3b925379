package com.artifex.mupdf.viewer;

import android.app.Activity;

/**
 * Stand-in for MuPDF's document viewer screen: a plain Activity, started with the file's uri.
 */
public class DocumentActivity extends Activity {
}
