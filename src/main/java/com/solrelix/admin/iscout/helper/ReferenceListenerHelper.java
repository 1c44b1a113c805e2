/*
 * Pairs a Firebase query or database reference with its ValueEventListener and an id, so the same
 * listener instance can later be removed. The constructor used decides which attach and detach
 * pair has a reference to work on; the other reference stays null until its setter is called.
 */
package com.solrelix.admin.iscout.helper;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class ReferenceListenerHelper {

    private ValueEventListener listener;
    private DatabaseReference dataReference;
    private String objId;
    private Query queryReference;

    public ReferenceListenerHelper(Query query, ValueEventListener listener, String objId){
        setQueryReference(query);
        setListener(listener);
        setObjId(objId);
    }

    public ReferenceListenerHelper(DatabaseReference dataReference, ValueEventListener listener, String objId){
        setDataReference(dataReference);
        setListener(listener);
        setObjId(objId);
    }

    /**
     * Detach removes whatever listener is stored at that moment, so setListener should only be
     * called while none is attached, or the attached one stays registered.
     */
    public void attachQueryListener(){
        queryReference.addValueEventListener(listener);
    }

    public void detachQueryListener(){
        queryReference.removeEventListener(listener);
    }

    public void attachDataListener(){
        dataReference.addValueEventListener(listener);
    }

    public void detachDataListener(){
        dataReference.removeEventListener(listener);
    }

    public void setQueryReference(Query queryReference) {
        this.queryReference = queryReference;
    }

    public void setDataReference(DatabaseReference dataReference) {
        this.dataReference = dataReference;
    }

    public void setListener(ValueEventListener listener) {
        this.listener = listener;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }
}
