/*
 * Holds one log event as an id, a creation timestamp in milliseconds and a map of typed
 * parameters, filled through chainable putParam calls. toString renders it as a flat JSON object.
 */
package fentario.mchatcore.model.statistics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

public class LogObject {
	public int id;
	public long timestamp;
	/**
	 * Values are boxed as Integer, Long or Double, or kept as String, depending on which putParam
	 * overload stored them.
	 */
	private HashMap<String, Object> params;

	public LogObject(int id) {
		this.id = id;
		this.timestamp = System.currentTimeMillis();

		params = new HashMap<String, Object>();
	}

	/**
	 * The id -1 makes toString leave out the id and ts keys.
	 */
	public LogObject() {
		this(-1);
	}

	public HashMap<String, Object> getParams() {
		return params;
	}

	public LogObject putParam(String key, String value) {
		params.put(key, value);
		return this;
	}
	
	public LogObject putParam(String key, int value) {
		params.put(key, value);
		return this;
	}
	
	public LogObject putParam(String key, long value) {
		params.put(key, value);
		return this;
	}

	public LogObject putParam(String key, double value) {
		params.put(key, value);
		return this;
	}
	
	// JSON format for event map
	@Override
	public String toString() {
		JSONStringer json = new JSONStringer();
        try {
            json.object();
            // Only positive ids emit id and ts, so id 0 or -1 prints just the parameters as
            // top-level keys.
            if (id > 0) {
            	json.key("id").value(id);
            	json.key("ts").value(timestamp);
            }
            if (params.size() > 0) {
            	for (Map.Entry<String, Object> entry : params.entrySet()) {
            		json.key(entry.getKey()).value(entry.getValue());
            	}
            }
            json.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
	}

}
