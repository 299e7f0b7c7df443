/*
 * Part of the replacement server (see ReplacementServer): the accounts, the app's client, the
 * authorization codes and the tokens, with each user's e-mail addresses and devices. Tokens never
 * expire, as the app renews none.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Accounts {

	/** The app's client and its own account for the public token: the values of Utils.initLibrary. */
	public static final String CLIENT_ID = "YOUR_CLIENT_ID";
	public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	public static final String REDIRECT_URI = "interactico:login";
	public static final String PUBLIC_USERNAME = "YOUR_PUBLIC_USERNAME";
	public static final String PUBLIC_PASSWORD = "YOUR_PUBLIC_PASSWORD";

	/** A person who can sign in, for trying the app by hand. */
	public static final String VISITOR_USERNAME = "visitor@example.com";
	public static final String VISITOR_PASSWORD = "visitor";

	public static class User {
		public final String id = UUID.randomUUID().toString();
		final String password;
		/** The app's own account: its token reads public content but no user's data. */
		public final boolean app;
		final Map<String, JsonObject> emails = new LinkedHashMap<String, JsonObject>();
		final Map<String, JsonObject> devices = new LinkedHashMap<String, JsonObject>();

		User(String password, boolean app) {
			this.password = password;
			this.app = app;
		}

		JsonArray emailList() {
			JsonArray list = new JsonArray();
			for (JsonObject email : emails.values())
				list.add(email.deepCopy());
			return list;
		}

		JsonArray deviceList() {
			JsonArray list = new JsonArray();
			for (JsonObject device : devices.values())
				list.add(device.deepCopy());
			return list;
		}
	}

	private final Map<String, String> clients = new HashMap<String, String>();
	private final Map<String, String> redirects = new HashMap<String, String>();
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, User> codes = new HashMap<String, User>();
	private final Map<String, String> codeClients = new HashMap<String, String>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	private final SecureRandom random = new SecureRandom();

	Accounts() {
		clients.put(CLIENT_ID, CLIENT_SECRET);
		redirects.put(CLIENT_ID, REDIRECT_URI);
		users.put(PUBLIC_USERNAME, new User(PUBLIC_PASSWORD, true));
		addUser(VISITOR_USERNAME, VISITOR_PASSWORD);
	}

	/** Adds a person whose primary, confirmed address is the username. */
	public synchronized User addUser(String username, String password) {
		User user = new User(password, false);
		JsonObject email = new JsonObject();
		email.addProperty("id", UUID.randomUUID().toString());
		email.addProperty("email", username);
		email.addProperty("confirmed", true);
		email.addProperty("primary", true);
		user.emails.put(email.get("id").getAsString(), email);
		users.put(username, user);
		return user;
	}

	synchronized String redirectUri(String clientId) {
		return redirects.get(clientId);
	}

	synchronized boolean isClient(String clientId, String clientSecret) {
		return clientId != null && clientSecret != null && clientSecret.equals(clients.get(clientId));
	}

	/** The account with this username and password, or null. */
	synchronized User signIn(String username, String password) {
		User user = username == null ? null : users.get(username);
		return user != null && user.password.equals(password) ? user : null;
	}

	/** A one-time code for the client, made only of letters and digits as the app reads it raw. */
	synchronized String newCode(User user, String clientId) {
		String code = newSecret();
		codes.put(code, user);
		codeClients.put(code, clientId);
		return code;
	}

	/** The user of an unused code given to this client, or null; the code is spent. */
	synchronized User redeemCode(String code, String clientId) {
		if (code == null || clientId == null || !clientId.equals(codeClients.get(code)))
			return null;
		codeClients.remove(code);
		return codes.remove(code);
	}

	public synchronized String newToken(User user) {
		String token = newSecret();
		tokens.put(token, user);
		return token;
	}

	/** The account a bearer token belongs to, or null. */
	public synchronized User byToken(String token) {
		return token == null ? null : tokens.get(token);
	}

	private String newSecret() {
		byte[] bytes = new byte[20];
		random.nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
