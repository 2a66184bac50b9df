package telsanix.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import isqd.telsanix.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import telsanix.driver.OsmandApplication;

/**
 * Option picker: each option from the app arrays becomes a row whose id is the option id, with a
 * checkbox whose id is the option id + 100. The selection is kept in app.optionStates as "t" or
 * "f".
 */
public class ChoiceOptionActivity extends Activity implements View.OnClickListener {

    public OsmandApplication app;
    public LinearLayout optionsContainer;

    @Override
    public final void attachBaseContext(Context newBase) {
        // The base context is wrapped by the application before it is attached, as in the other
        // screens.
        super.attachBaseContext(((OsmandApplication)newBase.getApplicationContext()).wrapContext(newBase));
    }

    public void backOnClick(View view) {
        super.onBackPressed();
    }

    /**
     * Ready only closes the screen. States already toggled stay in app.optionStates without being
     * sent to the server.
     */
    public void buttonReadyOnClick(View view) {
        finish();
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    /*
function to toggle the state of an option
@id: id of the option
 */
    public final void toggleOption(int id) {
        //while in string for values

        for (int i = 0; i < app.optionStates.length; i++) {
            //check if id is correct
            if (app.optionIds[i]==id) {
                //check if option is true then youn toggle it to false
                if (app.optionStates[i].equals("t")) {
                    // Only "t" and "f" are flipped; any other value is left as is. Every index
                    // carrying this id is toggled.
                    app.optionStates[i] = "f";
                } //check if option is false then youn toggle it to true
                else if (app.optionStates[i].equals("f")) app.optionStates[i] = "t";
            }
        }
    }

    //function for displaying option(list from taxoperator created)
    public final void addOptionRow(String optionName, int id, String cost){
        // The checkbox starts checked only when the state stored for this id is "t". An id with no
        // stored state shows unchecked.
        app.setupActivity(this);
        CheckBox chkbox = null;

        //create new linear layout
        LinearLayout l1 = new LinearLayout(this);
        //set the orientation to "horizontal"
        l1.setOrientation(LinearLayout.HORIZONTAL);
        //set weightsums
        l1.setWeightSum((float)1.0);
        //create new object layoutParams and pass width and height
        ViewGroup.LayoutParams layoutParamsAll = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //create new object layoutParams and pass width and height
        ViewGroup.LayoutParams layoutParamsCheckBox = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //create new object layoutParams and pass width and height
        ViewGroup.LayoutParams layoutParamsInLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //set layout parameters for our layout
        l1.setLayoutParams(layoutParamsAll);
        //set onclickListener for this layout
        l1.setOnClickListener(this);
        //get the id and set the id for this layout
        l1.setId(id);

        //create new CheckBox
        chkbox = new CheckBox(this);
        //set layout parameters for checkbox and set with width wrap_content
         chkbox.setLayoutParams(layoutParamsCheckBox);
         //set onclick listener for this checkbox
         chkbox.setOnClickListener(this);
         //set the id for the check box and increase with 100
         chkbox.setId(id+100);
         //set the state value to an empty string
         String editTextValue= "";

        //the state of the option is "t" when selected, "f" otherwise
        for (int j=0;j<app.optionStates.length;j++) if (app.optionIds[j]==id){editTextValue=app.optionStates[j]; break;}

        //check that the editTextValue is "t" if true then set checked true(check the checkbox)
        if (editTextValue.equals("t")) chkbox.setChecked(true);
        else chkbox.setChecked(false);
        //add checkbox to layout
        l1.addView(chkbox);

        //create new table layout
        TableLayout tabl1 = new TableLayout(this);
        //set layout params
        tabl1.setLayoutParams(layoutParamsInLayout);
        //create table row
        TableRow tr1 = new TableRow(this);
        //create textview
        TextView t1 = new TextView(this);
        //set the name of option in the textview
        t1.setText(optionName);
        //set the font size
        t1.setTextSize(20);
        //add this value to table row
        tr1.addView(t1);

        //create new table row
        TableRow tr2 = new TableRow(this);
        //set layout params for the table row
        tr2.setLayoutParams(layoutParamsCheckBox);
        //create new textview
        TextView t2 = new TextView(this);
        //set text to our text view
        t2.setText(cost);
        //set text color to text view
        t2.setTextColor(getResources().getColor(R.color.textViewColor));

        //set text size
        t2.setTextSize(14);
        //add this value to a table row
        tr2.addView(t2);

        //add table rows to table layout
        tabl1.addView(tr1);
        tabl1.addView(tr2);
        //add table layout to linear layout
        l1.addView(tabl1,layoutParamsInLayout);
        //add linear layout to option container
        optionsContainer.addView(l1);
    }

    //button click event
    @Override
    public void onClick(View v) {
        int currentId = v.getId();

        // The class name tells a checkbox click from a click on the surrounding row.
        if(!v.getClass().getName().contains("CheckBox")) {
            // The row looks up its checkbox by row id + 100, e.g. row 7 finds checkbox 107. A row
            // click has to flip the checkbox itself.
            CheckBox checkedTextView1 = (CheckBox) v.findViewById(currentId + 100);
            if (checkedTextView1 == null || !checkedTextView1.isChecked()) {
                currentId = v.getId();
                checkedTextView1.setChecked(true);
            } else {
                checkedTextView1.setChecked(false);
                currentId = v.getId();
            }
        }
        else{
            // A checkbox click has already changed its own check, so only the option id is
            // recovered, e.g. 107 gives 7.
            currentId = v.getId() - 100;
        }
        // Both paths flip the stored state once, so the checkbox and app.optionStates stay in step
        // if they started in step.
        toggleOption(currentId);
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        //set the layout of this activity
        setContentView(R.layout.chose_tarifs_activity);
        //get string resource with id=selection_options by calling getResources()
        String currentPage = getResources().getString(R.string.selection_options);
        //find view by id
        TextView headerText = (TextView) findViewById(R.id.headerTextView);
        //api to find a view that was identified by the "LinearLayoutTarif" id attribute from the XML and
        // to cast it to the appropriate class automatically (LinearLayout)
        optionsContainer = (LinearLayout) findViewById(R.id.LinearLayoutTarif);
        //set text to headtext
        headerText.setText(currentPage);

        //create new object from DisplayMetrics
        DisplayMetrics metrics = new DisplayMetrics();
        //get default display metrics
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
         //get application data
        app = (OsmandApplication)this.getApplication();

        //если массив заполнен
        if (app.optionNames!=null) {
            //get the length of array
            int len = app.optionNames.length;

            // optionNames, optionIds and optionCosts are read by the same index, so optionIds and
            // optionCosts must be at least as long as optionNames.
            for (int i=0;i<len;i++){

                if(app.optionNames[i]!=null) {
                    // A null or empty cost is shown with the "free" string instead.
                    if (app.optionCosts[i] != null&&!app.optionCosts[i].equals("")) {
                        //call the method addOptionRow and pass 3 parameters
                        addOptionRow(app.optionNames[i], app.optionIds[i],app.optionCosts[i]);
                    }
                    else
                    {
                        //if the option is free then call the method addOptionRow and pass 3 parameters
                        String rb ="";
                        rb = getResources().getString(R.string.besplatno);
                        addOptionRow(app.optionNames[i], app.optionIds[i],rb);
                    }
                }

            }
        }

    }

// when the activity is destroyed
   @Override
    public final void onDestroy() {
        super.onDestroy();

    }

//method to call when acticity is paused
    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

    }


