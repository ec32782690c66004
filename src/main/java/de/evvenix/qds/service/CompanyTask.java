/*
 * Downloads the company list and replaces the locally stored companies with it, one progress step
 * per company. processRequest keeps the Context from the first execute argument, processResponse
 * parses the XML reply into a DOM document, and parse walks its company elements and writes them
 * through CompanySQL.
 */
package de.evvenix.qds.service;

import android.content.Context;

import de.evvenix.qds.database.CompanySQL;
import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.model.Company;
import de.evvenix.qds.utility.FunctionUtility;
import de.evvenix.qds.utility.Utility;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CompanyTask extends AbstractTask {

    public CompanyTask(ServiceContext context) {
        super(context);
    }

    @Override
    public String getRequest() {

        return RequestHelper.getCompanyListRequest(getContext());
    }

    @Override
    protected void processRequest(Object... params) {
        this.context = (Context) params[0];
    }

    @Override
    protected boolean processResponse(String response) {
        if(Utility.isNullOrEmpty(response)) return false;
        try
        {
            // Returns true whenever parsing finishes without an exception, including a reply
            // without any company element.
            parse(FunctionUtility.loadXMLFromString(response),this.context);
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public void parse(Document doc, Context context){

        final XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();
        String xPathText = "//companies/company";
        try
        {
            Object xPathObject = xpath.compile(xPathText).evaluate(doc, XPathConstants.NODESET);
            if(xPathObject!=null)
            {
                NodeList nodeList = (NodeList)xPathObject;
                CompanySQL companySQL = DataBaseManager.getInstance(context).getCompanySQL();
                // Existing rows are cleared only when the reply lists at least one company, so an
                // empty list keeps the stored data.
                if(nodeList.getLength()>0)
                {
                    companySQL.deleteAllData();
                }
                for(int index=0; index < nodeList.getLength(); index++) {
                    Node node = nodeList.item(index);
                    Company company = new Company();
                    company.setCatalog(FunctionUtility.getStringValue(xpath,node,"catalog"));
                    company.setCode(FunctionUtility.getStringValue(xpath,node,"code"));
                    company.setName(FunctionUtility.getStringValue(xpath,node,"name"));
                    company.setUuid(FunctionUtility.getStringValue(xpath,node,"uuid"));


                    // Entries without a name are not stored but still count toward progress; with
                    // 4 companies the listener receives (1, 4) through (4, 4).
                    if(!Utility.isNullOrEmpty(company.getName())){
                        companySQL.insert(company);
                    }
                    // The callback runs on the UI thread, through publishProgress.
                    this.publishProgress(index+1,nodeList.getLength());
                }

            }
        } catch (XPathExpressionException e)
        {
            e.printStackTrace();
        }

    }
}
