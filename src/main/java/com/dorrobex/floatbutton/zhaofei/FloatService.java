/*
 * Shows one draggable image button on top of the current Activity's content frame, loads its
 * picture with Glide, and sends taps and drag positions back to script callbacks stored as
 * UZModuleContext objects. Every caller shares the single instance from obtain. initFloatView must
 * run first, because it sets contentView, params, imageView and mCaptureLl, which the other
 * methods read. Dragging changes the shared layout params' margins, keeps them inside the display
 * and reports dip coordinates. Removal plays a shrink animation and detaches the button only when
 * that animation ends.
 */
package com.dorrobex.floatbutton.zhaofei;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatService {

    /**
     * The Activity's android.R.id.content frame that holds the button; it is null before init and
     * after a removal finishes, and remove/update return false while it is null.
     */
    private ViewGroup contentView;
    /**
     * Shared between the first addView and every drag, which changes its margins and then calls
     * updateViewLayout.
     */
    private FrameLayout.LayoutParams params;
    private Context mContext;

    //点击监听
    private UZModuleContext clickListenerContext;
    //坐标监听
    private UZModuleContext coordinateListenerContext;
    private ImageViewPlus imageView;

    //获取控件的整个布局
    private LinearLayout mCaptureLl;

    /**
     * Parsed from the config and set to 0 when the string is empty or cannot be parsed; it is only
     * read through getLineColor.
     */
    private int mLineColor;

    /**
     * Turns drag handling on or off; initFloatView sets it back to true.
     */
    private boolean isMove;

    private static FloatService floatManager;

    /**
     * Creates the instance on the first call and returns that same instance after that.
     */
    public static FloatService obtain() {
        if (floatManager == null) {
            floatManager = new FloatService();
        }
        return floatManager;
    }

    public void initFloatView(final Context context, final FloatConfig config) {

        // Re-initialising detaches the previous button first, so only one button is shown at a
        // time.
        if (contentView != null) {
            contentView.removeView(mCaptureLl);
        }
        mCaptureLl = null;

        isMove = true;

        mContext = context;

        if (!TextUtils.isEmpty(config.getLineColor())) {
            // Color.parseColor throws on strings it does not recognise, and the catch turns that
            // into 0.
            try {
                mLineColor = Color.parseColor(config.getLineColor());
            } catch (Exception e) {
                mLineColor = 0;
            }
        } else {
            mLineColor = 0;
        }

        mCaptureLl = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.float_button_view, null);
        imageView = (ImageViewPlus) mCaptureLl.findViewById(R.id.iv_floatbtn);
        // Outside immersive mode the view gets the status bar height, which can be -1 when the
        // lookup fails.
        if (!config.isInImmerseState()) {
            imageView.setStatusHeight(getStatusHeight(context));
        }

        if (!TextUtils.isEmpty(config.getBtnPic())) {
            // .gif URLs skip asBitmap, so Glide can keep them as animated drawables; other
            // pictures are decoded into one center-cropped bitmap. On a load error the bundled
            // float_btn_icon is shown.
            if (config.getBtnPic().endsWith(".gif")) {
                Glide.with(mContext).load(config.getBtnPic()).error(R.drawable.float_btn_icon)
                        .placeholder(new ColorDrawable(UZCoreUtil.parseColor("#DDDDDD"))).dontAnimate().into(imageView);
            } else {
                Glide.with(mContext).load(config.getBtnPic()).asBitmap().centerCrop()
                        .error(R.drawable.float_btn_icon)
                        .placeholder(new ColorDrawable(UZCoreUtil.parseColor("#DDDDDD")))
                        .dontAnimate().into(new BitmapImageViewTarget(imageView) {
                    // Puts the decoded bitmap straight into the image view.
                    @Override
                    protected void setResource(Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }

        // The context must be an Activity, or this cast throws.
        contentView = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);

        // Size and position come from the config in dip and are turned into pixels; FrameLayout
        // margins place the button at absolute x/y.
        params = new FrameLayout.LayoutParams(UZCoreUtil.dipToPix(config.getViewW()),
                UZCoreUtil.dipToPix(config.getViewH()));
        params.leftMargin = UZCoreUtil.dipToPix(config.getViewX());
        params.topMargin = UZCoreUtil.dipToPix(config.getViewY());

        contentView.addView(mCaptureLl, params);

        imageView.setOnSpeakListener(new ImageViewPlus.OnSpeakListener() {
            @Override
            public void onSpeakListener() {

                JSONObject ret = new JSONObject();
                setJSONObject(ret, "status", true);

                if (clickListenerContext != null) {
                    clickListenerContext.success(ret, false);
                }
            }
        });

        imageView.setOnMoveListener(new ImageViewPlus.OnMoveListener() {
            @Override
            public void updateViewPosition(float x, float y, float usingX, float usingY) {

                // While moving is turned off, drag events are ignored and the button stays where
                // it is.
                if (!isMove) {
                    return;
                }

                //限制不能超出屏幕宽高，xy最大只能贴边
                int lastX = (int) (x - usingX);
                // The touch point minus the grab offset gives the new top-left corner, for example
                // x=300 and usingX=40 give a left edge of 260.
                int lastY = (int) (y - usingY);

                if (lastX < 0) {
                    lastX = 0;
                }
                if (lastY < 0) {
                    lastY = 0;
                }
                DisplayMetrics display = new DisplayMetrics();
                // With overAll, getRealMetrics gives the full physical display size; otherwise
                // getMetrics gives the area available to the app.
                if (config.isOverAll()) {
                    WindowManager wm = (WindowManager) ((Activity) mContext).getWindowManager();
                    wm.getDefaultDisplay().getRealMetrics(display);
                } else {
                    ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(display);
                }
                int widthPixels = display.widthPixels;
                int heightPixels = display.heightPixels;

                if (!config.isInImmerseState()) {
                    // Outside immersive mode the status bar height is taken off the usable height,
                    // so the button cannot slide under it.
                    heightPixels = display.heightPixels - getStatusHeight(mContext);
                }

                // This keeps the right edge on screen: with a width of 1080px and a 60dp button at
                // density 3 (180px), lastX 950 becomes 900.
                if ((lastX + UZCoreUtil.dipToPix(config.getViewW())) > widthPixels) {
                    lastX = widthPixels - UZCoreUtil.dipToPix(config.getViewW());
                }

                if ((lastY + UZCoreUtil.dipToPix(config.getViewH())) > heightPixels) {
                    lastY = heightPixels - UZCoreUtil.dipToPix(config.getViewH());
                }

                params.leftMargin = lastX;
                params.topMargin = lastY;
                contentView.updateViewLayout(mCaptureLl, params);
                JSONObject ret = new JSONObject();
                // The position is sent in dip, the same unit the config uses.
                setJSONObject(ret, "x", UZCoreUtil.pixToDip(lastX));
                setJSONObject(ret, "y", UZCoreUtil.pixToDip(lastY));
                if (coordinateListenerContext != null) {
                    coordinateListenerContext.success(ret, false);
                }
            }
        });

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.image_enlarge);
        // fillAfter keeps the button in the enlarged end state after the entrance animation.
        animation.setFillAfter(true);
        imageView.startAnimation(animation);

    }

    public boolean removeFloatView() {
        if (contentView == null) {
            return false;
        }
        imageView.clearAnimation();
        // Keeps a reference to the button being removed, so the end callback can see whether
        // initFloatView put in a new one during the animation.
        final LinearLayout removing = mCaptureLl;
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.image_small);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // An init since this removal has already detached this button and shows its own.
                if (mCaptureLl != removing) {
                    return;
                }
                // After the identity check passes, the button is detached and the fields are
                // cleared.
                if (mCaptureLl != null) {
                    contentView.removeView(mCaptureLl);
                }
                mCaptureLl = null;
                // Clearing contentView makes later remove and update calls return false until the
                // next init.
                contentView = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageView.startAnimation(animation);
        return true;
    }

    /**
     * Returns false when no button is shown; btnPic must not be null, because endsWith is called
     * on it.
     */
    public boolean updateFloatView(String btnPic) {
        if (contentView == null) {
            return false;
        }
        // This uses the same gif-or-bitmap loading rule as initFloatView.
        if (btnPic.endsWith(".gif")) {
            Glide.with(mContext).load(btnPic).error(R.drawable.float_btn_icon)
                    .placeholder(new ColorDrawable(UZCoreUtil.parseColor("#DDDDDD"))).dontAnimate().into(imageView);
        } else {
            Glide.with(mContext).load(btnPic).asBitmap().centerCrop()
                    .error(R.drawable.float_btn_icon)
                    .placeholder(new ColorDrawable(UZCoreUtil.parseColor("#DDDDDD")))
                    .dontAnimate().into(new BitmapImageViewTarget(imageView) {
                @Override
                protected void setResource(Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                }
            });
        }
        return true;
    }

    public void setClickListenerContext(UZModuleContext moduleContext) {
        this.clickListenerContext = moduleContext;
    }

    public void setCoordinateListenerContext(UZModuleContext moduleContext) {
        this.coordinateListenerContext = moduleContext;
    }

    public int getLineColor() {
        return mLineColor;
    }

    /**
     * Hides the button with GONE and returns false when there is no button.
     */
    public boolean onPause() {
        if (mCaptureLl == null) {
            return false;
        }
        mCaptureLl.setVisibility(View.GONE);
        return true;
    }

    /**
     * Shows the button again and returns false when there is no button.
     */
    public boolean onResume() {
        if (mCaptureLl == null) {
            return false;
        }
        mCaptureLl.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Uses reflection to read the internal status_bar_height resource id and turn it into pixels;
     * any exception leaves the result at -1.
     */
    public static int getStatusHeight(Context context) {
        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    /**
     * Returns false before the first init; the linear interpolator runs the animation at a
     * constant rate.
     */
    public boolean startAnimation() {
        if (imageView == null) {
            return false;
        }
        Animation animation = AnimationUtils.loadAnimation(mContext,R.anim.image_animation);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        imageView.startAnimation(animation);
        return true;
    }

    /**
     * Clearing the animation also clears the state kept by fillAfter from the entrance animation.
     */
    public boolean stopAnimation() {
        if (imageView == null) {
            return false;
        }
        imageView.clearAnimation();
        return true;
    }

    /**
     * Read by the drag listener on each move event.
     */
    public void setIsMove(boolean isMove) {
        this.isMove = isMove;
    }

    /**
     * A JSONException is printed and swallowed, so the key is simply left out of the JSON object.
     */
    public void setJSONObject(JSONObject json, String name, Object object) {
        try {
            json.put(name, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
