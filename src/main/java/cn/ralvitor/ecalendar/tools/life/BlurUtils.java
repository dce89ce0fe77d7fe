package cn.ralvitor.ecalendar.tools.life;

/**
 * The blur helpers under the name the share screen uses; they are BitmapUtils'.
 */
public class BlurUtils extends BitmapUtils {
}