    /*
    function to save option
     */
    public void SaveOnClick(View view) {
       // The request runs on its own thread because Android rejects network calls on the main
       // thread. finish() runs right after start, so the screen closes before the server answers;
       // a failure is told in a toast.
       Thread thread = new Thread() {
           @Override
           public final void run() {
              // Selected ids are joined with a trailing comma, e.g. ids 3 and 8 selected give
              // "3,8,". With none selected, an empty string is sent.
              String resultServerStatus;
               //try block
          try {
              //parameters of the post request
           ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
              //get the value of option presented in the activity
              //initialize a string
              String valueOption = "";
              //get value string
              String[] value = app.optionStates;
              //get id for every option
              int[] id = app.optionIds;
              //for every option in array check if its will be true
              for (int i = 0; i < id.length; i++) if (value[i].equals("t"))valueOption +=String.valueOf(id[i])+",";
              //add parameter to the post request which will process on server site php file
              params.add(new BasicNameValuePair("id_option", valueOption));
              //build the url
              String ip = "http://"+app.getServerAddress()+"/driverService2/updateOptions2.php";
              //send the request
              resultServerStatus = app.postRequest(ip, params);
               //exception handler
          } catch (Exception e) {
           //print the execption details
           e.printStackTrace();
            // On any exception the driver is told, as for an error answer.
            resultServerStatus = "error";
          	}
               //check if the server returned an error, or could not be reached, and tell the driver
          	if(resultServerStatus.equals("error")) app.showToast(null, app.getLocalizedString(R.string.error));
              //check if the server output is an error result
          	else if(resultServerStatus.equals("error2")) app.showToast(null, app.getLocalizedString(R.string.error));
          	else if(resultServerStatus.equals("connectionerror")) app.showToast(null, app.getLocalizedString(R.string.connection_error_check_the_internet));
            }

		};
		//start thread
		thread.start(); 
		//close activity
    	finish();
    }
}
