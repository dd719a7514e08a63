/*
 * Wraps a video response: a flag and one MediaContent, which holds a title and a list of
 * VideoProsBase.VideoInfo. MediaContent.convert2VideoProsBase repackages that content as a
 * VideoProsBase.SingleVideoPros.
 */
package com.elvedex.ycwb.io.model.n;

import com.elvedex.ycwb.io.model.VideoProsBase;

import java.io.Serializable;
import java.util.List;

/**
 * <p>功 能：视频与其类别</p>
 */
public class MediaInfo implements Serializable {
	
	private static final long serialVersionUID = -4724421511390465479L;
	public class MediaContent implements Serializable {
		private static final long serialVersionUID = 2278022361576145030L;
		public String title;
		public List<VideoProsBase.VideoInfo> video;
		@Override
		public String toString() {
			return "\n        MediaContent [title=" + title + ", video="
					+ video + "]";
		}
		/**
		 * Assigns the same video list reference rather than copying it, so later changes to the
		 * list show in both objects.
		 */
		public VideoProsBase.SingleVideoPros convert2VideoProsBase() {
			VideoProsBase.SingleVideoPros svps = new VideoProsBase.SingleVideoPros();
			svps.title = this.title;
			svps.video = this.video;
			return svps;
		}
		
	}

	
	public boolean flag;
	public MediaContent content;
	@Override
	public String toString() {
		return "\n      MediaInfo [content=" + content + "]";
	}
	
}
