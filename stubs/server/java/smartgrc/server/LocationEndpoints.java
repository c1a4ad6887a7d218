package smartgrc.server;

import grc.srtek.com.smartgrc.Constant;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in server endpoints of the business units (see StandInServer), from seed
 * 01-businessunits.json: "BusinessUnitTypes" [{ID, Title}] in hierarchy order (HCCB is the company
 * root; Outlet is type 8) and "BusinessUnits" [{ID, Title, TypeID, ParentID, Domain, terms}]. Unit 1
 * is the root shared by all domains; every other unit belongs to one domain.
 */
class LocationEndpoints {

    static void register(StandInServer s) {

        // GET getAllBusinessUnitType/{token}: Data:[[{Title, ID}, ...]] in hierarchy order.
        s.on(Constant.mGetAllBusinessUnitType, c -> {
            JSONArray lTypes = new JSONArray();
            for (JSONObject t : s.rows("BusinessUnitTypes", null, null)) {
                lTypes.put(new JSONObject().put("Title", t.getString("Title")).put("ID", t.getString("ID")));
            }
            return StandInServer.ok(new JSONArray().put(lTypes));
        });

        // GET getAllBusinessUnitBasedOnType/{token}/{typeId}/{parentId}: the caller's units of that
        // type below the parent unit; when the parent is a user id instead, all the caller's units
        // of that type (the reports pass ".../8/{userId}").
        s.on(Constant.mGetAllBusinessUnitBasedOnType, c -> {
            String lType = c.arg(1);
            String lParent = c.arg(2);
            boolean lForUser = unit(s, c, lParent) == null && s.find("users", "ID", lParent) != null;
            JSONArray lUnits = new JSONArray();
            for (JSONObject u : s.rows("BusinessUnits", "TypeID", lType)) {
                if (inDomain(c, u) && (lForUser || below(s, u, lParent))) {
                    lUnits.put(new JSONObject().put("Title", u.getString("Title")).put("ID", u.getString("ID")));
                }
            }
            return StandInServer.ok(lUnits);
        });

        // GET getBusinessUnitDetails/{token}/{buId}: Data:[{ID, Title, terms:[{Title, Value}]}]
        s.on(Constant.mgetBusinessUnitDetails, c -> {
            JSONObject u = unit(s, c, c.arg(1));
            if (u == null) {
                return StandInServer.envelope(false, "Business unit not found", null);
            }
            JSONObject lUnit = new JSONObject().put("ID", u.getString("ID")).put("Title", u.getString("Title"))
                    .put("terms", new JSONArray(u.getJSONArray("terms").toString()));
            return StandInServer.ok(new JSONArray().put(lUnit));
        });

        // POST updateLocation/{token} {"ID":buId,"terms":[{"Title":"Latitude","Value"},{"Title":"Longitude","Value"}]}
        s.on(Constant.mUpdateLocation, c -> {
            JSONObject lBody = c.json();
            JSONObject u = unit(s, c, lBody.optString("ID"));
            if (u == null) {
                return StandInServer.envelope(false, "Business unit not found", null);
            }
            JSONArray lNew = lBody.optJSONArray("terms");
            if (lNew == null || lNew.length() == 0) {
                return StandInServer.envelope(false, "No location given", null);
            }
            for (int i = 0; i < lNew.length(); i++) {
                JSONObject t = lNew.getJSONObject(i);
                String lTitle = t.optString("Title");
                double lMax = lTitle.equals("Latitude") ? 90 : lTitle.equals("Longitude") ? 180 : -1;
                double lValue;
                try {
                    lValue = Double.parseDouble(t.optString("Value"));
                } catch (NumberFormatException e) {
                    lValue = Double.NaN;
                }
                if (!(Math.abs(lValue) <= lMax)) {
                    return StandInServer.envelope(false, "Invalid location: " + lTitle + " " + t.optString("Value"), null);
                }
            }
            JSONArray lTerms = u.getJSONArray("terms");
            for (int i = 0; i < lNew.length(); i++) {
                JSONObject t = lNew.getJSONObject(i);
                boolean lFound = false;
                for (int j = 0; j < lTerms.length() && !lFound; j++) {
                    if (lTerms.getJSONObject(j).optString("Title").equals(t.getString("Title"))) {
                        lTerms.getJSONObject(j).put("Value", t.getString("Value"));
                        lFound = true;
                    }
                }
                if (!lFound) {
                    lTerms.put(new JSONObject().put("Title", t.getString("Title")).put("Value", t.getString("Value")));
                }
            }
            return StandInServer.envelope(true, "Location updated successfully", null);
        });
    }

    private static boolean inDomain(StandInServer.Call c, JSONObject u) {
        String d = u.optString("Domain");
        return d.isEmpty() || d.equals(c.domain());
    }

    /** The unit with this id that the caller may see, or null. */
    private static JSONObject unit(StandInServer s, StandInServer.Call c, String id) {
        JSONObject u = s.find("BusinessUnits", "ID", id);
        return u != null && inDomain(c, u) ? u : null;
    }

    /** Whether the unit lies below the parent (at any depth). */
    private static boolean below(StandInServer s, JSONObject u, String parent) {
        for (int i = 0; u != null && i < 20; i++) {
            String p = u.optString("ParentID");
            if (p.equals(parent)) {
                return true;
            }
            u = s.find("BusinessUnits", "ID", p);
        }
        return false;
    }
}
