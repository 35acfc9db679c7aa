/*
 * Shows a work log's pictures as item_show_pic thumbnails loaded with Glide. A tap starts
 * ImageDetailsActivity with every picture URL in list order plus the tapped index, under the keys
 * imageUrls and imagePosition.
 */
package com.lantalor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenrizo.ui.ImageDetailsActivity;
import com.miderex.bx.R;
import com.lantalor.entities.Daily;

import java.util.ArrayList;

/**
 * Thumbnails of a work log's pictures; a tap opens them all in ImageDetailsActivity at the tapped one.
 */
public class ShowPicAdapter extends BaseAdapter {
    private ArrayList<Daily.Img> list;
    private Context context;

    public ShowPicAdapter(Context context, ArrayList<Daily.Img> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The root of item_show_pic must be an ImageView. On a reused view Glide replaces the
        // earlier request for that view, and photo_default shows until the new image arrives.
        ImageView iv = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_show_pic, parent, false));
        Glide.with(context).load(list.get(position).getImgurl()).placeholder(R.mipmap.photo_default).into(iv);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL list is built at tap time from the current list, while position is the
                // one captured when the row was bound. For example, a tap on the second of three
                // pictures sends 3 URLs and imagePosition 1.
                ArrayList<String> urls = new ArrayList<String>();
                for (Daily.Img img : list) {
                    urls.add(img.getImgurl());
                }
                context.startActivity(new Intent(context, ImageDetailsActivity.class)
                        .putStringArrayListExtra("imageUrls", urls).putExtra("imagePosition", position));
            }
        });
        return iv;
    }
}
