/*
 * Downloads Pruefungen records as XML and stores them through PruefungenSQL. getRequest builds the
 * request, processRequest stores the Android context, and processResponse streams the reply
 * through DataHandler, which collects field elements per row and inserts each row not already
 * counted. A DOM/XPath path, processDomResponse and parse, offers the same import from a parsed
 * Document. Progress is reported per row, with the total taken from a count element in the SAX
 * path and from the node list in the DOM path.
 */
package de.evvenix.qds.service;

import android.content.Context;
import android.util.Log;

import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.database.PruefungenSQL;
import de.evvenix.qds.model.Pruefungen;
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

public class PruefungenTask extends AbstractTask {

    public PruefungenTask(ServiceContext serviceContext) {
        super(serviceContext);
    }

    @Override
    public String getRequest() {
        return RequestHelper.getPruefungenRequest(getContext());
    }

    @Override
    protected void processRequest(Object... values) {
        // DataHandler's constructor and processDomResponse read this context, so it must be set
        // before processResponse; values[0] must be a Context.
        context = (Context) values[0];
    }

    @Override
    protected boolean processResponse(final String result) {
        return processSaxResponse(result);
    }

    protected boolean processSaxResponse(final String result) {
        // A null or empty body fails without creating a parser.
        if (Utility.isNullOrEmpty(result)) {
            return false;
        }
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Needed so localName is filled for the comparisons in DataHandler.
        spf.setNamespaceAware(true);
        SAXParser sp;

        try {
            sp = spf.newSAXParser();
            DataHandler dh = new DataHandler();

            InputSource is = new InputSource(new StringReader(result));

            // A parse error returns false at once; rows inserted before the error stay in the
            // database.
            sp.parse(is, dh);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return false;
        } catch (SAXException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    protected boolean processDomResponse(final String result) {
        if (Utility.isNullOrEmpty(result)) {
            return false;
        }
        boolean success = true;
        try {
            // Any exception while loading or parsing becomes a false result.
            parse(FunctionUtility.loadXMLFromString(result), context);

        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }
        return success;
    }

    public void parse(Document doc, Context context) {
        XPath xpath = XPathFactory.newInstance().newXPath();
        try {
            // Selects every row under any pruefungen element; no match yields an empty list and
            // nothing is inserted.
            Object result = xpath.compile("//pruefungen/row").evaluate(doc, XPathConstants.NODESET);
            if (result == null) {
                return;
            }

            NodeList nodes = (NodeList) result;
            Node node;
            Pruefungen objektDaten;
            PruefungenSQL sql = DataBaseManager.getInstance(context).getPruefungenSQL();

            for (int i = 0; i < nodes.getLength(); i++) {
                node = nodes.item(i);
                objektDaten = new Pruefungen();
                objektDaten.setId(FunctionUtility.getStringValue(xpath, node, "id"));
                // The lookup uses the id from the XML plus company, pruefer and objektID as the
                // new object holds them so far; only on zero are the remaining fields read and the
                // row inserted.
                if (sql.count(objektDaten.getId() + "", objektDaten.getCompany(), objektDaten.getPruefer(), objektDaten.getObjektID()) == 0) {
                    objektDaten.setQId(FunctionUtility.getStringValue(xpath, node, "QID"));
                    objektDaten.setObjektID(FunctionUtility.getStringValue(xpath, node, "objektID"));
                    objektDaten.setIntervallID(FunctionUtility.getStringValue(xpath, node, "intervallID"));
                    objektDaten.setPruefer(FunctionUtility.getStringValue(xpath, node, "pruefer"));
                    objektDaten.setKatalogID(FunctionUtility.getStringValue(xpath, node, "katalogID"));
                    objektDaten.setKatalogkennung(FunctionUtility.getStringValue(xpath, node, "katalogkennung"));
                    objektDaten.setStartKW(FunctionUtility.getStringValue(xpath, node, "startKW"));
                    objektDaten.setStartJahr(FunctionUtility.getStringValue(xpath, node, "startJahr"));
                    objektDaten.setStatus(FunctionUtility.getStringValue(xpath, node, "status"));
                    objektDaten.setBemerkung(FunctionUtility.getStringValue(xpath, node, "bemerkung"));
                    objektDaten.setBetreuer(FunctionUtility.getStringValue(xpath, node, "betreuer"));
                    objektDaten.setGruppe(FunctionUtility.getStringValue(xpath, node, "gruppe"));
                    sql.insert(objektDaten);
                }
                // Reported for skipped rows too, e.g. (2,4) after the second of four rows.
                publishProgress(i + 1, nodes.getLength());
            }

        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams the response, filling one Pruefungen per row from its child elements and storing it
     * on the row's end tag.
     */
    private class DataHandler extends DefaultHandler {

        /**
         * Key presence marks field names; the value turns true once a field is seen.
         */
        private HashMap<String, Boolean> values          = new HashMap<String, Boolean>();

        private Pruefungen               pruefungen;
        private PruefungenSQL            pruefungenSQL;

        private int                      currentItemIndex;
        private String                   currentKey;
        private StringBuffer             buffer;

        /**
         * Case-sensitive element names that double as property names for FunctionUtility.invoke.
         */
        private String[]                 keys            = { "id", "QID", "objektID", "intervallID", "pruefer", "katalogID", "katalogkennung", "startKW", "startJahr", "status", "bemerkung",
                "betreuer", "gruppe"                     };

        /**
         * Set from a count element; stays 0 if none precedes the rows, so progress then reads (n,
         * 0).
         */
        private int                      total           = 0;
        /**
         * Text of the most recent status element.
         */
        private String                   status          = "";

        public DataHandler() {
            super();
            // Uses the context stored by processRequest.
            pruefungenSQL = DataBaseManager.getInstance(context).getPruefungenSQL();
            init();
        }

        private void init() {
            for (String s : keys) {
                values.put(s, false);
            }
        }

        @Override
        public void startDocument() throws SAXException {
            currentItemIndex = 0;
            buffer = new StringBuffer();

        }

        @Override
        public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
            buffer.setLength(0);
            if ("row".equals(localName)) {
                pruefungen = new Pruefungen();
                // Company and pruefer are preset from the service context before the row's fields
                // are applied.
                pruefungen.setCompany(serviceContext.getCompanyId());
                pruefungen.setPruefer(serviceContext.getUsername());

            } else if (values.containsKey(localName)) {
                currentKey = localName;
                values.put(localName, true);
            }
        }

        @Override
        public void endElement(String uri, String localName, String name) throws SAXException {
            // Apply the collected text to the property named by the current element
            FunctionUtility.invoke(pruefungen, currentKey, buffer.toString());
            // A count element sets the total; non-numeric text leaves it at 0.
            if ("count".equals(localName)) {
                try {
                    total = Integer.parseInt(buffer.toString());
                } catch (Exception e) {
                    total = 0;
                }
            }
            // Matched case-insensitively and logged; a lowercase status element was also applied
            // to the record by invoke above.
            if ("status".equalsIgnoreCase(localName)) {
                status = buffer.toString();
                Log.d("evvenix status", status);
            }
            if ("row".equals(localName)) {
                // The record is inserted only when count finds no match, so a repeated row in the
                // same response is not stored twice.
                if (pruefungenSQL.count(pruefungen) == 0)
                    pruefungenSQL.insert(pruefungen);
                currentItemIndex++;
                // With a count of 5 the calls run from (1,5) to (5,5).
                publishProgress(currentItemIndex, total);
            }
            // Resetting currentKey keeps a later non-field end tag from reapplying text to the
            // last field.
            if (values.containsKey(localName)) {
                currentKey = "";
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // Chunks are trimmed and appended because one element's text can arrive in several
            // calls.
            String characters = new String(ch, start, length).trim();
            buffer.append(characters);
        }
    }
}
