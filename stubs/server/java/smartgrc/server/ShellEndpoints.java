package smartgrc.server;

import grc.srtek.com.smartgrc.Constant;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in server endpoints of the app's start (see StandInServer): login, user details, device
 * info, delete token. Users are the rows of "users" (seed 00-core.json).
 */
class ShellEndpoints {

    static void register(StandInServer s) {

        // GET login/{user}/{password}/{domain}: Success "true" with a new token as Message.
        s.onOpen(Constant.mLoginMethodName, c -> {
            String lDomain = c.arg(2);
            if (s.find("domains", "Domain", lDomain) == null) {
                return StandInServer.envelope(false, "Domain " + lDomain + " is not registered", null);
            }
            for (JSONObject u : s.rows("users", "Domain", lDomain)) {
                if (u.optString("UserName").equalsIgnoreCase(c.arg(0)) && u.optString("Password").equals(c.arg(1))) {
                    return StandInServer.envelope(true, s.newToken(u), null);
                }
            }
            return StandInServer.envelope(false, "Token creation failed: invalid user id or password", null);
        });

        // GET userDetails/{token}: Data:[{Terms:[{Name,Value}]}]
        s.on(Constant.mUserDetails, c -> {
            JSONObject u = c.user;
            JSONObject lManager = s.find("users", "ID", u.optString("ReportingManager"));
            JSONArray lTerms = new JSONArray();
            term(lTerms, "ID", u.optString("ID"));
            term(lTerms, "Title", u.optString("Title"));
            term(lTerms, "Profile", u.optString("Profile"));
            term(lTerms, "Account", u.optString("Account"));
            term(lTerms, "User Type", u.optString("UserType"));
            term(lTerms, "Reporting Manager", lManager == null ? "" : lManager.optString("Title"));
            term(lTerms, "Email", u.optString("Email"));
            term(lTerms, "Phone", u.optString("Phone"));
            JSONObject lUser = new JSONObject();
            lUser.put("Terms", lTerms);
            return StandInServer.ok(new JSONArray().put(lUser));
        });

        // POST updateUserDeviceInfo/{token} {"id":..,"term":[{"title","value"}]}: kept on the user.
        s.on(Constant.mUpdateUserDeviceInfo, c -> {
            JSONObject lBody = c.json();
            if (lBody.has("id") && !lBody.optString("id").equals(c.user.optString("ID"))) {
                return StandInServer.envelope(false, "User does not match the token", null);
            }
            JSONArray lTerms = lBody.optJSONArray("term");
            for (int i = 0; lTerms != null && i < lTerms.length(); i++) {
                JSONObject t = lTerms.getJSONObject(i);
                c.user.put(t.getString("title"), t.optString("value"));
            }
            return StandInServer.envelope(true, "Device info updated", null);
        });

        // GET deleteToken/{token}: the token ends.
        s.on(Constant.mDeleteToken, c -> {
            s.expire(c.arg(0));
            return StandInServer.envelope(true, "Token deleted", null);
        });
    }

    /** A term {Name, Value}; an empty value goes as JSON null, as the app reads "null" as blank. */
    private static void term(JSONArray pTerms, String pName, String pValue) throws Exception {
        pTerms.put(new JSONObject().put("Name", pName).put("Value", pValue.isEmpty() ? JSONObject.NULL : pValue));
    }
}
