package cn.ralvitor.eloader.image;

import android.content.Context;

/**
 * 按名称查找应用的资源编号
 */
class ResourceHelper {

    /**
     * @param type 资源类型，如"drawable"
     * @param name 资源名
     * @return 资源编号，找不到时为0
     */
    static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
