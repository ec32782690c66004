/*
 * Fetches the counts of open and completed checks. The username and company id are written into
 * the shared context before the request is built, and the two numbers from a semicolon-separated
 * reply are stored back into that context as strings.
 */
package de.evvenix.qds.service.ws;

import de.evvenix.qds.service.RequestHelper;
import de.evvenix.qds.service.ServiceContext;
import de.evvenix.qds.utility.Utility;

import java.util.List;

import org.apache.http.NameValuePair;

public class CountPruefungenTask extends AbstractTask {
    public CountPruefungenTask(ServiceContext serviceContext) {
        super(serviceContext);
    }

    @Override
    protected List<NameValuePair> getRequest() {
        return RequestHelper.getCountPruefungen(getContext());
    }

    @Override
    protected void processRequest(Object... values) {
        // Expects exactly two String arguments, the username then the company id; a wrong type
        // fails the cast.
        String username = (String) values[0];
        String companyId = (String) values[1];
        getContext().setUsername(username);
        getContext().setCompanyId(companyId);
    }

    @Override
    protected boolean processResponse(String data) {
        if (Utility.isNullOrEmpty(data)) {
            return false;
        }

        // A reply of "5;12" stores "5" as open and "12" as completed. A reply without a semicolon
        // splits into one element, so reading values[1] throws.
        String[] values = data.split(";");

        getContext().setOffenePruefungen(values[0]);
        getContext().setErledigtePruefungen(values[1]);
        return true;
    }

    @Override
    protected String getCommand() {
        return "/pruefungen/status";
    }


}
