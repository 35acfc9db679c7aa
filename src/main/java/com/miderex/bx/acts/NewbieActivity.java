/*
 * Shows a three-page swipeable intro with a row of indicator dots and leaves for the login screen
 * when the last page is tapped. onCreate sets the layout, then posts one runnable to the main
 * thread that finds the pager and dot container, builds three dots and three full-size images, and
 * wires the adapter and a page listener. The field ad_currentItem holds the index of the currently
 * highlighted dot and is shared between that setup and the listener. Tapping the third image calls
 * doLogin, which opens LoginActivity and closes this screen.
 */
package com.miderex.bx.acts;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.fenrizo.ui.ChildViewPager;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.utils.DensityUtil;
import com.lantalor.activities.LoginActivity;
import com.lantalor.adapter.NewbieAdapter;

import java.util.ArrayList;

public class NewbieActivity extends BaseActivity {
    private ChildViewPager viewpager_ad;
    private int ad_currentItem=0;
    private Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newbie);
        // Created on the main thread inside onCreate, so the runnable posted by showAds runs on
        // the UI thread after onCreate has returned.
        handler = new Handler();
        showAds();
    }

    /**
     * finish() after goTo removes the intro from the back stack, so pressing back on the login
     * screen does not return here.
     */
    private void doLogin() {
        goTo(LoginActivity.class);
        finish();
    }

    private void showAds(){
        Runnable changeAds = new Runnable() {

            @Override
            public void run() {
                viewpager_ad = (ChildViewPager) findViewById(R.id.viewPager);

                ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);

                // The dot count of 3 must match the 3 pages built in the second loop, because the
                // listener indexes this array by page position.
                final ImageView[] tips = new ImageView[3];
                for (int i = 0; i < 3; i++) {
                    ImageView imageView = new ImageView(NewbieActivity.this);
                    // Each dot is sized 6 by 6, with a margin of 5 on every side; all three values
                    // are passed through DensityUtil.dip2px.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(NewbieActivity.this, 6), DensityUtil.dip2px(NewbieActivity.this, 6));
                    int margin = DensityUtil.dip2px(NewbieActivity.this, 5);
                    params.setMargins(margin,margin,margin,margin);
                    imageView.setLayoutParams(params);
                    tips[i] = imageView;
                    // The pager opens on page 0, so only the first dot starts focused.
                    if (i == 0) {
                        tips[i].setImageResource(R.mipmap.page_indicator_focused);
                    } else {
                        tips[i].setImageResource(R.mipmap.page_indicator_unfocused);
                    }

                    group.addView(imageView);
                }

                // Resets the highlighted index to 0 so it matches the dot focused above.
                ad_currentItem = 0;


                ArrayList<ImageView> imageViews = new ArrayList<ImageView>();


                for (int i = 0; i < 3; i++) {
                    ImageView imageView = new ImageView(NewbieActivity.this);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // The image is looked up by name at runtime: i=0 uses "splash1" and i=2 uses
                    // "splash3" in the mipmap folder.
                    imageView.setImageResource(getResources().getIdentifier("splash"+(i+1), "mipmap", getPackageName()));
                    // Only the last page gets a click listener; tapping the first two pages does
                    // nothing.
                    if(i==2){
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                doLogin();
                            }
                        });
                    }
                    imageViews.add(imageView);
                }

                NewbieAdapter adapter = new NewbieAdapter(NewbieActivity.this, imageViews);
                viewpager_ad.setAdapter(adapter);

                viewpager_ad.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {

                        // The old dot is unfocused using the stored index before that index is
                        // overwritten; reversing the steps would leave two dots lit.
                        tips[ad_currentItem].setImageResource(R.mipmap.page_indicator_unfocused);
                        // The modulo keeps the index inside the three dots; for example, position
                        // 2 gives 2 % 3 = 2, which is the last dot.
                        tips[position % tips.length].setImageResource(R.mipmap.page_indicator_focused);

                        ad_currentItem = position;
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }

        };
        // Runs the setup as a posted message rather than directly inside onCreate.
        handler.post(changeAds);
    }

}
