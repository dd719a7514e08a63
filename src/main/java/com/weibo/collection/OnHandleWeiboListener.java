package com.weibo.collection;

/**
 * 操作微博(如发微博等)时的回调
 */
public interface OnHandleWeiboListener {
	
	/**
	 * 刚开始操作的回调
	 */
	public void onStart();

	
	/**
	 * 操作成功的回调
	 * @param response 服务器返回的String结果 
	 */
	public void onSuccess(String response);

	
	/**
	 * 操作失败的回调
	 */
	public void onFailure();
	
	
	/**
	 * 操作完成的回调，无论成功或失败，均会调用
	 */
	public void onFinish();
}
