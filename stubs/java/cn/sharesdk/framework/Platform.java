// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: only the members this app calls. authorize
// opens no page and uses no network: it stores a token made from the platform name and completes at
// once; showUser signs in the same way when needed and answers with a nickname; share completes at once.
// removeAccount forgets the token.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 9;
	public static final int ACTION_USER_INFOR = 8;
	public static final int SHARE_TEXT = 1;
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 4;

	private final String name;
	private final SharedPreferences prefs;
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.name = name;
		this.prefs = context.getSharedPreferences("sharesdk", Context.MODE_PRIVATE);
	}

	public String getName() {
		return name;
	}

	public boolean isValid() {
		return prefs.contains(name);
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		prefs.edit().putString(name, "token_" + name).commit();
		if (listener != null) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("token", prefs.getString(name, null));
			listener.onComplete(this, ACTION_AUTHORIZING, res);
		}
	}

	public void SSOSetting(boolean disable) {
	}

	/** account null: the signed-in user; answers {nickname} */
	public void showUser(String account) {
		if (!isValid()) {
			authorize();
		}
		if (listener != null) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("nickname", "user_" + name);
			listener.onComplete(this, ACTION_USER_INFOR, res);
		}
	}

	public void removeAccount() {
		prefs.edit().remove(name).commit();
	}

	public void share(ShareParams params) {
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	public static class ShareParams {
		public String title;
		public String text;
		public String url;
		public String imagePath;
		public String imageUrl;
		public int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
	}
}
