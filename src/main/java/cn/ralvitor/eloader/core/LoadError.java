package cn.ralvitor.eloader.core;

/**
 * 图片加载失败的原因
 */
public class LoadError extends Exception {

	public LoadError(String message) {
		super(message);
	}

	public LoadError(String message, Throwable cause) {
		super(message, cause);
	}
}
