/*
 * Wraps a code in a one-key JSON object, so "abc" becomes {"code":"abc"}; it returns an empty
 * string if JSONStringer throws.
 */
package com.bravanex.irukey.doosan;

import org.json.JSONException;
import org.json.JSONStringer;

public class ChangeType {

    public String AutoLoginToJson(String code) {

        String jsonString = "";
        JSONStringer jsonStringer = new JSONStringer();


        try {
            jsonStringer.object()
                    .key("code").value(code)
                    .endObject();

            jsonString = jsonStringer.toString();


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonString;
    }

}
