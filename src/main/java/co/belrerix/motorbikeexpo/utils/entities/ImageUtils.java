package co.belrerix.motorbikeexpo.utils.entities;

import co.belrerix.lib.service.utils.entities.MediaUtils;

/**
 * Gson mapping for one media file of the event content (images, attachments, map overlays and
 * snapshot files). It has the same keys as the card media, so it reads them through MediaUtils.
 */
public class ImageUtils extends MediaUtils {
}
