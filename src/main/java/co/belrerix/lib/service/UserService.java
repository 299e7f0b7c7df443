/*
 * Wraps a remote account API for the signed-in user: each method builds one HTTP request with JSON
 * Accept, XMLHttpRequest and language headers, runs it, and maps the reply into User, Email or
 * Device objects saved through UserTable, EmailTable and DeviceTable. The two token methods send
 * no Authorization header; every other request gets one from ServiceUtils. The methods share no
 * fields, so the only link between them is the local tables; for example, addDevice stores the row
 * that deleteDevice later finds by the phone's ANDROID_ID. Exceptions inside each request's try
 * block are caught and reported through the return value as null, false or a status code, and the
 * two Activity-based methods also show a connection dialog.
 */
package co.belrerix.lib.service;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import co.belrerix.lib.database.table.DeviceTable;
import co.belrerix.lib.database.table.EmailTable;
import co.belrerix.lib.database.table.UserTable;
import co.belrerix.lib.entities.Device;
import co.belrerix.lib.entities.Email;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.User;
import co.belrerix.lib.entities.support.EmailSupport;
import co.belrerix.lib.service.utils.ServiceUtils;
import co.belrerix.lib.utils.Const;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * Defines the UserService methods
 *
 */
public class UserService {

	/** Get user profile information. */
	public boolean getUserProfile(Activity _activity) {
		// Becomes true when the server's device list holds an entry whose device_uid matches this
		// phone's ANDROID_ID; stays false when there is no match or the request fails before a
		// match.
		boolean isDelete = false;

		HttpClient httpClient = ServiceUtils.getHttpClient();
		HttpGet httpGet = new HttpGet();
		httpGet.addHeader("Accept", "application/json");
		httpGet.addHeader("X-Requested-With", "XMLHttpRequest");
		httpGet.setHeader("Authorization", ServiceUtils.getAuth(_activity));
		httpGet.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());
		JSONObject jsonObj;

		try {
			httpGet.setURI(new URI("https://api.service.example/api/1/user/"));

			// Execute and retrieve response.
			HttpResponse response = httpClient.execute(httpGet);

			// Turn it to String.
			jsonObj = new JSONObject(ServiceUtils
					.convertStreamToString(response.getEntity().getContent(),
							response.getFirstHeader("Content-Encoding"))); // RESPONSE
			
			//Saves the user ID in sqlite.
			User user = new User();
			// A reply without "id" throws JSONException here, before anything is written locally.
			user.setId(jsonObj.getString("id"));

			//Saves the user emails in sqlite.
			JSONArray jsonArray = jsonObj.getJSONArray("emails");
			// Emails are collected in memory and stored in one addEmails call once the whole array
			// has parsed, so one malformed entry means no email is stored.
			ArrayList<Email> emails = new ArrayList<Email>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Email email = new Email();
				email.setEmail(jsonObject.getString(EmailSupport.EMAIL));
				email.setIdEmail(jsonObject.getString(EmailSupport.ID_EMAIL));
				email.setConfirmed(jsonObject
						.getBoolean(EmailSupport.CONFIRMED));
				// Unlike the Const.getBoolean calls elsewhere, this strict JSONObject.getBoolean
				// throws when "primary" is missing or is not a boolean or "true"/"false" string.
				email.setPrimary(jsonObject.getBoolean("primary"));
				emails.add(email);
			}
			// The user row and the emails are written only after the id and every email have
			// parsed.
			UserTable userTable = new UserTable();
			userTable.addUser(user);

			EmailTable emailTable = new EmailTable();
			emailTable.addEmails(emails);
			
