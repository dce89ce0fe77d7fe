package cn.ralvitor.eloader.core;

/**
 * 图片加载请求的参数
 */
public class LoadRequest {

	/**
	 * 加载方式：AUTO 先查内存再查磁盘和网络；MEMORY 只用内存中的图片
	 */
	public enum Mode {
		AUTO, MEMORY
	}
}
