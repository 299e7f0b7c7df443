/*
 * Downloads an event's notes attached to partners or to schedule entries and mirrors them into the
 * local EventUGCDataTable. Each method builds an authenticated JSON GET, reads the body as a JSON
 * array, and makes one setNote call per element inside a single SQLdataHelper transaction. The two
 * methods share the same shape and differ only in the URL path, the target table name and the JSON
 * key holding the linked item's id. Any failure is printed and swallowed, so callers get no signal
 * that the sync did not happen.
 */
package co.belrerix.motorbikeexpo.service;

import android.content.Context;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.database.table.EventUGCDataTable;
import co.belrerix.lib.entities.support.PartnerSupport;
import co.belrerix.lib.entities.support.ScheduleSupport;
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

public class EventAnnotationService {

	public void getAnnotationPartners(Context activity, String idEvent) {
		HttpClient client = ServiceUtils.getHttpClient();
		HttpGet get = new HttpGet();
		get.addHeader("Accept", "application/json");
		get.addHeader("X-Requested-With", "XMLHttpRequest");
		get.setHeader("Authorization", ServiceUtils.getAuth(activity));

		String url = "https://api.event-platform.example/api/1/event/" + idEvent
				+ "/partner_notes/";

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
			String note;

			SQLdataHelper.beginTransaction();
			try {
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				// getJSONObject throws when "revision" is missing, which ends the loop early; the
				// finally below still closes the transaction.
				revision = jsonObject.getJSONObject("revision");
				note = "";
				// A revision reported deleted stores an empty note rather than removing the row,
				// e.g. {"id":"n1","partner_id":"p7","revision":{"_rev":"3-a","_deleted":true}}
				// becomes setNote(idEvent, PartnerSupport.TABLE_NAME, "p7", "", "n1", "3-a").
				if (!Const.getDeleted(revision, "_deleted")) {
					note = Const.getString(revision, "note_text");
				}
				eventUGCDataTable.setNote(idEvent,
						PartnerSupport.TABLE_NAME,
						Const.getString(jsonObject, "partner_id"), note,
						Const.getString(jsonObject, "id"),
						Const.getString(revision, "_rev"));
			}
			} finally {
				// Runs even when a JSON lookup throws mid-loop, so the transaction opened above is
				// always ended before the outer catch reports the error.
				SQLdataHelper.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getAnnotationSchedules(Context activity, String idEvent) {
		HttpClient client = ServiceUtils.getHttpClient();
		HttpGet get = new HttpGet();
		get.addHeader("Accept", "application/json");
		get.addHeader("X-Requested-With", "XMLHttpRequest");
		get.setHeader("Authorization", ServiceUtils.getAuth(activity));

		String url = "https://api.event-platform.example/api/1/event/" + idEvent
				+ "/schedule_notes/";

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
			String note;

			SQLdataHelper.beginTransaction();
			try {
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				revision = jsonObject.getJSONObject("revision");
				note = "";
				if (!Const.getDeleted(revision, "_deleted")) {
					note = Const.getString(revision, "note_text");
				}
				// Same mapping as for partner notes, but rows are filed under
				// ScheduleSupport.TABLE_NAME and keyed by schedule_id.
				eventUGCDataTable.setNote(idEvent,
						ScheduleSupport.TABLE_NAME,
						Const.getString(jsonObject, "schedule_id"), note,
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
