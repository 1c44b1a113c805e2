// Stand-in for Firebase Storage's FileDownloadTask: a download to a file, finished when handed out.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot> {

    /** A download that failed with exception, or succeeded when it is null. */
    FileDownloadTask(Exception exception) {
        super(exception == null ? new TaskSnapshot() : null, exception);
    }

    public static class TaskSnapshot {

        TaskSnapshot() {
        }
    }
}
