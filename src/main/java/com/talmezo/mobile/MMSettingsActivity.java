/*
 * Settings screen with a single spinner that chooses whether the record button sits on the right
 * or the left. onCreate loads the current author settings to preselect the spinner, falling back
 * to a default MMAuthorSdkSettings if the lookup fails. Each selection writes a fresh settings
 * object back to the author and updates the current toolbar layout at once. The home/up item
 * closes the screen.
 */
package com.talmezo.mobile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class MMSettingsActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    Spinner mRightLeftSpinner;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.mm_activity_settings);

            // These defaults are used when the author or its settings cannot be fetched.
            MMAuthorSdkSettings sdkSettings=new MMAuthorSdkSettings ();

            try{

                sdkSettings=MMInteractive.getInstance().getAuthor().getAuthorSettings();

                }

            catch (Exception e1){

                MMMobile.logMessage(e1.getMessage());

                }

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            mRightLeftSpinner = (Spinner) (findViewById(R.id.mm_toolbar_select_right_spinner));
            // The listener is attached before the selection is set, so the Spinner's report of its
            // initial selection also goes through onItemSelected and writes the settings back.
            mRightLeftSpinner.setOnItemSelectedListener(this);


            List<String> categories = new ArrayList<String>();
            categories.add("Right");
            categories.add("Left");

            // Creating adapter for spinner
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);

            // Drop down layout style
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // attaching data adapter to spinner
            mRightLeftSpinner.setAdapter(dataAdapter);

            // we have to find the current value
            if (sdkSettings.mRightSideRecordButton == true){

                // Position 0 is "Right" and 1 is "Left"; this order must match the categories list
                // and onItemSelected.
                mRightLeftSpinner.setSelection(0);

                }

            else { // left
                mRightLeftSpinner.setSelection(1);
                }

            }

    	catch(Exception e2){
            MMMobile.logMessage(e2.toString());
    		}
	    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 try{
	            if (item.getItemId() == android.R.id.home) {
	               finish(); 
	            }
	            // After finish, the superclass result is still returned; an exception is logged
	            // and gives false.
	            return super.onOptionsItemSelected(item);
	        } catch (Exception e) {
	            MMMobile.logMessage(e.toString());
	        }
		 return false;
	}

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        try{

            // A new settings object is built instead of editing the loaded one, so only
            // mRightSideRecordButton is set here and every other field keeps its
            // MMAuthorSdkSettings default.
            MMAuthorSdkSettings sdkSettings=new MMAuthorSdkSettings ();

            if(i==0){

                sdkSettings.mRightSideRecordButton=true;

                }

            else if(i==1){

                sdkSettings.mRightSideRecordButton=false;

                }

            MMInteractive.getInstance().getAuthor().setAuthorSettings(sdkSettings);
            // Updating the toolbar directly makes the new side take effect at once. If there is no
            // current toolbar, the exception is logged after the author settings have already been
            // saved.
            MMInteractive.getInstance().mCurrentToolbar.mRightSideRecordButton = sdkSettings.mRightSideRecordButton;
            MMInteractive.getInstance().mCurrentToolbar.updateToolbarLayout();

            }

        catch(Exception e){

            MMMobile.logMessage(e.toString());

            }
	}

	@Override
    public void onNothingSelected(AdapterView<?> adapterView) {

        }
}
