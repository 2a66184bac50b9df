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

public class HistoryActivity
  extends Activity
{
  /**
   * Static reference to the most recently created screen, assigned in onCreate.
   */
  public static HistoryActivity instance;
  public OsmandApplication app;
  /**
   * Stays null until populateList runs with a non-null database.
   */
  public Cursor cursor = null;
  public PredzTable database;
  public Handler handler = new Handler();
  public TextView emptyView;

  @Override
  public final void attachBaseContext(Context paramContext)
  {
    super.attachBaseContext(((OsmandApplication)paramContext.getApplicationContext()).wrapContext(paramContext));
  }

  /**
   * The on-screen back control behaves the same as the system back key.
   */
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
    this.app = (OsmandApplication)getApplication();
    // Any failure while loading the table or list goes to logException, and the activity stays
    // open.
    try
    {
      // A null table makes populateList do nothing, so the list stays empty.
      this.database = this.app.getHistoryTable();
      ((TextView)findViewById(R.id.headerTextView)).setText(getResources().getString(R.string.history_message));
      this.emptyView = (TextView)findViewById(R.id.empty);
      populateList();
    }
    catch (Exception e)
    {
      this.app.logException(e);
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
    // Returns false whatever the application does with the item.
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
      if (this.database != null)
      {
        this.cursor = this.database.queryTodos();
        // A managed cursor follows the activity's lifecycle and is closed when the activity is
        // destroyed.
        startManagingCursor(this.cursor);
        String[] columns = {"messanger", "date", "description"};
        int[] views = {R.id.hystorytext1, R.id.hystorytext2, R.id.hystorytext3};
        // Columns map to views by position: messanger to hystorytext1, date to hystorytext2,
        // description to hystorytext3. SimpleCursorAdapter also needs an _id column in the cursor.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.historyitem, this.cursor, columns, views);
        ListView listView = (ListView)findViewById(R.id.list);
        // keep the scroll position across the adapter swap
        Parcelable scrollState = listView.onSaveInstanceState();
        // The empty-list text is cleared only when rows exist; with no rows it keeps the layout's
        // text.
        if (!adapter.isEmpty() && this.emptyView != null)
        {
          this.emptyView.setText("");
        }
        listView.setAdapter(adapter);
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        listView.onRestoreInstanceState(scrollState);
      }
    }
    catch (Exception e)
    {
      this.app.logException(e);
    }
  }

  @Override
  public final boolean onContextItemSelected(MenuItem paramMenuItem)
  {
    // item 2 deletes the selected entry, item -1 deletes all entries
    if (paramMenuItem.getItemId() == 2)
    {
      // With a cursor adapter, this id is the _id of the long-pressed row.
      long id = ((AdapterView.AdapterContextMenuInfo)paramMenuItem.getMenuInfo()).id;
      // StringUtils.concat joins "_id=" and the row id to form the where clause.
      this.database.db.delete("todo", StringUtils.concat("_id=", id), null);
    }
    else
    {
      if (paramMenuItem.getItemId() != -1)
      {
        // Any other item id goes to the superclass.
        return super.onContextItemSelected(paramMenuItem);
      }
      this.database.db.delete("todo", null, null);
    }
    // Requerying the shared cursor refreshes the list in place, without rebuilding the adapter.
    this.cursor.requery();
    return true;
  }
}
