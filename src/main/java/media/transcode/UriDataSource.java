/*
 * Fills ExtractorDataSource's two source hooks by pointing the given MediaExtractor and
 * MediaMetadataRetriever at a Uri through a Context.
 */
package media.transcode;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.IOException;

/**
 * A {@link DataSource} that calls the {@link MediaExtractor#setDataSource(Context, Uri, Map)}
 * method.
 */
public class UriDataSource extends ExtractorDataSource {

    private Context context;
    private Uri uri;

    public UriDataSource(Context context, Uri uri) {
        super();
        // Keeps the application context rather than the caller's, so this source does not keep an
        // Activity alive.
        this.context = context.getApplicationContext();
        this.uri = uri;
    }

    @Override
    protected void setExtractorSource(MediaExtractor extractor) throws IOException {
        // A null header map passes no request headers.
        extractor.setDataSource(context, uri, null);
    }

    @Override
    protected void setRetrieverSource(MediaMetadataRetriever retriever) {
        retriever.setDataSource(context, uri);
    }
}
