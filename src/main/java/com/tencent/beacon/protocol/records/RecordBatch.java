package com.tencent.beacon.protocol.records;

import java.util.ArrayList;

public final class RecordBatch extends com.tencent.beacon.e.c implements Cloneable {
    private static ArrayList<DetailBean> detailTemplates;
    private static ArrayList<AnalysisBean> eventTemplates;
    private static ArrayList<NetBean> sessionTemplates;
    public ArrayList<DetailBean> details = null;
    public ArrayList<AnalysisBean> events = null;
    public ArrayList<NetBean> sessions = null;

    @Override
    public final void a(com.tencent.beacon.e.b_2 output) {
        output.a(this.sessions, 0);
        output.a(this.events, 1);
        if (this.details != null) {
            output.a(this.details, 2);
        }
    }

    @Override
    public final void a(com.tencent.beacon.e.a_2 readStream) {
        if (sessionTemplates == null) {
            sessionTemplates = new ArrayList<>();
            NetBean sessionTemplate = new NetBean();
            sessionTemplates.add(sessionTemplate);
        }
        this.sessions = (ArrayList) readStream.a(sessionTemplates, 0, true);
        if (eventTemplates == null) {
            eventTemplates = new ArrayList<>();
            AnalysisBean eventTemplate = new AnalysisBean();
            eventTemplates.add(eventTemplate);
        }
        this.events = (ArrayList) readStream.a(eventTemplates, 1, true);
        if (detailTemplates == null) {
            detailTemplates = new ArrayList<>();
            DetailBean detailTemplate = new DetailBean();
            detailTemplates.add(detailTemplate);
        }
        this.details = (ArrayList) readStream.a(detailTemplates, 2, false);
    }
}
