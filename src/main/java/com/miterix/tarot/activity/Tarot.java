/*
 * Home screen where a birth date is typed in and checked before ShowResult is started with it. The
 * year, month and day boxes and the private-mode check box are restored from shared preferences in
 * onCreate and written back in onPause. In private mode the stored date is blanked and the boxes
 * are cleared after each calculation. A navigation drawer, opened from the toolbar or the Menu
 * key, leads to the record list, the about screen and an e-mail chooser. Back finishes with
 * Const.AR_CLOSE_ALL, and any child returning that code finishes this screen too, so a whole stack
 * of screens closes together.
 */
package com.miterix.tarot.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.miterix.tarot.Const;
import com.miterix.tarot.MenuArrayAdapter;
import com.miterix.tarot.R;
import com.miterix.tarot.Util;

public class Tarot extends AppCompatActivity {
    private EditText yearET;
    private EditText monthET;
    private EditText dayET;
    private CheckBox privateModeCB;
    /**
     * Mirrors the check box through its listener; it is read when ShowResult is started and when
     * preferences are stored.
     */
    private boolean enablePrivateMode = false;
    
    private DrawerLayout drawerLayout;
	private ListView drawerLV;
	private ActionBarDrawerToggle abdt;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_with_menu);
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);
        
        initButtons();
        initMenu(toolbar);
        // restorePrefs must run after initButtons, because it fills the views found there. Its
        // setChecked(true) also fires the listener, which sets enablePrivateMode. A stored false
        // leaves the box unchanged, so the field keeps its false default.
        restorePrefs();
        
        loadAd();
    }
	
	private void initButtons() {
		yearET = (EditText)findViewById(R.id.year_value);
		monthET = (EditText)findViewById(R.id.month_value);
		dayET = (EditText)findViewById(R.id.day_value);
		
		privateModeCB = (CheckBox)findViewById(R.id.hide_birthday);
		privateModeCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				enablePrivateMode = isChecked;
            }
		}
        );
		
		final Button helpBtn = (Button)findViewById(R.id.help);
		helpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(Const.DIALOG_HELP);
			}
		});
		
		final Button clearBtn = (Button)findViewById(R.id.clear);
		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				yearET.setText(null);
				monthET.setText(null);
				dayET.setText(null);
			}
		});
		
		final Button calcBtn = (Button)findViewById(R.id.calculate);
		calcBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check the input of year, month and day
				int year;
				int month;
				int day;
				// Each box is parsed in turn; the first failure shows its own toast and stops. An
				// empty or non-numeric box makes parseInt throw.
				try {
					year = Integer.parseInt(yearET.getText().toString());
				}
				catch (Exception e) {
					Util.showToast(getBaseContext(), R.string.error_parse_year);
					return;
				}
				
				try {
					month = Integer.parseInt(monthET.getText().toString());
				}
				catch (Exception e) {
					Util.showToast(getBaseContext(), R.string.error_parse_month);
					return;
				}
				
				try {
					day = Integer.parseInt(dayET.getText().toString());
				}
				catch (Exception e) {
					Util.showToast(getBaseContext(), R.string.error_parse_day);
					return;
				}
				
				// Ranges are checked only after all three values parse. The day is checked against
				// 1 to 31 alone, whatever the month. These bounds keep ShowResult's card number
				// between 1 and 9.
				if (year < 1000 || year > 3000) {
					Util.showToast(getBaseContext(), R.string.error_year_range);
					return;
				}
				if (month < 1 || month > 12) {
					Util.showToast(getBaseContext(), R.string.error_month_range);
					return;
				}
				if (day < 1 || day > 31) {
					Util.showToast(getBaseContext(), R.string.error_day_range);
					return;
				}
				
				// Valid input, show the result
				if (enablePrivateMode){
					yearET.setText(null);
					monthET.setText(null);
					dayET.setText(null);
				}
				
				Intent intent = new Intent(getApplication(), ShowResult.class);
				// FROM "HOME" makes ShowResult's save button insert a new record instead of
				// renaming one.
				intent.putExtra("FROM", "HOME");
				intent.putExtra("YEAR", year);
				intent.putExtra("MONTH", month);
				intent.putExtra("DAY", day);
				intent.putExtra(Const.SP_ENABLE_PRIVATE_MODE, enablePrivateMode);
				// Request code 0. A Const.AR_CLOSE_ALL result from ShowResult is handled in
				// onActivityResult.
				startActivityForResult(intent, 0);
			}
		});
		
		final Button showRecordBtn = (Button) findViewById(R.id.show_record);
		showRecordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(), ShowRecord.class);
				startActivityForResult(intent, 0);
			}
		});
	}
	
	/**
	 * Same drawer setup as ShowResult: menu_array entries with their icons, the item listener, and
	 * the toolbar toggle using app_name for both descriptions.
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
    	
    	// Position 0 is this home screen, so it only closes the drawer; the other positions act as
    	// in ShowResult.
    	switch (position) {
    	case 0:
                drawerLayout.closeDrawer(drawerLV);
                
    		break;
    	case 1:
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
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (abdt.onOptionsItemSelected(item)) {
          return true;
        }
        
		return super.onOptionsItemSelected(item);
	}
    
    /**
     * Builds the help or about dialog from its layout when showDialog asks for it; any other id
     * returns null. The OK buttons have empty listeners, so pressing one only dismisses the
     * dialog.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case Const.DIALOG_ABOUT:
			View aboutV = LayoutInflater.from(this).inflate(R.layout.dialog_about, null);
			dialog = new AlertDialog.Builder(Tarot.this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setView(aboutV)
			.setTitle(R.string.about)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			break;
		case Const.DIALOG_HELP:
			View helpV = LayoutInflater.from(this).inflate(R.layout.dialog_help, null);
			dialog = new AlertDialog.Builder(Tarot.this)
			.setIcon(R.drawable.menu_question)
			.setView(helpV)
			.setTitle(R.string.help)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			break;		
		default:
			break;
		}
		
		return dialog;
	}
    
    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Drops the dialog from the activity's managed set just before it is shown, so each
		// showDialog call builds a new one through onCreateDialog.
		removeDialog(id);
	}
    
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The support action bar takes the Menu key for its own menu before onKeyDown sees it, so
		// the key goes straight to onKeyDown, which toggles the drawer.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			// Same Menu key routing as ShowResult: key-up is consumed, and key-down toggles the
			// drawer through onKeyDown.
			return event.getAction() != KeyEvent.ACTION_DOWN || onKeyDown(event.getKeyCode(), event);
		}
		return super.dispatchKeyEvent(event);
	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Tells the activity that started this one to finish too; see onActivityResult.
			setResult(Const.AR_CLOSE_ALL);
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
    protected void onPause() {
    	super.onPause();
    	// Saving on every pause keeps the typed date across restarts, and restorePrefs reads it
    	// back in onCreate.
    	storePrefs();
    }
	
	private void restorePrefs() {
		SharedPreferences sp = getSharedPreferences(Const.SP_FILENAME, MODE_PRIVATE);
		privateModeCB.setChecked(sp.getBoolean(Const.SP_ENABLE_PRIVATE_MODE, false));
		yearET.setText(sp.getString(Const.SP_INPUT_YEAR, ""));
		monthET.setText(sp.getString(Const.SP_INPUT_MONTH, ""));
		dayET.setText(sp.getString(Const.SP_INPUT_DAY, ""));
	}
	
	private void storePrefs() {
		SharedPreferences sp = getSharedPreferences(Const.SP_FILENAME, MODE_PRIVATE);
		// Each value is written with its own edit and commit. In private mode the three date keys
		// are stored as empty strings, so restorePrefs shows empty boxes next time.
		sp.edit().putBoolean(Const.SP_ENABLE_PRIVATE_MODE, enablePrivateMode).commit();
		if (enablePrivateMode) {
			sp.edit().putString(Const.SP_INPUT_YEAR, "").commit();
			sp.edit().putString(Const.SP_INPUT_MONTH, "").commit();
		    sp.edit().putString(Const.SP_INPUT_DAY, "").commit();
		}
		else {
			// The raw box text is stored, so partial or invalid input comes back exactly as typed.
			sp.edit().putString(Const.SP_INPUT_YEAR, yearET.getText().toString()).commit();
			sp.edit().putString(Const.SP_INPUT_MONTH, monthET.getText().toString()).commit();
		    sp.edit().putString(Const.SP_INPUT_DAY, dayET.getText().toString()).commit();
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes close-all on and finishes, so a chain of screens closes down to the first one.
        if (resultCode == Const.AR_CLOSE_ALL) {
        	setResult(Const.AR_CLOSE_ALL);
        	finish();
        }
    }
	
	/**
	 * Requests an ad only when the current layout contains an adView; a layout without one skips
	 * the ad with no error.
	 */
	private void loadAd() {
		AdView adView = (AdView) findViewById(R.id.adView);
		
		if (adView != null) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}
}
