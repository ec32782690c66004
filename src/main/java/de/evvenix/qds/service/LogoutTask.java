/*
 * Sends a logout request built from the service context and parses the server's reply.
 * processRequest does nothing, so arguments passed to execute, as login passes them, are not used.
 */
package de.evvenix.qds.service;

import de.evvenix.qds.utility.FunctionUtility;
import de.evvenix.qds.utility.Utility;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class LogoutTask extends AbstractTask {
    public LogoutTask(ServiceContext context) {
        super(context);
    }

    @Override
    public String getRequest() {
        return    RequestHelper.getLogoutRequest(getContext());
    }

    @Override
    protected void processRequest(Object... params) {

    }

    @Override
    protected boolean processResponse(String response) {
        if(Utility.isNullOrEmpty(response)) return false;
        try
        {
            // The task reports failure only when the reply is empty or parsing throws.
            parse(FunctionUtility.loadXMLFromString(response));
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public void login(String username, String password) {
        this.execute(username, password);
    }

    public boolean parse(Document doc){
        final XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();
        // Selects the text nodes of all error elements; only the first one is compared.
        String xPathText = "//error/text()";
        try
        {
            Object xPathObject = xpath.compile(xPathText).evaluate(doc, XPathConstants.NODESET);
            if(xPathObject!=null)
            {
                NodeList nodeList = (NodeList)xPathObject;
                String errorMessage  = nodeList.item(0).getTextContent(); // get text value of the error node

                // The comparison is exact and case-sensitive, so only the text SUCCESS yields
                // true.
                return errorMessage.equals("SUCCESS"); // Upon SUCCESS, return true, and false on everything else.
            }
        } catch (XPathExpressionException e)
        {
            e.printStackTrace();
        }
        return false;
     }
}
