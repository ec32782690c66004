/*
 * Fetches up to a set number of object suggestions that match search fields and stores each one as
 * a row in the local objektdaten table. processRequest writes the company, address and account
 * fields into the service context, getRequest builds the parameters from them, and processResponse
 * parses the JSON array the server returns. The request builder and the "suggestion" command are
 * the same as in ObjektdatenSofortPruefungTask.
 */
package de.evvenix.qds.service.ws;

import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.database.ObjektDatenSQL;
import de.evvenix.qds.model.ObjektDaten;
import de.evvenix.qds.service.RequestHelper;
import de.evvenix.qds.service.ServiceContext;
import de.evvenix.qds.utility.FunctionUtility;
import de.evvenix.qds.utility.Utility;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LVObjektdatenTask extends AbstractTask
	{
	public LVObjektdatenTask(ServiceContext serviceContext)
		{
		super(serviceContext);
		}

	@Override
	protected void processRequest(Object... args)
		{
		// Eight string arguments are expected in this order: company, place, postcode, street,
		// house number, we, he, kontierung.
		String companyId = (String) args[0];
		String place = (String) args[1];
		String postcode = (String) args[2];
		String street = (String) args[3];
		String hsnr = (String) args[4];
		String we = (String) args[5];
		String he = (String) args[6];
		String kontierung = (String) args[7];

		getContext().setCompanyId(companyId);
		getContext().setPlace(place);
		getContext().setPostcode(postcode);
		getContext().setStreet(street);
		getContext().setHsnr(hsnr);
		getContext().setWe(we);
		getContext().setHe(he);
		getContext().setKontierung(kontierung);
		// Unlike ObjektdatenSofortPruefungTask, this task also puts a limit of "100" into the
		// context.
		getContext().setLimit("100");
		}

	@Override
	protected boolean processResponse(String response)
		{
		if (Utility.isNullOrEmpty(response))
			{
			return false;
			}

		// Any parse failure returns false, but rows inserted before the failing element stay,
		// because no transaction wraps the inserts.
		try
			{
			parse(response);
			return true;
			} catch (Exception e)
			{
			e.printStackTrace();
			return false;
			}
		}

	/**
	 * Expects a top-level JSON array and maps each element field by field into an ObjektDaten;
	 * appUser and company come from the service context, not from the JSON. Progress is reported
	 * as (i + 1, length), so for 3 elements it is (1,3), (2,3), (3,3).
	 */
	public void parse(String jsonObject)
		{
		JSONArray json;

		try
			{
			json = new JSONArray(jsonObject);
			ObjektDatenSQL objektDatenSQL = DataBaseManager.getInstance(context).getObjektDatenSQL();

			for (int i = 0; i < json.length(); i++)
				{
				JSONObject obj = json.getJSONObject(i);
				ObjektDaten objektDaten = new ObjektDaten();
				
				objektDaten.setId(FunctionUtility.getStringValue(obj, "id"));
				objektDaten.setQId(FunctionUtility.getStringValue(obj, "qid"));
				objektDaten.setWe(FunctionUtility.getStringValue(obj, "we"));
				objektDaten.setHe(FunctionUtility.getStringValue(obj, "he"));
				objektDaten.setMe(FunctionUtility.getStringValue(obj, "me"));
				objektDaten.setKontierung(FunctionUtility.getStringValue(obj, "kontierung"));
				objektDaten.setBundesland(FunctionUtility.getStringValue(obj, "bundesland"));
				objektDaten.setPlz(FunctionUtility.getStringValue(obj, "plz"));
				objektDaten.setOrt(FunctionUtility.getStringValue(obj, "ort"));
				objektDaten.setOrtsteil(FunctionUtility.getStringValue(obj, "ortsteil"));
				objektDaten.setStrasse(FunctionUtility.getStringValue(obj, "strasse"));
				objektDaten.setHsnr(FunctionUtility.getStringValue(obj, "hsnr"));
				objektDaten.setArt(FunctionUtility.getStringValue(obj, "art"));
				objektDaten.setBaujahr(FunctionUtility.getStringValue(obj, "baujahr"));
				objektDaten.setTeam(FunctionUtility.getStringValue(obj, "team"));
				objektDaten.setGeo_L(FunctionUtility.getStringValue(obj, "geo_L"));
				objektDaten.setGeo_B(FunctionUtility.getStringValue(obj, "geo_B"));
				objektDaten.setPruefer(FunctionUtility.getStringValue(obj, "pruefer"));
				objektDaten.setAppUser(serviceContext.getUsername());
				objektDaten.setCompany(serviceContext.getCompanyId());

				objektDatenSQL.insert(objektDaten);

				publishProgress(i + 1, json.length());
				}
			} catch (JSONException e)
			{
			e.printStackTrace();
			// The checked exception is rethrown unchecked, so processResponse catches it and
			// returns false.
			throw new RuntimeException(e);
			}
		}

	@Override
	protected List<NameValuePair> getRequest()
		{
		return RequestHelper.getObjektdatenSofortPruefungRequest(getContext());
		}

	@Override
	protected String getCommand()
		{
		return "suggestion";
		}
	}
