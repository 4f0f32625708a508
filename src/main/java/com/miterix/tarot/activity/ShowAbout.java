/*
 * Shows the about screen with a navigation drawer that leads to the main tarot screen, the saved
 * records, or an email chooser. onCreate installs the toolbar as the action bar. initMenu then
 * wires the drawer list and the toggle, which the later lifecycle callbacks keep in sync. Screens
 * opened from the drawer are started for a result, so an AR_CLOSE_ALL result from them closes this
 * screen too and is passed on to its own caller.
 */
package com.miterix.tarot.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miterix.tarot.Const;
import com.miterix.tarot.MenuArrayAdapter;
import com.miterix.tarot.R;

public class ShowAbout extends AppCompatActivity {
	private ActionBarDrawerToggle abdt;
	private DrawerLayout drawerLayout;
	private ListView drawerLV;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.about_with_menu);
		
		// Find the toolbar view inside the activity layout
        Toolbar toolbar = (Toolbar) findViewById(R.id.top_toolbar);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        // Make sure the toolbar exists in the activity and is not null
        setSupportActionBar(toolbar);
		
		initMenu(toolbar);
	}
	
	private void initMenu(Toolbar toolbar){
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLV = (ListView) findViewById(R.id.left_drawer);
		        
		String[] menuStringArr = getResources().getStringArray(R.array.menu_array);
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		// The four icons follow the order of menu_array, whose titles the adapter reads by the
		// same index.
		drawerLV.setAdapter(new MenuArrayAdapter(this, R.layout.drawer_list_item, menuStringArr, 
				new int[]{R.drawable.menu_home, R.drawable.menu_record, R.drawable.menu_info, R.drawable.menu_email}));
		drawerLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				switch (position) {
				case 0:
					Intent tIntent = new Intent(getApplication(), Tarot.class);
					startActivityForResult(tIntent, 0);
					drawerLayout.closeDrawer(drawerLV);
					break;
				case 1:
					Intent recordsIntent = new Intent(getApplication(), ShowRecord.class);
					startActivityForResult(recordsIntent, 0);
					drawerLayout.closeDrawer(drawerLV);
					break;
				// This entry points to the current screen, so it only closes the drawer.
				case 2:
					drawerLayout.closeDrawer(drawerLV);
					break;
				case 3:
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);    
					// The message/rfc822 type limits the chooser to apps that handle email.
					emailIntent.setType("message/rfc822");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{Const.EMAIL_ADDRESS});
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
					startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
					drawerLayout.closeDrawer(drawerLV);					
					break;
				}
			}
		});	
		
		// Both accessibility descriptions use the app name.
		abdt = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.app_name, //open drawer description for accessibility
                R.string.app_name //close drawer description for accessibility
        ) {
            public void onDrawerClosed(View view) {
            }

            public void onDrawerOpened(View drawerView) {
            }
        };

        // Registering the toggle as listener lets it follow drawer slides for the toolbar icon.
        drawerLayout.setDrawerListener(abdt);	
	}
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the activity restores its state, so the toolbar icon matches whether the
        // drawer is open.
        abdt.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        abdt.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       // The toggle consumes taps on the toolbar's home icon by opening or closing the drawer.
       if (abdt.onOptionsItemSelected(item)) {
         return true;
       }
       return super.onOptionsItemSelected(item);
    }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The support action bar takes the Menu key for its own menu before onKeyDown sees it, so
		// the key goes straight to onKeyDown, which toggles the drawer.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			// Key-up and other non-down events return true with no action, so one press toggles
			// the drawer once, on its down event.
			return event.getAction() != KeyEvent.ACTION_DOWN || onKeyDown(event.getKeyCode(), event);
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean r;
		if(keyCode == KeyEvent.KEYCODE_MENU) {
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An AR_CLOSE_ALL from a child is copied into this screen's own result before finishing,
		// so each screen in the chain started for a result closes in turn.
		if (resultCode == Const.AR_CLOSE_ALL) {
			setResult(Const.AR_CLOSE_ALL);
			finish();
		}
	}
}
