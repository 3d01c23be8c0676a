/*
 * Finds a child view by id inside a View, PopupWindow, Dialog or Activity. Small setters built on
 * that lookup do nothing when the container or view is missing. It also inflates layouts through a
 * cloned inflater, starts animation resources and saves a view's drawing as a JPEG file.
 */
package com.landatro.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

public class ViewUtil{
    /** 直接从子类View中找. */
    public static View findView(Object parent, int id){
        View view = null;
        if(parent instanceof View){
            view = (((View) parent).findViewById(id));
        } else if(parent instanceof PopupWindow){
            // Recurses on the content view. A window without content reaches the logging branch
            // and returns null.
            view = findView(((PopupWindow) parent).getContentView(), id);
        } else if(parent instanceof Dialog /* 包括AlertDialog */){
            view = ((Dialog) parent).findViewById(id);
        } else if(parent instanceof Activity){
            view = ((Activity) parent).findViewById(id);
        } else{
            Log.e("ViewUtil", "can't find view from " + parent + " id=" + id);
        }

        return view;
    }

    public static View inflate2(Activity act, Context ctx, int layoutId){
        // Inflating with a null parent means the root's XML layout params are not applied.
        return InflaterUtil.cloneLayoutInflater(act, ctx).inflate(layoutId, null);
    }

    /** 在View上启动指定资源的动画. */
    public static void startAnimation(Context context, View v, int resId){
        Animation anim = AnimationUtils.loadAnimation(context, resId);
        if(anim != null){
            // Starts right away, unlike setAnimation, which only attaches the animation for a
            // later start.
            v.startAnimation(anim);
        }
    }

    /** 设置子View的可见性. */
    public static void setChildVisibility(View v, int id, int visibility){
        View child = findView(v, id);
        if(child != null){
            child.setVisibility(visibility);
        }
    }

    /**
     * Without a null guard here, a null v reaches findView, which logs and returns null, so
     * nothing changes.
     */
    public static void setBackgroundResource(Object v, int id, int resid){
        View view = findView(v, id);
        if(view != null) view.setBackgroundResource(resid);
    }

    public static void setBackgroundDrawable(Object v, int id, Drawable d){
        View view = findView(v, id);
        if(view != null) view.setBackgroundDrawable(d);
    }

    public static void setBackgroundColor(Object v, int id, int color){
        View view = findView(v, id);
        if(view != null) view.setBackgroundColor(color);
    }

    public static void setVisibility(Object v, int id, int visibility){
        // Returns before findView, so a null container is not logged.
        if(v == null) return;
        View view = findView(v, id);
        if(view != null) view.setVisibility(visibility);
    }

    public static void setOnClickListener(Object v, int id, View.OnClickListener l){
        if(v == null) return;
        View view = findView(v, id);
        if(view != null) view.setOnClickListener(l);
    }

    /** 设置ImageView的图片, 返回该ImageView. */
    public static ImageView setImageResource(Object v, int id, int resId){
        // Returns null when the id is missing. Any other view type makes the cast throw.
        ImageView view = (ImageView) findView(v, id);
        if(view != null) view.setImageResource(resId);
        return view;
    }

    public static void setOnFocusChangeListener(Object v, int id, View.OnFocusChangeListener l){
        if(v == null) return;
        View view = findView(v, id);
        if(view != null) view.setOnFocusChangeListener(l);
    }

    public static void setOnKeyListener(Object v, int id, View.OnKeyListener l){
        if(v == null) return;
        View view = findView(v, id);
        if(view != null) view.setOnKeyListener(l);
    }

    public static void setOnTouchListener(Object v, int id, View.OnTouchListener l){
        if(v == null) return;
        View view = findView(v, id);
        if(view != null) view.setOnTouchListener(l);
    }

    public static void setOnLongClickListener(Object v, int id, View.OnLongClickListener l){
        if(v == null) return;
        View view = findView(v, id);
        if(view != null) view.setOnLongClickListener(l);
    }

    public static void setOnCreateContextMenuListener(Object v, int id, View.OnCreateContextMenuListener l){
        if(v == null) return;
        View view = findView(v, id);
        if(view != null) view.setOnCreateContextMenuListener(l);
    }

    public static void setSelected(Object v, int id, boolean b){
        if(v == null) return;
        View view = findView(v, id);
        if(view != null) view.setSelected(b);
    }

    public static void setEnabled(Object v, int id, boolean b){
        if(v == null) return;
        View view = findView(v, id);
        if(view != null) view.setEnabled(b);
    }

    public static void setPressed(Object v, int id, boolean b){
        if(v == null) return;
        View view = findView(v, id);
        if(view != null) view.setPressed(b);
    }

    public static void setAnimation(Object v, int id, Animation anim){
        if(v == null) return;
        View view = findView(v, id);
        // Attaches the animation without starting it immediately.
        if(view != null) view.setAnimation(anim);
    }

    public static void setFocusable(Object v, int id, boolean b){
        if(v == null) return;
        View view = findView(v, id);
        if(view != null) view.setFocusable(b);
    }

    /** 将某个View控件保存图片。保存为JPEG格式。 */
    public static Bitmap saveViewImage(View view, String toFile){
        Bitmap bmp;
        if(view == null){
            bmp = null;
        } else{
            // 启用DrawingCache
            view.setDrawingCacheEnabled(true);
            // 创建DrawingCache
            view.buildDrawingCache();
            // 取得Bitmap
            bmp = view.getDrawingCache();
            // If saving throws, the finally block still copies the bitmap and destroys the cache
            // before the exception propagates.
            try{
                // 保存图片
                BitmapUtil.saveBitmap(bmp, Bitmap.CompressFormat.JPEG, toFile);
            } finally{
                // 复制Bitmap, 避免随DrawingCache一起被回收
                if(bmp != null) bmp = bmp.copy(bmp.getConfig(), false);
                // 清除DrawingCache
                view.destroyDrawingCache();
            }
        }
        // Returns the immutable copy made in finally, or null when there was no view or no drawing
        // cache.
        return bmp;
    }

}
