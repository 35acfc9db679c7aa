package com.lantalor.activities;

import android.os.Bundle;

import com.fenrizo.ui.FragItem;
import com.fenrizo.ui.FragmentHost4Act2;
import com.lantalor.frags.Fragment3;
import com.lantalor.frags.Fragment4;
import com.miderex.bx.R;
import com.tellelin.framework.BaseFragmentActivity;

/**
 * The main screen after a login: the work page (工作台) and the "me" page (我的).
 */
public class MainActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FragmentHost4Act2 host = (FragmentHost4Act2) findViewById(R.id.fh);
        host.addItem(new FragItem("工作台", new Fragment3()));
        host.addItem(new FragItem("我的", new Fragment4()));
        host.commit();
    }
}
