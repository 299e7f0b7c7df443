package co.belrerix.lib.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import co.belrerix.lib.database.table.MediaTable;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.service.utils.ServiceUtils;
import co.belrerix.lib.utils.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads media files into the private folder (Const.getFolderPath()) and records the local path
 * on the media row, which takes it out of the pending (PATH = '') lookups of MediaTable. Blocking:
 * call it off the UI thread.
 */
public class MediaService {

    /**
     * Returns the local path of the file, or null when the media is null or the download fails.
     */
    public String downloadMedia(Media media) {
        if (media == null || media.getUrl() == null)
            return null;
        File file = new File(Const.getFolderPath(), fileName(media));
        if (!download(media.getUrl(), file))
            return null;
        new MediaTable().updateMediaPath(media.getId(), file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * Like downloadMedia, but an image is stored scaled to the given width, keeping its aspect
     * ratio. A file that is not an image is kept as it came.
     */
    public String downloadCompanyLogo(Media media, int width) {
        if (media == null || media.getUrl() == null)
            return null;
        File file = new File(Const.getFolderPath(), fileName(media));
        if (!download(media.getUrl(), file))
            return null;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap != null && width > 0 && bitmap.getWidth() != width) {
            int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    // PNG keeps a logo's transparency.
                    scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
                return null;
            }
        }
        new MediaTable().updateMediaPath(media.getId(), file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * The media id keeps files of different media apart; the file name keeps the extension.
     */
    private String fileName(Media media) {
        if (media.getFileName() == null || media.getFileName().equalsIgnoreCase(""))
            return media.getId();
        return media.getId() + "_" + new File(media.getFileName()).getName();
    }

    /**
     * GETs the url into file. Only a 200 counts; a partial file is removed.
     */
    private boolean download(String url, File file) {
        HttpClient client = ServiceUtils.getHttpClient();
        HttpGet request = new HttpGet();
        try {
            request.setURI(new URI(url));
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() != 200) {
                if (response.getEntity() != null)
                    response.getEntity().consumeContent();
                return false;
            }
            InputStream in = response.getEntity().getContent();
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1)
                    out.write(buffer, 0, read);
            } finally {
                if (out != null)
                    out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return false;
        }
    }
}
