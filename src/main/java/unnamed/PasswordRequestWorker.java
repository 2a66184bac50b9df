/*
 * Sends the same password request as the preferences version but reports to a SettingsFragment
 * through PasswordAlertRunnable, and must likewise run off the main thread. Each non-null server
 * address is tried in order with the login phone and the listen tag as form fields. On a
 * connection failure, or an "error" or "nothing" reply, an alert is posted and the next server is
 * tried. The first other reply is posted as the alert text and stops the loop. If that reply
 * begins with "SMS", the request counter and the time of the last request are saved to settings.
 */
package unnamed;

import isqd.telsanix.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class PasswordRequestWorker implements Runnable {
    public final  SettingsFragment passwordActivity;
    public final  String listenTag;
	public PasswordRequestWorker(SettingsFragment passwordActivity, String listenTag) {
		this.passwordActivity = passwordActivity;
		this.listenTag = listenTag;
	}
	public void run() {														
			try {
				ArrayList<String> serverlist = this.passwordActivity.app.getServerAddresses();
				String serverAddr;
				// If every server fails, one alert per attempted server is posted and nothing is
				// saved.
				for(int i = 0; i < serverlist.size(); i ++) {
					serverAddr = serverlist.get(i);
					// A null address is passed over silently and counts as no attempt.
					if(!(serverAddr == null)) {
						ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
						pairs.add(new BasicNameValuePair("phone", this.passwordActivity.app.login));
						pairs.add(new BasicNameValuePair("slushat", this.listenTag));
						String result = this.passwordActivity.app.postRequest("http://"+serverAddr+"/driverService2/getPassRequest.php", pairs);
						// A null reply would throw at this comparison, and the exception is only
						// logged by the catch, so later servers are not tried.
						if(result.equals("connectionerror")) {
							String title = passwordActivity.getResources().getString(R.string.connection_error);
							String text = passwordActivity.getResources().getString(R.string.check_the_internet_connection);
							passwordActivity.handler.post(new PasswordAlertRunnable(this.passwordActivity, title, text));
						}
						else if(result.equals("error")||result.equals("nothing")) {
							String title = passwordActivity.getResources().getString(R.string.could_not_ask_for_a_password);
							String text = passwordActivity.getResources().getString(R.string.request_failed);
							passwordActivity.handler.post(new PasswordAlertRunnable(this.passwordActivity, text, title));
						}
						else {
							String title = passwordActivity.getResources().getString(R.string.attention);
							passwordActivity.handler.post(new PasswordAlertRunnable(this.passwordActivity, title, result));
							// The counter is read as an int and stored back as a string, for
							// example 0 becomes "1", together with currentTimeMillis as a string.
							if(result.startsWith("SMS")) {
								int para=this.passwordActivity.app.getIntSetting("count_request_password");
								long drivetime=System.currentTimeMillis();
								this.passwordActivity.app.saveSetting("count_request_password", String.valueOf(para+1));
								this.passwordActivity.app.saveSetting("date_request_password", String.valueOf(drivetime));
							}
							// Leaving here makes the first successful server the only one asked.
							break;
						}
					}
				}
			}
			catch (Exception ex) {this.passwordActivity.app.logException(ex);}
		}
}
