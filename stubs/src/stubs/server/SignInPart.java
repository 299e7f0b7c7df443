/*
 * Part of the replacement server (see ReplacementServer): a plain stand-in for the sign-in
 * service. The authorize page asks for a username and password and sends the browser back to the
 * client's redirect URI with the state and a code; the token endpoint trades a code, or the app's
 * own username and password, for a bearer token that the other parts accept. The logouts send the
 * browser on to "next".
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.io.IOException;

class SignInPart {

	private final Accounts accounts;

	SignInPart(ReplacementServer server, Accounts accounts) {
		this.accounts = accounts;
		ReplacementServer.Handler authorize = new ReplacementServer.Handler() {
			@Override
			public void handle(Call call) throws IOException {
				authorize(call);
			}
		};
		server.on(ReplacementServer.AUTH, "GET", "/auth/authorize", authorize);
		server.on(ReplacementServer.AUTH, "POST", "/auth/authorize", authorize);
		server.on(ReplacementServer.API, "POST", "/auth/access_token/", new ReplacementServer.Handler() {
			@Override
			public void handle(Call call) throws IOException {
				accessToken(call);
			}
		});
		ReplacementServer.Handler logout = new ReplacementServer.Handler() {
			@Override
			public void handle(Call call) throws IOException {
				String next = call.query("next");
				if (next != null && next.length() > 0)
					call.redirect(next);
				else
					call.html(200, "<html><body>Signed out.</body></html>");
			}
		};
		server.on(ReplacementServer.API, "GET", "/auth/logout/", logout);
		server.on(ReplacementServer.CARDAPP, "GET", "/auth/logout/", logout);
	}

	/**
	 * GET shows the form. A POST with the right username and password redirects to
	 * redirect_uri?state=...&code=... (the app reads the code parameter); any
	 * other POST, such as the empty ones the app's web view sends, shows the form again.
	 */
	private void authorize(Call call) throws IOException {
		String clientId = call.query("client_id");
		String state = call.query("state");
		String redirectUri = accounts.redirectUri(clientId);
		if (redirectUri == null || !"code".equals(call.query("response_type"))) {
			call.html(400, "<html><body>Unknown client or response type.</body></html>");
			return;
		}
		String message = "";
		if (call.method().equals("POST") && call.form("username") != null) {
			Accounts.User user = accounts.signIn(call.form("username"), call.form("password"));
			if (user != null && !user.app) {
				call.redirect(redirectUri + "?state=" + (state == null ? "" : state) + "&code=" + accounts.newCode(user, clientId));
				return;
			}
			message = "<p>Wrong username or password.</p>";
		}
		call.html(200, "<html><body><form method=\"post\">" + message
				+ "<p><input name=\"username\" type=\"email\" placeholder=\"e-mail\"></p>"
				+ "<p><input name=\"password\" type=\"password\" placeholder=\"password\"></p>"
				+ "<p><input type=\"submit\" value=\"Sign in\"></p></form></body></html>");
	}

	private void accessToken(Call call) throws IOException {
		if (!accounts.isClient(call.form("client_id"), call.form("client_secret"))) {
			call.error(401, "invalid_client");
			return;
		}
		String grant = call.form("grant_type");
		Accounts.User user;
		if ("password".equals(grant))
			user = accounts.signIn(call.form("username"), call.form("password"));
		else if ("authorization_code".equals(grant))
			user = accounts.redeemCode(call.form("code"), call.form("client_id"));
		else {
			call.error(400, "unsupported_grant_type");
			return;
		}
		if (user == null) {
			call.error(400, "invalid_grant");
			return;
		}
		JsonObject token = new JsonObject();
		token.addProperty("access_token", accounts.newToken(user));
		token.addProperty("token_type", "Bearer");
		call.json(200, token);
	}
}
