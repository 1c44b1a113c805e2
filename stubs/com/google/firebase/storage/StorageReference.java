// Stand-in for Firebase Storage's StorageReference: a path in the in-memory FirebaseStorage.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** The reference at pathString below this one; "a/b" is the same as child("a").child("b"). */
    public StorageReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.append('/').append(segment);
            }
        }
        return new StorageReference(storage, childPath.toString());
    }

    public String getPath() {
        return path;
    }

    public UploadTask putBytes(byte[] bytes) {
        storage.files.put(path, bytes);
        return new UploadTask();
    }

    /** Writes the bytes held at this path to destinationFile; fails when the path holds nothing. */
    public FileDownloadTask getFile(File destinationFile) {
        byte[] bytes = storage.files.get(path);
        if (bytes == null) {
            return new FileDownloadTask(notFound());
        }
        try (FileOutputStream out = new FileOutputStream(destinationFile)) {
            out.write(bytes);
        } catch (IOException e) {
            return new FileDownloadTask(e);
        }
        return new FileDownloadTask(null);
    }

    /** The bytes held at this path (no size is too large here); fails when the path holds nothing. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] bytes = storage.files.get(path);
        return bytes == null ? Tasks.<byte[]>forException(notFound()) : Tasks.forResult(bytes);
    }

    public Task<Void> delete() {
        if (storage.files.remove(path) == null) {
            return Tasks.forException(notFound());
        }
        return Tasks.forResult(null);
    }

    private FileNotFoundException notFound() {
        return new FileNotFoundException("Object does not exist at location " + path + ".");
    }
}
