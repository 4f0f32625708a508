/*
 * Shows the soul card for a birth date passed in the starting intent. onCreate reads the extras
 * into fields and builds the toolbar, buttons and navigation drawer. calcResult then reduces the
 * date's digits to a card number and fills in the card name, picture and character text, plus the
 * birthday and saved record name when they apply. The save button writes that result to the
 * database, then opens the record list. The share action rebuilds the same text through getResult.
 * A Const.AR_CLOSE_ALL result from any child screen finishes this one and passes the code up to
 * its own caller.
 */
package com.miterix.tarot.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miterix.tarot.Const;
import com.miterix.tarot.DbAdapter;
import com.miterix.tarot.MenuArrayAdapter;
import com.miterix.tarot.R;

public class ShowResult extends AppCompatActivity {
	/**
	 * Source tag from the FROM extra, which Tarot's calculate button sets to "HOME"; it is
	 * compared with "RECORDS" and "HOME" below. It must be present, since equals is called on it
	 * directly.
	 */
	private String from;
	private int year;
	private int month;
	private int day;
	/**
	 * Card number set by calcResult. It is 1 to 9 for dates that pass Tarot's range checks, and it
	 * is stored with a new record by the save button.
	 */
	private int cardNum;
	/**
	 * When true the birthday label is not filled in, and the flag is saved with a new record.
	 */
	private boolean enablePrivateMode;
	private String name;
	/**
	 * Row id from the ID extra; getInt gives 0 when it is absent, as it is from Tarot's calculate
	 * button. Only the save button uses it, and only when FROM is not "HOME".
	 */
	private int recordId = 0;
	
	private DrawerLayout drawerLayout;
	private ListView drawerLV;
	private ActionBarDrawerToggle abdt;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Year, month and day default to 0 when missing, but getExtras() must not be null, so the
		// caller has to pass extras.
		Bundle extras = getIntent().getExtras();
		from = extras.getString("FROM");
		year = extras.getInt("YEAR", 0);
		month = extras.getInt("MONTH", 0);
		day = extras.getInt("DAY", 0);
		enablePrivateMode = extras.getBoolean(Const.SP_ENABLE_PRIVATE_MODE, false);
		name = extras.getString("NAME");
		recordId = extras.getInt("ID");
		
		// The layout must be set before initButtons, initMenu and calcResult, since all of them
		// look views up by id.
		setContentView(R.layout.result_with_menu);
		
