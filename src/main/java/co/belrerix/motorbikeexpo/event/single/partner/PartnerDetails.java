/*
 * Shows one exhibitor of an event. The partner and its stand locations are read from local tables
 * using the id in the launching intent, and the contact, address, description, catalogue and
 * social rows are filled in, with each row hidden when its value is null or empty. User actions
 * such as editing the personal note or toggling the favourite are written to local tables and also
 * appended to the queue table as a method name plus a JSON call, and most actions record a client
 * metric. A camera photo is decoded at screen size, rotated from its EXIF orientation, saved as a
 * second JPEG and stored in the photo table, and then the photo strip is rebuilt from that table.
 * onCreate must build both image fetchers before initField, because initField loads the logo and
 * the photos through them, and checkLongField must run after initField, because initField assigns
 * desc and merceologia.
 */
package co.belrerix.motorbikeexpo.event.single.partner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import co.belrerix.lib.BaseActivity;
import co.belrerix.lib.businesscard.BCardSend;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.database.table.ClientMetricTable;
import co.belrerix.lib.database.table.EventUGCDataTable;
import co.belrerix.lib.database.table.MediaTable;
import co.belrerix.lib.database.table.PartnerTable;
import co.belrerix.lib.database.table.PhotoTable;
import co.belrerix.lib.database.table.QueueTable;
import co.belrerix.lib.entities.Catalogue;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.entities.Partner;
import co.belrerix.lib.entities.PartnerLocation;
import co.belrerix.lib.entities.Photo;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.support.PartnerSupport;
import co.belrerix.lib.entities.support.QueueSupport;
import co.belrerix.lib.service.MediaService;
import co.belrerix.lib.service.utils.DownloadThread;
import co.belrerix.lib.service.utils.DownloadThreadListener;
import co.belrerix.lib.service.utils.ServiceUtils;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.lib.utils.LogoTextView;
import co.belrerix.lib.utils.gallery.ImageCache;
import co.belrerix.lib.utils.gallery.ImageFetcher;
import co.belrerix.lib.utils.gallery.ImageResizer;
import co.belrerix.lib.utils.gallery.RecyclingImageView;
import co.belrerix.motorbikeexpo.R;
import co.belrerix.motorbikeexpo.ShowPhoto;
import co.belrerix.motorbikeexpo.event.single.usefulinformation.UsefulInformationPlanImage;
import co.belrerix.motorbikeexpo.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DownloadThreadListener so that the DownloadThread started in onCreate can report
 * progress through handleDownloadThreadUpdate.
 */
public class PartnerDetails extends BaseActivity implements DownloadThreadListener {

    /**
     * Read once in onCreate from the serializable EVENT extra. Its id and name go into every
     * metric and queue entry, and its page colours are used as defaults.
     */
    Event event;
    /**
     * Loaded from PartnerTable using the ID extra. The favourite, note and their ids are changed
     * in memory as the user acts, so later clicks see the values set by earlier ones.
     */
    Partner partner;
    Catalogue catalogue;

    /**
     * Locations for the same partner id. They become the stand rows in initLocation and are also
     * passed to the share email body builder.
     */
    ArrayList<PartnerLocation> partnerLocations;
    /**
     * Maps the partner's country value to the text shown on the last line of the address.
     */
    Map<String, String> countries;

    LinearLayout content;
    CustomTextView desc;
    CustomTextView merceologia;
    ImageView companyLogo;
    ProgressBar companylogoProgress;
    /**
     * Dismissed by handleDownloadThreadUpdate once every queued download has completed, but only
     * if it is showing.
     */
    Dialog loader;

    /*PHOTO*/
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    /**
     * The prefix and the suffix are used twice: once for the file the camera writes and once for
     * the resized copy saved in handleBigCameraPhoto.
     */
    private static final String JPEG_FILE_PREFIX = "IMG_";
    /**
     * Request code passed with the camera intent and matched again in onActivityResult.
     */
    private static final int ACTION_TAKE_PHOTO_CAMERA = 1;
    /**
     * File the camera is asked to write into. Its path is saved under the key "FILE" in
     * onSaveInstanceState so that it survives if the activity is recreated while the camera is in
     * front.
     */
    File destination;
    LinearLayout photoLay;
    /**
     * Rebuilt by initPhotos from PhotoTable. getEmailIntent(true) reads it to attach the resized
     * files.
     */
    ArrayList<Photo> photos;
    /**
     * Loads the photo thumbnails. onPause and onResume stop and restart its work, and
     * onActivityResult restarts it after the camera.
     */
    private ImageFetcher mImageFetcher;
    /**
     * Loads only the company logo. It is built with the same cache params as mImageFetcher.
     */
    private ImageFetcher logoImageFetcher;

