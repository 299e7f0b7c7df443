package co.belrerix.motorbikeexpo.utils;

import android.content.Context;
import android.net.Uri;

import co.belrerix.lib.LibApplication;
import co.belrerix.lib.entities.Partner;
import co.belrerix.lib.entities.PartnerLocation;
import co.belrerix.lib.entities.support.EventModuleSupport;
import co.belrerix.lib.service.utils.ServiceUtils;
import co.belrerix.motorbikeexpo.R;
import co.belrerix.motorbikeexpo.SingleEventHome;
import co.belrerix.motorbikeexpo.Splash;
import co.belrerix.motorbikeexpo.service.background.MetricService;
import co.belrerix.motorbikeexpo.service.background.QueueService;
import co.belrerix.motorbikeexpo.service.background.UpdateService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Helpers of the app: the library set-up, the event home buttons and the exhibitor e-mail.
 */
public class Utils {

	/**
	 * The app's client on the sign-in server, the address it is sent back to, and the app's own
	 * account for the public token. Placeholders, like the GCM sender id.
	 */
	private static final String CLIENT_ID = "YOUR_CLIENT_ID";
	private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	private static final String REDIRECT_URI = "interactico:login";
	private static final String USERNAME = "YOUR_PUBLIC_USERNAME";
	private static final String PASSWORD = "YOUR_PUBLIC_PASSWORD";

	/**
	 * Registers the app's screens, services and credentials in the running LibApplication. The
	 * values live as long as the process, so it may run again at any time.
	 */
	public static void initLibrary(Context context) {
		LibApplication application = (LibApplication) context.getApplicationContext();

		application.setHome(SingleEventHome.class);
		application.setEvent(null);
		application.setHomeEvent(SingleEventHome.class);
		application.setSplash(Splash.class);
		application.setUpdateService(UpdateService.class);
		application.setMetricSerivce(MetricService.class);
		application.setMetricSerivceName(MetricService.class.getName());
		application.setQueueService(QueueService.class);
		application.setQueueServiceName(QueueService.class.getName());
		application.setClientId(CLIENT_ID);
		application.setClientSecret(CLIENT_SECRET);
		application.setRedirectUri(REDIRECT_URI);
		application.setUsername(USERNAME);
		application.setPassword(PASSWORD);
		application.setAppName(context.getString(R.string.app_name));
		application.setIdEvent(SingleEventHome.ID);
	}

	/**
	 * The whole body as a String, gunzipped when the Content-Encoding header says gzip.
	 */
	public static String convertStream(InputStream inputStream, Header contentEncoding) throws IOException {
		return ServiceUtils.convertStreamToString(inputStream, contentEncoding);
	}

	/**
	 * The title of a module button. SingleEventHome chooses the screen by this title.
	 */
	public static String getEventSingleTextButtons(Context context, String moduleName) {
		if (EventModuleSupport.EVENT_PARTNERS.equalsIgnoreCase(moduleName))
			return context.getString(R.string.event_single_btn_partner);
		else if (EventModuleSupport.EVENT_SCHEDULES.equalsIgnoreCase(moduleName))
			return context.getString(R.string.event_single_btn_schedule);
		else if (EventModuleSupport.EVENT_MY_AREA.equalsIgnoreCase(moduleName))
			return context.getString(R.string.event_single_btn_my_area);
		else if (EventModuleSupport.EVENT_PAGES.equalsIgnoreCase(moduleName))
			return context.getString(R.string.event_single_btn_info);
		return moduleName;
	}

	/**
	 * The icon glyph (a string resource) of a module button; an unknown module gets the info icon.
	 */
	public static int getEventSingleIconButtons(Context context, String moduleName) {
		if (EventModuleSupport.EVENT_PARTNERS.equalsIgnoreCase(moduleName))
			return R.string.icon_circle_partners;
		else if (EventModuleSupport.EVENT_SCHEDULES.equalsIgnoreCase(moduleName))
			return R.string.icon_circle_schedules;
		else if (EventModuleSupport.EVENT_MY_AREA.equalsIgnoreCase(moduleName))
			return R.string.icon_circle_my;
		return R.string.icon_info;
	}

	/**
	 * The body of the "share exhibitor" e-mail: the exhibitor's name, address and contacts, then
	 * one "pavilion - stand" line per location. It is encoded for a mailto: URI.
	 */
	public static String getEmailShareExhibitor(Context context, Partner partner, ArrayList<PartnerLocation> locations) {
		StringBuilder body = new StringBuilder();
		appendLine(body, partner.getName());
		appendLine(body, partner.getAddress());
		appendLine(body, join(join(partner.getZipCode(), partner.getCity()), partner.getProvinceState() != null && partner.getProvinceState().length() > 0 ? "(" + partner.getProvinceState() + ")" : null));
		appendLine(body, partner.getCountry());
		appendLine(body, partner.getPhoneNumber());
		appendLine(body, partner.getFaxNumber());
		appendLine(body, partner.getEmail());
		appendLine(body, partner.getWebSite());
		if (locations != null) {
			for (PartnerLocation location : locations) {
				appendLine(body, location.getPavillionName() + " - " + location.getStandName());
			}
		}
		return Uri.encode(body.toString());
	}

	private static String join(String first, String second) {
		if (first == null || first.length() == 0)
			return second;
		if (second == null || second.length() == 0)
			return first;
		return first + " " + second;
	}

	private static void appendLine(StringBuilder body, String line) {
		if (line != null && line.length() > 0)
			body.append(line).append("\n");
	}
}
