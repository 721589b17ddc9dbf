package com.pritatix.sdk.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.pritatix.sdk.util.ResUtil;

/**
 * Shows the android.app.Fragment named by extra "fragmentName" in view "fragment_placeholder" of
 * the layout named by extra "layout". An unknown fragment closes the page.
 */
public class SdkFragmentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this, getIntent().getStringExtra("layout")));
        if (savedInstanceState != null) {
            return;
        }
        try {
            Fragment fragment = (Fragment) Class.forName(getIntent().getStringExtra("fragmentName")).newInstance();
            getFragmentManager().beginTransaction().add(ResUtil.getId(this, "fragment_placeholder"), fragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }
}