			//Saves the user devices in sqlite.
			JSONArray jSonDevices = jsonObj.getJSONArray("devices");
			DeviceTable deviceTable = new DeviceTable();
			Device device;
			JSONObject jsonObjectDevice;
			// Devices are stored one per iteration. If the entry at index 2 fails, indexes 0 and 1
			// stay stored, along with the user and emails written above.
			for (int i = 0; i < jSonDevices.length(); i++) {
				jsonObjectDevice = jSonDevices.getJSONObject(i);
				device = new Device();
				device.setIdDevice(Const.getString(jsonObjectDevice, "id"));
				device.setUidDevice(Const.getString(jsonObjectDevice,
						"device_uid"));
				device.setNotified(Const.getBoolean(jsonObjectDevice,
						"notified"));
				device.setLocale(Const.getString(jsonObjectDevice,
						"device_locale"));
				deviceTable.addDevice(device);

				// Case-insensitive match against this phone's ANDROID_ID. The loop keeps going
				// after a match, so the remaining devices are still stored.
				if (Const
						.getString(jsonObjectDevice, "device_uid")
						.equalsIgnoreCase(
								android.provider.Settings.Secure.getString(
										_activity.getContentResolver(),
										android.provider.Settings.Secure.ANDROID_ID))) {
					isDelete = true;
				}
			}

		} catch (Exception e) {
			// Network, parse and storage failures all lead to the same dialog, and the method
			// returns whatever isDelete held when the failure happened.
			ServiceUtils.diloagAlertConnection(_activity);
			e.printStackTrace();
		}
		return isDelete;
	}

	/** Get user ID. */
	public User getUserId(Activity _activity) {
		// Stays null when the request or parsing fails.
		User user = null;

		HttpClient httpClient = ServiceUtils.getHttpClient();
		HttpGet httpGet = new HttpGet();
		httpGet.addHeader("Accept", "application/json");
		httpGet.addHeader("X-Requested-With", "XMLHttpRequest");
		httpGet.setHeader("Authorization", ServiceUtils.getAuth(_activity));
		httpGet.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());
		JSONObject jsonObj;

		try {
			// Same endpoint as getUserProfile, but only the id is read and nothing is stored
			// locally.
			httpGet.setURI(new URI("https://api.service.example/api/1/user/"));

			// Execute and retrieve response.
			HttpResponse response = httpClient.execute(httpGet);

			// Turn it to String.
			jsonObj = new JSONObject(ServiceUtils
					.convertStreamToString(response.getEntity().getContent(),
							response.getFirstHeader("Content-Encoding"))); // RESPONSE

			// The User is created only after the body has parsed as a JSON object. A missing "id"
			// throws, and null is returned.
			user = new User();
			user.setId(jsonObj.getString("id"));

		} catch (Exception e) {
			ServiceUtils.diloagAlertConnection(_activity);
			e.printStackTrace();
		}
		return user;
	}

	/** Get access Token. */
	public String getAccessToken(String code, String client_id, String client_secret) {

		// Returns null on any failure, and no dialog is shown because no Activity is available.
		String token = null;

		HttpClient httpClient = ServiceUtils.getHttpClient();
		HttpPost httpPost = new HttpPost();
		httpPost.addHeader("Accept", "application/json");
		httpPost.addHeader("X-Requested-With", "XMLHttpRequest");
		httpPost.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());
		JSONObject jsonObj;

		try {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
			// Authorization-code grant: the code and client credentials are sent as a URL-encoded
			// form to the token endpoint.
			nameValuePair.add(new BasicNameValuePair("grant_type",
					"authorization_code"));
			nameValuePair.add(new BasicNameValuePair("code", code));
			nameValuePair.add(new BasicNameValuePair("client_id", client_id));
			nameValuePair.add(new BasicNameValuePair("client_secret",
					client_secret));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));

			httpPost.setURI(new URI("https://api.service.example/auth/access_token/"));

			// Execute and retrieve response.
			HttpResponse response = httpClient.execute(httpPost);

			// Turn it to String.
			jsonObj = new JSONObject(ServiceUtils
					.convertStreamToString(response.getEntity().getContent(),
							response.getFirstHeader("Content-Encoding"))); // RESPONSE

			// Read access token.
			token = jsonObj.getString("access_token");

		} catch (Exception e) {
			// The status code is never checked, so an error reply without "access_token" throws
			// JSONException here and the method returns null.
			e.printStackTrace();
		}
		return token;
	}

	/** Get Public Access Token. */
	public String getPublicAccessToken(String client_id, String client_secret,
			String username, String password) {

		String token = null;

		HttpClient httpClient = ServiceUtils.getHttpClient();
		HttpPost httpPost = new HttpPost();
		httpPost.addHeader("Accept", "application/json");
		httpPost.addHeader("X-Requested-With", "XMLHttpRequest");
		httpPost.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());
		JSONObject jsonObj;

		try {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
			// Password grant: the user's name and password are exchanged for a token together with
			// the client credentials.
			nameValuePair.add(new BasicNameValuePair("grant_type", "password"));
			nameValuePair.add(new BasicNameValuePair("client_id", client_id));
			nameValuePair
					.add(new BasicNameValuePair("client_secret", client_secret));
			nameValuePair.add(new BasicNameValuePair("username", username));
			nameValuePair.add(new BasicNameValuePair("password", password));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));

			httpPost.setURI(new URI("https://api.service.example/auth/access_token/"));

			// Execute and retrieve response.
			HttpResponse response = httpClient.execute(httpPost);
			Log.i("UserService", "GET ACCESS-->"
					+ response.getStatusLine().getStatusCode());
			// Only exactly 200 is parsed. A 401, for example, leaves token null without reading
			// the body.
			if (response.getStatusLine().getStatusCode() == 200) {

				// Turn it to String.
				jsonObj = new JSONObject(ServiceUtils.convertStreamToString(
						response.getEntity().getContent(), response
								.getFirstHeader("Content-Encoding"))); // RESPONSE

				// Read access token.
				token = jsonObj.getString("access_token");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}

	/** Add email. */
	public int addEmail(Context _applicationContext, Queue _queue) {
		// Returns the server's status code on success, 400 when the reply is not the expected
		// JSON, and 503 for any other failure.
		HttpClient httpClient = ServiceUtils.getHttpClient();
		HttpPost httpPost = new HttpPost();
		JSONObject jsonObj;

		int statusCode;

		httpPost.addHeader("Accept", "application/json");
		httpPost.addHeader("X-Requested-With", "XMLHttpRequest");
		httpPost.setHeader("Authorization", ServiceUtils.getAuth(_applicationContext));
		httpPost.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());

		try {
			httpPost.setURI(new URI("https://api.service.example/api/1/user/emails/"));
			// The queued call string is sent verbatim as the request body, encoded with the "UTF8"
			// charset alias.
			httpPost.setEntity(new ByteArrayEntity(_queue.getCall().getBytes("UTF8")));

			// Execute and retrieve response.
			HttpResponse response = httpClient.execute(httpPost);
			// This code is returned only if the reply then parses and holds the email fields;
			// otherwise a catch block replaces it.
			statusCode = response.getStatusLine().getStatusCode();

			// Turn it to String.
			jsonObj = new JSONObject(ServiceUtils.convertStreamToString(response.getEntity().getContent(), response.getFirstHeader("Content-Encoding"))); // RESPONSE

			// Saves the email data in sqlite.
			Email email = new Email();
			email.setIdEmail(jsonObj.getString(EmailSupport.ID_EMAIL));
			email.setEmail(jsonObj.getString(EmailSupport.EMAIL));
			email.setConfirmed(Const.getBoolean(jsonObj, EmailSupport.CONFIRMED));
			email.setPrimary(Const.getBoolean(jsonObj, "primary"));

			EmailTable emailTable = new EmailTable();
			emailTable.addEmail(email);

		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON problem becomes 400 even after a successful request; for example, a 201 reply
			// missing the id field returns 400 and stores nothing.
			statusCode = 400;
		} catch (Exception e) {
			// Any other failure becomes 503, including I/O errors, a bad URI and storage errors.
			statusCode = 503;
		}
		return statusCode;
	}

	/** Get emails. */
	public boolean getEmails(Context _applicationContext) {
		// Becomes false only when an exception is thrown. The status code is never read, so
		// success depends on the body parsing as a JSON array.
		boolean isConnect = true;
		HttpClient httpClient = ServiceUtils.getHttpClient();
		HttpGet httpGet = new HttpGet();
		httpGet.addHeader("Accept", "application/json");
		httpGet.addHeader("X-Requested-With", "XMLHttpRequest");
		httpGet.setHeader("Authorization", ServiceUtils.getAuth(_applicationContext));
		httpGet.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());
		JSONArray jsonArray;

		try {
			httpGet.setURI(new URI("https://api.service.example/api/1/user/emails/"));

			// Execute and retrieve response.
			HttpResponse response = httpClient.execute(httpGet);

			// Turn it to String.
			jsonArray = new JSONArray(ServiceUtils.convertStreamToString(response.getEntity().getContent(), response.getFirstHeader("Content-Encoding"))); // RESPONSE

			//Deletes all existing emails, and will add new ones.
			EmailTable emailTable = new EmailTable();
			// Clearing first makes the table mirror the server list. If the third of five entries
			// throws, only the first two remain stored and the method returns false.
			emailTable.deleteEmails();

			//Add emails in sqlite.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjectEmail = jsonArray.getJSONObject(i);
				Email email = new Email();
				email.setIdEmail(jsonObjectEmail.getString(EmailSupport.ID_EMAIL));
				email.setEmail(jsonObjectEmail.getString(EmailSupport.EMAIL));
				email.setConfirmed(Const.getBoolean(jsonObjectEmail, EmailSupport.CONFIRMED));
				email.setPrimary(Const.getBoolean(jsonObjectEmail, "primary"));
				emailTable.addEmail(email);
			}

		} catch (Exception e) {
			e.printStackTrace();
			isConnect = false;
		}
		return isConnect;
	}

	/** Delete email. */
	public int deleteEmail(Context _applicationContext, Queue _queue) {
		HttpClient httpClient = ServiceUtils.getHttpClient();
		HttpDelete httpDelete = new HttpDelete();
		int statusCode;

		httpDelete.addHeader("Accept", "application/json");
		httpDelete.addHeader("X-Requested-With", "XMLHttpRequest");
		httpDelete.setHeader("Authorization", ServiceUtils.getAuth(_applicationContext));
		httpDelete.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());

		try {
			// The path is built from the queue's getIdModule value; an id of 42 gives
			// .../user/emails/42/.
			httpDelete.setURI(new URI("https://api.service.example/api/1/user/emails/" + _queue.getIdModule() + "/"));

			// Execute and retrieve response.
			HttpResponse response = httpClient.execute(httpDelete);
			// The raw server status is returned and the body is not read.
			statusCode = response.getStatusLine().getStatusCode();

		} catch (IOException e) {
			// A network failure is reported as 503, any other exception as 400.
			statusCode = 503;
			e.printStackTrace();
		} catch (Exception e) {
			statusCode = 400;
			e.printStackTrace();
		}
		return statusCode;
	}

	/** Update email. */
	public int updateEmail(Context _applicationContext, Queue _queue) {
		HttpClient httpClient = ServiceUtils.getHttpClient();
		HttpPut httpPUT = new HttpPut();

		int statusCode;
		httpPUT.addHeader("Accept", "application/json");
		httpPUT.addHeader("X-Requested-With", "XMLHttpRequest");
		httpPUT.setHeader("Authorization", ServiceUtils.getAuth(_applicationContext));
		httpPUT.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());

		try {
			// Uses the same per-email path format as deleteEmail.
			String uri = "https://api.service.example/api/1/user/emails/" + _queue.getIdModule() + "/";
			httpPUT.setURI(new URI(uri));
			httpPUT.setEntity(new ByteArrayEntity(_queue.getCall().getBytes("UTF8")));

			// Execute and retrieve response.
			HttpResponse response = httpClient.execute(httpPUT);
			// The status is captured first, but a failure while reading the body below replaces it
			// with 400.
			statusCode = response.getStatusLine().getStatusCode();

			HttpEntity httpEntity = response.getEntity();
			InputStream is = httpEntity.getContent();

			StringBuilder sb = new StringBuilder();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} finally {
				// The stream is closed in finally, even when readLine throws.
				is.close();
			}

		} catch (Exception e) {
			// Unlike deleteEmail and addEmail, every failure here, network errors included, maps
			// to 400.
			statusCode = 400;
			e.printStackTrace();
		}
		return statusCode;
	}

	/** Add device. */
	public boolean addDevice(Context _context, String _value) {
		HttpClient httpClient = ServiceUtils.getHttpClient();
		HttpPost httpPost = new HttpPost();
		// Stays false for any non-2xx reply or failure.
		boolean isDevice = false;

		httpPost.addHeader("Accept", "application/json");
		httpPost.addHeader("X-Requested-With", "XMLHttpRequest");
		// Authorization comes from getAuthPublicMethod rather than the getAuth used by the other
		// user calls.
		httpPost.setHeader("Authorization",ServiceUtils.getAuthPublicMethod(_context));
		httpPost.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());

		try {
			httpPost.setURI(new URI("https://api.service.example/api/1/user/devices/"));

			JSONObject jsonObj = new JSONObject();
			// A fresh random id is generated on each call, so two calls send two different ids.
			jsonObj.put("id", UUID.randomUUID().toString());
			// The ANDROID_ID sent here is the key getUserProfile matches and deleteDevice uses to
			// find and remove the local row.
			jsonObj.put("device_uid", android.provider.Settings.Secure
					.getString(_context.getContentResolver(),
							android.provider.Settings.Secure.ANDROID_ID));
			jsonObj.put("device_token", _value);
			// "notified" is sent as the string "true" rather than a JSON boolean.
			jsonObj.put("notified", "true");
			jsonObj.put("device_locale", Const.getLanguage());

			httpPost.setEntity(new ByteArrayEntity(jsonObj.toString().getBytes(
					"UTF8")));

			// Execute and retrieve response.
			HttpResponse response = httpClient.execute(httpPost);
			Log.i("UserService",
					"addDevice-->" + response.getStatusLine().getStatusCode());

			HttpEntity httpEntity = response.getEntity();
			InputStream is = httpEntity.getContent();

			StringBuilder sb = new StringBuilder();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is, "utf-8"), 8);
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} finally {
				is.close();
			}
			// Integer division keeps only the hundreds digit: 201/100 = 2 passes, while 409/100 =
			// 4 returns false without parsing. The body has already been read and closed in both
			// cases.
			if (response.getStatusLine().getStatusCode() / 100 != 2) {
				return isDevice;
			}
			// The stored device takes every field from the server's reply, not from the request
			// that was sent.
			JSONObject jsonObject = new JSONObject(sb.toString());
			Device device = new Device();
			device.setIdDevice(Const.getString(jsonObject, "id"));
			device.setUidDevice(Const.getString(jsonObject, "device_uid"));
			device.setNotified(Const.getBoolean(jsonObject, "notified"));
			device.setLocale(Const.getString(jsonObject, "device_locale"));
			device.setTokenDevice(Const.getString(jsonObject, "device_token"));
			DeviceTable deviceTable = new DeviceTable();
			deviceTable.addDevice(device);
			// True only after the server's copy of the device has been stored locally; the
			// response status must be 2xx.
			isDevice = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDevice;
	}

	/** Update device. */
	public boolean updateDevice(Context _context, Device _device) {
		HttpClient httpClient = ServiceUtils.getHttpClient();
		HttpPut httpPUT = new HttpPut();
		// Becomes true only after a 2xx reply has parsed and been stored.
		boolean isDevice = false;

		httpPUT.addHeader("Accept", "application/json");
		httpPUT.addHeader("X-Requested-With", "XMLHttpRequest");
		httpPUT.setHeader("Authorization", ServiceUtils.getAuth(_context));
		httpPUT.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());

		try {
			// The path uses the device's server id; a null id produces ".../devices/null/".
			String uri = "https://api.service.example/api/1/user/devices/"
					+ _device.getIdDevice() + "/";
			httpPUT.setURI(new URI(uri));

			JSONObject jsonObj = new JSONObject();
			jsonObj.put("id", _device.getIdDevice());
			jsonObj.put("device_uid", _device.getUidDevice());
			jsonObj.put("device_token", _device.getTokenDevice());
			jsonObj.put("notified", "true");
			// The locale is always the current language from Const, not the device's stored
			// locale, and "notified" is forced to the string "true".
			jsonObj.put("device_locale", Const.getLanguage());

			httpPUT.setEntity(new ByteArrayEntity(jsonObj.toString().getBytes(
					"UTF8")));

			// Execute and retrieve response.
			HttpResponse response = httpClient.execute(httpPUT);
			HttpEntity httpEntity = response.getEntity();
			InputStream is = httpEntity.getContent();

			StringBuilder sb = new StringBuilder();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is, "utf-8"), 8);
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} finally {
				is.close();
			}
			// Uses the same 2xx test as addDevice: 200/100 = 2 passes, while 500/100 = 5 returns
			// false.
			if (response.getStatusLine().getStatusCode() / 100 != 2) {
				return isDevice;
			}

			JSONObject jsonObject = new JSONObject(sb.toString());
			Device device = new Device();
			device.setIdDevice(Const.getString(jsonObject, "id"));
			device.setUidDevice(Const.getString(jsonObject, "device_uid"));
			device.setNotified(Const.getBoolean(jsonObject, "notified"));
			device.setLocale(Const.getString(jsonObject, "device_locale"));
			device.setTokenDevice(Const.getString(jsonObject, "device_token"));
			DeviceTable deviceTable = new DeviceTable();
			// The server's copy of the updated device is written back through the same addDevice
			// call that addDevice uses.
			deviceTable.addDevice(device);
			// Success means a 2xx response parsed and was stored.
			isDevice = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDevice;
	}

	/** Delete device. */
	public boolean deleteDevice(Context _context) {
		HttpClient httpClient = ServiceUtils.getHttpClient();
		HttpDelete httpDelete = new HttpDelete();
		boolean isDelete = false;

		httpDelete.addHeader("Accept", "application/json");
		httpDelete.addHeader("X-Requested-With", "XMLHttpRequest");
		httpDelete.setHeader("Authorization", ServiceUtils.getAuth(_context));
		httpDelete.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());

		DeviceTable deviceTable = new DeviceTable();
		// The server id is looked up from the local table by ANDROID_ID. This runs outside the try
		// block, so an exception from the lookup reaches the caller.
		String idDevice = deviceTable.getDeviceId(android.provider.Settings.Secure.getString(_context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID));
		try {
			httpDelete.setURI(new URI("https://api.service.example/api/1/user/devices/" + idDevice + "/"));

			// Execute and retrieve response.
			HttpResponse response = httpClient.execute(httpDelete);
			// Only exactly 200 counts as success: a 204 reply leaves the local row in place and
			// returns false.
			if (response.getStatusLine().getStatusCode() == 200) {
				// The local row is removed by the same ANDROID_ID key used for the lookup above.
				deviceTable.deleteDevice(android.provider.Settings.Secure
						.getString(_context.getContentResolver(),
								android.provider.Settings.Secure.ANDROID_ID));
				isDelete = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isDelete;
	}

}
