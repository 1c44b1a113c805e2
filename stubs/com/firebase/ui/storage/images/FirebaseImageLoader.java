// Stand-in for FirebaseUI's FirebaseImageLoader: Glide 3 streams a StorageReference from the in-memory storage stand-in.
package com.firebase.ui.storage.images;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class FirebaseImageLoader implements StreamModelLoader<StorageReference> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(StorageReference reference, int width, int height) {
        return new StorageFetcher(reference);
    }

    private static class StorageFetcher implements DataFetcher<InputStream> {

        private final StorageReference reference;

        StorageFetcher(StorageReference reference) {
            this.reference = reference;
        }

        /** Throws when nothing is stored at the path, so Glide shows the request's error image. */
        @Override
        public InputStream loadData(Priority priority) throws Exception {
            Task<byte[]> download = reference.getBytes(Long.MAX_VALUE);
            if (!download.isSuccessful()) {
                throw download.getException();
            }
            return new ByteArrayInputStream(download.getResult());
        }

        @Override
        public void cleanup() {
        }

        @Override
        public String getId() {
            return reference.getPath();
        }

        /**
         * Does nothing here, unlike the real loader, which cancels its download task while that
         * task is still in progress.
         */
        @Override
        public void cancel() {
        }
    }
}
