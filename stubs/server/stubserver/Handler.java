// Stands in for the app's server: one server action (a "tag").
package stubserver;

import java.util.Map;

import org.json.JSONObject;

public interface Handler {
	JSONObject handle(Map<String, String> p) throws Exception;
}
