/*
 * Downloads an event's favourite flags for partners and for schedule entries and mirrors them into
 * EventUGCDataTable. Each method sends an authenticated JSON GET, parses the body as a JSON array
 * and calls setFavourite once per element, with the writes of one response wrapped in a single
 * SQLdataHelper transaction. The two methods differ only in the URL path and in reading partner_id
 * or schedule_id as the linked item's id. Errors are printed and dropped, and the methods return
 * nothing either way.
 */
package co.belrerix.motorbikeexpo.service;

import android.content.Context;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.database.table.EventUGCDataTable;
import co.belrerix.lib.service.utils.ServiceUtils;
import co.belrerix.lib.utils.Const;

import java.io.InputStream;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

public class EventFavouriteService {

	public void getFavouritePartners(Context activity, String idEvent) {
		HttpClient client = ServiceUtils.getHttpClient();
		HttpGet get = new HttpGet();
		get.addHeader("Accept", "application/json");
		get.addHeader("X-Requested-With", "XMLHttpRequest");
		get.setHeader("Authorization", ServiceUtils.getAuth(activity));

		String url = "https://api.event-platform.example/api/1/event/" + idEvent
				+ "/partner_favorites/";

		try {
			get.setURI(new URI(url));
			HttpResponse response = client.execute(get);
			InputStream content = response.getEntity().getContent();
			Header contentEncoding = response
					.getFirstHeader("Content-Encoding");
			String json = ServiceUtils.convertStreamToString(content,
					contentEncoding);

			JSONArray jsonArray = new JSONArray(json);
			EventUGCDataTable eventUGCDataTable = new EventUGCDataTable();
			JSONObject jsonObject;
			JSONObject revision;
			int fav;

			// One transaction per response; the finally commits what was written, even on an error.
			SQLdataHelper.beginTransaction();
			try {
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				revision = jsonObject.getJSONObject("revision");
				// fav is reset on each pass so a value from the previous element never carries
				// over.
				fav = 0;
				// A flag counts as set only when the revision is not deleted and favorite is true;
				// a revision with _deleted true and favorite true still gives fav = 0.
				if (!Const.getDeleted(revision, "_deleted")) {
					if (Const.getBoolean(revision, "favorite")) {
						fav = 1;
					}
				}
				// The record's own id and its _rev are stored along with the flag, keyed by event
				// and partner.
				eventUGCDataTable
						.setFavourite(idEvent,
								Const.getString(jsonObject, "partner_id"), fav,
								Const.getString(jsonObject, "id"),
								Const.getString(revision, "_rev"));
			}
			} finally {
				SQLdataHelper.endTransaction();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getFavouriteSchedules(Context activity, String idEvent) {
		HttpClient client = ServiceUtils.getHttpClient();
		HttpGet get = new HttpGet();
		get.addHeader("Accept", "application/json");
		get.addHeader("X-Requested-With", "XMLHttpRequest");
		get.setHeader("Authorization", ServiceUtils.getAuth(activity));

		String url = "https://api.event-platform.example/api/1/event/" + idEvent
				+ "/schedule_favorites/";

		try {
			get.setURI(new URI(url));
			HttpResponse response = client.execute(get);
			InputStream content = response.getEntity().getContent();
			Header contentEncoding = response
					.getFirstHeader("Content-Encoding");
			String json = ServiceUtils.convertStreamToString(content,
					contentEncoding);

			JSONArray jsonArray = new JSONArray(json);
			EventUGCDataTable eventUGCDataTable = new EventUGCDataTable();
			JSONObject jsonObject;
			JSONObject revision;
			int fav;

			SQLdataHelper.beginTransaction();
			try {
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				revision = jsonObject.getJSONObject("revision");
				fav = 0;
				if (!Const.getDeleted(revision, "_deleted")) {
					if (Const.getBoolean(revision, "favorite")) {
						fav = 1;
					}
				}
				// Schedule favourites are stored the same way, keyed by the schedule id instead of
				// the partner id.
				eventUGCDataTable.setFavourite(idEvent,
						Const.getString(jsonObject, "schedule_id"), fav,
						Const.getString(jsonObject, "id"),
						Const.getString(revision, "_rev"));				
			}
			} finally {
				SQLdataHelper.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
