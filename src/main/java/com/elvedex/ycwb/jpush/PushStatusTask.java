/*
 * Passes receiver, push id and status straight to StatusReportTask and adds no behavior.
 */
package com.elvedex.ycwb.jpush;

import com.renbevia.info.jpush.StatusReportTask;

/**
 * 向服务器上报推送消息的状态
 */
public class PushStatusTask extends StatusReportTask {

	public PushStatusTask(Object receiver, int pushId, int status) {
		super(receiver, pushId, status);
	}
}
