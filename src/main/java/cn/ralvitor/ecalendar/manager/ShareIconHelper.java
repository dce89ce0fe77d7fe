package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.os.Environment;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ShareIconHelper {
	/**
	 * True only when external storage is mounted read-write; read-only media returns false.
	 */
	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Copies the raw share icon to the app root once. It is skipped when storage is unmounted or
	 * the file already exists. A failed write closes both streams and removes the partial file,
	 * so a later call copies it again.
	 */
	public static void copyShareIcon(Context context) throws Exception {
		File shareIcon = new File(AppPaths.ROOT_DIR + "wnlIcon4shareN.jpg");
		if(isSdCardMounted() && !shareIcon.exists()){
			InputStream inputStream = context.getResources().openRawResource(
					R.raw.icon_share);
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(shareIcon);
				byte[] buffer = new byte[8192];
				int count = 0;
				while ((count = inputStream.read(buffer)) > 0) {
					fileOutputStream.write(buffer, 0, count);
				}
			} catch (Exception e) {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (Exception ignored) {
					}
				}
				shareIcon.delete();
				throw e;
			} finally {
				try {
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
				} finally {
					inputStream.close();
				}
			}
		}
	}

}
