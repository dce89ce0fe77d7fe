package cn.ralvitor.eloader.core;

import java.io.File;

/**
 * 图片的磁盘缓存：按地址给出缓存文件
 */
public interface ImageCache {

	/**
	 * 准备缓存目录
	 */
	void initialize();

	/**
	 * @param url 图片地址
	 * @return 地址对应的文件（不一定已存在）
	 */
	File getFile(String url);

	/**
	 * @param url 图片地址
	 * @return 已缓存文件的路径，未缓存时为null
	 */
	String getFilePath(String url);
}
