/*
 * Lists saved birthday records from DbAdapter; each row shows its soul card number and name and,
 * unless the record is hidden, the birthday. Tapping a row stores its id in recordId and opens a
 * choice dialog. The dialog shows the full result on ShowResult, shares a text built by getResult,
 * or deletes the record and refreshes the list. The database stays open from onCreate until
 * onDestroy, and the navigation drawer and AR_CLOSE_ALL handling match the about screen.
 */
package com.miterix.tarot.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.miterix.tarot.Const;
import com.miterix.tarot.DbAdapter;
import com.miterix.tarot.MenuArrayAdapter;
import com.miterix.tarot.R;

public class ShowRecord extends AppCompatActivity {
	private DrawerLayout drawerLayout;
	private ListView drawerLV;
	private ListView lv;
	private ActionBarDrawerToggle abdt;	
	private DbAdapter dbHelper;
	/**
	 * Set by the row click just before the menu dialog opens; the dialog's handlers act on this
	 * id.
	 */
	private long recordId;
	/**
	 * The base adapter binds the name column to the R.id.name view; MySCA fills the other views
	 * itself.
	 */
	private String []from={"name"}; 
	private int []to={R.id.name};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.records_with_menu);
		
		// Find the toolbar view inside the activity layout
        Toolbar toolbar = (Toolbar) findViewById(R.id.top_toolbar);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        // Make sure the toolbar exists in the activity and is not null
        setSupportActionBar(toolbar);
		initMenu(toolbar);
		
		this.lv = (ListView) findViewById(R.id.list);		
		this.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
				// The id is the row's _id column, which cursor adapters use as the item id.
				recordId = id;
				showDialog(Const.DIALOG_MENU);
			}
		});
		this.dbHelper = new DbAdapter(this);
		// Opened before refresh, which queries it.
		this.dbHelper.open();		

		// Show all the records
		refresh();
		loadAd();
	}
	
	@Override
	protected void onDestroy() {
		// The managed cursors are closed by super.onDestroy before the database.
		super.onDestroy();
		dbHelper.close();
	}
	
	private void initMenu(Toolbar toolbar){
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLV = (ListView) findViewById(R.id.left_drawer);
		        
		String[] menuStringArr = getResources().getStringArray(R.array.menu_array);
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		drawerLV.setAdapter(new MenuArrayAdapter(this, R.layout.drawer_list_item, menuStringArr, 
				new int[]{R.drawable.menu_home, R.drawable.menu_record, R.drawable.menu_info, R.drawable.menu_email}));
		drawerLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				switch (position) {
				case 0:
					Intent tIntent = new Intent(getApplication(), Tarot.class);
					// Screens are started for a result so that an AR_CLOSE_ALL from them reaches
					// onActivityResult.
					startActivityForResult(tIntent, 0);
					drawerLayout.closeDrawer(drawerLV);
					break;
				case 1:					
					// This entry points to the current screen, so it only closes the drawer.
					drawerLayout.closeDrawer(drawerLV);
					break;
				case 2:
					Intent aboutIntent = new Intent(getApplication(), ShowAbout.class);
					startActivityForResult(aboutIntent, 0);
					drawerLayout.closeDrawer(drawerLV);
					break;
				case 3:
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);    
					emailIntent.setType("message/rfc822");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{Const.EMAIL_ADDRESS});
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
					startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
					drawerLayout.closeDrawer(drawerLV);			
					break;
				}
			}
		});	
		
		abdt = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.app_name, //open drawer description for accessibility
                R.string.app_name //close drawer description for accessibility
        ) {
            public void onDrawerClosed(View view) {
            }

            public void onDrawerOpened(View drawerView) {
            }
        };

        drawerLayout.setDrawerListener(abdt);	
	}
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        abdt.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        abdt.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       if (abdt.onOptionsItemSelected(item)) {
         return true;
       }
       return super.onOptionsItemSelected(item);
    }
	
	private void refresh(){
		// Each call queries with the current order and swaps in a new adapter; startManagingCursor
		// hands the cursor to the activity, which closes it in onDestroy.
		Cursor c = dbHelper.fetchRecords();
		startManagingCursor(c);
		MySCA myAdapter = new MySCA(this, R.layout.record, c, from, to);
		lv.setAdapter(myAdapter);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The support action bar takes the Menu key for its own menu before onKeyDown sees it, so
		// the key goes straight to onKeyDown, which toggles the drawer.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			return event.getAction() != KeyEvent.ACTION_DOWN || onKeyDown(event.getKeyCode(), event);
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean r;
		// Back finishes without calling setResult, so the caller gets the default canceled result
		// rather than AR_CLOSE_ALL.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			r = true;
		} else if(keyCode == KeyEvent.KEYCODE_MENU) {
			if (drawerLayout.isDrawerOpen(drawerLV)) {
				drawerLayout.closeDrawer(drawerLV);	
			} else {
				drawerLayout.openDrawer(drawerLV);
			}
			r = true;
		} else {
			r = super.onKeyDown(keyCode, event);
		}
		return r;
	}
	
	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog = null;
		switch(id) {
		case Const.DIALOG_ABOUT:
			View aboutV = LayoutInflater.from(this).inflate(R.layout.dialog_about, null);
			dialog = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setView(aboutV)
			.setTitle(R.string.about)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				// The button only dismisses the dialog.
				public void onClick(DialogInterface dialog, int whichButton) {
				
				}
			})
			.create();
			break;
		case Const.DIALOG_MENU:
			dialog = new AlertDialog.Builder(ShowRecord.this)	
			.setTitle(R.string.select)			
		
			.setItems(R.array.records_menu,
			new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {					
					// which follows records_menu order: 0 opens the result, 1 shares, 2 deletes.
					switch(which){
					case 0://顯示命運牌
						Cursor c = dbHelper.fetchRecord(recordId);
						// recordId came from a row of the current list, so moveToFirst lands on
						// that record.
						c.moveToFirst();	
						
						Intent sri = new Intent(getApplication(), ShowResult.class);	
						sri.putExtra("FROM", "RECORDS");
						sri.putExtra("YEAR", c.getInt(c.getColumnIndex("year")));
						sri.putExtra("MONTH", c.getInt(c.getColumnIndex("month")));
						sri.putExtra("DAY", c.getInt(c.getColumnIndex("day")));
						sri.putExtra("NAME", c.getString(c.getColumnIndex("name")));
						sri.putExtra("ID", c.getInt(c.getColumnIndex("_id")));	
						// An is_hidden of 0 turns private mode off; any other value turns it on.
						if (c.getInt(c.getColumnIndex("is_hidden")) == 0) 
							sri.putExtra(Const.SP_ENABLE_PRIVATE_MODE, false);
						else 
							sri.putExtra(Const.SP_ENABLE_PRIVATE_MODE, true);
						// The cursor is closed by hand, since it is not managed.
						c.close();
						// Started for a result so that AR_CLOSE_ALL can come back to
						// onActivityResult.
						startActivityForResult(sri, 0);
						break;
					case 1://分享到社群網站							
						c = dbHelper.fetchRecord(recordId);
						c.moveToFirst();	
						
						// The shared text is recomputed from the stored birthday through
						// getResult, not read from the soul column.
						String tmpStr = getResult(c.getInt(c.getColumnIndex("year")),
								c.getInt(c.getColumnIndex("month")),
								c.getInt(c.getColumnIndex("day")),
								c.getString(c.getColumnIndex("name")));
						c.close();
						
						Intent shareIntent = new Intent( Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, tmpStr);
						startActivity(Intent.createChooser(shareIntent, 
								getString(R.string.share_to)));
						break;
					case 2://刪除
						dbHelper.deleteRecord(recordId);
						// Refresh rebuilds the adapter on a new cursor so the deleted row
						// disappears.
						refresh();
						break;						
					}
				}
			}) //Selection listener
			.create();
			break;
		}
		
		return dialog;
	}
	
	private String getResult(int y, int m, int d, String name) {
		// Sums the decimal digits of a four-digit year, the month and the day. For 1985-07-23,
		// 1+9+8+5 + 0+7 + 2+3 gives 35. The first reduction gives 3+5 = 8 and the second keeps 8,
		// while a sum of 19 becomes 10 and then 1.
		int total = y/1000 + y/100%10 + y/10%10 + y%10 +
				m/10 + m%10 +d/10 + d%10;	
		//Reduce the digit sum once
		int cardNum = total/10 + total%10;
		//Reduce a 2nd time to get the card number
		cardNum = cardNum/10 + cardNum%10;
    
		// Both arrays are indexed by the card number, so they need an entry for every number the
		// reduction can produce.
		String [] cardNameArr = getResources().getStringArray(R.array.card_name);
		String [] basicCharArr = getResources().getStringArray(R.array.soul_card_basic_character);
		
		String str = name + ", " + getString(R.string.you_are)+ " " + cardNum 
				+ " - "+ cardNameArr[cardNum] + "\n\n";
		str += basicCharArr[cardNum];
		
		return str;
	}
	
	@Override
	protected void onPrepareDialog (int id, Dialog dialog) {
		// Taking the dialog out of the activity's cache each time makes the next showDialog build
		// it anew through onCreateDialog.
		removeDialog(id);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Const.AR_CLOSE_ALL) {
			setResult(Const.AR_CLOSE_ALL);
			finish();
		}
	}
	
	/**
	 * Lets the base adapter bind the name, then fills result and birthday from the same cursor;
	 * column indexes are looked up once, when the adapter is built.
	 */
	public class MySCA extends SimpleCursorAdapter{
		private Cursor c;
		private int ciYear, ciMonth, ciDay, ciIsHidden, ciSoul;
		private String[] cardNameArr;
		
		public MySCA(Context context, int layout, Cursor c, String[] from,
				int[] to) {
			super(context, layout, c, from, to);
			cardNameArr = context.getResources().getStringArray(R.array.card_name);
			this.c = c;
			ciYear = c.getColumnIndex("year");
			ciMonth = c.getColumnIndex("month");
			ciDay = c.getColumnIndex("day");
			ciIsHidden = c.getColumnIndex("is_hidden");
			ciSoul = c.getColumnIndex("soul");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = super.getView(position, convertView , parent);
			if (row == null) row = LayoutInflater.from(getBaseContext()).inflate(R.layout.record, null);
			// super.getView has already moved the cursor to this position, so these reads belong
			// to the row being shown. A soul of 8, for example, shows "8 " followed by card_name
			// entry 8.
			int soul = c.getInt(ciSoul);
			TextView resultTV= (TextView)row.findViewById(R.id.result);
			resultTV.setText(soul + " " +cardNameArr[soul]);
			// The birthday is filled in only for records not marked hidden, and cleared for hidden
			// ones, since a reused row may still show another record's birthday.
			TextView birthdayTV= (TextView)row.findViewById(R.id.birthday);
			if (c.getInt(ciIsHidden) == 0) {
				birthdayTV.setText(c.getInt(ciYear) + "-"+ c.getInt(ciMonth) + "-" + c.getInt(ciDay) );
			} else {
				birthdayTV.setText("");
			}
			return row;
		}		
	}

	private void loadAd(){		
		AdView adView = (AdView)findViewById(R.id.adView);		
		// The layout may lack an ad view, in which case no ad is requested.
		if (adView != null) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}	
	}	  
}
