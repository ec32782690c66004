/*
 * Downloads object records as XML and stores each row in the local database through
 * ObjektDatenSQL. getRequest builds the request, and processRequest stores the Android context
 * that later database access needs. processResponse hands the reply to the streaming DataHandler,
 * which builds one record per row element and inserts it on the row's closing tag. A second
 * DOM/XPath path, processDomResponse and parse, reads the same rows but inserts only ids not yet
 * counted in the table. Both paths report progress per row through publishProgress.
 */
package de.evvenix.qds.service;

import android.content.Context;

import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.database.ObjektDatenSQL;
import de.evvenix.qds.database.PruefungenSQL;
import de.evvenix.qds.model.ObjektDaten;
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

public class ObjektDatenTask extends AbstractTask {

    public ObjektDatenTask(ServiceContext serviceContext) {
        super(serviceContext);
    }

    @Override
    public String getRequest() {
        return RequestHelper.getObjektDatenRequest(getContext());
    }

    @Override
    protected void processRequest(Object... values) {
        // The context goes into the inherited field because DataHandler's constructor and
        // processDomResponse read it, so this must run before processResponse; values[0] must be a
        // Context or the cast throws.
        context = (Context) values[0];
    }

    @Override
    protected boolean processResponse(final String result) {
        // Only the SAX path is used for responses; the DOM path below stays callable on its own.
        return processSaxResponse(result);
    }

