package co.belrerix.lib.service.utils;

/**
 * Defines an interface to notify when a download has been finished
 */
public interface DownloadThreadListener {

    /**
     * Called with no arguments when a download has finished.
     */
    public void handleDownloadThreadUpdate();

}
