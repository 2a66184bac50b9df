/*
 * Sends a feedback message to the server on a background thread and reports the outcome in
 * FeedbackActivity's UI. The constructor stores its arguments and starts the thread, so run begins
 * right away. run posts a progress dialog through the activity's handler, builds a form body from
 * the arguments and app settings, and sends it with postRequest. It then posts a second runnable
 * that closes the dialog and shows a success or error dialog. A silent send shows no dialogs and,
 * on success, clears the app's debug log. Every failure ends in handleError.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import isqd.telsanix.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import telsanix.activity.FeedbackActivity;
import telsanix.driver.OsmandApplication;

public final class FeedbackSendThread extends Thread
{
	public FeedbackActivity activity;
	public OsmandApplication app;
	public ProgressDialog progressDialog;
	public boolean silent;
	public String email;
	public String message;
	public String category;
	public String name;
	public String scriptName;
	
	public FeedbackSendThread(OsmandApplication app2, String aEmail, String aName, String aMessage, String aCategory, boolean isSilent, String aScriptName) 
	{
		// Taken from the activity's static instance at construction; when it is null, the request
		// is still sent but no UI is touched.
		activity = FeedbackActivity.instance;
		app = app2;
		email = aEmail;
		silent = isSilent;
		name = aName;
		message = aMessage;
		category = aCategory;
		scriptName = aScriptName;
		// Starting last ensures every field is set before run can read it.
		super.start();
	}

	@Override
	public final void run()
	{	
		try
		{
			if(activity != null)
			{
				if(!silent)
				{
					// Dialogs are built on the activity's thread through its handler, so
					// progressDialog is assigned inside this runnable rather than on this thread.
					activity.handler.post(new Runnable()
					{
						@Override
						public final void run()
						{
							try
							{
								final String message = app.getLocalizedString(R.string.loading2) + "...";
								final ProgressDialog dialog = new ProgressDialog(activity);
								dialog.setMessage(message);
								dialog.setCancelable(false);
								dialog.onBackPressed();
								dialog.setOnKeyListener(new DismissOnBackKeyListener());
								dialog.show();
								progressDialog = dialog;
							}
							catch(final Exception e)
							{
								handleError(e);
							}
						}
					});
				}
			}
				
			// The endpoint is the PHP script named by scriptName under driverService2 on the app's
			// server host, reached over plain HTTP.
			String URL = "http://" + app.getServerHost() + "/driverService2/" + scriptName + ".php";
			
			String REMOTE_ADDR_part = "&REMOTE_ADDR=" + app.remoteAddr +
				"&DB_PORT=" + app.dbPort +
				"&DBNAME=" + app.dbName;
			String version = app.getAppVersion();
			String sign = app.getSignature();
			// Free-text values are URL-encoded for the form body, and the database routing fields
			// from REMOTE_ADDR_part are appended at the end.
			String data ="email=" + URLEncoder.encode(email, "UTF-8") +
					"&imei=" + app.getImei() +
					"&fbtoken=" + app.getFbToken() +
					"&sign=" + sign +
					"&firmId=" + app.firmId +
					"&id_bort=" + URLEncoder.encode(app.idBort, "UTF-8") +
					"&ver=" + URLEncoder.encode(version, "UTF-8") +
					"&name=" + URLEncoder.encode(name, "UTF-8") +
					"&msg=" + URLEncoder.encode(message, "UTF-8") +
					"&cat=" + URLEncoder.encode(category, "UTF-8") + 
					"&phone=" + URLEncoder.encode(app.login, "UTF-8") +
					"&os=" + URLEncoder.encode(app.osInfo+" позывной:"+app.idBort, "UTF-8") +
					REMOTE_ADDR_part;
			// Blocks this thread until the server answers; a null result means the request failed.
			final String result = postRequest(URL, data);

			if(activity != null)
			{
				// Both runnables go to the same handler in order, so this one runs after the
				// progress runnable, and progressDialog is set by then unless its creation failed.
				activity.handler.post(new Runnable()
				{
					@Override
					public final void run()
					{
						try
						{
							if (progressDialog!=null)
							{
								progressDialog.dismiss();
							}
							
							// Success means an empty body. postRequest appends a carriage return
							// after every line, so result equals the empty string only when the
							// server sent no lines at all.
							if (result != null && result.equals(""))
							{
								if(!silent)
								{
									final String okbtn = activity.getResources().getString(R.string.ok);
									
									final String title = app.getLocalizedString(R.string.message);
									final String message = app.getLocalizedString(R.string.posting);
									
									final AlertDialog.Builder bld = new AlertDialog.Builder(activity);
									bld.setTitle(title)
									.setMessage(message)
									.setCancelable(false)
									.setPositiveButton(okbtn, new OkClickListener2(activity));
									
									bld.setInverseBackgroundForced(true);
									bld.create().show();
								}
							}
							else
							{
								if(!silent)
								{
									final String title = app.getLocalizedString(R.string.error);
									final String msg = app.getLocalizedString(R.string.when_sending_any_errors);
									// A null result, from a failed request, adds nothing after the
									// message.
									activity.showAlert(title, msg+" "+(result != null ? result : ""));
								}
							}
						}
						catch(final Exception e)
						{
							handleError(e);
						}
					}
				});
			}
				
			// A silent send is the debug log upload: once the server has it, the local log is cleared.
			if(result != null && result.equals("") && silent)
			{
				try
				{
					// The store is looked up lazily and cached on the app for later sends.
					if(app.debugLogStore == null)
					{
						app.debugLogStore = app.getDebugLogStore();
					}
					app.debugLogStore.clearDebugLog();
				}
				catch(Exception e)
				{
					handleError(e);
				}
			}
		}
		catch(Exception e)
		{
			handleError(e);
		}
	}
	
	
	/**
	 * Prints the stack trace of e and never rethrows, so a failure simply ends the send.
	 */
	public final void handleError(Exception e)
	{
		e.getMessage();
		 
 		try
		{
			getName();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
 		
		e.printStackTrace();
	}

	
	@SuppressWarnings("finally")
	public static String postRequest(String u, String data)
	{
		HttpURLConnection connection = null;
		try
		{
			URL url = new URL(u);
			connection = (HttpURLConnection) url.openConnection();
			
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Content-Length counts the bytes of data in the platform's default charset.
			connection.setRequestProperty("Content-Length", "" + Integer.toString(data.getBytes().length));
			connection.setRequestProperty("Content-Language", "en-US");
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);

			// Send request
			DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
			wr.writeBytes(data);
			wr.flush();
			wr.close();

			// Get Response
			InputStream is = connection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuffer response = new StringBuffer();
			while ((line = rd.readLine()) != null)
			{
				response.append(line);
				response.append('\r');
			}
			rd.close();
			return response.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}
}
