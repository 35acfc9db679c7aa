/*
 * Shows the device's images as a grid to tick and returns the paths the user ticks. onCreate works
 * out room, how many more may be picked given the paths passed in. loadPictures then fills
 * pictures from the media store before PictureAdapter is built and bound. The grid's click handler
 * adds or removes paths in selected and refuses new ones once selected reaches room. Each change
 * refreshes the grid, whose ticks are read from selected, and the count on the done button.
 */
package com.lantalor.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenrizo.ui.ImageTextView;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the pictures on the device's storage as a grid to tick. With the paths already chosen in
 * the Bundle extra "allSelectedPicture", at most MAX_NUM may be chosen in all; "完成" returns
 * RESULT_OK with the newly ticked paths under "intent_selected_picture".
 */
public class SelectPictureActivity extends BaseActivity {
    /**
     * The cap counts earlier picks and new ones together.
     */
    public static final int MAX_NUM = 4;
    private ArrayList<String> pictures = new ArrayList<String>();
    /**
     * Paths ticked on this screen, in tick order; this list is what is returned.
     */
    private ArrayList<String> selected = new ArrayList<String>();
    /**
     * Zero or negative when earlier picks fill or pass MAX_NUM; then selected.size() >= room holds
     * from the start and no new tick is accepted. E.g. 3 earlier picks leave room 1.
     */
    private int room;
    private PictureAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_picture);
        ArrayList<String> already = getIntent().getStringArrayListExtra("allSelectedPicture");
        // A missing extra counts as no earlier picks, giving room 4.
        room = MAX_NUM - (already == null ? 0 : already.size());
        ImageTextView itv = (ImageTextView) findViewById(R.id.itv_1);
        itv.setImageResource(R.mipmap.back);
        itv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        aq.id(R.id.tv_done).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing with nothing ticked is refused, so a RESULT_OK carries at least one
                // path.
                if (selected.isEmpty()) {
                    showToast("请选择图片");
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("intent_selected_picture", selected));
                finish();
            }
        });
        // Runs before the adapter is bound, since no notifyDataSetChanged follows the load.
        loadPictures(already);
        adapter = new PictureAdapter();
        GridView gv = (GridView) findViewById(R.id.gv_pictures);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = pictures.get(position);
                // A tick already set can be removed even at the cap; only adding is bounded by
                // room.
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= room) {
                    // The message names MAX_NUM, not what is left of room; e.g. room 4 with 4
                    // ticked makes a fifth tap show this and change nothing.
                    showToast("最多选择" + MAX_NUM + "张图片");
                    return;
                } else {
                    selected.add(path);
                }
                adapter.notifyDataSetChanged();
                showCount();
            }
        });
        showCount();
    }

    private void showCount() {
        // Math.max keeps a negative room from showing as a negative limit; the string takes the
        // ticked count and the limit.
        aq.id(R.id.tv_done).text(getString(R.string.select_picture_done, selected.size(), Math.max(room, 0)));
    }

    /**
     * The newest pictures first; those already chosen and files that are gone are left out.
     */
    private void loadPictures(ArrayList<String> already) {
        // Only the file path column is read, newest DATE_ADDED first.
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves pictures empty, which shows the empty notice below.
        if (c != null) {
            while (c.moveToNext()) {
                String path = c.getString(0);
                // Rows pointing to files no longer on disk are skipped, as are paths already
                // picked, so no path is offered twice.
                if (path != null && new File(path).exists() && (already == null || !already.contains(path))) {
                    pictures.add(path);
                }
            }
            c.close();
        }
        aq.id(R.id.tv_empty).visibility(pictures.isEmpty() ? View.VISIBLE : View.GONE);
    }

    class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so the image and the tick are set on every bind to match the
            // current path.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_select_picture, parent, false);
            }
            String path = pictures.get(position);
            // The tick is read from selected, the one place the choice is kept.
            Glide.with(SelectPictureActivity.this).load(new File(path)).into((ImageView) convertView.findViewById(R.id.iv_picture));
            ((CheckBox) convertView.findViewById(R.id.cb_picture)).setChecked(selected.contains(path));
            return convertView;
        }
    }
}
