/*
 * Fetches object suggestions matching search fields and stores each one in the local
 * sofort-pruefung objektdaten table. processRequest writes company, address and account fields
 * into the service context, getRequest builds the request parameters from them under the
 * "suggestion" command, and processResponse hands the returned JSON array to parse. Unlike
 * LVObjektdatenTask it sets no limit, and it also reads the optional geschoss and lage fields.
 */
package de.evvenix.qds.service.ws;

import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.database.ObjektDatenSofortPruefungSQL;
import de.evvenix.qds.model.ObjektDatenSofortpruefung;
import de.evvenix.qds.service.RequestHelper;
import de.evvenix.qds.service.ServiceContext;
import de.evvenix.qds.utility.FunctionUtility;
import de.evvenix.qds.utility.Utility;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjektdatenSofortPruefungTask extends AbstractTask
	{
	public ObjektdatenSofortPruefungTask(ServiceContext serviceContext)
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
		}

	@Override
	protected boolean processResponse(String response)
		{
		if (Utility.isNullOrEmpty(response))
			{
			return false;
			}

		// A parse failure returns false, yet rows inserted before the failing element remain,
		// since no transaction wraps them.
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
	 * Expects a top-level JSON array and builds one ObjektDatenSofortpruefung per element; appUser
	 * and company are taken from the service context rather than the JSON, and progress is
	 * reported as (i + 1, length).
	 */
	public void parse(String jsonObject)
		{
		JSONArray json;

		try
			{
			json = new JSONArray(jsonObject);
			ObjektDatenSofortPruefungSQL objektDatenSofortPruefungSQL = DataBaseManager.getInstance(context).getObjektDatenSofortPruefungSQL();

			for (int i = 0; i < json.length(); i++)
				{
				JSONObject obj = json.getJSONObject(i);
				ObjektDatenSofortpruefung objektDatenSofortpruefung = new ObjektDatenSofortpruefung();
				
				objektDatenSofortpruefung.setId(FunctionUtility.getStringValue(obj, "id"));
				objektDatenSofortpruefung.setQId(FunctionUtility.getStringValue(obj, "qid"));
				objektDatenSofortpruefung.setWe(FunctionUtility.getStringValue(obj, "we"));
				objektDatenSofortpruefung.setHe(FunctionUtility.getStringValue(obj, "he"));
				objektDatenSofortpruefung.setMe(FunctionUtility.getStringValue(obj, "me"));
				objektDatenSofortpruefung.setKontierung(FunctionUtility.getStringValue(obj, "kontierung"));
				objektDatenSofortpruefung.setBundesland(FunctionUtility.getStringValue(obj, "bundesland"));
				objektDatenSofortpruefung.setPlz(FunctionUtility.getStringValue(obj, "plz"));
				objektDatenSofortpruefung.setOrt(FunctionUtility.getStringValue(obj, "ort"));
				objektDatenSofortpruefung.setOrtsteil(FunctionUtility.getStringValue(obj, "ortsteil"));
				objektDatenSofortpruefung.setStrasse(FunctionUtility.getStringValue(obj, "strasse"));
				objektDatenSofortpruefung.setHsnr(FunctionUtility.getStringValue(obj, "hsnr"));
				objektDatenSofortpruefung.setArt(FunctionUtility.getStringValue(obj, "art"));

				objektDatenSofortpruefung.setBaujahr(FunctionUtility.getStringValue(obj, "baujahr"));
				objektDatenSofortpruefung.setTeam(FunctionUtility.getStringValue(obj, "team"));
				objektDatenSofortpruefung.setGeo_L(FunctionUtility.getStringValue(obj, "geo_L"));
				objektDatenSofortpruefung.setGeo_B(FunctionUtility.getStringValue(obj, "geo_B"));
				objektDatenSofortpruefung.setPruefer(FunctionUtility.getStringValue(obj, "pruefer"));
				
				objektDatenSofortpruefung.setAppUser(serviceContext.getUsername());
				objektDatenSofortpruefung.setCompany(serviceContext.getCompanyId());
				
				// Geschoss and lage are set only when non-empty, so an empty value leaves the
				// model's own default in place; each value is read twice.
				if(!Utility.isNullOrEmpty(FunctionUtility.getStringValue(obj, "geschoss")))
				{
					objektDatenSofortpruefung.setGeschoss(FunctionUtility.getStringValue(obj, "geschoss"));
				}
				
				if(!Utility.isNullOrEmpty(FunctionUtility.getStringValue(obj, "lage")))
				{
					objektDatenSofortpruefung.setLage(FunctionUtility.getStringValue(obj, "lage"));
				}
				
			
				// Each row is inserted with no check for an existing row with the same id.
				objektDatenSofortPruefungSQL.insert(objektDatenSofortpruefung);

				publishProgress(i + 1, json.length());
				}
			} catch (JSONException e)
			{
			e.printStackTrace();
			// Rethrown unchecked so that processResponse catches it and reports failure.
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