        Toolbar toolbar = (Toolbar) findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);
        
        initButtons();
        initMenu(toolbar);
        
		calcResult(year, month, day);
	}
	
	/**
	 * Adds the four year digits and the two digits each of month and day, then sums tens and units
	 * twice to get one digit. Example: 1990-5-17 gives 1+9+9+0+0+5+1+7 = 32, then 3+2 = 5, then
	 * 0+5 = 5. For years 1000 to 3000, months 1 to 12 and days 1 to 31 the sum is 3 to 49, so two
	 * reductions always end in 1 to 9 (49 gives 13, then 4).
	 */
	private void calcResult(int year, int month, int day) {
		int s = year/1000 + (year/100 % 10) + (year/10 % 10) + (year % 10)
				+ month/10 + month % 10 + day/10 + day % 10;
		cardNum = s/10 + s % 10;
		cardNum = cardNum/10 + cardNum % 10;
		
		String[] cardNameArr = getResources().getStringArray(R.array.card_name);
		TextView youAreTV = (TextView) findViewById(R.id.you_are);
		youAreTV.setText(getString(R.string.you_are) + " " + cardNum + " - " + cardNameArr[cardNum]);
		
		ImageView cardIV = (ImageView) findViewById(R.id.soul_card);
		// Index 0 holds no drawable so that cardNum can index this array directly; dates that pass
		// Tarot's checks never yield 0.
		int[] resIdArr = new int[] { 0, R.drawable.t01, R.drawable.t02, R.drawable.t03, R.drawable.t04, 
				R.drawable.t05, R.drawable.t06, R.drawable.t07, R.drawable.t08, R.drawable.t09 };
		cardIV.setBackgroundResource(resIdArr[cardNum]);
		
		String[] basicCharArr = getResources().getStringArray(R.array.soul_card_basic_character);
		TextView basicCharTV = (TextView) findViewById(R.id.basic_char);
		basicCharTV.setText(basicCharArr[cardNum]);
		
		if (!enablePrivateMode) {
			TextView birthdayTV = (TextView) findViewById(R.id.birthday_value);
			// Numbers are not zero-padded, so the label reads like 1990-5-17.
			birthdayTV.setText(year + "-" + month + "-" +day);
		}
		
		// When opened with FROM "RECORDS", the NAME extra fills the name box so the save button
		// can rename that record.
		if (from.equals("RECORDS")) {
			EditText recordNameET = (EditText) findViewById(R.id.record_name);
			recordNameET.setText(name);
		}
	}
	
	private void initButtons() {
		final Button backBtn = (Button)findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		final Button saveBtn = (Button)findViewById(R.id.save);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText recordNameET = (EditText) findViewById(R.id.record_name);
				String recordName = recordNameET.getText().toString();
				// An empty name box is saved under the untitled string.
				if (recordName != null && recordName.length() == 0) {
					recordName = getString(R.string.untitled);
				}
				
			    // The adapter is opened and closed around a single write. From HOME, each press
			    // inserts a new row holding the full result. From any other source, it only
			    // renames row recordId.
			    DbAdapter dbHelper = new DbAdapter(getBaseContext());
			    dbHelper.open();
			    if (from.equals("HOME")) {
			    	dbHelper.createRecord(recordName, year, month, day, cardNum, enablePrivateMode);
			    }
			    else {
			    	dbHelper.updateRecord(recordId, recordName);
			    }
			    dbHelper.close();
		        
				Intent intent = new Intent(getApplication(), ShowRecord.class);
				// Request code 0. A Const.AR_CLOSE_ALL result coming back is handled in
				// onActivityResult.
				startActivityForResult(intent, 0);
			}
		});
	}
	
	/**
	 * Fills the drawer list from menu_array, with one icon per entry. Those positions must match
	 * the cases in selectItem. Also attaches the toggle that links the toolbar's home button to
	 * the drawer.
	 */
	private void initMenu(Toolbar toolbar) {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLV = (ListView) findViewById(R.id.left_drawer);

        // set a custom shadow that overlays the main content when the drawer opens
        String[] menuStringArr = getResources().getStringArray(R.array.menu_array);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        
        drawerLV.setAdapter(new MenuArrayAdapter(this, R.layout.drawer_list_item, menuStringArr,
        		new int[]{R.drawable.menu_home, R.drawable.menu_record, R.drawable.menu_info, R.drawable.menu_email}));
        
        // Set the list's click listener
        drawerLV.setOnItemClickListener(new DrawerItemClickListener());
        
        // Both the open and close descriptions use the app_name string.
        abdt =  new ActionBarDrawerToggle(this,   /* host Activity */
        		drawerLayout,          /* DrawerLayout object */
        		toolbar,
                R.string.app_name,  /* "open drawer" description */
                R.string.app_name  /* "close drawer" description */
                ) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
            }
        };

        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(abdt);
        
	}
	
	// Handle onPostCreate life-cycle
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
	   super.onPostCreate(savedInstanceState);
	   // syncState after restoration makes the toolbar indicator match whether the drawer is open.
	   abdt.syncState();
	}

	// Handle onConfigurationChanged life-cycle
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	   super.onConfigurationChanged(newConfig);
	   abdt.onConfigurationChanged(newConfig);
	}
	
	// The click listener for ListView in the navigation drawer
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /** Handles a navigation drawer entry */
    private void selectItem(int position) {
        // Open the chosen screen or e-mail chooser, then close the drawer
        Intent intent;
    	
    	// Positions follow the menu_array order set in initMenu. Each screen is started for a
    	// result so that a close-all reply reaches onActivityResult; the e-mail chooser in case 3
    	// is started without one.
    	switch (position) {
    	// Opens a new home screen on top. Its back key returns Const.AR_CLOSE_ALL, which makes this
    	// screen finish as well.
    	case 0:
    		intent = new Intent(getApplication(), Tarot.class);
    		startActivityForResult(intent, 0);
    		
    		drawerLayout.closeDrawer(drawerLV);
    		break;
    	case 1:
    		// The record list opens on top, and this screen stays in the back stack beneath it.
    		intent = new Intent(getApplication(), ShowRecord.class);
    		startActivityForResult(intent, 0);
    		
            drawerLayout.closeDrawer(drawerLV);
    		
    		break;
    	case 2:
    		intent = new Intent(getApplication(), ShowAbout.class);
    		startActivityForResult(intent, 0);
            drawerLayout.closeDrawer(drawerLV);
    		break;
    	case 3:
    		// The message/rfc822 type limits the chooser to apps that handle e-mail.
    		intent = new Intent(Intent.ACTION_SEND);
    		intent.setType("message/rfc822");
    		intent.putExtra(Intent.EXTRA_EMAIL,
    				new String[] {Const.EMAIL_ADDRESS});
    		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
    		startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
            drawerLayout.closeDrawer(drawerLV);
    		break;
    	default:
    		break;
    	}
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (abdt.onOptionsItemSelected(item)) {
          return true;
        }
        
		boolean result = true;
		Intent intent;
		
		switch (item.getItemId()) {
		case R.id.action_share:
			// Shares whatever is in the name box now, which may differ from the saved name.
			EditText recordNameET = (EditText) findViewById(R.id.record_name);
			String tmpStr = getResult(year, month, day, recordNameET.getText().toString());
			intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_TEXT, tmpStr);
			startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result;
	}
	
	/**
	 * Builds the share text from the date digits with the same reduction as calcResult, without
	 * reading the cardNum field, so the two formulas must stay in step. A null or empty name
	 * becomes the no_name string. Example: an empty name and 1990-5-17 give the no_name text, the
	 * you_are text, "5 - " and card name 5, a blank line, then character text 5.
	 */
	private String getResult(int year, int month, int day, String name) {
		String result;
		String nameStr;
		
		if (name == null || name.length() == 0) {
			nameStr = getString(R.string.no_name);
		}
		else {
			nameStr = name;
		}
		
		int s = year/1000 + (year/100 % 10) + (year/10 % 10) + (year % 10)
				+ month/10 + month % 10 + day/10 + day % 10;
		int cardNum = s/10 + s % 10;
		cardNum = cardNum/10 + cardNum % 10;
		
		String[] cardNameArr = getResources().getStringArray(R.array.card_name);
		String[] basicCharArr = getResources().getStringArray(R.array.soul_card_basic_character);
		
		result = nameStr + ", " + getString(R.string.you_are) + " " + cardNum + " - " + cardNameArr[cardNum] + "\n\n";
		result += basicCharArr[cardNum];
		
		return result;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The support action bar takes the Menu key for its own menu before onKeyDown sees it, so
		// the key goes straight to onKeyDown, which toggles the drawer.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			// Key-up events are consumed with no action. Key-down goes to onKeyDown, which toggles
			// the drawer and returns true.
			return event.getAction() != KeyEvent.ACTION_DOWN || onKeyDown(event.getKeyCode(), event);
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		
		switch (keyCode) {
		// Back finishes without setting a result, so the caller gets no close-all code and stays
		// open.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		case KeyEvent.KEYCODE_MENU:
			if (drawerLayout.isDrawerOpen(drawerLV)) {
				drawerLayout.closeDrawer(drawerLV);
			}
			else {
				drawerLayout.openDrawer(drawerLV);
			}
	        
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		
		return result;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);        
        // Const.AR_CLOSE_ALL means leave the app. Pass it on and finish, so each activity in the
        // chain closes in turn.
        if (resultCode == Const.AR_CLOSE_ALL) {
        	setResult(Const.AR_CLOSE_ALL);
        	finish();
        }
    }
}
