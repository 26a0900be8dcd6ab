// Stand-in backend for tests and local runs: one endpoint of the app's backend.
package stub.backend;

import java.util.Map;

/** Answers one endpoint: gets the posted form, returns the XML reply body. */
public interface Handler {
    String handle(Map<String, String> form) throws Exception;
}
