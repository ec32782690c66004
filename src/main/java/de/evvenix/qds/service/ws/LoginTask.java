/*
 * Logs in: processRequest stores the user name and password in the service context, getRequest
 * builds the login parameters from them, and processResponse accepts only a parsed response with a
 * non-empty sid, which it stores in the context as the LoginInfo.
 */
package de.evvenix.qds.service.ws;

import de.evvenix.qds.service.LoginInfo;
import de.evvenix.qds.service.RequestHelper;
import de.evvenix.qds.service.ServiceContext;
import de.evvenix.qds.utility.Utility;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AbstractTask
	{
	public LoginTask(ServiceContext serviceContext)
		{
		super(serviceContext);
		}

	@Override
	public List<NameValuePair> getRequest()
		{
		return RequestHelper.getLoginParams(getContext());
		}

	@Override
	protected void processRequest(Object... args)
		{
		String user = (String) args[0];
		String pass = (String) args[1];

		getContext().setUsername(user);
		getContext().setPassword(pass);
		}

	@Override
	protected boolean processResponse(String response)
		{
		if (Utility.isNullOrEmpty(response))
			{
			return false;
			}

		// A response containing "invalid" anywhere is rejected before parsing.
		if (response.contains("invalid"))
			{
			return false;
			}

		try
			{
			LoginInfo login = parse(response);

			if (Utility.isNullOrEmpty(login.getSid()))
				{
				return false;
				}

			getContext().setLoginInfo(login);
			return true;
			} catch (Exception e)
			{
			e.printStackTrace();
			return false;
			}
		}

	/**
	 * Passes the arguments in the order processRequest reads them.
	 */
	public void login(String username, String password)
		{
		execute(username, password);
		}

	/**
	 * Each field is read on its own, so a missing key leaves only that field unset; malformed JSON
	 * yields an empty LoginInfo, which the sid check then rejects.
	 */
	public LoginInfo parse(String jsonString)
		{
		LoginInfo result = new LoginInfo();
		JSONObject json;

		try
			{
			json = new JSONObject(jsonString);

			try
				{
				result.setName(json.getString("name"));
				} catch (Exception e)
				{
				}

			try
				{
				result.setUuid(json.getString("uuid"));
				} catch (Exception e)
				{
				}

			try
				{
				result.setSid(json.getString("sid"));
				} catch (Exception e)
				{
				}
			} catch (JSONException e)
			{
			e.printStackTrace();
			}

		return result;
		}

	@Override
	protected String getCommand()
		{
		return "login";
		}
	}
