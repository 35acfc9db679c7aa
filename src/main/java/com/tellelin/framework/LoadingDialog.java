/*
 * Dialog that shows an image running a loading animation. The layout is set and the animation
 * started in onCreate, which Dialog calls the first time the dialog is shown.
 */
package com.tellelin.framework;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miderex.bx.R;

public class LoadingDialog extends Dialog {


    public LoadingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public LoadingDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        ImageView iv_loading = findViewById(R.id.iv_loading);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_dialog_anim);
        iv_loading.startAnimation(animation);
        // A tap outside the dialog does not close it. Whether the back key can cancel it still
        // depends on the constructor arguments.
        setCanceledOnTouchOutside(false);
    }
}
