/*
 * Logs in for a chosen company and stores the returned session data in the service context. login
 * writes username and password into the context and executes with the current company id.
 * processRequest writes that id back as the company id before getRequest builds the request from
 * the context. processResponse parses the reply and stores the sid, uuid and name of its sessionid
 * element.
 */
package de.evvenix.qds.service;

import de.evvenix.qds.utility.FunctionUtility;
import de.evvenix.qds.utility.Utility;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class LoginCompanyTask extends AbstractTask {
    public LoginCompanyTask(ServiceContext context) {
        super(context);
    }

    @Override
    public String getRequest() {
        return RequestHelper.getLoginCompanyRequest(getContext());
    }

    @Override
    protected void processRequest(Object... params) {
        // params[0] must be a String company id, or the cast fails.
        String company = (String) params[0];
        getContext().setCompanyId(company);
    }

    @Override
    protected boolean processResponse(String response) {
        if(Utility.isNullOrEmpty(response)) return false;

        try
        {
            // Success depends only on parsing without an exception, so the stored info may carry
            // empty fields.
            LoginMultiInfo loginInfo = parse(FunctionUtility.loadXMLFromString(response));
            getContext().setLoginMultiInfo(loginInfo);
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public void login(String username, String password) {
        // The request reads user and password from the context; processRequest takes the
        // company id.
        getContext().setUsername(username);
        getContext().setPassword(password);
        execute(getContext().getCompanyId());
    }

    public LoginMultiInfo parse(Document doc){
        LoginMultiInfo info = new LoginMultiInfo();

        final XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();

        String xPathText = "//sessionid";
        try
        {
            Object xPathObject = xpath.compile(xPathText).evaluate(doc, XPathConstants.NODE);
            if(xPathObject!=null)
            {
                Node node = (Node)xPathObject;
                info.setSid(FunctionUtility.getStringValue(xpath,node,"sid"));
                info.setUuid(FunctionUtility.getStringValue(xpath,node,"uuid"));
                info.setName(FunctionUtility.getStringValue(xpath,node,"name"));
            }
        } catch (XPathExpressionException e)
        {
            e.printStackTrace();
        }
        // If no sessionid element exists, an empty LoginMultiInfo is returned.
        return info;
    }
}
