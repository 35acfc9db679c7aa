// Plain stand-in for youth banner's ImageLoader (com.youth.banner.loader), not served: the one abstract
// class that BaseFragment's GlideImageLoader extends.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
