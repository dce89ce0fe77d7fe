/*
 * Posts two events on the default EventBus when run: a SyncResultFlag, then a SkinChangedEvent.
 */
package cn.ralvitor.ecalendar.settings;

import de.greenrobot.event.EventBus;
import cn.ralvitor.ecalendar.event.SkinChangedEvent;
import cn.ralvitor.ecalendar.sync.model.SyncResultFlag;

class PostEventRunnable implements Runnable{
    final Thread source;
    
    PostEventRunnable(Thread source)
    {
        this.source = source;
    }
    
    @Override
    public void run()
    {
        EventBus syncBus = EventBus.getDefault();
        SyncResultFlag syncResultFlag = new SyncResultFlag();
        syncBus.post(syncResultFlag);
        
        // Both posts go to the same default bus, so they are posted in this order.
        EventBus shareBus = EventBus.getDefault();
        
        SkinChangedEvent shareItem = new SkinChangedEvent();
        shareBus.post(shareItem);
    }
}
