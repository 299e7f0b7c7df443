/*
 * Runs the business-card wizard step that sets the profile image, taken with the camera or picked
 * from the gallery. The card and its three Media values come in through setBusinessCard, and the
 * continue and back buttons return them to the host activity through OnButtonPressListener, with
 * forward set to true or false. Every image that arrives is cut to a 100x100 thumbnail, turned
 * according to its EXIF orientation and written as a JPEG under Const.FOLDER_PATH. Its path is
 * then stored both in the card and in userImage. Gallery content URIs are first copied to a local
 * file on a worker thread, and the result is handed back through mHandler.
 */
package co.belrerix.lib.businesscard;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import co.belrerix.lib.R;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.utils.CircularImageView;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.IntentName;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public final class BCardCreateUserImageFragment extends BCardGenericFragment {

    /**
     * Request codes that onActivityResult uses to tell camera results from gallery results.
     */
    private final static int ACTION_TAKE_PHOTO_CAMERA = 1337;
    private final static int ACTION_TAKE_PHOTO_GALLERY = 2;
    private final static String JPEG_FILE_PREFIX = "IMG_";
    private final static String JPEG_FILE_SUFFIX = ".jpg";
    static InputStream is = null;
    static JSONObject jObj = null;
    BusinessCard bCard;
    Media bCardImage;
    /**
     * Local path produced by the worker thread's getBitmap copy. It is null if the copy failed,
     * and mUpdateResults reads it after the post.
     */
    String bitmapHandler;
    OnButtonPressListener buttonListener;
    Media companyLogo;
    CustomTextView delete;
    /**
     * Camera output file chosen when the camera button is clicked. handleCameraPhoto reads it back
     * after the camera returns.
     */
    File destination;
    CircularImageView imageProfile;
    /**
     * Holds the chosen image path that is passed on to the host. Deleting the image replaces it
     * with a Media whose path is null, and it is never set to null itself.
     */
    Media userImage;
    /**
     * A no-argument Handler is bound to the looper of the thread that creates it. Posting
     * mUpdateResults to it brings gallery processing back to that thread, where the views can be
     * touched.
     */
    final Handler mHandler = new Handler();
    /**
     * Finishes a gallery pick after the background copy: it builds the thumbnail from the copied
     * file, or shows a toast when the copy returned null.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            if (bitmapHandler != null) {
                handleGalleryPhoto(bitmapHandler);
            } else {
                Toast.makeText(getActivity(), "ERRORE", Toast.LENGTH_LONG).show();
            }
        }

        ;
    };

    public BCardCreateUserImageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnButtonPressListener; otherwise attaching fails
            // with a ClassCastException that names the activity.
            buttonListener = (OnButtonPressListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onButtonPressed");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.bcard_create_user_image, container, false);

        imageProfile = (CircularImageView) layout.findViewById(R.id.bcard_create_user_image_img);
        // Starts with an empty circular image and a 3 dp white border. setBusinessCard replaces it
        // later if the card already has an image.
        imageProfile.setup("#FFFFFF", null);
        imageProfile.setBorderWidth(Const.dp2px(getActivity(), 3));

        delete = (CustomTextView) layout.findViewById(R.id.bcard_create_user_image_delete);
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clears the path both in the card and in userImage, so that neither source makes
                // setBusinessCard show the old image again.
                bCard.setUserImage(null);
                imageProfile.setup("#FFFFFF", null);
                imageProfile.setBorderWidth(Const.dp2px(getActivity(), 3));
                delete.setVisibility(View.INVISIBLE);
                // elimino path da userImage (path di immagine di profilo del bCard)
                userImage = new Media();
                userImage.setPath(null);
            }
        });

        RelativeLayout camera = (RelativeLayout) layout.findViewById(R.id.bcard_create_user_image_camera);

        camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The name has the form IMG_yyyyMMdd_HHmmss.jpg, so two captures taken in the same
                // second get the same file name.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                String imageFileName = JPEG_FILE_PREFIX + timeStamp + JPEG_FILE_SUFFIX;

                // The file sits directly in Const.FOLDER_PATH; handleCameraPhoto later writes its
                // thumbnail to this same path.
                destination = new File(Const.FOLDER_PATH, imageFileName);

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra("camerasensortype", 2);
                takePictureIntent.putExtra("autofocus", true);
                takePictureIntent.putExtra("fullScreen", false);
                takePictureIntent.putExtra("showActionIcons", false);
                // the captured image is written to destination
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destination));

                // The fragment's own startActivityForResult is used, so the result comes back to
                // this fragment's onActivityResult with request code 1337.
                startActivityForResult(takePictureIntent, ACTION_TAKE_PHOTO_CAMERA);
                getActivity().overridePendingTransition(R.anim.left_out, R.anim.left_in);

            }
        });

        RelativeLayout cameraRoll = (RelativeLayout) layout.findViewById(R.id.bcard_create_user_image_camera_roll);
        cameraRoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, ACTION_TAKE_PHOTO_GALLERY);
                getActivity().overridePendingTransition(R.anim.left_out, R.anim.left_in);

            }
        });

        RelativeLayout linkedIn = (RelativeLayout) layout.findViewById(R.id.bcard_create_user_image_linkedin);
        linkedIn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // handle linkedIn

            }
        });


        RelativeLayout next = (RelativeLayout) layout.findViewById(R.id.bcard_create_continue);
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Passes the current card and all three Media values forward. userImage holds the
                // newest path or a Media with a null path, depending on the last action.
                buttonListener.onButtonPressed(bCard, companyLogo, userImage, bCardImage, true);
            }
        });

        RelativeLayout cancel = (RelativeLayout) layout.findViewById(R.id.bcard_create_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getActivity().overridePendingTransition(R.anim.right_out, R.anim.right_in);
                // Same exit rule as the send screen: a FROM_SIDE extra of 1 reopens BCardHome
                // before the host activity finishes.
                if (getActivity().getIntent().getIntExtra(IntentName.FROM_SIDE, 0) == 1) {
                    startActivity(new Intent(getActivity(), BCardHome.class));
                }
                getActivity().finish();
            }
        });

        RelativeLayout back = (RelativeLayout) layout.findViewById(R.id.bcard_create_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same values as continue, with forward set to false.
                buttonListener.onButtonPressed(bCard, companyLogo, userImage, bCardImage, false);
            }
        });

        return layout;
    }

    @Override
    void setBusinessCard(BusinessCard bCard, Media companyLogo, Media userImage, Media bCardImage) {

        this.bCard = bCard;

        this.companyLogo = companyLogo;
        this.userImage = userImage;
        this.bCardImage = bCardImage;

        // check if business card has image profile
        if (bCard.getUserImage() != null && !bCard.getUserImage().equalsIgnoreCase("")) {
            imageProfile.setup("#FFFFFF", bCard.getUserImage());
            imageProfile.setBorderWidth(Const.dp2px(getActivity(), 3));
            delete.setVisibility(View.VISIBLE);
        } else { // if null, check if fragment has
            // An empty string is treated the same as null, so "" shows the blank image.
            if (userImage.getPath() != null && !userImage.getPath().equalsIgnoreCase("")) {
                imageProfile.setup("#FFFFFF", userImage.getPath());
                imageProfile.setBorderWidth(Const.dp2px(getActivity(), 3));
                delete.setVisibility(View.VISIBLE);
            } else {
                imageProfile.setup("#FFFFFF", null);
                imageProfile.setBorderWidth(Const.dp2px(getActivity(), 3));
                delete.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Copies the image behind the URI into a file named by tag and returns that file's absolute
     * path, or null if any step throws. It uses a hidden folder on external storage when that
     * storage is mounted, and the app cache directory otherwise.
     */
    private String getBitmap(String tag, Uri url) {

        File cacheDir;
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
            cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), ".OCFL311");
        else
            cacheDir = getActivity().getCacheDir();
        if (!cacheDir.exists())
            cacheDir.mkdirs();
        // The tag is the file name; the callers always pass the same name, so each new copy
        // overwrites the previous one.
        File f = new File(cacheDir, tag);

        try {
            // Read data from the Uri
            InputStream is;
            if (url.toString().startsWith("content://"))
                is = getActivity().getContentResolver().openInputStream(url);
            else
                is = new URL(url.toString()).openStream();
            // Write data to a File

            try {
                OutputStream os = new FileOutputStream(f);
                try {
                    // Copies in 1 KB chunks until read returns -1. The nested finally blocks close
                    // the output and then the input, even when the copy fails.
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    // Close the streams
                    os.close();
                }
            } finally {
                is.close();
            }

            return f.getAbsolutePath();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A page restored after its host was recreated is never handed the card, and the wizard
        // starts again at step 1, so the result is dropped.
        if (bCard == null)
            return;

        switch (requestCode) {
            case ACTION_TAKE_PHOTO_GALLERY:
                if (resultCode == Activity.RESULT_OK) {

                    // found the data storage of the photo
                    final Uri selectedImage = data.getData();
                    // Both columns are requested: DATA gives a direct file path, and the presence
                    // of DISPLAY_NAME decides whether a content URI is copied.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
                    Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);

                    Uri tmpUri = null;

                    // URIs from the com.android.gallery3d provider are rewritten to the
                    // com.google.android.gallery3d authority before copying. The cursor query
                    // above still uses the original URI.
                    if (selectedImage.toString().startsWith("content://com.android.gallery3d.provider")) {
                        tmpUri = Uri.parse(selectedImage.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
                    } else {
                        tmpUri = selectedImage;
                    }

                    final Uri imageUri = tmpUri;

                    if (cursor != null) {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

                        // Content URIs are copied rather than read by path. If the cursor lacks
                        // the DISPLAY_NAME column, the cursor is closed and nothing else happens.
                        if (selectedImage.toString().startsWith("content://")) {
                            if (cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME) != -1) {
                                // The copy may read a stream of any size, so it runs on a new
                                // thread; the UI work waits until mUpdateResults runs on
                                // mHandler's thread.
                                new Thread(new Runnable() {
                                    public void run() {
                                        bitmapHandler = getBitmap("image_file_name.jpg", imageUri);
                                        mHandler.post(mUpdateResults);
                                    }
                                }).start();
                            }
                            cursor.close();

                        } else {
                            // For URIs that are not content URIs, the DATA column is used as a
                            // file path and processed on the spot.
                            String filePath = cursor.getString(columnIndex);
                            cursor.close();
                            //set the path of the photo
                            handleGalleryPhoto(filePath);
                        }
                    } else if (imageUri != null && imageUri.toString().length() > 0) {
                        // When the provider returns no cursor, the URI is still copied, provided
                        // it is non-empty.
                        new Thread(new Runnable() {
                            public void run() {
                                bitmapHandler = getBitmap("image_file_name.jpg", imageUri);
                                mHandler.post(mUpdateResults);
                            }
                        }).start();
                    }
                }
                break;

            case ACTION_TAKE_PHOTO_CAMERA:

                if (resultCode == Activity.RESULT_OK) {
                    handleCameraPhoto();
                }

                break;
        }
    }

    private void handleGalleryPhoto(String path) {

        // BitmapFactory.decodeFile decodes the full image first, and extractThumbnail then
        // centre-crops and scales it to 100x100. A file that cannot be decoded gives null and ends
        // the method here.
        Bitmap out = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path), 100, 100);
        if (out == null) {
            return;
        }

        try {
            ExifInterface exif = new ExifInterface(path);
            // Only the 90, 180 and 270 rotations change the bitmap. Any other orientation value,
            // including the mirrored ones, leaves the thumbnail as it is; a failed EXIF read is
            // logged and also leaves it unrotated.
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (rotation) {
                case ExifInterface.ORIENTATION_UNDEFINED:
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    out = rotateImage(out, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    out = rotateImage(out, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    out = rotateImage(out, 270);
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Encodes the thumbnail as a JPEG at quality 100 in memory, so the file write below is a
        // single write call.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        out.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + JPEG_FILE_SUFFIX;

        // A new timestamped file, separate from the gallery copy. If the write throws, the error
        // is logged, and the path is still stored in the card below.
        File file = new File(Const.FOLDER_PATH, imageFileName);
        try {
            file.createNewFile();
            FileOutputStream fo = new FileOutputStream(file);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        delete.setVisibility(View.VISIBLE);

        if (out != null) {

            bCard.setUserImage(file.getAbsolutePath());
            imageProfile.setup("#FFFFFF", bCard.getUserImage());
            imageProfile.setBorderWidth(Const.dp2px(getActivity(), 3));

            // if there is image path, fragment can proceed
            userImage = new Media();
            // This path is the one continue and back pass on; it also makes setBusinessCard show
            // this image again later.
            userImage.setPath(file.getAbsolutePath());
        }
    }

    private void handleCameraPhoto() {

        // Reads the file that the camera wrote to destination. That field must still be set from
        // the camera click before this can run.
        Bitmap out = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(destination.getAbsolutePath()), 100, 100);

        try {
            ExifInterface exif = new ExifInterface(destination.getAbsolutePath());
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (rotation) {
                case ExifInterface.ORIENTATION_UNDEFINED:
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    out = rotateImage(out, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    out = rotateImage(out, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    out = rotateImage(out, 270);
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // destination is already in Const.FOLDER_PATH, so this names the same file, and the
        // 100x100 thumbnail replaces the full-size capture.
        File file = new File(Const.FOLDER_PATH, destination.getName());

        try {
            FileOutputStream fOut = new FileOutputStream(file);
            out.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            // Frees the bitmap's pixel memory once it has been written; only the file path is used
            // after this.
            out.recycle();

        } catch (Exception e) {

        }

        delete.setVisibility(View.VISIBLE);

        if (out != null) {

            bCard.setUserImage(file.getAbsolutePath());
            imageProfile.setup("#FFFFFF", bCard.getUserImage());
            imageProfile.setBorderWidth(Const.dp2px(getActivity(), 3));
            // if there is image path, fragment can proceed
            userImage = new Media();
            // The stored path points to the overwritten thumbnail file, which now has the same
            // name as the original capture.
            userImage.setPath(file.getAbsolutePath());
        }
    }

    /**
     * Rotates src about its centre and returns a new bitmap, with filtering on. createBitmap sizes
     * the result to the rotated bounds, so a 100x100 thumbnail stays 100x100 at 90, 180 or 270
     * degrees.
     */
    public Bitmap rotateImage(Bitmap src, int degree) {

        int width = src.getWidth();
        int height = src.getHeight();
        // create new matrix
        Matrix matrix = new Matrix();
        // setup rotation degree around the bitmap centre
        matrix.postRotate(degree, width / 2, height / 2);
        // return new bitmap rotated using matrix
        return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
    }

}
