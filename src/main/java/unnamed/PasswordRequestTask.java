/*
 * Asks the servers to send a password for the logged-in phone and reports the outcome as alerts
 * posted to the preferences activity's handler, so run it off the main thread. Server addresses
 * are tried in list order. A connection error, or an "error" or "nothing" reply, shows an alert
 * and moves on to the next server. Any other reply is shown as the alert text and ends the loop.
 * Replies starting with "SMS" also raise the stored request counter and record the request time.
 */
package unnamed;

import isqd.telsanix.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import telsanix.activity.myPreferencesActivity;

public final class PasswordRequestTask implements Runnable {
    public final  myPreferencesActivity activity;
    public final  String listenTag;
	public PasswordRequestTask(myPreferencesActivity activity, String listenTag) {
		this.activity = activity;
		this.listenTag = listenTag;
	}
	public void run() {														
			try {
				ArrayList<String> serverlist = this.activity.app.getServerAddresses();
				String serverAddr;
				// With three servers where the first gives "connectionerror" and the second
				// answers "SMS sent", two alerts are posted and the third server is never
				// contacted.
				for(int i = 0; i < serverlist.size(); i ++) {
					serverAddr = serverlist.get(i);
					// Null entries in the server list are skipped without a request.
					if(!(serverAddr == null)) {
						ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
						pairs.add(new BasicNameValuePair("phone", this.activity.app.login));
						pairs.add(new BasicNameValuePair("slushat", this.listenTag));
						String result = this.activity.app.postRequest("http://"+serverAddr+"/driverService2/getPassRequest.php", pairs);
						// The reply must be non-null, because a null here throws and ends all
						// remaining attempts in the catch below.
						if(result.equals("connectionerror")) {
							String title = activity.getResources().getString(R.string.connection_error);
							String text = activity.getResources().getString(R.string.check_the_internet_connection);
							activity.handler.post(new ConnectionAlertRunnable(this.activity, title, text));
						}
						else if(result.equals("error")||result.equals("nothing")) {
							String title = activity.getResources().getString(R.string.could_not_ask_for_a_password);
							String text = activity.getResources().getString(R.string.request_failed);
							activity.handler.post(new ConnectionAlertRunnable(this.activity, text, title));
						}
						else {
							String title = activity.getResources().getString(R.string.attention);
							activity.handler.post(new ConnectionAlertRunnable(this.activity, title, result));
							if(result.startsWith("SMS")) {
								// Read the current count and write back count plus one, so a
								// stored 2 becomes 3, with the time in epoch milliseconds.
								int para=this.activity.app.getIntSetting("count_request_password");
								long drivetime=System.currentTimeMillis();
								this.activity.app.saveSetting("count_request_password", String.valueOf(para+1));
								this.activity.app.saveSetting("date_request_password", String.valueOf(drivetime));
							}
							// Only a real server answer stops the search; failures fall through to
							// try the next address.
							break;
						}
					}
				}
			}
			catch (Exception ex) {this.activity.app.logException(ex);}
		}
}
