/*
 * Activity base that adds a sliding menu on top of the parent's handler forwarding, passing all
 * menu work to a SlidingDelegate. The delegate is created in onCreate after the parent has already
 * built the handler and called its onCreate. It then receives post-create, state-saving,
 * content-view and key-up calls. Front content goes to both the activity and the delegate, while
 * behind content goes only to the delegate. The activity is registered with AppLifecycleManager
 * from onCreate until onDestroy.
 */
package com.renbevia.info.framwork;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renbevia.app.AppLifecycleManager;
import com.renbevia.widget.slidingmenu.SlidingMenu;
import com.renbevia.widget.slidingmenu.app.SlidingDelegate;

/**
 * @category 继承AdapterFragmentActivity的Sliding功能类
 */
public class SlidingAdapterFragmentActivity extends AdapterFragmentActivity {

    private SlidingDelegate slidingDelegate;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Created only after super.onCreate returns, so every method below that touches the
        // delegate relies on onCreate having run.
        this.slidingDelegate = new SlidingDelegate(this);
        this.slidingDelegate.onCreate(savedInstanceState);
        AppLifecycleManager.getInstance().register(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLifecycleManager.getInstance().unregister(this);
	}
    
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.slidingDelegate.onPostCreate(savedInstanceState);
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (v != null)
            return v;
        // Falls back to the delegate only when the activity's own hierarchy has no view with this
        // id.
        return this.slidingDelegate.findViewById(id);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.slidingDelegate.onSaveInstanceState(outState);
    }

    @Override
    public void setContentView(int id) {
        // Both shorter overloads funnel into the three-argument version, defaulting to
        // MATCH_PARENT both ways, so the delegate receives every front view.
        setContentView(getLayoutInflater().inflate(id, null));
    }

    @Override
    public void setContentView(View v) {
        setContentView(v, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        super.setContentView(v, params);
        this.slidingDelegate.setAboveContentView(v, params);
    }

    public void setBehindContentView(int id) {
        // The behind view is inflated without a parent and then given full-size MATCH_PARENT
        // params by the next overload.
        setBehindContentView(getLayoutInflater().inflate(id, null));
    }

    public void setBehindContentView(View v) {
        setBehindContentView(v, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
        this.slidingDelegate.setBehindContentView(v, params);
    }

    public SlidingMenu getSlidingMenu() {
        return this.slidingDelegate.getSlidingMenu();
    }

    public void showContent() {
        this.slidingDelegate.showContent();
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean b = this.slidingDelegate.onKeyUp(keyCode, event);
        if (b)
            return b;
        // The delegate sees the key first, and the default handling runs only when the delegate
        // does not consume it.
        return super.onKeyUp(keyCode, event);
    }
}
