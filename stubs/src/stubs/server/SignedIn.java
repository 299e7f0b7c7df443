/*
 * Part of the replacement server (see ReplacementServer): a handler that runs only for a person's
 * bearer token, one call at a time on the accounts. The app's public token and a missing token get
 * 401, which the app's queue takes as final.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

abstract class SignedIn implements ReplacementServer.Handler {

	private final Accounts accounts;

	SignedIn(Accounts accounts) {
		this.accounts = accounts;
	}

	@Override
	public void handle(Call call) throws IOException {
		Accounts.User user = accounts.byToken(call.bearer());
		if (user == null || user.app) {
			call.error(401, "unauthorized");
			return;
		}
		synchronized (accounts) {
			handle(call, user);
		}
	}

	abstract void handle(Call call, Accounts.User user) throws IOException;

	/** The body as a JSON object, or null when it is none. */
	static JsonObject object(Call call) throws IOException {
		JsonElement body = call.json();
		return body != null && body.isJsonObject() ? body.getAsJsonObject() : null;
	}

	static String string(JsonObject object, String key) {
		JsonElement value = object == null ? null : object.get(key);
		return value == null || value.isJsonNull() || !value.isJsonPrimitive() ? null : value.getAsString();
	}
}
