/*
 * Lets Glide load String image models that EncryptedFileContainer recognises, by handing it a
 * decoded stream instead of the raw file. Glide asks the factory for a loader and checks each
 * model with handles; for an accepted model, buildLoadData pairs a cache key with a fetcher. The
 * fetcher opens the stream in loadData and closes it in cleanup, so one fetcher holds one stream
 * per load.
 */
package imageloader;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.IOException;
import java.io.InputStream;

/**
 * Serves the app's offline images (file:///android_asset/m/...) to Glide: the data is read from the
 * XOR-encoded .bin asset through EncryptedFileContainer. Any other String model is left to Glide's
 * own loaders.
 */
public final class StringDecoderFactory implements ModelLoaderFactory<String, InputStream> {

    @NonNull
    @Override
    public ModelLoader<String, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
        // The loader has no state, so a new one per build needs no teardown.
        return new EncryptedAssetLoader();
    }

    @Override
    public void teardown() {
    }

    static final class EncryptedAssetLoader implements ModelLoader<String, InputStream> {
        @Override
        public LoadData<InputStream> buildLoadData(@NonNull String model, int width, int height, @NonNull Options options) {
            // The model string is the cache key, so each image path is cached on its own.
            return new LoadData<>(new ObjectKey(model), new EncryptedAssetFetcher(model));
        }

        @Override
        public boolean handles(@NonNull String model) {
            // A false result leaves the model to Glide's other registered loaders.
            return com.sylerel.medical.app.data.models.EncryptedFileContainer.Companion.isEncryptedFile(model);
        }
    }

    static final class EncryptedAssetFetcher implements DataFetcher<InputStream> {
        private final String url;
        private InputStream stream;

        EncryptedAssetFetcher(String url) {
            this.url = url;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            // The stream is kept in a field so that cleanup can close it once Glide is done
            // reading.
            stream = new com.sylerel.medical.app.data.models.EncryptedFileContainer(url).getDecryptedStream();
            callback.onDataReady(stream);
        }

        @Override
        public void cleanup() {
            try {
                if (stream != null) stream.close();
            } catch (IOException ignored) {
                // nothing left to release
            }
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // LOCAL tells Glide the data comes from the device, not the network.
            return DataSource.LOCAL;
        }
    }
}
