/*
 * Screen that loads predzakazlayout after routing its base context through the application's
 * wrapContext, and keeps a reference to the application. Back and destroy go straight to the
 * superclass.
 */
package telsanix.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import isqd.telsanix.R;

import java.util.ArrayList;

import telsanix.driver.OsmandApplication;

/**
 * Shows predzakazlayout. onCreate never fills it: the try block always throws, and the exception
 * goes to logException.
 */
public class FirmsActivityOld
  extends Activity
{
  public OsmandApplication app;

  public FirmsActivityOld()
  {
    // The Handler is created and not stored anywhere.
    new Handler();
  }

  @Override
  public final void attachBaseContext(Context paramContext)
  {
    // The application context must be an OsmandApplication, otherwise this cast fails.
    OsmandApplication localOsmandApplication = (OsmandApplication)paramContext.getApplicationContext();
    Context localContext = localOsmandApplication.wrapContext(paramContext);
    super.attachBaseContext(localContext);
  }

  @Override
  public final void onBackPressed()
  {
    super.onBackPressed();
  }

  @Override
  public final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    OsmandApplication localOsmandApplication1 = (OsmandApplication)getApplication();
    this.app = localOsmandApplication1;
    setContentView(R.layout.predzakazlayout);
    // Looked up but not used afterwards.
    TextView localTextView = (TextView)findViewById(R.id.emptyPredz);
    try
    {
      ArrayList localArrayList = new ArrayList();
      // always fails; the resulting exception is handed to the application
      throw null;
    }
    catch (Exception localException)
    {
      // throw null raises a NullPointerException, which this catch receives, and onCreate ends
      // here.
      OsmandApplication localOsmandApplication4 = this.app;
      localOsmandApplication4.logException(localException);
      return;
    }
  }

  @Override
  public final void onDestroy()
  {
    super.onDestroy();
  }
}
