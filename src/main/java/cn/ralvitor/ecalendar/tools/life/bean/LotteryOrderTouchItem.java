/*
 * Adapts a LotteryDrawRecord to the TouchableItem interface used by feed views. Title, image,
 * subtitle, price and id come straight from the record. While bound, the item listens to touches
 * on the view and records where the finger went down and up, then passes those coordinates with
 * the click time to the record when a click is handled.
 */
package cn.ralvitor.ecalendar.tools.life.bean;

import android.view.MotionEvent;
import android.view.View;

import cn.ralvitor.ecalendar.ads.kuaima.LotteryDrawRecord;

public class LotteryOrderTouchItem extends TouchableItem implements View.OnTouchListener {

    /**
     * Coordinates relative to the touched view, holding the latest down and up positions; they are
     * 0 until the first touch.
     */
    private float downX, downY, upX, upY;
    private LotteryDrawRecord order;

    public LotteryOrderTouchItem(LotteryDrawRecord order) {
        this.order = order;
    }

    @Override
    public String getTitle() {
        return order.title;
    }

    @Override
    public String getImageUrl() {
        return order.imageUrl;
    }

    @Override
    public String getSubtitle() {
        return order.subtitle;
    }

    @Override
    public String getPriceText() {
        return order.priceText;
    }

    @Override
    public boolean isEnabled() {
        // Only type 2 is enabled; type 1 and every other type are disabled.
        if (order.type == 1) {
            return false;
        }
        return order.type == 2;
    }

    @Override
    public void bindView(View v) {
        // Registers this object as the view's touch listener and calls order.onShow each time a
        // view is bound.
        v.setOnTouchListener(this);
        order.onShow();
    }

    @Override
    public void handleClick(View v) {
        // Sends the coordinates of the most recent down and up events with the current time, so
        // they must have been recorded by onTouch before the click.
        order.setClickInfo(System.currentTimeMillis(), downX, downY, upX, upY);
        order.handleClick(false);
    }

    public void onClick(int times) {
        order.setClickInfo(System.currentTimeMillis(), downX, downY, upX, upY);
        order.onClick(false, times);
    }

    @Override
    public String getId() {
        return order.id;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = motionEvent.getX();
                downY = motionEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                upX = motionEvent.getX();
                upY = motionEvent.getY();
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still runs
        // after the coordinates are saved.
        return false;
    }
}
