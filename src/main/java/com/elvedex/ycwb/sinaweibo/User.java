package com.elvedex.ycwb.sinaweibo;

/**
 * 新浪微博用户:ParseHandler 只复制这里列出的字段
 */
public class User extends DomainObject {

	public User() {
		super("id", "screen_name", "name", "location", "description", "profile_image_url", "gender");
	}
}
