/*
 * Checks that getQuery builds the query string the web service tasks append to a command URL.
 */
package de.evvenix.qds.utility;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

/**
 * The ws tasks append getQuery to the command and hand the URL to URI.create.
 */
public class FunctionUtilityTest {

	@Test
	public void queryIsFormEncodedUtf8() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("u", "Jörg Müller"));
		params.add(new BasicNameValuePair("intervalID", "1,2&3"));
		params.add(new BasicNameValuePair("sid", null));

		// The first pair gets '?' and later pairs get '&'. A space becomes '+', ö becomes its
		// UTF-8 bytes %C3%B6, the comma and '&' are escaped, and a null value leaves nothing after
		// '='. A null list gives "".
		assertEquals("?u=J%C3%B6rg+M%C3%BCller&intervalID=1%2C2%263&sid=", FunctionUtility.getQuery(params));
		assertEquals("", FunctionUtility.getQuery(null));
	}
}
