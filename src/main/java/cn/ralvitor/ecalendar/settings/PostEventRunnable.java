package cn.ralvitor.ecalendar.settings;

import cn.ralvitor.ecalendar.event.ShareItem;
import cn.ralvitor.ecalendar.sync.model.SyncResultFlag;

/**
 * Posts a sync-result event and then a share event on the event bus, in that order.
 */
class PostEventRunnable implements Runnable{
    /**
     * Held but not read by run.
     */
    final Thread source;
    
    PostEventRunnable(Thread source)
    {
        this.source = source;
    }
    
    @Override
    public void run()
    {
        a.a.a.c syncBus = a.a.a.c.a();
        SyncResultFlag syncResultFlag = new SyncResultFlag();
        syncBus.d(syncResultFlag);
        
        a.a.a.c shareBus = a.a.a.c.a();
        
        ShareItem shareItem = new ShareItem();
        shareBus.d(shareItem);
    }
}
