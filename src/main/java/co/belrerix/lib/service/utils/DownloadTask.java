/*
 * Wraps one Media download as a Runnable for a worker thread. It creates a new MediaService on
 * each run and logs any Throwable, so the error does not escape the thread.
 */
package co.belrerix.lib.service.utils;

import android.util.Log;

import co.belrerix.lib.entities.Media;
import co.belrerix.lib.service.MediaService;

public class DownloadTask implements Runnable {
    private static final String TAG = DownloadTask.class.getSimpleName();
    Media media;

    public DownloadTask(Media media) {
        this.media = media;
    }

    @Override
    public void run() {
        try {
            MediaService mediaService = new MediaService();
            mediaService.downloadMedia(media);
        } catch (Throwable t) {
            Log.e(TAG,"Error in DownloadTask", t);
        }
    }

}
