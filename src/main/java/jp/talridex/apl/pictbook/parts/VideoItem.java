/*
 * Holds a VideoView and the full path of the movie or sound file it plays, built once from the
 * book ID and the file name.
 */
package jp.talridex.apl.pictbook.parts;

import android.text.TextUtils;
import android.widget.VideoView;

import jp.talridex.apl.pictbook.util.FileUtil;

/**
 * 動画の情報を持つクラス。
 *
 */
public class VideoItem {

	private String filePath = null; // 表示する動画ファイルのパス
	private VideoView videoView = null; // ビデオ再生する時に使用するVideoView

	public VideoItem(int bookId, String fileName, VideoView videoView, String type) {
		// type must be a decimal number string, or Integer.valueOf throws NumberFormatException.
		int cat = Integer.valueOf(type);
		// Only movies and sounds set a path. Any other type, or an empty fileName, leaves filePath null.
		switch(cat) {
		case PartsConst.CATEGORY_MOVIE:
			if(!TextUtils.isEmpty(fileName)) {
				// Example: bookId 3 and "a.mp4" give FileUtil.DIR_PATH + "/pictbook_3/mov/a.mp4".
				filePath = new String(FileUtil.DIR_PATH + "/pictbook_" + bookId + "/" + "mov" + "/" + fileName);
			}
			break;
		case PartsConst.CATEGORY_SOUND:
			if(!TextUtils.isEmpty(fileName)) {
				// Same layout under "sound" instead of "mov".
				filePath = new String(FileUtil.DIR_PATH + "/pictbook_" + bookId + "/" + "sound" + "/" + fileName);
			}
			break;
		}
		this.videoView = videoView;
	}

	public VideoView getVideoView() {
		return videoView;
	}

	public void setVideoView(VideoView videoView) {
		this.videoView = videoView;
	}

	public String getFilePath() {
		return filePath;
	}
}
