/*
 * Part of the replacement server (see ReplacementServer): the signed-in user's profile, e-mail
 * addresses and devices on api.service.example. Every call needs a user's bearer token; the app's
 * public token gets 401.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.UUID;

class UserPart {

	UserPart(ReplacementServer server, final Accounts accounts) {
		server.on(ReplacementServer.API, "GET", "/api/1/user/", new SignedIn(accounts) {
			@Override
			void handle(Call call, Accounts.User user) throws IOException {
				JsonObject profile = new JsonObject();
				profile.addProperty("id", user.id);
				profile.add("emails", user.emailList());
				profile.add("devices", user.deviceList());
				call.json(200, profile);
			}
		});
		server.on(ReplacementServer.API, "GET", "/api/1/user/emails/", new SignedIn(accounts) {
			@Override
			void handle(Call call, Accounts.User user) throws IOException {
				call.json(200, user.emailList());
			}
		});
		server.on(ReplacementServer.API, "POST", "/api/1/user/emails/", new SignedIn(accounts) {
			@Override
			void handle(Call call, Accounts.User user) throws IOException {
				String address = string(object(call), "email");
				if (address == null || address.trim().length() == 0) {
					call.error(400, "email_required");
					return;
				}
				address = address.trim();
				for (JsonObject email : user.emails.values()) {
					if (email.get("email").getAsString().equalsIgnoreCase(address)) {
						call.json(200, email.deepCopy());
						return;
					}
				}
				// Added unconfirmed: confirming is done from the mail a real service would send.
				JsonObject email = new JsonObject();
				email.addProperty("id", UUID.randomUUID().toString());
				email.addProperty("email", address);
				email.addProperty("confirmed", false);
				email.addProperty("primary", user.emails.isEmpty());
				user.emails.put(email.get("id").getAsString(), email);
				call.json(200, email.deepCopy());
			}
		});
		server.on(ReplacementServer.API, "PUT", "/api/1/user/emails/{}/", new SignedIn(accounts) {
			@Override
			void handle(Call call, Accounts.User user) throws IOException {
				JsonObject email = user.emails.get(call.segment(1));
				if (email == null) {
					call.error(404, "not_found");
					return;
				}
				JsonElement body = call.json();
				if (body != null && body.isJsonObject() && body.getAsJsonObject().has("primary")
						&& body.getAsJsonObject().get("primary").getAsBoolean()) {
					for (JsonObject other : user.emails.values())
						other.addProperty("primary", other == email);
				}
				call.json(200, email.deepCopy());
			}
		});
		server.on(ReplacementServer.API, "DELETE", "/api/1/user/emails/{}/", new SignedIn(accounts) {
			@Override
			void handle(Call call, Accounts.User user) throws IOException {
				JsonObject email = user.emails.remove(call.segment(1));
				if (email == null)
					call.error(404, "not_found");
				else
					call.json(200, email.deepCopy());
			}
		});
		server.on(ReplacementServer.API, "POST", "/api/1/user/devices/", new SignedIn(accounts) {
			@Override
			void handle(Call call, Accounts.User user) throws IOException {
				saveDevice(call, user, null);
			}
		});
		server.on(ReplacementServer.API, "PUT", "/api/1/user/devices/{}/", new SignedIn(accounts) {
			@Override
			void handle(Call call, Accounts.User user) throws IOException {
				saveDevice(call, user, call.segment(1));
			}
		});
		server.on(ReplacementServer.API, "DELETE", "/api/1/user/devices/{}/", new SignedIn(accounts) {
			@Override
			void handle(Call call, Accounts.User user) throws IOException {
				JsonObject device = user.devices.remove(call.segment(1));
				if (device == null)
					call.error(404, "not_found");
				else
					call.json(200, device.deepCopy());
			}
		});
	}

	/**
	 * Stores a device under its id, replacing any other entry for the same device_uid. The app
	 * sends "notified" as the string "true".
	 */
	private void saveDevice(Call call, Accounts.User user, String pathId) throws IOException {
		JsonObject body = SignedIn.object(call);
		String uid = SignedIn.string(body, "device_uid");
		String id = pathId != null ? pathId : SignedIn.string(body, "id");
		if (uid == null || id == null) {
			call.error(400, "device_uid_required");
			return;
		}
		for (Iterator<JsonObject> it = user.devices.values().iterator(); it.hasNext();) {
			if (it.next().get("device_uid").getAsString().equalsIgnoreCase(uid))
				it.remove();
		}
		JsonObject device = new JsonObject();
		device.addProperty("id", id);
		device.addProperty("device_uid", uid);
		device.addProperty("device_token", SignedIn.string(body, "device_token") == null ? "" : SignedIn.string(body, "device_token"));
		device.addProperty("notified", "true".equalsIgnoreCase(SignedIn.string(body, "notified")));
		device.addProperty("device_locale", SignedIn.string(body, "device_locale"));
		user.devices.put(id, device);
		call.json(200, device.deepCopy());
	}
}
