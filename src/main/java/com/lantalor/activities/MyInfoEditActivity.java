/*
 * Fills the form from Global's current user, then offers two independent updates. Picking a photo
 * uploads it, and the returned image name goes to changePortrait, whose response carries the new
 * avatar URL. The name and position are sent with 保存, and the screen closes on a response. After
 * either server reply, the user object is updated and written to the cache under its useroid.
 */
package com.lantalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenrizo.ui.ChoosePhotoView;
import com.fenrizo.ui.CircleUserImageView;
import com.fenrizo.ui.ImageTextView;
import com.lantalor.entities.User;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MStringCallback;
import com.tellelin.thm.Global;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑资料: the name and position (saved with the title bar's 保存) and the avatar (uploaded as
 * soon as it is picked). Each change is kept on Global's user and in the cached user.
 */
public class MyInfoEditActivity extends BaseActivity {

    private ChoosePhotoView cpv;
    private CircleUserImageView civ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo_edit);
        aq.find(R.id.titlebar_title).text("编辑资料");
        ImageTextView itv_1 = (ImageTextView) findViewById(R.id.itv_1);
        itv_1.setImageResource(R.mipmap.back);
        itv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ImageTextView itv_2 = (ImageTextView) findViewById(R.id.itv_2);
        itv_2.setText("保存");
        itv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        User user = Global.getUserInstance();
        civ = (CircleUserImageView) findViewById(R.id.iv_icon);
        civ.setImageUrl3(user.getIconimageurl());
        aq.find(R.id.et_name).text(user.getMemname());
        aq.find(R.id.et_post).text(user.getPositiondscr());

        cpv = (ChoosePhotoView) findViewById(R.id.cpv);
        cpv.setListener(new ChoosePhotoView.OnChoosePicListener() {
            @Override
            public void onChoosePic(String photoPath) {
                // An empty path means no picture was chosen, so nothing is uploaded.
                if (!"".equals(photoPath)) {
                    uploadIcon();
                }
            }
        });
    }

    private void uploadIcon() {
        // Sends the file and name the chooser holds from its last pick.
        Global.uploadPortrait(this, cpv.getImageFile(), cpv.getImageName(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                showToast("头像上传失败");
            }

            @Override
            public void onResponse(String imagename) {
                // The upload's raw response body is the stored image name; trimming drops
                // surrounding whitespace or line breaks before it is sent on.
                Global.changePortrait(MyInfoEditActivity.this, imagename.trim(), new MStringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // If data.iconimageurl is missing, nothing is changed; a missing msg
                            // is read after the updates and only skips the toast.
                            String url = response.getJSONObject("data").getString("iconimageurl");
                            User user = Global.getUserInstance();
                            user.setIconimageurl(url);
                            Global.writeCachedUserInfo(user.getUseroid(), user);
                            civ.setImageUrl3(url);
                            showToast(response.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void save() {
        final String name = aq.find(R.id.et_name).getText().toString().trim();
        final String post = aq.find(R.id.et_post).getText().toString().trim();
        // Only the name is required, checked after trimming so a blank entry counts as empty; the
        // position may be empty.
        if ("".equals(name)) {
            showToast("请输入姓名");
            return;
        }
        // Errors are ignored, leaving the screen open with the edits unsaved.
        Global.changeUserinfo(this, name, post, new MStringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(JSONObject response) {
                // The trimmed values are stored locally on any response, without reading its
                // contents.
                User user = Global.getUserInstance();
                user.setMemname(name);
                user.setPositiondscr(post);
                Global.writeCachedUserInfo(user.getUseroid(), user);
                showToast("保存成功");
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on so the chooser can handle the results of the screens it started.
        cpv.onActivityResult(requestCode, resultCode, data);
    }
}