    protected boolean processSaxResponse(final String result) {
        // A null or empty body counts as failure before any parser is created.
        if (Utility.isNullOrEmpty(result)) {
            return false;
        }
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser fill localName, which DataHandler compares against
        // "row" and the field names.
        spf.setNamespaceAware(true);
        SAXParser sp;
        boolean success = true;

        try {
            sp = spf.newSAXParser();
            DataHandler dh = new DataHandler();

            InputSource is = new InputSource(new StringReader(result));

            // All database writes happen inside the handler callbacks during this call, so rows
            // read before a parse error are already stored when the result turns false.
            sp.parse(is, dh);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            success = false;
        } catch (SAXException e) {
            e.printStackTrace();
            success = false;
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    protected boolean processDomResponse(final String result) {
        if (Utility.isNullOrEmpty(result)) {
            return false;
        }
        boolean success = true;
        try {
            // Any exception from loading or parsing the XML becomes a false result.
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
            // Selects every row under any objektdaten element; no match gives an empty NodeList
            // and the loop runs zero times.
            Object result = xpath.compile("//objektdaten/row").evaluate(doc, XPathConstants.NODESET);
            if (result == null) {
                return;
            }

            NodeList nodes = (NodeList) result;
            Node node;
            ObjektDaten objektDaten;
            ObjektDatenSQL sql = DataBaseManager.getInstance(context).getObjektDatenSQL();

            for (int i = 0; i < nodes.getLength(); i++) {
                node = nodes.item(i);
                objektDaten = new ObjektDaten();
                objektDaten.setId(FunctionUtility.getStringValue(xpath, node, "Id"));
                // Only rows whose Id is not yet counted are filled and inserted, so a stored row
                // is skipped rather than duplicated.
                if (sql.count(objektDaten) == 0) {
                    objektDaten.setQId(FunctionUtility.getStringValue(xpath, node, "QID"));
                    objektDaten.setWe(FunctionUtility.getStringValue(xpath, node, "we"));
                    objektDaten.setHe(FunctionUtility.getStringValue(xpath, node, "he"));
                    objektDaten.setMe(FunctionUtility.getStringValue(xpath, node, "me"));
                    objektDaten.setKontierung(FunctionUtility.getStringValue(xpath, node, "kontierung"));
                    objektDaten.setBundesland(FunctionUtility.getStringValue(xpath, node, "bundesland"));
                    objektDaten.setPlz(FunctionUtility.getStringValue(xpath, node, "plz"));
                    objektDaten.setOrt(FunctionUtility.getStringValue(xpath, node, "ort"));
                    objektDaten.setOrtsteil(FunctionUtility.getStringValue(xpath, node, "ortsteil"));
                    objektDaten.setStrasse(FunctionUtility.getStringValue(xpath, node, "strasse"));
                    objektDaten.setHsnr(FunctionUtility.getStringValue(xpath, node, "hsnr"));
                    objektDaten.setArt(FunctionUtility.getStringValue(xpath, node, "art"));
                    objektDaten.setBaujahr(FunctionUtility.getStringValue(xpath, node, "baujahr"));
                    objektDaten.setTeam(FunctionUtility.getStringValue(xpath, node, "team"));
                    objektDaten.setGeo_L(FunctionUtility.getStringValue(xpath, node, "geo_L"));
                    objektDaten.setGeo_B(FunctionUtility.getStringValue(xpath, node, "geo_B"));
                    sql.insert(objektDaten);
                }
                // Skipped rows still report progress; with 3 rows the calls are (1,3), (2,3),
                // (3,3).
                publishProgress(i + 1, nodes.getLength());
            }

        } catch (XPathExpressionException e) {
            // An expression error is only logged, and parse returns with nothing inserted.
            e.printStackTrace();
        }
    }

    private class DataHandler extends DefaultHandler {

        /**
         * Every key starts as false; containsKey decides which element names are fields, and a
         * key's value becomes true once that field has been seen.
         */
        private HashMap<String, Boolean> values         = new HashMap<String, Boolean>();

        private ObjektDaten              objektDaten;
        private ObjektDatenSQL           objektDatenSQL;
        private PruefungenSQL            pruefungenSQL;

        /**
         * Number of finished rows, used as the progress value.
         */
        private int                      currentItemIndex;
        private String                   currentKey;
        /**
         * Text of the element currently open; it is cleared at every start tag so it holds only
         * that element's text.
         */
        private StringBuffer             buffer;

        /**
         * Matched case-sensitively against localName and passed to FunctionUtility.invoke as the
         * property name to set.
         */
        private String[]                 keys           = { "Id", "QID", "we", "he", "me", "kontierung", "bundesland", "plz", "ort", "ortsteil", "strasse", "hsnr", "art", "baujahr", "team", "geo_L",
                "geo_B"                                 };

        public DataHandler() {
            super();
            // Both SQL helpers come from the context stored by processRequest.
            objektDatenSQL = DataBaseManager.getInstance(context).getObjektDatenSQL();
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
            // Counter and buffer are reset per document, so one handler can parse a fresh document
            // from zero.
            currentItemIndex = 0;
            buffer = new StringBuffer();

        }

        @Override
        public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
            buffer.setLength(0);
            if ("row".equals(localName)) {
                objektDaten = new ObjektDaten();
                // Company and pruefer come from the service context, not from the XML.
                objektDaten.setCompany(serviceContext.getCompanyId());
                objektDaten.setPruefer(serviceContext.getUsername());

            } else if (values.containsKey(localName)) {
                values.put(localName, true);
                currentKey = localName;
            }
        }

        @Override
        public void endElement(String uri, String localName, String name) throws SAXException {
            // Apply the collected text to the property named by the current element
            FunctionUtility.invoke(objektDaten, currentKey, buffer.toString());
            // On the closing row tag the finished record is inserted; an insert failure is
            // swallowed so later rows still load, and deleteOffenToDo then runs for the same
            // record.
            if ("row".equals(localName)) {
                try {
                    objektDatenSQL.insert(objektDaten);
                } catch (Exception e) {
                }
                pruefungenSQL.deleteOffenToDo(objektDaten);
                currentItemIndex++;
                // Only the running count is published, without a total.
                publishProgress(currentItemIndex);
            }
            // Clearing currentKey after a field closes means the row's own end tag calls invoke
            // with an empty key instead of the last field name.
            if (values.containsKey(localName)) {
                currentKey = "";
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // Each chunk is trimmed before appending, since the parser may split one element's
            // text over several calls.
            String characters = new String(ch, start, length).trim();
            buffer.append(characters);
        }
    }
}
