package telsanix.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import isqd.telsanix.R;

import unnamed.PredzTable;
import unnamed.StringUtils;

import telsanix.driver.OsmandApplication;

/**
 * Lists history rows (messanger, date, description) from PredzTable. A context menu deletes one
 * entry or all of them.
 */
public class HistoryActivity
  extends Activity
{
  public static HistoryActivity instance;
  public OsmandApplication app;
  public Cursor cursor = null;
  public PredzTable database;
  public Handler handler = new Handler();
  public TextView emptyView;

  @Override
  public final void attachBaseContext(Context paramContext)
  {
    OsmandApplication localOsmandApplication = (OsmandApplication)paramContext.getApplicationContext();
    Context localContext = localOsmandApplication.wrapContext(paramContext);
    super.attachBaseContext(localContext);
  }

  public void backOnClick(View paramView)
  {
    super.onBackPressed();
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
    setContentView(R.layout.historylayout);
    instance = this;
    OsmandApplication localOsmandApplication = (OsmandApplication)getApplication();
    this.app = localOsmandApplication;
    // Any failure while loading the table or list goes to logException, and the activity stays
    // open.
    try
    {
      PredzTable localPredzTable = localOsmandApplication.getHistoryTable();
      this.database = localPredzTable;
      String str = getResources().getString(R.string.history_message);
      TextView localTextView1 = (TextView)findViewById(R.id.headerTextView);
      localTextView1.setText(str);
      TextView localTextView2 = (TextView)findViewById(R.id.empty);
      this.emptyView = localTextView2;
      // emptyView must be assigned before this call, because populateList clears its text when
      // rows exist.
      populateList();
    }
    catch (Exception localException)
    {
      this.app.logException(localException);
    }
  }

  @Override
  public final void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
  {
    super.onCreateContextMenu(paramContextMenu, paramView, paramContextMenuInfo);
    // Delete (id 2) and delete-all (id -1) are added here. Both are handled in onContextItemSelected.
    paramContextMenu.add(0, 2, 0, R.string.delete);
    paramContextMenu.add(0, -1, 0, R.string.menu_deleteAll);
  }

  @Override
  public final void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    // Returning false lets normal menu processing continue after the application handles the item.
    this.app.handleOptionsItem(paramMenuItem);
    return false;
  }

  @Override
  public final void onPause()
  {
    super.onPause();
  }

  @Override
  public final void onResume()
  {
    super.onResume();
  }

  public final void populateList()
  {
    try
    {
      PredzTable localPredzTable = this.database;
      // A null table leaves the list with no adapter.
      if (localPredzTable != null)
      {
        Cursor localCursor1 = localPredzTable.queryTodos();
        this.cursor = localCursor1;
        // The activity now deactivates, requeries and closes this cursor along with its own
        // lifecycle.
        startManagingCursor(this.cursor);
        // Columns map in order to the three text views. SimpleCursorAdapter also needs an _id
        // column in the cursor.
        String[] arrayOfString = new String[3];
        arrayOfString[0] = "messanger";
        arrayOfString[1] = "date";
        arrayOfString[2] = "description";
        int[] arrayOfInt = new int[3];
        arrayOfInt[0] = R.id.hystorytext1;
        arrayOfInt[1] = R.id.hystorytext2;
        arrayOfInt[2] = R.id.hystorytext3;
        SimpleCursorAdapter localSimpleCursorAdapter = new SimpleCursorAdapter(this, R.layout.historyitem, this.cursor, arrayOfString, arrayOfInt);
        ListView localListView = (ListView)findViewById(R.id.list);
        // keep the scroll position across the adapter swap
        Parcelable localParcelable = localListView.onSaveInstanceState();
        boolean bool = localSimpleCursorAdapter.isEmpty();
        // The empty text is cleared only when rows exist. Otherwise its layout text stays.
        if (!bool)
        {
          TextView localTextView = this.emptyView;
          if (localTextView != null)
          {
            String str = "";
            localTextView.setText(str);
          }
        }
        localListView.setAdapter(localSimpleCursorAdapter);
        registerForContextMenu(localListView);
        // Must follow setAdapter so the saved position applies to the new adapter.
        localListView.onRestoreInstanceState(localParcelable);
      }
    }
    catch (Exception localException)
    {
      this.app.logException(localException);
    }
  }

  @Override
  public final boolean onContextItemSelected(MenuItem paramMenuItem)
  {
    int i = paramMenuItem.getItemId();
    // item 2 deletes the selected entry, item -1 deletes all entries
    if (i == 2)
    {
      AdapterView.AdapterContextMenuInfo localAdapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)paramMenuItem.getMenuInfo();
      PredzTable localPredzTable = this.database;
      long l = localAdapterContextMenuInfo.id;
      // Deletes only the row whose _id equals the long-pressed item's id, for example id 7 gives
      // "_id=7".
      localPredzTable.db.delete("todo", StringUtils.concat("_id=", l), null);
    }
    else
    {
      int j = paramMenuItem.getItemId();
      if (j != -1)
      {
        // Other ids go to default handling and the list is not refreshed.
        return super.onContextItemSelected(paramMenuItem);
      }
      this.database.db.delete("todo", null, null);
    }
    // Refreshes the managed cursor so the list shows the deletion. The cursor is set only after
    // populateList has run.
    this.cursor.requery();
    return true;
  }
}
