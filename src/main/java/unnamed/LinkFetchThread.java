/*
 * Fetches a driver link from the server on a background thread and stores it as the "link"
 * setting. The caller constructs the thread and must call start. run builds form parameters from
 * the application's connection and account fields, posts them to the getDriverLink script, then
 * saves and commits the reply.
 */
package unnamed;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import sidemenu.SidemenuSampleActivity;

import telsanix.driver.OsmandApplication;

public final class LinkFetchThread extends Thread
{

	public final SidemenuSampleActivity activity;

	public LinkFetchThread(SidemenuSampleActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	
	@Override
	public final void run()
	{
		OsmandApplication app = activity.osmandApp;
		try{
			List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();

			urlParameters.add(new BasicNameValuePair("REMOTE_ADDR", app.remoteAddr));
			urlParameters.add(new BasicNameValuePair("DB_PORT", String.valueOf(app.dbPort)));
			urlParameters.add(new BasicNameValuePair("DBNAME", app.dbName));
			
			urlParameters.add(new BasicNameValuePair("firmId", app.firmId));
			urlParameters.add(new BasicNameValuePair("login", URLEncoder.encode(app.login, "UTF-8")));

			String pkgName = app.getPackageName();
			urlParameters.add(new BasicNameValuePair("package_name", pkgName));
			
			String scriptName = "getDriverLink";
			String URL = "http://" + app.getServerHost() + "/driverService2/" + scriptName + ".php";
			// Blocks this thread until the server answers.
			String result = app.postRequest(URL, urlParameters);
			app.saveSetting("link", result);
			app.commitSettings();
		}
		catch(Exception e)
		{
			// A failure is only printed; if it happens before saveSetting, the stored link is left
			// unchanged.
			e.printStackTrace();
		}
	}
	
}
