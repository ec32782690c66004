/*
 * Logs a user in. login executes with username and password, processRequest stores both in the
 * service context, getRequest builds the request from it, and processResponse reads the sid, uuid
 * and name of the reply's sessionid element. The session info is stored in the context only when
 * it carries a session id.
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

public class LoginTask extends AbstractTask {
    public LoginTask(ServiceContext context)
    {
        super(context);
    }

    @Override
    public String getRequest() {

        return RequestHelper.getLoginRequest(getContext());
    }

    @Override
    protected void processRequest(Object... params) {
        // Both parameters are cast to String, so execute needs at least two String arguments in
        // this order.
        String username = (String) params[0];
        String password = (String) params[1];
        getContext().setUsername(username);
        getContext().setPassword(password);
    }

    @Override
    protected boolean processResponse(String response) {
        if(Utility.isNullOrEmpty(response)) return false;

        try
        {
            LoginInfo loginInfo = parse(FunctionUtility.loadXMLFromString(response));
            // An empty or missing sid, for example when the reply has no sessionid element, counts
            // as a failed login and leaves the stored login info unchanged.
            if(Utility.isNullOrEmpty(loginInfo.getSid()))
                return false;
            getContext().setLoginInfo(loginInfo);
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    public void login(String username, String password) {
        this.execute(username,password);
    }

    public LoginInfo parse(Document doc){
        LoginInfo info = new LoginInfo();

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

        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return info;
    }
}
