/*
 * Bundles three lists of records for one transfer: NetBean sessions at tag 0, AnalysisBean events
 * at tag 1 and DetailBean details at tag 2. writeTo hands each list to the JCE stream, which
 * encodes the elements through their own writeTo. readFrom needs a typed template list for each
 * tag, so it builds each one once and keeps it in a static field.
 */
package com.tencent.beacon.protocol.records;

import com.tencent.beacon.jce.JceInputStream;
import com.tencent.beacon.jce.JceOutputStream;
import com.tencent.beacon.jce.JceStruct;

import java.util.ArrayList;

public final class RecordBatch extends JceStruct implements Cloneable {
    /**
     * Each template list holds one default instance. The stream uses it only to learn the element
     * type to build for every decoded entry.
     */
    private static ArrayList<DetailBean> detailTemplates;
    private static ArrayList<AnalysisBean> eventTemplates;
    private static ArrayList<NetBean> sessionTemplates;
    public ArrayList<DetailBean> details = null;
    public ArrayList<AnalysisBean> events = null;
    public ArrayList<NetBean> sessions = null;

    @Override
    public final void writeTo(JceOutputStream output) {
        // sessions and events are written without a null check, while details at tag 2 is skipped
        // when null.
        output.write(this.sessions, 0);
        output.write(this.events, 1);
        if (this.details != null) {
            output.write(this.details, 2);
        }
    }

    @Override
    public final void readFrom(JceInputStream readStream) {
        if (sessionTemplates == null) {
            sessionTemplates = new ArrayList<>();
            NetBean sessionTemplate = new NetBean();
            sessionTemplates.add(sessionTemplate);
        }
        // A raw cast is needed because the stream returns the list typed by the template rather
        // than by the field.
        this.sessions = (ArrayList) readStream.read(sessionTemplates, 0, true);
        if (eventTemplates == null) {
            eventTemplates = new ArrayList<>();
            AnalysisBean eventTemplate = new AnalysisBean();
            eventTemplates.add(eventTemplate);
        }
        this.events = (ArrayList) readStream.read(eventTemplates, 1, true);
        if (detailTemplates == null) {
            detailTemplates = new ArrayList<>();
            DetailBean detailTemplate = new DetailBean();
            detailTemplates.add(detailTemplate);
        }
        // details is read as optional, matching the null check in writeTo.
        this.details = (ArrayList) readStream.read(detailTemplates, 2, false);
    }
}
