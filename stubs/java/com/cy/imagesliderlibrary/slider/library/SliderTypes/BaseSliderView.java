package com.cy.imagesliderlibrary.slider.library.SliderTypes;

// Stand-in for the slider's slide base: description, image URL (loaded with OkHttpUtils off the
// main thread, shown on the main thread), a bundle and a click listener.

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cy.okhttputils.OkHttpUtils;
import com.cy.okhttputils.callback.BitmapCallback;

public abstract class BaseSliderView {
    public enum ScaleType { CenterCrop }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected final Context mContext;
    private String description;
    private String url;
    private Bundle bundle;
    private OnSliderClickListener listener;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView description(String description) {
        this.description = description;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        this.listener = listener;
        return this;
    }

    public abstract View getView();

    protected void bindEventAndShow(View view, final ImageView target) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onSliderClick(BaseSliderView.this);
            }
        });
        target.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (url == null) return;
        OkHttpUtils.get().url(url).build().execute(new BitmapCallback() {
            @Override
            public void onResponse(Bitmap bitmap, int id) {
                target.setImageBitmap(bitmap);
            }
        });
    }
}
