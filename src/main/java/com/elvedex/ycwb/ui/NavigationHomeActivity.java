/*
 * Acts as HomeActivity, but when started through launch with a "navs" channel list in its intent,
 * Back simply finishes this screen rather than using HomeActivity's Back handling.
 */
package com.elvedex.ycwb.ui;

import android.app.Activity;
import android.content.Intent;

import com.elvedex.ycwb.io.model.Chanel;

import java.util.ArrayList;

public class NavigationHomeActivity extends HomeActivity {

    public static void launch(Activity activity, ArrayList<Chanel> navs) {
        Intent intent = new Intent(activity, NavigationHomeActivity.class);
        intent.putExtra("navs", navs);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Any non-null "navs" value, even an empty list, counts as a launch through launch.
        if (getIntent().getExtras().getSerializable("navs") != null) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

}
