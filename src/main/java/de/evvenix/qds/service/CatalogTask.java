/*
 * Downloads the catalog list from the server and stores each new catalog row in the local
 * database, reporting progress per row. AbstractTask drives the steps: processRequest keeps the
 * Android Context from the first execute argument, getRequest builds the request from the service
 * context, and processResponse hands the XML reply to a SAX handler. That handler fills one
 * Katalog per row element and inserts it through CatalogSQL. A DOM and XPath variant,
 * processDomResponse with parse, does the same work on a whole parsed document. The context must
 * be set before a handler is built, which the call order in doInBackground ensures.
 */
package de.evvenix.qds.service;

import android.content.Context;

import de.evvenix.qds.database.CatalogSQL;
import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.model.Katalog;
import de.evvenix.qds.utility.FunctionUtility;
import de.evvenix.qds.utility.Utility;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CatalogTask extends AbstractTask {
    public CatalogTask(ServiceContext context) {
        super(context);
    }

    @Override
    public String getRequest() {

        return RequestHelper.getCatalogRequest(getContext());
    }

    @Override
    protected void processRequest(Object... params) {
        // Runs in doInBackground before processResponse, so DataHandler and processDomResponse
        // find the context already set; params[0] must be a Context or the cast fails.
        this.context = (Context) params[0];
    }

    /**
     * Streaming handler that turns each row element into one Katalog. The field count works as a
     * skip flag: it is 0 while a row is being read. Once katalogkennung has ended it becomes the
     * number of stored matches, and from then on the rest of that row's text is ignored and the
     * row is neither inserted nor reported.
     */
    private class DataHandler extends DefaultHandler {

        private int currentItemIndex = 0;
        private Katalog catalog;
        private HashMap<String, Boolean> values = new HashMap<String, Boolean>();
        private CatalogSQL catalogSQL;
        private String currentKey;
        /**
         * Element names the handler treats as catalog fields; init enters them into values, whose
         * key set decides which child elements set currentKey.
         */
        private String[] keys =
                {
                        "Id", "hauptkatalog", "unterkatalog", "aktiv", "katalogkennung", "ausfuehrender",
                        "intervall", "art", "format", "wert", "tabelle", "Feld",
                        "script", "katalogInfo", "katalogGefahr", "katalogMangel", "inhalt", "katalogBestand"
                };
        private int count = 0;

        /**
         * Holds the trimmed text of the element being read; startElement clears it, so at
         * endElement it contains only text collected since the latest opening tag.
         */
        private StringBuffer buffer = new StringBuffer();
		/**
		 * Total row count taken from a count element; it stays 0 if no count element arrives
		 * before the rows or if its text is not a number.
		 */
		private int total = 0;

        public DataHandler() { // Konstruktor
            init(); // alle bekannten Schlüssel in values mit false eintragen
            // Reads CatalogTask.this.context, so the handler must be created after processRequest
            // has stored the context.
            catalogSQL = DataBaseManager.getInstance(CatalogTask.this.context).getCatalogSQL(); // CatalogSQL
        }

        private void init() {
            for (String key : this.keys) {
                values.put(key, false);

            }
        }

        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // Externe Entities nicht auflösen
            return new InputSource(new StringReader(""));
        }

        @Override
        public void startDocument() throws SAXException
        {

            currentItemIndex = 0;

        }
		
        @Override
        public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException
        {

            // Clearing on every opening tag drops whitespace and parent text before a field's own
            // text is gathered.
            buffer.setLength(0);
            // A new row starts a fresh Katalog carrying the logged-in user and company from the
            // service context, and resets the skip flag.
            if ("row".equals(localName))
            {
                catalog = new Katalog();
                catalog.setPruefer(serviceContext.getUsername());
                catalog.setCompany(serviceContext.getCompanyId());
                count = 0;
            } else if (count == 0)
            {
                if (values.containsKey(localName)) {
                    values.put(localName, true); // get das value des keys localname, mit einem true setzen
                    currentKey = localName;
                }
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {

            // Passes the buffered text with the current field name to FunctionUtility.invoke for
            // every closing tag; currentKey is empty after a field has ended.
            FunctionUtility.invoke(catalog, currentKey, buffer.toString());


            if ("count".equals(localName))
			{
			    try
				{
					total = Integer.parseInt(buffer.toString());// Gesamtanzahl aus dem Textinhalt lesen
				} catch (Exception e) {
					total =0;   
				}	

			}
            // Only rows not found by the katalogkennung check are stored. Example: with total 40,
            // the third inserted row publishes (3, 40); a skipped row publishes nothing, so
            // currentItemIndex counts inserted rows only.
            if ("row".equals(localName) && count == 0)
            {
                try
                {
                    catalogSQL.insert(catalog);

                } catch (Exception e)
                {
                    // An insert failure is only printed; the row still counts as done and parsing
                    // continues.
                    e.printStackTrace();
                }
                currentItemIndex++; // go to the next item

                publishProgress(currentItemIndex, total); // states: processing one item completed
            }

            if (values.containsKey(localName))
			{
                
                // Once katalogkennung has been set on the Katalog, the database count of matching
                // entries decides the rest of the row: 0 keeps reading, and any other value makes
                // characters and startElement ignore the following fields.
                if ("katalogkennung".equalsIgnoreCase(localName)) {
                    count = catalogSQL.count(catalog);
                }

                currentKey = "";
            }

        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
			
            // Text is gathered only while the row is not skipped; each chunk is trimmed on its own
            // before it is appended.
            if (count == 0) {
				 String bufferSlash = new String(ch, start, length).trim();
                buffer.append(bufferSlash);
            }
        }

    }

    @Override
    protected boolean processResponse(String response) {
        // Downloads use the SAX path; processDomResponse is the DOM alternative.
        return processSaxResponse(response);

    }

    public boolean processDomResponse(String response) {

        if(Utility.isNullOrEmpty(response)) return false;
        try
        {
            parse(FunctionUtility.loadXMLFromString(response),this.context);

            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false when parsing fails partway; rows inserted before the error remain.
     */
    protected boolean processSaxResponse(String response) {
        if(Utility.isNullOrEmpty(response)) return false;

        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser fill localName, which every comparison in the
        // handler uses.
        factory.setNamespaceAware(true);
        SAXParser parser = null;
        try {
            parser = factory.newSAXParser();

            DataHandler handler = new DataHandler();
            // Rows are inserted while parsing runs, so an exception leaves the earlier rows in the
            // database and yields false.
            parser.parse(new InputSource(new StringReader(response)), handler);
            return true;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return false;
    }


    public void parse(Document doc, Context context){
        final XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();

        // Selects every row directly under any katalog element, wherever that element sits in the
        // document.
        String xPathText = "//katalog/row";
        try
        {
            Object xPathObject = xpath.compile(xPathText).evaluate(doc, XPathConstants.NODESET);

            if(xPathObject!=null)
            {
                NodeList nodeList = (NodeList)xPathObject;
                CatalogSQL catalogSQL = DataBaseManager.getInstance(context).getCatalogSQL();
                for(int index=0; index < nodeList.getLength(); index++) {
                    Node node = nodeList.item(index);
                    Katalog katalog = new Katalog();
                    katalog.setId(FunctionUtility.getStringValue(xpath,node,"Id"));

                    // Rows are looked up by Id alone; only a count of 0 fills in and inserts the
                    // remaining fields.
                    int count = catalogSQL.count(katalog);

                    if(count==0)
                    {
                        katalog.setHauptkatalog(FunctionUtility.getStringValue(xpath,node,"hauptkatalog"));
                        katalog.setUnterkatalog(FunctionUtility.getStringValue(xpath,node,"unterkatalog"));
                        katalog.setAktiv(FunctionUtility.getStringValue(xpath,node,"aktiv"));
                        katalog.setIntervallID(FunctionUtility.getStringValue(xpath,node,"intervall"));
                        katalog.setKatalogkennung(FunctionUtility.getStringValue(xpath,node,"katalogkennung"));
                        katalog.setAusfuehrender(FunctionUtility.getStringValue(xpath,node,"ausführender"));
                        katalog.setArt(FunctionUtility.getStringValue(xpath,node,"art"));
                        katalog.setFormat(FunctionUtility.getStringValue(xpath,node,"format"));
                        katalog.setInhalt(FunctionUtility.getStringValue(xpath,node,"inhalt"));
                        katalog.setWert(FunctionUtility.getStringValue(xpath,node,"wert"));
                        katalog.setTabelle(FunctionUtility.getStringValue(xpath,node,"tabelle"));
                        katalog.setFeld(FunctionUtility.getStringValue(xpath,node,"Feld"));
                        katalog.setScript(FunctionUtility.getStringValue(xpath,node,"script"));
                        katalog.setKatalogInfo(FunctionUtility.getStringValue(xpath,node,"katalogInfo"));
                        katalog.setKatalogGefahr(FunctionUtility.getStringValue(xpath,node,"katalogGefahr"));
                        katalog.setKatalogMangel(FunctionUtility.getStringValue(xpath,node,"katalogMangel"));
                        katalog.setKatalogBestand(FunctionUtility.getStringValue(xpath,node,"katalogBestand"));
                        catalogSQL.insert(katalog);
                    }

                    // Progress is published for every row, stored or not; with 5 rows the listener
                    // sees (1, 5) up to (5, 5).
                    this.publishProgress(index+1,nodeList.getLength());
                }
            }
        } catch (XPathExpressionException e)
        {
            e.printStackTrace();
        }

    }
}