    /*FAVOURITE*/
    LogoTextView favouriteBtnIc;
    /*UPDATE-lOADER*/
    private DownloadThread downloadThread;
    /**
     * Created on the main thread in onCreate, so the runnables that handleDownloadThreadUpdate
     * posts run on that thread and can touch the loader dialog.
     */
    private Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.partner_details);

        // The EVENT extra must be present: event is dereferenced on the very next line for the
        // page colours.
        event = (Event) getIntent().getSerializableExtra(IntentName.EVENT);

        mappingWidgets(R.string.event_partner_title, event.getPageIconColor(), event.getPageBackgroundColor(), null);
        PartnerTable partnerTable = new PartnerTable();
        // Both the partner and its locations are looked up with the same ID extra.
        partner = partnerTable.getPartner(getIntent().getStringExtra(IntentName.ID));
        partnerLocations = partnerTable.getPartnerLocation(getIntent().getStringExtra(IntentName.ID));
        countries = Const.getCountries();

        try {
            ClientMetricTable clientMetricTable = new ClientMetricTable();
            // Records the screen view. A JSONException from building the payload is only printed,
            // so the screen still opens.
            clientMetricTable.insertClientMetric(PartnerDetails.this, "evento: espositori", "visualizzazione schermata", partner.getName(), "1",
                    new JSONObject().put("event_id", event.getIdEvent())
                            .put("event_name", event.getName())
                            .put("partner_id", partner.getId())
                            .toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


		/*
        * Update started
		*/
        downloadThread = new DownloadThread(this);
        // Starts the download thread with this activity as its listener.
        downloadThread.start();
        handler = new Handler();


        // A single set of cache params is shared by both fetchers. 0.25f gives a quarter of the
        // available memory to the in-memory cache.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(PartnerDetails.this, Const.FOLDER_PATH);
        cacheParams.setMemCacheSizePercent(0.25f);
        // The target size is the device width, so thumbnails are decoded no larger than the screen
        // is wide.
        mImageFetcher = new ImageFetcher(PartnerDetails.this, Const.getDeviceWidth(PartnerDetails.this));
        mImageFetcher.setLoadingImage(R.drawable.icon_empty);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        logoImageFetcher = new ImageFetcher(PartnerDetails.this, Const.getDeviceWidth(PartnerDetails.this));
        logoImageFetcher.setLoadingImage(R.drawable.icon_empty);
        logoImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

        // initField must come first, because it assigns the desc and merceologia views that
        // checkLongField then limits and wires.
        initField();
        checkLongField();
    }

    /**
     * Collapses the description to 2 lines and the merceologia text to 5. Each section has a
     * continue label that switches between collapsed and 100 lines. When the text turns out to fit
     * after layout, the label is made INVISIBLE, and when there is no text at all it is made GONE.
     */
    public void checkLongField() {

		/*DESCRIPTION*/
        desc.setMaxLines(2);
        final CustomTextView descContinue = (CustomTextView) findViewById(R.id.partner_details_description_continue);
        // The toggle is only wired when there is a description. Otherwise the else branch removes
        // the label.
        if (!(partner.getDescription() == null) && !partner.getDescription().equalsIgnoreCase("")) {
            descContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label text is the only record of the state. Showing the continue text
                    // means the section is collapsed, so a tap expands it to 100 lines and
                    // switches the label to the collapse text.
                    if (descContinue.getText().toString().equalsIgnoreCase(getString(R.string.continueText))) {
                        desc.setMaxLines(100);
                        descContinue.setText(getString(R.string.collapseText));
                    } else {
                        descContinue.setText(getString(R.string.continueText));
                        desc.setMaxLines(2);
                    }
                }
            });
            // getLineCount is only reliable after layout, so the check runs in a global layout
            // listener. The listener is never removed, so it runs again on every later layout
            // pass.
            desc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // With more than 2 lines the text view itself becomes a second tap target with
                    // the same toggle. With 2 or fewer, the label is hidden with INVISIBLE, which
                    // still keeps its space in the layout.
                    if (desc.getLineCount() > 2) {
                        desc.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (descContinue.getText().toString().equalsIgnoreCase(getString(R.string.continueText))) {
                                    desc.setMaxLines(100);
                                    descContinue.setText(getString(R.string.collapseText));
                                } else {
                                    descContinue.setText(getString(R.string.continueText));
                                    desc.setMaxLines(2);
                                }
                            }
                        });
                    } else {
                        descContinue.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } else {
            // GONE removes the label and its space when the description is null or empty.
            descContinue.setVisibility(View.GONE);
        }

        //MERCEOLOGIA
        merceologia.setMaxLines(5);
        final LinearLayout merceologiaLay = (LinearLayout) findViewById(R.id.partner_details_merceologia_lay);
        final CustomTextView merceologiaContinue = (CustomTextView) findViewById(R.id.partner_details_merceologia_continue);
        if (!(partner.getCategories() == null) && !partner.getCategories().equalsIgnoreCase("")) {
            merceologiaContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (merceologiaContinue.getText().toString().equalsIgnoreCase(getString(R.string.continueText))) {
                        merceologia.setMaxLines(100);
                        merceologiaContinue.setText(getString(R.string.collapseText));
                    } else {
                        merceologiaContinue.setText(getString(R.string.continueText));
                        merceologia.setMaxLines(5);
                    }
                }
            });
            merceologia.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // For example, 7 laid-out lines exceed the limit of 5, so tapping the text
                    // expands it. At exactly 5 lines the continue label is hidden.
                    if (merceologia.getLineCount() > 5) {
                        merceologia.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (merceologiaContinue.getText().toString().equalsIgnoreCase(getString(R.string.continueText))) {
                                    merceologia.setMaxLines(100);
                                    merceologiaContinue.setText(getString(R.string.collapseText));
                                } else {
                                    merceologiaContinue.setText(getString(R.string.continueText));
                                    merceologia.setMaxLines(5);
                                }
                            }
                        });
                    } else {
                        merceologiaContinue.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } else {
            // With no categories, the whole merceologia layout is removed, and not only the label.
            merceologiaContinue.setVisibility(View.GONE);
            merceologiaLay.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view of the screen from partner and event. It hides empty rows, attaches the
     * click actions, builds the stand rows and finally loads the photos. It depends on
     * logoImageFetcher and mImageFetcher already existing.
     */
    public void initField() {
        content = (LinearLayout) findViewById(R.id.partner_details_content);
        companyLogo = (ImageView) findViewById(R.id.partner_details_logo);
        RelativeLayout logoContent = (RelativeLayout) findViewById(R.id.partner_details_logo_content);
        companylogoProgress = (ProgressBar) findViewById(R.id.partner_details_logo_progress);
        // Three cases. A null logo hides the image, the spinner and the container. An empty logo
        // starts the loadLogo download. Any other value is loaded directly by logoImageFetcher.
        if (!(partner.getCompanyLogo() == null)) {
            if (!partner.getCompanyLogo().equalsIgnoreCase("")) {
                logoImageFetcher.loadImage(partner.getCompanyLogo(), companyLogo);
                // The spinner is hidden right away here, because the fetcher shows its own loading
                // image until the bitmap arrives.
                companylogoProgress.setVisibility(View.GONE);
            } else {
                // The spinner stays visible until loadLogo's onPostExecute hides it.
                new loadLogo().execute();
            }
        } else {
            companyLogo.setVisibility(View.GONE);
            companylogoProgress.setVisibility(View.GONE);
            logoContent.setVisibility(View.GONE);
        }

        LogoTextView iconName = (LogoTextView) findViewById(R.id.partner_details_name_icon);
        // Uses the partner group colour if there is one, otherwise the event icon colour. Either
        // string must be in a form Color.parseColor accepts, or it throws
        // IllegalArgumentException.
        if (partner.getPartnerGroupColor() != null) {
            iconName.setTextColor(Color.parseColor(partner.getPartnerGroupColor()));
        } else {
            iconName.setTextColor(Color.parseColor(event.getPageIconColor()));

        }

        CustomTextView name = (CustomTextView) findViewById(R.id.partner_details_name);
        name.setText(partner.getName());

        // Without a logo, the name and icon get extra vertical padding. setPadding values are in
        // pixels.
        if (companyLogo.getVisibility() == View.GONE) {
            name.setPadding(15, 50, 5, 50);
            iconName.setPadding(5, 50, 0, 50);
        }

        // Assigned here and not in onCreate. checkLongField reads this field, so it must run after
        // this point.
        merceologia = (CustomTextView) findViewById(R.id.partner_details_merceologia);
        if (!(partner.getCategories() == null) && !partner.getCategories().equalsIgnoreCase("")) {
            merceologia.setText(partner.getCategories());
        } else {
            merceologia.setVisibility(View.GONE);
        }

        desc = (CustomTextView) findViewById(R.id.partner_details_description);
        if (!(partner.getDescription() == null) && !partner.getDescription().equalsIgnoreCase("")) {
            desc.setText(partner.getDescription());
        } else {
            desc.setVisibility(View.GONE);
        }

        // Adds one clickable stand row per partner location.
        initLocation();

        CustomTextView bDoc = (CustomTextView) findViewById(R.id.partner_details_catalogue);
        RelativeLayout bDocLay = (RelativeLayout) findViewById(R.id.partner_details_catalogue_lay);
        // The catalogue row is shown only when an external URL exists. The click listener below is
        // attached either way, but a GONE row cannot be tapped.
        if (!(partner.getExternalUrl() == null) && !partner.getExternalUrl().equalsIgnoreCase("")) {
            bDocLay.setVisibility(View.VISIBLE);
            bDoc.setText(getString(R.string.catalogue_title));
        } else {
            bDocLay.setVisibility(View.GONE);
        }
        bDoc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ClientMetricTable clientMetricTable = new ClientMetricTable();
                    clientMetricTable.insertClientMetric(PartnerDetails.this, "evento: espositori", "apri catalogo", partner.getName(), "1",
                            new JSONObject().put("event_id", event.getIdEvent())
                                    .put("event_name", event.getName())
                                    .put("partner_id", partner.getId())
                                    .toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Opens PartnerCatalogue, passing the external URL as the CATALOGUE extra together
                // with the event.
                Intent intent = new Intent(PartnerDetails.this,
                        PartnerCatalogue.class);
                intent.putExtra(IntentName.EVENT, event);
                intent.putExtra(IntentName.CATALOGUE,
                        partner.getExternalUrl());
                startActivity(intent);
                overridePendingTransition(R.anim.left_out, R.anim.left_in);
            }
        });

        CustomTextView email = (CustomTextView) findViewById(R.id.partner_details_email);
        RelativeLayout emailLay = (RelativeLayout) findViewById(R.id.partner_details_email_lay);
        if (!(partner.getEmail() == null) && !partner.getEmail().equalsIgnoreCase("")) {
            email.setText(partner.getEmail());
        } else {
            emailLay.setVisibility(View.GONE);
        }
        // EXTRA_EMAIL expects a String array, so the single address is wrapped in one. The chooser
        // lets the user pick a mail app.
        emailLay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                overridePendingTransition(R.anim.left_out, R.anim.left_in);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[]{partner.getEmail()});
                startActivity(Intent.createChooser(emailIntent,
                        getString(R.string.email_chooser)));
            }
        });

        CustomTextView webSite = (CustomTextView) findViewById(R.id.partner_details_website);
        RelativeLayout webSiteLay = (RelativeLayout) findViewById(R.id.partner_details_website_lay);
        if (!(partner.getWebSite() == null) && !partner.getWebSite().equalsIgnoreCase("")) {
            webSite.setText(partner.getWebSite());
        } else {
            webSiteLay.setVisibility(View.GONE);
        }
        webSiteLay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;
                if (partner.getWebSite().startsWith("http://") || partner.getWebSite().startsWith("https://")) {
                    url = partner.getWebSite();
                } else {
                    url = "http://" + partner.getWebSite();
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                startActivity(browserIntent);
                overridePendingTransition(R.anim.left_out, R.anim.left_in);
            }
        });

        CustomTextView phone = (CustomTextView) findViewById(R.id.partner_details_phone);
        RelativeLayout phoneLay = (RelativeLayout) findViewById(R.id.partner_details_phone_lay);
        if (!(partner.getPhoneNumber() == null) && !partner.getPhoneNumber().equalsIgnoreCase("")) {
            phone.setText(partner.getPhoneNumber());
        } else {
            phoneLay.setVisibility(View.GONE);
        }
        phoneLay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL with a tel: URI opens the dialer with the number filled in. It does
                // not place the call.
                intent.setData(Uri.parse("tel:" + partner.getPhoneNumber()));
                startActivity(intent);
                overridePendingTransition(R.anim.left_out, R.anim.left_in);
            }
        });

        final CustomTextView address = (CustomTextView) findViewById(R.id.partner_details_address);
        // Builds up to three lines from the parts that are present, each part skipped when
        // checkField reports it empty. For example, address A, zip Z, city C, province P, no
        // region and country K gives "A\nZ C (P)\n" followed by countries.get(K). With region R
        // instead, it gives "A\nZ C (P)\nR - " followed by countries.get(K).
        address.setText(
                (checkField(partner.getAddress()) ? "" : partner.getAddress()
                        + "\n")
                        + (checkField(partner.getZipCode()) ? "" : partner
                        .getZipCode() + " ")
                        + (checkField(partner.getCity()) ? "" : partner
                        .getCity() + " ")
                        + (checkField(partner.getProvinceState()) ? ""
                        : "(" + partner.getProvinceState() + ")")
                        + (checkField(partner.getRegion()) ? "" : "\n"
                        + partner.getRegion())
                        + (
                        checkField(partner.getCountry())
                                ? ""
                                : (checkField(partner.getRegion())) ? "\n" + countries.get(partner.getCountry())
                                : " - " + countries.get(partner.getCountry())));
        RelativeLayout layAddress = (RelativeLayout) findViewById(R.id.partner_details_address_lay);

        // The address row is hidden only when every part was empty and the built text has length
        // 0.
        if (address.getText().length() == 0) {
            layAddress.setVisibility(View.GONE);
        }
        layAddress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Geocodes the displayed text when the row is tapped. The map opens only when a
                // Location comes back and Google Maps is installed, so a lookup IOException, which
                // yields null, makes the tap do nothing.
                Location location = reverseGeocode(address.getText().toString());
                if (location != null && Const.isGoogleMapsInstalled(PartnerDetails.this)) {
                    // The geo URI carries the coordinates and also the address as the q query.
                    // When no match was found, reverseGeocode returns a Location at 0,0, and the
                    // query alone then drives the map search.
                    String uri = "geo:" + location.getLatitude() + "," + location.getLongitude() + "?q=" + address.getText().toString();
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
                    overridePendingTransition(R.anim.left_out, R.anim.left_in);
                }
            }
        });

        CustomTextView fax = (CustomTextView) findViewById(R.id.partner_details_fax);
        RelativeLayout faxLay = (RelativeLayout) findViewById(R.id.partner_details_fax_lay);
        if (!(partner.getFaxNumber() == null) && !partner.getFaxNumber().equalsIgnoreCase("")) {
            fax.setText(partner.getFaxNumber());
        } else {
            faxLay.setVisibility(View.GONE);
        }

        CustomTextView twitter = (CustomTextView) findViewById(R.id.partner_details_twitter);
        RelativeLayout twitterLay = (RelativeLayout) findViewById(R.id.partner_details_twitter_lay);
        if (!(partner.getTwitter() == null) && !partner.getTwitter().equalsIgnoreCase("")) {
            twitter.setText(partner.getTwitter());
        } else {
            twitterLay.setVisibility(View.GONE);
        }
        twitterLay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // First tries the Twitter app's URI scheme. If no activity handles it,
                    // startActivity throws and the catch opens the web profile in the browser
                    // instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + partner.getTwitter())));
                    overridePendingTransition(R.anim.left_out, R.anim.left_in);
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/" + partner.getTwitter())));
                    overridePendingTransition(R.anim.left_out, R.anim.left_in);
                }
            }
        });

        CustomTextView fb = (CustomTextView) findViewById(R.id.partner_details_fb);
        RelativeLayout fbLay = (RelativeLayout) findViewById(R.id.partner_details_fb_lay);
        if (!(partner.getFacebook() == null) && !partner.getFacebook().equalsIgnoreCase("")) {
            fb.setText(partner.getFacebook());
        } else {
            fbLay.setVisibility(View.GONE);
        }

        CustomTextView linkedIn = (CustomTextView) findViewById(R.id.partner_details_linkedin);
        RelativeLayout linkedInLay = (RelativeLayout) findViewById(R.id.partner_details_linkedin_lay);
        if (!(partner.getLinkedIn() == null) && !partner.getLinkedIn().equalsIgnoreCase("")) {
            linkedIn.setText(partner.getLinkedIn());
        } else {
            linkedInLay.setVisibility(View.GONE);
        }

        // The personal note is saved when the field loses focus. dispatchTouchEvent forces that
        // focus change when the user taps outside the field.
        final EditText personalNote = (EditText) findViewById(R.id.partner_details_personal_note);
        if (!(partner.getNote() == null)) {
            personalNote.setText(partner.getNote());
        }
        personalNote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    try {
                        ClientMetricTable clientMetricTable = new ClientMetricTable();
                        clientMetricTable.insertClientMetric(PartnerDetails.this, "evento: espositori", "salva nota", partner.getName(), "1",
                                new JSONObject().put("event_id", event.getIdEvent())
                                        .put("event_name", event.getName())
                                        .put("partner_id", partner.getId())
                                        .toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    EventUGCDataTable eventUGCDataTable = new EventUGCDataTable();
                    // Three outcomes on focus loss. Non-empty text with an existing note id queues
                    // an update under that id. Non-empty text without an id creates a new UUID and
                    // queues a create. Empty text queues a delete. In every case the local UGC
                    // table is written as well.
                    if (!personalNote.getText().toString().equalsIgnoreCase("")) {
                        Queue queue = new Queue();
                        queue.setIdModule(partner.getId());
                        queue.setRoot(event.getIdEvent());
                        if (partner.getIdNote() != null && !partner.getIdNote().equalsIgnoreCase("")) {
                            queue.setMethodName(QueueSupport.UPDATE_PARTNER_NOTE);
                            try {
                                queue.setCall(new JSONObject().put("id", partner.getIdNote()).put("note_text", personalNote.getText().toString()).toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The local copy is written with the same id as the queued update, so
                            // both refer to one note.
                            eventUGCDataTable.setNote(event.getIdEvent(), PartnerSupport.TABLE_NAME, partner.getId(), personalNote.getText().toString(), partner.getIdNote(), null);
                        } else {
                            queue.setMethodName(QueueSupport.CREATE_PARTNER_NOTE);
                            // The client generates the id. It is sent in the create call, stored
                            // locally and kept on partner, so the next edit takes the update
                            // branch.
                            String id = UUID.randomUUID().toString();
                            try {
                                queue.setCall(new JSONObject().put("id", id).put("note_text", personalNote.getText().toString()).toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            eventUGCDataTable.setNote(event.getIdEvent(), PartnerSupport.TABLE_NAME, partner.getId(), personalNote.getText().toString(), id, null);
                            partner.setIdNote(id);
                        }
                        QueueTable queueTable = new QueueTable();
                        queueTable.addQueue(queue);
                    } else {
                        Queue queue = new Queue();
                        queue.setIdModule(partner.getId());
                        queue.setRoot(event.getIdEvent());
                        queue.setMethodName(QueueSupport.DELETE_PARTNER_NOTE);
                        QueueTable queueTable = new QueueTable();
                        queueTable.addQueue(queue);
                        // On delete the local note text becomes null, but the id is passed as it
                        // is, and partner keeps its idNote.
                        eventUGCDataTable.setNote(event.getIdEvent(), PartnerSupport.TABLE_NAME, partner.getId(), null, partner.getIdNote(), null);
                    }
                    // The in-memory note is updated after the storage writes, and also for the
                    // empty case.
                    partner.setNote(personalNote.getText().toString());
                }
            }
        });

        LinearLayout favouriteBtn = (LinearLayout) findViewById(R.id.partner_details_favourite_btn);
        favouriteBtnIc = (LogoTextView) findViewById(R.id.partner_details_favourite_btn_ic);
        // A favourite value of 1 means starred. Any other value is shown as not starred.
        if (partner.getFavourite() == 1) {
            favouriteBtnIc.setTextColor(getResources().getColor(R.color.partner_list_star_on));
        } else {
            favouriteBtnIc.setTextColor(getResources().getColor(R.color.partner_list_star_off));
        }
        favouriteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The flag is flipped first, so the metric payload, the local write and the queued
                // call that follow all carry the new value.
                if (partner.getFavourite() == 1) {
                    favouriteBtnIc.setTextColor(getResources().getColor(R.color.partner_list_star_off));
                    partner.setFavourite(0);
                } else {
                    favouriteBtnIc.setTextColor(getResources().getColor(R.color.partner_list_star_on));
                    partner.setFavourite(1);
                }
                try {
                    ClientMetricTable clientMetricTable = new ClientMetricTable();
                    clientMetricTable.insertClientMetric(PartnerDetails.this, "evento: espositori", "marca come preferito", partner.getName(), "1",
                            new JSONObject().put("event_id", event.getIdEvent())
                                    .put("event_name", event.getName())
                                    .put("partner_id", partner.getId())
                                    .put("favourite", partner.getFavourite() == 1)
                                    .toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventUGCDataTable eventUGCDataTable = new EventUGCDataTable();
                // An existing favourite id queues an update that carries both the id and the _rev.
                // Without an id, a new UUID is generated, an insert is queued, and the id is
                // stored on partner so the next toggle becomes an update.
                if (partner.getIdFavourite() != null && !partner.getIdFavourite().equalsIgnoreCase("")) {
                    eventUGCDataTable.setFavourite(event.getIdEvent(), partner.getId(), partner.getFavourite() == 1 ? 1 : 0, partner.getIdFavourite(), null);
                    try {
                        Queue queue = new Queue();
                        queue.setRoot(event.getIdEvent());
                        queue.setIdModule(partner.getId());
                        queue.setCall(new JSONObject()
                                .put("id", partner.getIdFavourite())
                                .put("_rev", partner.getRevFavourite())
                                .put("favorite", partner.getFavourite() == 1).toString());
                        queue.setMethodName(QueueSupport.UPDATE_FAVOURITE_PARTNER);
                        QueueTable queueTable = new QueueTable();
                        queueTable.addQueue(queue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String id = UUID.randomUUID().toString();
                    eventUGCDataTable.setFavourite(event.getIdEvent(), partner.getId(), partner.getFavourite() == 1 ? 1 : 0, id, null);
                    try {
                        Queue queue = new Queue();
                        queue.setRoot(event.getIdEvent());
                        queue.setIdModule(partner.getId());
                        queue.setCall(new JSONObject()
                                .put("id", id)
                                .put("favorite", partner.getFavourite() == 1).toString());
                        queue.setMethodName(QueueSupport.INSERT_FAVOURITE_PARTNER);
                        QueueTable queueTable = new QueueTable();
                        queueTable.addQueue(queue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    partner.setIdFavourite(id);
                }

            }
        });


        final LinearLayout photoBtn = (LinearLayout) findViewById(R.id.partner_details_photo_btn);
        photoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The file name is "IMG_" plus the current time as yyyyMMdd_HHmmss plus ".jpg",
                // placed in Const.FOLDER_PATH.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                String imageFileName = JPEG_FILE_PREFIX + timeStamp + JPEG_FILE_SUFFIX;
                destination = new File(Const.FOLDER_PATH, imageFileName);

                Intent takePictureIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                overridePendingTransition(R.anim.left_out, R.anim.left_in);
                // EXTRA_OUTPUT makes the camera write the full image to destination. The result is
                // therefore read back from that file in handleBigCameraPhoto and not from the
                // returned intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(destination));
                startActivityForResult(takePictureIntent,
                        ACTION_TAKE_PHOTO_CAMERA);
            }
        });

        LinearLayout sendBCard = (LinearLayout) findViewById(R.id.partner_details_bcard_btn);
        sendBCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    ClientMetricTable clientMetricTable = new ClientMetricTable();
                    clientMetricTable.insertClientMetric(PartnerDetails.this, "evento: espositori", "invia bCard", partner.getName(), "1",
                            new JSONObject().put("event_id", event.getIdEvent())
                                    .put("event_name", event.getName())
                                    .put("partner_id", partner.getId())
                                    .toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A non-empty auth value means the user is logged in. Sending also needs at least
                // one of the user's own business cards. Otherwise one of two error dialogs
                // explains which of the two is missing.
                if (!ServiceUtils.getAuth(PartnerDetails.this).equalsIgnoreCase("")) {
                    BusinessCardTable businessCardTable = new BusinessCardTable();
                    if (businessCardTable.getAllMyBusinessCard().size() > 0) {
                        Intent intent = new Intent(PartnerDetails.this, BCardSend.class);
                        intent.putExtra(IntentName.EMAIL, partner.getEmail());
                        // TITLE is passed as a string resource id, an int, and not as text.
                        intent.putExtra(IntentName.TITLE, R.string.bcard_send_reply_title);
                        startActivity(intent);
                        overridePendingTransition(R.anim.left_out, R.anim.left_in);
                    } else {
                        initDialogErrorBCardReply();
                    }
                } else {
                    initDialogErrorBCardReplyNotLogged();
                }
            }
        });

        LinearLayout sendBEmail = (LinearLayout) findViewById(R.id.partner_details_share_btn);
        sendBEmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    ClientMetricTable clientMetricTable = new ClientMetricTable();
                    clientMetricTable.insertClientMetric(PartnerDetails.this, "evento: espositori", "condividi via email", partner.getName(), "1",
                            new JSONObject().put("event_id", event.getIdEvent())
                                    .put("event_name", event.getName())
                                    .put("partner_id", partner.getId())
                                    .toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Shares the exhibitor by email without photo attachments.
                startActivity(Intent.createChooser(getEmailIntent(false), getString(R.string.email_chooser)));
            }
        });


        photoLay = (LinearLayout) findViewById(R.id.partner_details_photo_lay);
        initPhotos();
    }

    /**
     * Builds a mailto: view intent. The subject is the formatted email_subject string for the
     * partner name, passed through Uri.encode, and the body comes from
     * Utils.getEmailShareExhibitor and is inserted as it is returned. With attach set, every
     * resized photo in photos is added to EXTRA_STREAM, so initPhotos must have filled photos
     * first.
     */
    public Intent getEmailIntent(boolean attach) {
        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse("mailto:?subject=" + Uri.encode(String.format(getString(R.string.email_subject), partner.getName())) + "&body=" + Utils.getEmailShareExhibitor(PartnerDetails.this, partner, partnerLocations));
        emailIntent.setData(data);

        if (attach) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (int i = 0; i < photos.size(); i++) {
                uris.add(Uri.fromFile(new File(photos.get(i).getResizedPhoto())));
            }
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        return emailIntent;
    }

    /**
     * The dialog is not cancelable, so it closes only through one of its two buttons. The ok
     * button shares with the photos attached, and the no button shares without them.
     */
    public void initDialogShareWithAttachment() {
        final Dialog dialog = new Dialog(PartnerDetails.this, R.style.dialogTheme);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_share_exhibitor);
        CustomTextView ok = (CustomTextView) dialog.findViewById(R.id.dialog_share_exhibitor_btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                startActivity(Intent.createChooser(getEmailIntent(true), getString(R.string.email_chooser)));
            }
        });
        CustomTextView no = (CustomTextView) dialog.findViewById(R.id.dialog_share_exhibitor_btn_no);
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                startActivity(Intent.createChooser(getEmailIntent(false), getString(R.string.email_chooser)));
            }
        });

        dialog.show();
    }

    /**
     * Inflates one row per partner location into the location container, using the stand name or
     * "-" when it is null. Tapping a row opens the plan image with that location's pavilion image,
     * name and X/Y coordinates.
     */
    public void initLocation() {
        LinearLayout location = (LinearLayout) findViewById(R.id.partner_details_location);

        for (int i = 0; i < partnerLocations.size(); i++) {
            View row = getLayoutInflater().inflate(R.layout.partner_details_location, location, false);
            // final, so that each row's click listener keeps its own location and not the last one
            // the loop reached.
            final PartnerLocation partnerLocation = partnerLocations.get(i);
            CustomTextView place = (CustomTextView) row.findViewById(R.id.partner_details_place);
            place.setText(partnerLocation.getStandName() != null ? partnerLocation.getStandName() : "-");

            row.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    try {
                        ClientMetricTable clientMetricTable = new ClientMetricTable();
                        clientMetricTable.insertClientMetric(PartnerDetails.this, "evento: espositori", "visualizzazione stand", partner.getName(), "1",
                                new JSONObject().put("event_id", event.getIdEvent())
                                        .put("event_name", event.getName())
                                        .put("partner_id", partner.getId())
                                        .toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(PartnerDetails.this, UsefulInformationPlanImage.class);
                    intent.putExtra(IntentName.PAVILLION_IMAGE_PATH, partnerLocation.getImage());
                    intent.putExtra(IntentName.PAVILLION_NAME, partnerLocation.getPavillionName());
                    intent.putExtra(IntentName.COORD_X, partnerLocation.getCoordX());
                    intent.putExtra(IntentName.COORD_Y, partnerLocation.getCoordY());
                    intent.putExtra(IntentName.EVENT, event);
                    startActivity(intent);
                    overridePendingTransition(R.anim.left_out, R.anim.left_in);
                }
            });

            location.addView(row);
        }
    }

    /*
    DIALOG
	 */
    public void initDialogErrorBCardReply() {
        final Dialog alert = new Dialog(this, R.style.dialogTheme);
        alert.setContentView(R.layout.dialog_alert_bcard_set_default);
        CustomTextView text = (CustomTextView) alert.findViewById(R.id.dialog_alert_bcard_set_default_text);
        text.setText(R.string.dialog_bcard_error_reply);
        CustomTextView ok = (CustomTextView) alert
                .findViewById(R.id.dialog_alert_bcard_set_deafult_btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Same layout as initDialogErrorBCardReply, with the message for a user who is not logged in.
     */
    public void initDialogErrorBCardReplyNotLogged() {
        final Dialog alert = new Dialog(this, R.style.dialogTheme);
        alert.setContentView(R.layout.dialog_alert_bcard_set_default);
        CustomTextView text = (CustomTextView) alert.findViewById(R.id.dialog_alert_bcard_set_default_text);
        text.setText(R.string.dialog_bcard_error_reply_not_logged);
        CustomTextView ok = (CustomTextView) alert
                .findViewById(R.id.dialog_alert_bcard_set_deafult_btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Returns true when the field is missing, meaning null or empty. Callers therefore print
     * nothing on true and the value on false.
     */
    boolean checkField(String field) {
        if (field == null || field.equalsIgnoreCase("")) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the photo strip from PhotoTable each time it is called. removeAllViews runs first
     * so that repeated calls, after the camera or the viewer, do not add duplicate rows.
     */
    public void initPhotos() {
        photoLay.removeAllViews();
        PhotoTable photoTable = new PhotoTable();
        photos = photoTable.getPhotos(PartnerSupport.TABLE_NAME, partner.getId());
        for (int i = 0; i < photos.size(); i++) {
            photoLay.addView(initPhoto(photos.get(i)));
        }
    }

    /**
     * Builds one photo row. The image and the zoom button both open the viewer with request code
     * INTENT_SHOW_PHOTO, and its result reloads the list. Delete asks for confirmation, calls deletePhoto with
     * the resized path and removes only this row from the layout.
     */
    public View initPhoto(final Photo photo) {
        final View row = getLayoutInflater().inflate(R.layout.photo_item, photoLay,
                false);
        /*
		 * PHOTO
		 */
        RecyclingImageView image = (RecyclingImageView) row.findViewById(R.id.photo_item_photo);
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(PartnerDetails.this, ShowPhoto.class);
                intent.putExtra(IntentName.TITLE, partner.getName());
                intent.putExtra(IntentName.FROM, PartnerSupport.TABLE_NAME);
                intent.putExtra(IntentName.LOGO, R.string.icon_circle_partners);
                intent.putExtra(IntentName.PHOTO_PATH, photo.getResizedPhoto());
                startActivityForResult(intent, IntentName.INTENT_SHOW_PHOTO);
                overridePendingTransition(R.anim.left_out, R.anim.left_in);
            }
        });
        // The thumbnail loads from the resized file, which is the same path the viewer, share and
        // delete actions use.
        mImageFetcher.loadImage(photo.getResizedPhoto(), image);
        /*
		 * SHARE
		 */
        LogoTextView share = (LogoTextView) row
                .findViewById(R.id.photo_item_btn_share);
        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.share_photo_title));
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        String.format(getString(R.string.share_photo_desc), partner.getName()));
                // Shares the resized file as a file: URI together with a subject and the formatted
                // description text.
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.fromFile((new File(photo.getResizedPhoto()))));
                shareIntent.setType("image/*");
                startActivity(Intent.createChooser(shareIntent,
                        getResources().getText(R.string.send_to)));
            }
        });

        /*
		 * ZOOM
		 */
        LogoTextView zoom = (LogoTextView) row.findViewById(R.id.photo_item_btn_zoom);
        zoom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PartnerDetails.this, ShowPhoto.class);
                intent.putExtra(IntentName.TITLE, partner.getName());
                intent.putExtra(IntentName.FROM, PartnerSupport.TABLE_NAME);
                intent.putExtra(IntentName.LOGO, R.string.icon_circle_partners);
                intent.putExtra(IntentName.PHOTO_PATH, photo.getResizedPhoto());
                startActivityForResult(intent, IntentName.INTENT_SHOW_PHOTO);
                overridePendingTransition(R.anim.left_out, R.anim.left_in);
            }
        });

        /*
		 * DELETE
		 */
        LogoTextView delete = (LogoTextView) row.findViewById(R.id.photo_item_btn_delete);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog deleteDialog = new Dialog(PartnerDetails.this, R.style.dialogTheme);
                deleteDialog.setContentView(R.layout.dialog_delete_photo);
                deleteDialog.setCancelable(false);
                CustomTextView ok = (CustomTextView) deleteDialog.findViewById(R.id.dialog_delete_photo_btn_ok);
                ok.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PhotoTable photoTable = new PhotoTable();
                        // Deletes by the resized path and removes only this row. The photos list
                        // keeps the entry until the next initPhotos call.
                        photoTable.deletePhoto(photo.getResizedPhoto());
                        photoLay.removeView(row);
                        deleteDialog.dismiss();
                    }
                });
                CustomTextView undo = (CustomTextView) deleteDialog.findViewById(R.id.dialog_delete_photo_btn_undo);
                undo.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
                deleteDialog.show();

            }
        });

        return row;
    }

    /**
     * Hides the keyboard when a tap ends outside the focused EditText. The focus is read before
     * dispatch so that the check applies to the field that was being edited when the touch began.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen touch point into the field's parent coordinates so it can be
            // compared with its left, right, top and bottom. For example, with the field at screen
            // x 100 and left 20, a tap at raw x 50 gives 50 + 20 - 100 = -30, which is less than
            // 20 and so outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];


            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                // Moving focus to content makes the note field lose focus, which runs its save
                // listener.
                content.requestFocus();
            }
        }
        return ret;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Case 1 is the camera result. On success, image loading is resumed, since onPause stopped
        // it while the camera was in front, and the photo is processed if destination survived.
        // Case INTENT_SHOW_PHOTO comes back from the photo viewer and always reloads the list, whatever the
        // result code.
        switch (requestCode) {
            case ACTION_TAKE_PHOTO_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    mImageFetcher.setExitTasksEarly(false);
                    try {
                        ClientMetricTable clientMetricTable = new ClientMetricTable();
                        clientMetricTable.insertClientMetric(PartnerDetails.this, "evento: espositori", "scatta foto", partner.getName(), "1",
                                new JSONObject().put("event_id", event.getIdEvent())
                                        .put("event_name", event.getName())
                                        .put("partner_id", partner.getId())
                                        .toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (destination != null) {
                        handleBigCameraPhoto();
                    }
                }
                break;
            case IntentName.INTENT_SHOW_PHOTO:
                initPhotos();
                break;
        }
    }

    /**
     * Rotates about the bitmap's centre. createBitmap sizes the output to the rotated bounds, so a
     * 400x300 source turned by 90 comes out as 300x400. The source bitmap is returned as a new
     * bitmap and not changed.
     */
    public Bitmap rotateImage(Bitmap source, int angle) {
        int width = source.getWidth();
        int height = source.getHeight();

        Matrix matrix = new Matrix();
        matrix.postRotate(angle, width / 2, height / 2);

        return Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
    }

    /**
     * Keeps the camera file as the original photo path and writes a screen-sized, upright copy to
     * a new timestamped JPEG stored as the resized path. The photo row is added to PhotoTable only
     * when that write succeeds, and the strip is then reloaded.
     */
    private void handleBigCameraPhoto() {
        Photo photo = new Photo();
        photo.setModule(PartnerSupport.TABLE_NAME);
        photo.setIdModule(partner.getId());
        photo.setPhoto(destination.getAbsolutePath());
        // Decodes the camera file sampled for the device width and height, so the full-resolution
        // image is not held in memory.
        Bitmap out = ImageResizer.decodeSampledBitmapFromFile(destination.getAbsolutePath(), Const.getDeviceWidth(PartnerDetails.this), Const.getDeviceHeight(PartnerDetails.this), null);

        ExifInterface ei = null;
        try {
            ei = new ExifInterface(destination.getAbsolutePath());

            // Only the 90, 180 and 270 orientations are handled. Any other value, including the
            // ORIENTATION_NORMAL default, leaves the bitmap as decoded.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    out = rotateImage(out, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    out = rotateImage(out, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    out = rotateImage(out, 270);
                    break;
            }
        } catch (IOException e1) {
            // If the EXIF data cannot be read, the unrotated bitmap is still saved.
            e1.printStackTrace();
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + JPEG_FILE_SUFFIX;
        File file = new File(Const.FOLDER_PATH, imageFileName);
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);

            // Writes at quality 100. A false return is turned into an IOException so that it
            // reaches the same cleanup path, which closes the stream and returns without recording
            // the photo.
            if (!out.compress(Bitmap.CompressFormat.JPEG, 100, fOut)) {
                throw new IOException("compress failed");
            }
            fOut.flush();
            fOut.close();
            out.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            return;
        }

        // Reached only after a successful write and close, so the table never points to a file
        // that failed to write.
        photo.setResizedPhoto(file.getAbsolutePath());
        PhotoTable photoTable = new PhotoTable();
        photoTable.addPhoto(photo, event.getIdEvent());
        initPhotos();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When mNav is not closed, the back press toggles its right drawer. Otherwise it sets
        // RESULT_OK with an empty intent and finishes.
        if (!mNav.isClosed()) {
            mNav.toggleRightDrawer();
        } else {
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null destination is saved. onRestoreInstanceState treats a missing "FILE" key
        // as null.
        if (destination != null) {
            outState.putString("FILE", destination.getAbsolutePath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera target so that onActivityResult can still process the photo after
        // the activity has been recreated.
        if (savedInstanceState.getString("FILE") != null) {
            destination = new File(savedInstanceState.getString("FILE"));
        } else {
            destination = null;
        }
    }

    @Override
    public void handleDownloadThreadUpdate() {
        // Posts to the main-thread handler and reads both counters there. The loader is dismissed
        // only when completed equals total, for example 3 of 3, and only if it is showing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int total = downloadThread.getTotalQueued();
                int completed = downloadThread.getTotalCompleted();
                if (completed == total) {
                    if (loader != null && loader.isShowing()) {
                        loader.dismiss();
                    }
                }
            }
        });
    }


    /**
     * Looks up coordinates for an address string and asks the Geocoder for at most one match. It
     * returns the first match's latitude and longitude, a Location still at 0,0 when the input is
     * null or nothing matched, and null when the lookup throws IOException.
     */
    public Location reverseGeocode(String strLocation) {
        Location temp = new Location("reverseGeocoded");
        List<Address> addresses = null;
        if (strLocation != null) {
            Geocoder mGeocoder = new Geocoder(this, Locale.getDefault());
            try {

                addresses = mGeocoder.getFromLocationName(strLocation, 1);

                if (addresses != null && !addresses.isEmpty()) {
                    Address addressResult = addresses.get(0);
                    temp.setLatitude(addressResult.getLatitude());
                    temp.setLongitude(addressResult.getLongitude());
                }

            } catch (IOException e) {
                Log.i("Contact Location Failed", e.getMessage());
                temp = null;
            }
        }
        return temp;
    }

    /*
     * Cache
	 */
    @Override
    public void onResume() {
        // Lets the photo fetcher run its load tasks again after onPause stopped them.
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Makes sure no load is left paused, tells the pending photo loads to exit early, and
        // writes the cache to disk while the activity is in the background.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the photo fetcher's cache when the activity is destroyed.
        mImageFetcher.closeCache();
    }

    /**
     * Fetches the partner logo when the stored logo value is empty. It looks up the logo URL in
     * MediaTable by partner id and downloads it at 75% of the device width, so a 1080-pixel-wide
     * screen gives 810.
     */
    private class loadLogo extends AsyncTask<String, Void, String> {
        String pathName;

        @Override
        protected String doInBackground(String... params) {
            MediaService mediaService = new MediaService();
            MediaTable mediaTable = new MediaTable();
            pathName = mediaService.downloadCompanyLogo(mediaTable.getPartnerLogoUrl(partner.getId()), (int) (Const.getDeviceWidth(PartnerDetails.this) * 0.75));
            // The downloaded path is passed through the pathName field rather than the return
            // value. AsyncTask runs onPostExecute on the main thread after doInBackground ends, so
            // the field is already set there.
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            // The logo is loaded only when the download produced a path. The spinner is hidden
            // either way, so a failed download leaves an empty logo area.
            if (pathName != null) {
                logoImageFetcher.loadImage(pathName, companyLogo);
            }
            companylogoProgress.setVisibility(View.GONE);
        }
    }

}
