/*
 * Orders ExtraInfoBean items. An item whose id equals the constructor's sort type goes first, and
 * the rest are ranked by enabled flag, width sign, width, level and count.
 */
package cn.ralvitor.ecalendar.tools.notice;

import cn.ralvitor.ecalendar.bean.ExtraInfoBean;

import java.util.Comparator;

public class EventComparator implements Comparator {

    private int sortType = 0;

    @Override
    public int compare(Object lhs, Object rhs) {
        // This raw Comparator casts both arguments, so anything other than an ExtraInfoBean throws
        // ClassCastException.
        return compareEvents((ExtraInfoBean) lhs, (ExtraInfoBean) rhs);
    }

    public EventComparator(int sType) {
        sortType = sType;
    }

    // Items whose id equals sortType come first, then by enabled, width, level and count
    public int compareEvents(ExtraInfoBean he1, ExtraInfoBean he2) {
        // The default is -1, which is returned whenever he1.id matches sortType, even if he2.id
        // matches too.
        int result = -1;

        if (he1.id != sortType)
            if (he2.id != sortType) {
                // Disabled items sort before enabled ones.
                if (he1.enabled || he2.enabled) {
                    if (he1.enabled && !he2.enabled) {
                        return 1;
                    }
                    if (he2.enabled && !he1.enabled) {
                        return result;
                    }
                }
                // When exactly one width is negative, that item sorts last.
                if (he1.width < 0 && he2.width >= 0 || he1.width >= 0
                        && he2.width < 0) {
                    if (he1.width < 0) {
                        result = 1;
                    }
                } else {
                    if (he1.width == he2.width) {
                        if (he1.level > he2.level)
                            result = 1;
                        else if (he1.level < he2.level)
                            result = -1;
                        else if (he1.count > he2.count)
                            result = 1;
                        else if (he1.count < he2.count)
                            result = -1;
                        else
                            result = 0;
                    } else {
                        // Non-negative widths ascend and negative ones descend, so widths 2, 5, -1
                        // and -3 end up in that order.
                        if (he1.width >= 0 && he2.width >= 0) {
                            if (he1.width >= he2.width) {
                                result = 1;
                            }
                        } else {
                            if (he1.width < he2.width) {
                                result = 1;
                            }
                        }
                    }
                }
            } else {
                // Only he2 matches sortType, so he1 goes after it.
                result = 1;
            }

        return result;
    }

}
