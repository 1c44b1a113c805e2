// Stand-in for Firebase Storage's UploadTask: an upload to the in-memory storage, finished when handed out.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    UploadTask() {
        super(new TaskSnapshot(), null);
    }

    public static class TaskSnapshot {

        TaskSnapshot() {
        }
    }
}
