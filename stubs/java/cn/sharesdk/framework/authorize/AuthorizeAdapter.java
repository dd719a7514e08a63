// Stand-in for ShareSDK's cn.sharesdk.framework.authorize.AuthorizeAdapter (the hook an app names to
// adjust the SDK's sign-in page), written from its one caller (com.renbevia.info.utils.ShareAdapter):
// the SDK would call onCreate() when it shows its page. This stand-in's sign-in answers at once and shows
// no page, so nothing calls onCreate() and there is no title bar (getTitleLayout() is null).
package cn.sharesdk.framework.authorize;

import android.view.View;

public class AuthorizeAdapter {

	private boolean popUpAnimation = true;
	private View titleLayout = null;

	public void onCreate() {
	}

	public void disablePopUpAnimation() {
		popUpAnimation = false;
	}

	public View getTitleLayout() {
		return titleLayout;
	}
}
