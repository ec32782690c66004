/*
 * Sends finished Pruefungen to the server and records which ones it accepted. processRequest
 * stores the list, getRequest turns it into the delivery XML through RequestHelper, and
 * processResponse parses the reply with a SAX handler into status items, each pairing an id with a
 * success flag. For each successful item the matching list entries are marked as sent, an offen or
 * empty status becomes OK, the change is written through PruefungenSQL, and the object ids of all
 * updated entries are published as progress in one map.
 */
package de.evvenix.qds.service;

import android.content.Context;
import android.util.Log;

import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.database.PruefungenSQL;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.utility.Utility;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SendFinishedTodoTask extends AbstractTask {

	// Input
	List<Pruefungen> sendingList;

	/**
	 * The Android context is stored in the context field, which processResponse uses to reach
	 * DataBaseManager.
	 */
	public SendFinishedTodoTask(ServiceContext context, Context android_context) {
		super(context);
		this.context = android_context;
	}

	@Override
	public String getRequest() {

		if (Utility.isNullOrEmpty(sendingList))
			return "";

		return RequestHelper.getSendTodoStatusRequest(getContext(), sendingList);
	}

	@Override
	protected void processRequest(Object... params) {
		try {
			// A missing argument or failed cast is swallowed and sendingList stays null, so
			// getRequest then returns an empty string.
			this.sendingList = (List<Pruefungen>) params[0];
		} catch (Exception e) {
		}
	}

	@Override
	protected boolean processResponse(String response) {

		if (Utility.isNullOrEmpty(response))
			return false;

		// This is an exact, case-sensitive substring match, so a single item reported as ERROR
		// rejects the whole response before any entry is marked sent.
		if (response.contains("<error>ERROR</error>"))
			return false;

		Log.d("Evvenix", response);

		try {

			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			// the handler matches on localName, which only a namespace-aware parser fills in
			saxParserFactory.setNamespaceAware(true);
			SAXParser saxParser = saxParserFactory.newSAXParser();
			InputSource is = new InputSource(new StringReader(response));
			SendStatusResponseXmlHandler handler = new SendStatusResponseXmlHandler();
			saxParser.parse(is, handler);

			PruefungenSQL pruefungenSQL = DataBaseManager.getInstance(context).getPruefungenSQL();

			// Used as a set: each updated ObjektID is both key and value, so an object with
			// several sent entries appears once.
			HashMap<Object, Object> checkpointsSend = new HashMap<Object, Object>();

			for (ResponseStatusItem rsi : handler.getResponseStatusItemList()) {
				Log.d("Evvenix", "SendStatusResponse item: " + rsi.getId());

				if (rsi.isSuccess()) {
					Log.d("Evvenix", "Success item: " + rsi.getId());
					for (Pruefungen prufung : sendingList) {
						// Ids are compared as text ignoring case; for a Pruefungen id of 7 the
						// reply's id element must hold 7, and every list entry with that id is
						// updated.
						if (rsi.getId().equalsIgnoreCase(String.valueOf(prufung
								.getId()))) {
							Log.d("Evvenix", "Update is_send for item: "
									+ prufung.getId());
							prufung.setIsSend(1);

							if ("offen".equalsIgnoreCase(prufung.getStatus())
									|| Utility.isNullOrEmpty(prufung
											.getStatus()))
								prufung.setStatus("OK");

							pruefungenSQL.updateSendStatus(prufung);

							checkpointsSend.put(prufung.getObjektID(),
									prufung.getObjektID());
						}
					}
				}
			}

			publishProgress(checkpointsSend);

		} catch (Exception e) {
			Log.e("Evvenix", e.getMessage(), e);
			return false;
		}

		return true;
	}

	private class ResponseStatusItem {
		private String id;
		private boolean isSuccess;
		private String text;

		public void setId(String id) {
			this.id = id;

		}

		public String getId() {

			return id;
		}

		public boolean isSuccess() {

			return isSuccess;
		}

		public void setSuccess(boolean isSuccess) {

			this.isSuccess = isSuccess;

		}

		public void setText(String text) {

			this.text = text;
		}

		public String getText() {

			return text;
		}
	}

	private class SendStatusResponseXmlHandler extends DefaultHandler {
		private List<ResponseStatusItem> responseStatusItemList;
		ResponseStatusItem _currentItem;
		private StringBuilder _builder;

		SendStatusResponseXmlHandler() {
			responseStatusItemList = new ArrayList<ResponseStatusItem>();
			this._builder = new StringBuilder();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			Log.d("Evvenix", "start element: " + localName);

			// A status element opens a new item; the id, error and text elements that end before
			// its closing tag fill that item.
			if ("status".equalsIgnoreCase(localName)) {
				// New status item, initialize the current item
				_currentItem = new ResponseStatusItem();
			}

			// Clearing the buffer at every start and end tag keeps only the innermost element's
			// text; for <status><id>7</id><error>SUCCESS</error></status> the item gets id 7 and
			// success true.
			this._builder.setLength(0);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {

			String content = _builder.toString().trim();

			Log.d("Evvenix",
					String.format("endElement name: %s, content: %s",
							localName, content));

			if ("id".equalsIgnoreCase(localName)) {
				_currentItem.setId(content);
			} else if ("error".equalsIgnoreCase(localName)) {
				// Success is true only for the text SUCCESS in any letter case; any other text,
				// ERROR included, marks the item failed.
				_currentItem.setSuccess("SUCCESS".equalsIgnoreCase(content));
			} else if ("text".equalsIgnoreCase(localName)) {
				_currentItem.setText(content);
			} else if ("status".equalsIgnoreCase(localName)) {
				responseStatusItemList.add(_currentItem);
			}

			this._builder.setLength(0);
		}

		/**
		 * characters is responsible for storing data inside the inner tags (i.e.
		 * between '>' & '<')
		 */
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {

			Log.d("Evvenix",
					String.format("characters, start: %s, length: %s", start,
							length));

			_builder.append(ch, start, length);
			Log.d("Evvenix", "characters: " + _builder.toString());
		}

		public List<ResponseStatusItem> getResponseStatusItemList() {
			return this.responseStatusItemList;
		}
	}
}
