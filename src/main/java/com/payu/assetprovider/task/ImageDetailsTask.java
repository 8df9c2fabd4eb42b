/*
 * Downloads an image from a URL on a background task and wraps the decoded bitmap, with no
 * drawable id.
 */
package com.payu.assetprovider.task;

import android.graphics.BitmapFactory;

import com.payu.assetprovider.task.base.BaseAsyncTask;
import com.payu.base.models.ImageDetails;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fetches the image at a URL and decodes it into its ImageDetails (the bitmap carries its size and
 * format), off the main thread through BaseAsyncTask.
 */
public class ImageDetailsTask extends BaseAsyncTask {

    /**
     * params[0] is the image URL. Returns null when the image cannot be read or decoded; a malformed
     * URL throws.
     */
    public ImageDetails doInBackground(String... params) throws MalformedURLException {
        // params needs at least one entry; an empty array throws before any network access.
        URL url = new URL(params[0]);
        try (InputStream in = url.openStream()) {
            // If the bytes are not an image, decodeStream gives null and this still returns an
            // ImageDetails whose image is null.
            return new ImageDetails(BitmapFactory.decodeStream(in), null);
        } catch (IOException e) {
            return null;
        }
    }
}
