/*
 * Runs the getVersion command, taking its request parameters from RequestHelper. A response counts
 * as success only when it is non-empty, does not contain "invalid", and parse turns it into a
 * non-empty summary. As a side effect, parse stores the version and update count on the shared
 * ServiceContext.
 */
package de.evvenix.qds.service.ws;

import de.evvenix.qds.service.RequestHelper;
import de.evvenix.qds.service.ServiceContext;
import de.evvenix.qds.utility.Utility;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionTask extends AbstractTask {
	public VersionTask(ServiceContext context) {
		super(context);
	}

	@Override
	public List<NameValuePair> getRequest() {
		return RequestHelper.getVersionRequest(getContext());
	}

	@Override
	protected void processRequest(Object... args) {
	}

	@Override
	protected boolean processResponse(String response) {
		if (!Utility.isNullOrEmpty(response)) {
			if (!response.contains("invalid")) {
				try {
					String result = parse(response);
					return !Utility.isNullOrEmpty(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	@Override
	protected String getCommand() {
		return "getVersion";
	}

	public void login(String username, String password) {
		execute(username , password);
	}

	/**
	 * Joins name, aktlNr, update and system with semicolons, for example "App;3;7;android". A
	 * missing key or bad JSON throws JSONException, which is caught here, so a partly built string
	 * comes back and the context is updated only if all four reads succeeded.
	 */
	public String parse(String result) {
		String msg = "";
		try{
			JSONObject versionObject = new JSONObject(result);

			msg += (versionObject.getString("name")) + ";";
			msg += (versionObject.getString("aktlNr")) + ";";
			msg += (versionObject.getString("update")) + ";";
			msg += (versionObject.getString("system"));

			getContext().setVersion( (versionObject.getString("aktlNr")));
			getContext().setUpdatecount( (versionObject.getString("update")));

		}catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}
}
