/*
 * Shows and edits the rider profile held in the ADSettings singleton: name, birthday, age, weight,
 * height, gender and photo. Weight and height are shown in kilograms and centimetres when the
 * distance unit is Km, and otherwise in pounds and feet-and-inches. Edit turns on the editable
 * fields, and Done writes the name and calls ADSettings save. The wheel dialogs for birthday,
 * weight and height, and the camera or gallery photo path through the options menu and
 * onActivityResult, write their values straight into ADSettings. The screen also handles account
 * logout through ADSession, Facebook and MapMyFitness, opens two companion apps or their store
 * pages, and listens for headset plug events that start or stop the wired bike link.
 */
package com.cynovia.spinningbike;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cynovia.spinningbike.adapi.ADPullWorkoutFromIConsole;
import com.cynovia.spinningbike.adapi.ADSession;
import com.cynovia.spinningbike.adapi.ADSessionState;
import com.cynovia.spinningbike.api.ADSpinningBikeController;
import com.cynovia.spinningbike.api.constants.ADDistanceUnit;
import com.facebook.Session;
import com.mapmyfitness.mmdk.Mmdk;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.json.JSONObject;

public class ADProfileActivity extends Activity
{
    /**
     * Views are looked up once in onCreate and then filled by loadData, which onCreate and
     * onResume both call.
     */
    private TextView mTextViewAccount = null;
    private TextView mTextViewName = null;
    private TextView mTextViewBirthday = null;
    private TextView mTextViewWeight = null;
    private TextView mTextViewHeight = null;
    private TextView mTextViewAge = null;
    private ToggleButton mToggleButtonGender = null;
    private Button mButtonEdit = null;
    private Button mButtonDone = null;
    private Button mButtonCamera = null;
    private Button mButtonLogin = null;
    private Button mButtonLogout = null;
    private ImageView mImageViewPhoto = null;
    /**
     * One-shot flag set by the camera button so that onPrepareOptionsMenu lets the photo menu open
     * only for that press.
     */
    private Boolean mToOpenOptionsMenu = false;
    private ADSession mSession;
    String kinomapPackage = "com.kinomap.training";
    private TextView mToggleButtonFemale=null;
	private TextView mToggleButtonMale=null;
	String fitHiWayPackage = "changyow.giant.com.fit_hi_way";
    ImageView mMMFIcon;
    /**
     * Request codes for startActivityForResult; each is a distinct case in onActivityResult, and
     * REQUEST_OAUTH is also passed to Mmdk.loginUser.
     */
    private static final int IMAGE_PICK_RESULT_CODE = 10001;
    private static final int IMAGE_CAPTURE_RESULT_CODE = 10002;
    private static final int REQUEST_OAUTH = 20010;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adprofile);
        
        mTextViewAccount = (TextView)findViewById(R.id.textViewAccountContext);
        mTextViewName = (TextView)findViewById(R.id.textViewNameContext);
        mTextViewBirthday = (TextView)findViewById(R.id.textViewBirthdayContext);
        mTextViewWeight = (TextView)findViewById(R.id.textViewWeightContext);
        mTextViewHeight = (TextView)findViewById(R.id.textViewHeightContext);
        mTextViewAge = (TextView)findViewById(R.id.textViewAge);

        mToggleButtonFemale=(TextView)findViewById(R.id.toggleButtonFemale);
        mToggleButtonMale=(TextView)findViewById(R.id.toggleButtonMale);	
        // Both gender labels start hidden; setGenderShow, called from loadData, makes exactly one
        // of them visible.
        mToggleButtonFemale.setVisibility(View.INVISIBLE);
        mToggleButtonMale.setVisibility(View.INVISIBLE);        
        mToggleButtonGender = (ToggleButton)findViewById(R.id.toggleButtonGender);
        // Checked is stored as gender 1 and shown as male; unchecked is stored as 0 and shown as
        // female, the same mapping loadData reads back.
        mToggleButtonGender.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                ADSettings.getInstance().setGender(isChecked ? 1 : 0);
                setGenderShow(isChecked);
            }
        });
        
        mButtonEdit = (Button)findViewById(R.id.buttonEdit);
        mButtonDone = (Button)findViewById(R.id.buttonDone);
        mButtonCamera = (Button)findViewById(R.id.buttonCamera);
        mImageViewPhoto = (ImageView)findViewById(R.id.imageViewPhoto);
        mButtonLogin = (Button)findViewById(R.id.buttonLogin);
        mButtonLogout = (Button)findViewById(R.id.buttonLogout);
        mMMFIcon = (ImageView)findViewById(R.id.profile_mmf_btn);
        
        mMMFIcon.setEnabled(false);
        // The MapMyFitness icon starts disabled and is enabled only by onSessionStateChanged when
        // the ADSession is open; mmfUserLogged only picks its image.
        mmfUserLogged();
        
        // mSession must be set before onResume runs, because onSessionStateChanged reads it.
        mSession = ADSession.sharedSession(getApplicationContext());
        loadData();
        
        // The receiver is registered only in wired mode, and onDestroy unregisters it under the
        // same test. The two checks must agree, since unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        if (ADSpinningBikeController.getInstance().isComWire())
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG); // 監聽插頭狀態
            registerReceiver(mReceiver, filter); // 註冊 headset_plug 的廣播
        }
        
  
        RelativeLayout kinomapLink =(RelativeLayout)findViewById(R.id.RelativeLayoutkmpw10);
        kinomapLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
              // getLaunchIntentForPackage returns null when the app is absent, so startActivity
              // throws and control falls to the store fallbacks. A market: link is tried first;
              // when no app handles it, the web store page is opened.
              try {
				//com.kinomap.training 
                Intent intent = getPackageManager().getLaunchIntentForPackage(kinomapPackage);
                ADProfileActivity.this.startActivity(intent);
              } 
              catch (Exception e) {
            	  try {
            	        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+kinomapPackage));
            	        ADProfileActivity.this.startActivity(intent);
            	  } catch (Exception e1) {
            	        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+kinomapPackage));
            	        ADProfileActivity.this.startActivity(intent);
            	  }
                
			  }
			}
		});
        // An installed companion app gets a different background, so the link shows whether
        // tapping it opens the app or a store page.
        if (appInstalledOrNot(kinomapPackage)){
        	//App is installed  
        	kinomapLink.setBackgroundResource(R.drawable.profile_link_oact);	
        }
        
        RelativeLayout fithiwaybg =(RelativeLayout)findViewById(R.id.fithiwaybg);
        fithiwaybg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
              try {
                Intent intent = getPackageManager().getLaunchIntentForPackage(fitHiWayPackage);
                ADProfileActivity.this.startActivity(intent);
              } catch (Exception e) {

            	  try {
      	            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+fitHiWayPackage));
      	            ADProfileActivity.this.startActivity(intent);
      	              } catch (Exception e1) {
      	            	
      	            	// Final fallback when no market app exists: if the default locale's
      	            	// country is CN, a separate download page is opened; otherwise the web
      	            	// store page is used.
      	            	if (Locale.getDefault().getCountry().toUpperCase().equals("CN") || Locale.getDefault().getCountry().equals("zh-CN")) {
      	            		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shouji.baidu.com/software/11323339.html"));
	            	            ADProfileActivity.this.startActivity(intent);
      	            	}else{
      	            		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+fitHiWayPackage));
      	            		ADProfileActivity.this.startActivity(intent);
      	            	}    	            	
      	              }
              }
			}
		});
        if (appInstalledOrNot(fitHiWayPackage)){
        	//App is installed  
        	fithiwaybg.setBackgroundResource(R.drawable.profile_link_oact);	
        }
    }
    
    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed. That
     * exception is the only path to false.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    protected void onDestroy()
    {
        // Must mirror the registration condition in onCreate.
        if (ADSpinningBikeController.getInstance().isComWire())
        {
            unregisterReceiver(mReceiver); // 解除註冊
        }
        super.onDestroy();
    }
    
    /**
     * Syncs the login and logout buttons with the ADSession state. Only OPENED counts as logged
     * in; every other state shows Login and disables the MapMyFitness icon.
     */
    private void onSessionStateChanged() 
    {
        if(mSession.getSessionState() == ADSessionState.OPENED)
        {
            mButtonLogin.setVisibility(View.INVISIBLE);
            mButtonLogout.setVisibility(View.VISIBLE);
            mMMFIcon.setEnabled(true);
        }
        else
        {
            mButtonLogin.setVisibility(View.VISIBLE);
            mButtonLogout.setVisibility(View.INVISIBLE);
            mMMFIcon.setEnabled(false);
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();

        // Refreshes on every return to the screen, for example after the login activity or after
        // another screen has changed ADSettings.
        onSessionStateChanged();
        loadData();
    }
    
    @Override
    public void onPause() 
    {
        super.onPause();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Edit mode is saved as whether Done is visible, and onRestoreInstanceState re-enters it
        // by calling buttonEditPressed, which never reads its view argument.
        outState.putBoolean("editable", (mButtonDone.getVisibility() == View.VISIBLE));
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        boolean editable = savedInstanceState.getBoolean("editable");
        if(editable == true)
            buttonEditPressed(null);
    }
    
    /**
     * Login happens in a separate activity; this one finishes, so a fresh profile screen must be
     * started again to come back.
     */
    public void buttonLoginPressed(View view)
    {
        Intent intent = new Intent(this, ADProfileLoginActivity.class);
        startActivity(intent);
        finish();
    }
    
    public void buttonLogoutPressed(View view)
    {
        // Blanks the remembered account and password in the "GiantIB" preferences before anything
        // else, so that a later start does not find stored credentials.
        String prefName = "GiantIB";
        SharedPreferences settings = getSharedPreferences(prefName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("acc_str", "").commit();
        editor.putString("psw_str", "").commit();
    
        // The Facebook session is closed and its token cleared only if one is active. With no
        // active session this step is skipped.
        final Session fbSession = Session.getActiveSession();
        if(fbSession != null)
        {
            fbSession.closeAndClearTokenInformation();
        }
        
        // The callback resets local data only once the session reports closed. The button state,
        // ADSettings, the displayed fields and the pulled workouts are then cleared together, in
        // that order, so loadData shows the reset values.
        mSession.logout(new ADSession.ResponseCallback()
        {
			@Override
			public void call(ADSession session, JSONObject response)
            {
				if(session.getSessionState().isClosed())
                {
					onSessionStateChanged();
					
					ADSettings.getInstance().resetData();
                    loadData();
                    ADPullWorkoutFromIConsole.sharedSession(ADProfileActivity.this).claerWorkout();
				}
			}
		});

        // The MapMyFitness logout runs at once, without waiting for the ADSession callback, and
        // the icon image is then refreshed.
        mMMFIcon.setEnabled(false);
        Mmdk.logoutUser();
        mmfUserLogged();
    }
    
    public void buttonEditPressed(View view)
    {
        // Name becomes editable; the birthday, weight, height and gender fields become clickable;
        // the camera button is enabled. buttonDonePressed reverses each of these steps.
        mTextViewName.setEnabled(true);
        mTextViewBirthday.setClickable(true);
        mTextViewWeight.setClickable(true);
        mTextViewHeight.setClickable(true);
        mToggleButtonGender.setClickable(true);
        
        mButtonEdit.setVisibility(View.INVISIBLE);
        mButtonDone.setVisibility(View.VISIBLE);
        mButtonCamera.setEnabled(true);
    }
    
    public void buttonDonePressed(View view)
    {
        // Only the name is copied from its view here. Birthday, weight, height, gender and photo
        // were already written into ADSettings by their own handlers.
        ADSettings.getInstance().setName(mTextViewName.getText().toString());
        
        mTextViewName.setEnabled(false);
        mTextViewBirthday.setClickable(false);
        mTextViewWeight.setClickable(false);
        mTextViewHeight.setClickable(false);
        mToggleButtonGender.setClickable(false);
        
        mButtonEdit.setVisibility(View.VISIBLE);
        mButtonDone.setVisibility(View.INVISIBLE);
        mButtonCamera.setEnabled(false);
        
        // This is the only save call in this activity, so values set through the dialogs are
        // persisted through this call.
        ADSettings.getInstance().save(this);
    }
    
    public void buttonCameraOnPressed(View view)
    {
        // openOptionsMenu triggers onPrepareOptionsMenu, which consumes this flag.
        mToOpenOptionsMenu = true;
        openOptionsMenu();
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
      // Returning false hides the menu, so the hardware menu key shows nothing unless the camera
      // button has just set the flag. The flag is cleared at once, making each press open the menu
      // a single time.
      if(mToOpenOptionsMenu)
      {
        mToOpenOptionsMenu = false;
        return true;
      }
      else
        return false;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Item ids 0 and 1 are the keys matched by the switch in onOptionsItemSelected.
        menu.add(Menu.NONE, 0, 0, getString(R.string.take_a_photo));
        menu.add(Menu.NONE, 1, 1, getString(R.string.pick_a_photo_from_camera_roll));
        return super.onCreateOptionsMenu(menu);
    }
        
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
      switch (item.getItemId())
      {
      case 0:
        {
            // Camera capture with no output URI; onActivityResult reads the returned bitmap from
            // the "data" extra.
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            startActivityForResult(getImageByCamera, IMAGE_CAPTURE_RESULT_CODE);
            break;
        }
      case 1:
        {
            // Gallery pick limited to images; onActivityResult receives a content Uri through
            // data.getData().
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult( intent , IMAGE_PICK_RESULT_CODE );
            break;
        }
      }
      return true;
    }
    
    private void loadData()
    {
        // Fills every field from ADSettings. A birthday of null and a weight or height of zero all
        // show as empty text rather than a default value.
        mTextViewAccount.setText(ADSettings.getInstance().getAccount());
        mTextViewName.setText(ADSettings.getInstance().getName());
        
        Date birthday = ADSettings.getInstance().getBirthday();
        if(birthday != null)
        {
            // Birthday is shown as year-month-day, the same pattern the birthday dialog uses when
            // it updates this field.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String displayTime = sdf.format(birthday);
            mTextViewBirthday.setText(displayTime);
        }
        else
            mTextViewBirthday.setText("");
        
        float weight = ADSettings.getInstance().getWeight();
        if(weight != 0)
        {
            // Weight is rounded to a whole number, with the unit label chosen by the distance
            // unit; for example, 72.6 in Km mode shows as 73 followed by the kgs string.
            String strWeight = String.format("%d %s", Math.round(weight), 
                ADSettings.getInstance().getDistanceUnit() == ADDistanceUnit.Km ? getString(R.string.kgs) : getString(R.string.lbs));
            mTextViewWeight.setText(strWeight);
        }
        else
            mTextViewWeight.setText("");
        
        mToggleButtonGender.setChecked(ADSettings.getInstance().getGender() == 1);
        setGenderShow(ADSettings.getInstance().getGender() == 1);
        
        float height = ADSettings.getInstance().getHeight();
        if(height != 0)
        {
            // In Km mode height is a centimetre value. Otherwise it is a fractional number of
            // feet.
            if(ADSettings.getInstance().getDistanceUnit() == ADDistanceUnit.Km)
            {
                String strHeight = String.format("%d " + getString(R.string.cm) + ".", Math.round(height));
                mTextViewHeight.setText(strHeight);
            }
            else
            {
                // Worked example: 5.8333 feet gives feet 5 and inch round(0.8333 × 12) = 10,
                // displayed as 5'10".
                int feet = (int)height;
                int inch = Math.round((height - feet) * 12);
                String strHeight = String.format("%d'%d\"", feet, inch);
                mTextViewHeight.setText(strHeight);
            }
        }
        else
            mTextViewHeight.setText("");
        
        mTextViewAge.setText(ADSettings.getInstance().getAgeString());
        
        Bitmap bitmap = ADSettings.getInstance().getPhoto();
        if(bitmap != null)
        {
            // The stored photo is copied into a new ARGB_8888 bitmap by drawing it onto a canvas.
            // The ImageView therefore holds its own copy, and a later recycle of the displayed
            // bitmap in onActivityResult acts on this copy, not on the bitmap getPhoto returned.
            WeakReference<Bitmap> mutableBitmap = new WeakReference<Bitmap>(Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888));
            
            Canvas canvas = new Canvas(mutableBitmap.get()); 
            canvas.drawBitmap(bitmap, 0, 0, null); 
            
            mImageViewPhoto.setImageBitmap(mutableBitmap.get());
        }
        else
            mImageViewPhoto.setImageBitmap(null);        
    }
    
    private void setGenderShow(boolean isMale)
    {
        // Shows the female label when isMale is false and the male label otherwise, so exactly one
        // label is visible at a time.
        if (!isMale)
		{
            mToggleButtonFemale.setVisibility(View.VISIBLE);
			mToggleButtonMale.setVisibility(View.INVISIBLE);
		}
		else 
		{
            mToggleButtonMale.setVisibility(View.VISIBLE);
			mToggleButtonFemale.setVisibility(View.INVISIBLE);
		}        
    }
    
    public void buttonBackOnPressed(View view)
    {
        onBackPressed();
    }
        
    @Override 
    public void onBackPressed() 
    {
        // ADSettings is reloaded before leaving. The main activity is then started on tab index 2,
        // and this screen finishes instead of popping back.
        ADSettings.getInstance().load();
        Intent intent = new Intent(this, ADMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("tabIndex", 2);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }
    
    public void textViewBirthdayContextOnPressed(View view)    
    {
        // Builds a three-wheel date picker. The year wheel index is the year minus 1900, the month
        // index is the zero-based Calendar month, and the day index is the day minus 1.
        final Dialog dialog = new Dialog(this, R.style.DialogStyle);
        dialog.setContentView(R.layout.dialog_with_three_wheel);
        
        final WheelView yearWheel = (WheelView) dialog.findViewById(R.id.wheelView1);
        final Calendar calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR);
        // The year list runs from 1900 to the current year, so no future year can be picked.
        NumericWheelAdapter numericWheelAdapterYear = new NumericWheelAdapter(this, 1900, year, "%d");
        numericWheelAdapterYear.setItemResource(R.layout.wheel_item);
        numericWheelAdapterYear.setItemTextResource(R.id.text);
        yearWheel.setViewAdapter(numericWheelAdapterYear);
        yearWheel.setCyclic(false);
        
        final WheelView monthWheel = (WheelView) dialog.findViewById(R.id.wheelView2);
        // The month and day wheels start with full ranges of 1–12 and 1–31. The change listener
        // narrows them once the year or month moves.
        NumericWheelAdapter numericWheelAdapterMonth = new NumericWheelAdapter(this, 1, 12, "%d");
        numericWheelAdapterMonth.setItemResource(R.layout.wheel_item);
        numericWheelAdapterMonth.setItemTextResource(R.id.text);
        monthWheel.setViewAdapter(numericWheelAdapterMonth);
        monthWheel.setCyclic(false);
        
        final WheelView dayWheel = (WheelView) dialog.findViewById(R.id.wheelView3);
        NumericWheelAdapter numericWheelAdapteDayOfMonth = new NumericWheelAdapter(this, 1, 31, "%d");
        numericWheelAdapteDayOfMonth.setItemResource(R.layout.wheel_item);
        numericWheelAdapteDayOfMonth.setItemTextResource(R.id.text);
        dayWheel.setViewAdapter(numericWheelAdapteDayOfMonth);
        dayWheel.setCyclic(false);
        
        // Shared by the year and month wheels to keep the month and day ranges valid and to block
        // dates after today.
        OnWheelChangedListener onWheelChangedListener = new OnWheelChangedListener() 
        {
        	@Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) 
        	{
        	    // The shared calendar is reset to now on each call, because later lines and the OK
        	    // handler set it to other dates.
        	    calendar.setTime(new Date());
        	    
        	    int nowYear = calendar.get(Calendar.YEAR);
                int nowMonth = calendar.get(Calendar.MONTH);
                int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
                
                if(wheel == yearWheel)
                {
                    // -1 means the month list does not need to change
                    int lastcurrentMonth = -1;
                    // Moving onto the current year caps months at the current month; for example,
                    // in May nowMonth is 4, so months run 1–5. Moving off the current year
                    // restores 12. Any other year change leaves the month list alone.
                    if(nowYear == (newValue + 1900))
                        lastcurrentMonth = 1 + nowMonth;
                    else if(nowYear == (oldValue + 1900))
                        lastcurrentMonth = 12;
                    
                    if(lastcurrentMonth != -1)
                    {
                        // The month selection is read before the adapter is replaced, then clamped
                        // to the last allowed index if it now lies beyond the shorter list.
                        int currentMonth = monthWheel.getCurrentItem();
                        NumericWheelAdapter numericWheelAdapterMonth = new NumericWheelAdapter(ADProfileActivity.this, 1, lastcurrentMonth, "%d");
                        numericWheelAdapterMonth.setItemResource(R.layout.wheel_item);
                        numericWheelAdapterMonth.setItemTextResource(R.id.text);
                        monthWheel.setViewAdapter(numericWheelAdapterMonth);
                        monthWheel.setCyclic(false);
                        if(currentMonth >= lastcurrentMonth)
                            monthWheel.setCurrentItem(lastcurrentMonth - 1);
                    }
                }
                
                // The day range is recomputed on every year or month change, even when the month
                // list kept its range.
                int currentDayOfMonth = dayWheel.getCurrentItem();
                
                int lastcurrentDayOfMonth;
                // The current month of the current year is capped at today's day. Any other month
                // uses its real length, for example February 2000 gives 29 and February 1900 gives
                // 28.
                if(nowYear == (1900 + yearWheel.getCurrentItem()) && nowMonth == monthWheel.getCurrentItem())
                    lastcurrentDayOfMonth = nowDay;
                else
                {
                    // Day 1 is set so that the month does not roll over when asking for its
                    // maximum day.
                    calendar.set(1900 + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
                    lastcurrentDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                }
                
                // The day adapter is rebuilt to exactly the allowed count, and the selected day is
                // clamped; for example, day index 30 (31st) moving into April becomes index 29,
                // the 30th.
                NumericWheelAdapter numericWheelAdapteDayOfMonth = new NumericWheelAdapter(ADProfileActivity.this, 1, lastcurrentDayOfMonth, "%d");
                numericWheelAdapteDayOfMonth.setItemResource(R.layout.wheel_item);
                numericWheelAdapteDayOfMonth.setItemTextResource(R.id.text);
                dayWheel.setViewAdapter(numericWheelAdapteDayOfMonth);
                // After the first change the day wheel wraps around, unlike its initial non-cyclic
                // setup.
                dayWheel.setCyclic(true);
                if(currentDayOfMonth >= lastcurrentDayOfMonth)
                    dayWheel.setCurrentItem(lastcurrentDayOfMonth - 1);
            }
        };
        
        // The day wheel has no listener, because the day alone never changes the valid ranges.
        yearWheel.addChangingListener(onWheelChangedListener);
        monthWheel.addChangingListener(onWheelChangedListener);
        
        View v = dialog.findViewById(R.id.buttonOk);
        v.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
                // Wheel indexes are turned back into a date: 1900 plus the year index, the month
                // index as the zero-based Calendar month, and the day index plus 1.
                calendar.set(1900 + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), dayWheel.getCurrentItem() + 1);
                Date birthday = calendar.getTime();
                // The birthday is written to ADSettings at once, and the age text is refreshed
                // from it.
                ADSettings.getInstance().setBirthday(birthday);
                
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String displayTime = sdf.format(birthday);
                mTextViewBirthday.setText(displayTime);
                mTextViewAge.setText(ADSettings.getInstance().getAgeString());
                
                dialog.dismiss();
            }
        });
        
        v = dialog.findViewById(R.id.buttonCancel);
        v.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
                dialog.dismiss();
            }
        });
        
        // Without a stored birthday the wheels start on today's date.
        Date date = ADSettings.getInstance().getBirthday();
        if(date == null)
            date = new Date();
        calendar.setTime(date);
        int birthYear = calendar.get(Calendar.YEAR);
        int birthMonth = calendar.get(Calendar.MONTH);
        int birthDay = calendar.get(Calendar.DAY_OF_MONTH);
        
        // Initial positions use the same index mapping as the OK handler, so opening the dialog
        // and pressing OK gives back the same date.
        yearWheel.setCurrentItem(birthYear - 1900);
        monthWheel.setCurrentItem(birthMonth);
        dayWheel.setCurrentItem(birthDay - 1);
        
        dialog.show();
    }

    public void textViewWeightContextOnPressed(View view)    
    {
        final Dialog dialog = new Dialog(this, R.style.DialogStyle);
        dialog.setContentView(R.layout.dialog_with_wheel);
        
        // The single wheel index is the weight minus min, where min is 20 for kilograms (20–150)
        // and 43 for pounds (43–331).
        final WheelView wv = (WheelView) dialog.findViewById(R.id.wheelView);
        NumericWheelAdapter numericWheelAdapter;
        int min;
        if(ADSettings.getInstance().getDistanceUnit() == ADDistanceUnit.Km)
        {
            min = 20;
            numericWheelAdapter = new NumericWheelAdapter(this, 20, 150, "%d " + getString(R.string.kgs));
        }
        else
        {
            min = 43;
            numericWheelAdapter = new NumericWheelAdapter(this, 43, 331, "%d " + getString(R.string.lbs));
        }
        numericWheelAdapter.setItemResource(R.layout.wheel_item);
        numericWheelAdapter.setItemTextResource(R.id.text);
        wv.setViewAdapter(numericWheelAdapter);
        // For example, a stored 72.4 kg rounds to 72 and selects index 52. A stored zero weight
        // gives a negative index.
        wv.setCurrentItem(Math.round(ADSettings.getInstance().getWeight()) - min);
        wv.setCyclic(false);
        
        View v = dialog.findViewById(R.id.buttonOk);
        // Copied into a final local so that the OK listener can read it.
        final int minWeight = min;
        v.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
                // Index 52 in Km mode gives 72. The weight is stored as a whole number in the
                // current unit.
                float weight = (float)(wv.getCurrentItem()) + minWeight;
                
                ADSettings.getInstance().setWeight(weight);
                
                String strWeight = String.format("%d %s", Math.round(weight), 
                                                 ADSettings.getInstance().getDistanceUnit() == ADDistanceUnit.Km ? getString(R.string.kgs) : getString(R.string.lbs));
                mTextViewWeight.setText(strWeight);
                
                dialog.dismiss();
            }
        });
        
        v = dialog.findViewById(R.id.buttonCancel);
        v.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    
    /**
     * Wheel adapter whose labels are built once from the distance unit at construction. In Km mode
     * it has 101 entries, 100 to 200 cm. Otherwise it has 41 entries covering 39 to 79 inches,
     * each index being one inch.
     */
    private class HeightAdapter extends AbstractWheelTextAdapter
    {
        /**
         * Label strings indexed by wheel position. Their order must match the index arithmetic in
         * textViewHeightContextOnPressed.
         */
        private List<String> mItemTexts = new ArrayList<String>();
        
        public HeightAdapter(Context context)
        {
            super(context, R.layout.wheel_item, NO_RESOURCE);
            setItemTextResource(R.id.text);
            
            // Metric entry i sits at index i − 100, for example 175 cm at index 75.
            if(ADSettings.getInstance().getDistanceUnit() == ADDistanceUnit.Km)
            {
                for(int i = 100; i <= 200; i++)
                {
                    String str = String.format("%d " + getString(R.string.cm), i);
                    mItemTexts.add(str);
                }
            }
            else
            {
                // Imperial list runs from 3'3" to 6'7"
                for(int feet = 3; feet <= 6; feet++)
                {
                    int inch = 0;
                    // Only the first foot starts at 3 inches, giving 9 entries for 3 feet, 12 each
                    // for 4 and 5 feet, and 8 for 6 feet.
                    if(feet == 3)
                        inch = 3;
                    
                    for(; inch < 12; inch++)
                    {
                        String str = String.format("%d'%d\"", feet, inch);
                        mItemTexts.add(str);
                        // The break comes after the 6'7" label is added, so that label is the last
                        // of the 41.
                        if(feet == 6 && inch >= 7)
                            break;
                    }
                }
            }
        }
        
        /**
         * Count and text both come from mItemTexts, so the wheel range always equals the number of
         * labels built.
         */
        @Override
        public int getItemsCount() 
        {
            return mItemTexts.size();
        }
        
        @Override
        protected CharSequence getItemText(int index) 
        {
            return mItemTexts.get(index);
        }
    }
    
    public void textViewHeightContextOnPressed(View view)    
    {
        final Dialog dialog = new Dialog(this, R.style.DialogStyle);
        dialog.setContentView(R.layout.dialog_with_wheel);
        
        final WheelView wv = (WheelView) dialog.findViewById(R.id.wheelView);
        // A new adapter is built on each open, so a change of distance unit between openings is
        // picked up.
        wv.setViewAdapter(new HeightAdapter(this));
        
        float height = ADSettings.getInstance().getHeight();
        int currentItem;
        // In Km mode the index is the whole centimetres minus 100; for example, 175.0 gives 75.
        if(ADSettings.getInstance().getDistanceUnit() == ADDistanceUnit.Km)
            currentItem = (int)height - 100;
        else
        {
            // Imperial height is stored in feet; the list starts at 39 inches
            float min = 39.0f;
            // For example, 5.8333 feet is 70 inches, giving index round(70 − 39) = 31.
            currentItem = Math.round(12.0f * height - min);
        }
        
        wv.setCurrentItem(currentItem);
        wv.setCyclic(false);
        
        View v = dialog.findViewById(R.id.buttonOk);
        v.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
                // The index is turned back with the same offsets used to open the dialog: plus 100
                // cm, or plus 39 inches.
                int currentItem = wv.getCurrentItem();
                float height;
                if(ADSettings.getInstance().getDistanceUnit() == ADDistanceUnit.Km)
                {
                    height = currentItem + 100;
                    String str = String.format("%d " + getString(R.string.cm) + ".", Math.round(height));
                    mTextViewHeight.setText(str);
                }
                else
                {
                    // Index 31 gives 70 inches, stored as 70 / 12 = 5.8333 feet and shown as
                    // 5'10".
                    int min = 39;
                    int totalInches = min + currentItem;
                    // Imperial height is stored as fractional feet, the form loadData and the
                    // dialog opener expect.
                    height = totalInches / 12.0f;
                    int feet = totalInches / 12;
                    int inch = Math.round((height - feet) * 12);
                    String str = String.format("%d'%d\"", feet, inch);
                    mTextViewHeight.setText(str);
                }
                
                ADSettings.getInstance().setHeight(height);
                
                dialog.dismiss();
            }
        });
        
        v = dialog.findViewById(R.id.buttonCancel);
        v.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    
    /**
     * Scales a bitmap so its longer side equals maxSize, keeping the aspect ratio, and returns the
     * input itself when neither side is over maxSize.
     */
    private Bitmap getBitmapWithMaxSize(Bitmap theBitmap, int maxSize)
    {
        Bitmap result = null;
        
        int bmpHeight = theBitmap.getHeight();
        int bmpWidth = theBitmap.getWidth();
        
        // The longer side is set to maxSize, and the shorter one is scaled by the same factor and
        // truncated. With maxSize 447, a 1000 × 600 image has width 1000 as its longer side, so it
        // becomes 447 × 268.
        if(bmpHeight > maxSize || bmpWidth > maxSize)
        {
            float scale;
            if(bmpHeight > bmpWidth)
            {
                bmpHeight = maxSize;
                scale = (float)bmpHeight / theBitmap.getHeight();
                bmpWidth = (int)(bmpWidth * scale);
            }
            else
            {
                bmpWidth = maxSize;
                scale = (float)bmpWidth / theBitmap.getWidth();
                bmpHeight = (int)(bmpHeight * scale);
            }
            
            result = Bitmap.createScaledBitmap(theBitmap, bmpWidth, bmpHeight, false);
        }
        
        // No scaling was needed, so the caller gets the same Bitmap object back.
        if(result == null)
            result = theBitmap;
        
        return result;
    }
    
    /**
     * Loads an image from a content Uri in two passes: a bounds-only decode to read its size, then
     * a power-of-two subsampled decode. The result is rotated by the MediaStore orientation. It
     * returns null if the Uri cannot be opened.
     */
    private Bitmap getBitmapWithMaxSize(Uri contentUri, int maxSize)
    {
        Bitmap bitmap = null;
        
        try 
        {
            InputStream input = getContentResolver().openInputStream(contentUri);
            
            // With inJustDecodeBounds set, decodeStream allocates no pixels and returns null,
            // filling only outWidth and outHeight. The stream is then closed and opened again for
            // the real decode.
            BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
            onlyBoundsOptions.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
            input.close();
            
            int originalHeight = onlyBoundsOptions.outHeight;
            int originalWidth = onlyBoundsOptions.outWidth;
            
            // A sample size of 1 decodes at full size when the image already fits.
            int resizeScale = 1;
            if(originalHeight > maxSize || originalWidth > maxSize)
            {
                // tn is log2 of the original side over maxSize, rounded to the nearest whole
                // number. For a 3000-pixel side and 447, log2(6.71) ≈ 2.75 gives tn 3 and
                // inSampleSize 8, a 375-pixel side. For a 600-pixel side, tn rounds to 0 and the
                // image stays at 600, so the result is only roughly maxSize.
                int tn = (int)Math.round(Math.log((double)maxSize / Math.max(originalHeight, originalWidth)) / Math.log(0.5));
                resizeScale = (int)Math.pow(2, tn);
            }
            
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = resizeScale;
            input = getContentResolver().openInputStream(contentUri);
            bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
            input.close();
            
            // The rotation in degrees comes from the MediaStore ORIENTATION column of the Uri. It
            // stays 0 when there is no cursor, no row or no such column.
            String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
            CursorLoader loader= new CursorLoader(this, contentUri, orientationColumn, null, null, null);
  
            Cursor cur = loader.loadInBackground();
            int orientation = 0;
            // loadInBackground runs the query on the calling thread here. The cursor is closed
            // whether or not a value was read.
            if(cur != null && cur.moveToFirst() && cur.getColumnIndex(orientationColumn[0]) >= 0)
                orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));  
            if(cur != null)
                cur.close();
            
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            
            // Rotation by the stored degrees is applied with filtering; with 0 degrees the bitmap
            // keeps its size.
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,  matrix,  true);
        } 
        catch (FileNotFoundException e) 
        {
            // Open or close failures are only logged, and whatever bitmap was decoded so far,
            // possibly null, is returned.
            e.printStackTrace();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
        
        return bitmap;
    }
    
    /**
     * Handles the two photo sources and the MapMyFitness OAuth result. Each photo path shrinks the
     * image to at most about 447 pixels, copies it into a mutable ARGB_8888 bitmap, swaps it into
     * the ImageView and stores it in ADSettings.
     */
    @Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {    
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
          case IMAGE_PICK_RESULT_CODE:
          {
            if ( resultCode == RESULT_OK ) 
            {
                  Uri uri = data.getData(); 
                  // Null means the Uri could not be read, and the result is then ignored.
                  Bitmap bitmap = getBitmapWithMaxSize(uri, 447);
                  if(bitmap == null)
                      break;
                  
                  // The copy is drawn before the old image is recycled, so a failure leaves the
                  // current photo on screen.
                  WeakReference<Bitmap> mutableBitmap = new WeakReference<Bitmap>(Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888));
                  
                  Canvas canvas = new Canvas(mutableBitmap.get()); 
                  canvas.drawBitmap(bitmap, 0, 0, null); 
                  // The ImageView's previous bitmap is recycled before the new one is set, freeing
                  // its pixels. The cast assumes the view holds a BitmapDrawable.
                  Drawable oldImage = mImageViewPhoto.getDrawable();
                  if(oldImage != null)
                  {
                      Bitmap oldBitmap = ((BitmapDrawable)oldImage).getBitmap();
                      if(oldBitmap != null)
                          oldBitmap.recycle();
                  }
                  mImageViewPhoto.setImageBitmap(mutableBitmap.get());
                  
                  ADSettings.getInstance().setPhoto(mutableBitmap.get());
            }
          }
          break;
          case IMAGE_CAPTURE_RESULT_CODE:
          {
            if ( resultCode == RESULT_OK ) 
            {
                  Bundle bundle = data.getExtras();
                  // The camera returns its image in the "data" extra, which can be null. Only a
                  // non-null bitmap is used.
                  Bitmap bitmap = bundle.getParcelable("data");
                  if(bitmap != null)
                  {
                      // The exact scaler is used here, not the subsampling one, since the bitmap
                      // is already in memory.
                      bitmap = getBitmapWithMaxSize(bitmap, 447);
                      
                      WeakReference<Bitmap> mutableBitmap = new WeakReference<Bitmap>(Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888));
                      
                      Canvas canvas = new Canvas(mutableBitmap.get()); 
                      canvas.drawBitmap(bitmap, 0, 0, null); 
                      Drawable oldImage = mImageViewPhoto.getDrawable();
                      if(oldImage != null)
                      {
                          Bitmap oldBitmap = ((BitmapDrawable)oldImage).getBitmap();
                          if(oldBitmap != null)
                              oldBitmap.recycle();
                      }
                      mImageViewPhoto.setImageBitmap(mutableBitmap.get());
                      
                      ADSettings.getInstance().setPhoto(mutableBitmap.get());
                  }
            }
          }
          break;
          // RESULT_OK means the user is now logged in, so only the icon image is refreshed. Result
          // code 2 carries an "errorCode" extra, defaulting to 0, that is shown in an alert. Other
          // codes do nothing.
          case REQUEST_OAUTH:
            if (resultCode == RESULT_OK) {
                mmfUserLogged();
                break;
            } else if (resultCode == 2) {
                // The error number is formatted into the login_error_msg string resource.
                int error = data.getIntExtra("errorCode", 0);
                userLoginError(getString(R.string.login_error_msg, error));
            }

          default:
          break;
        }
    }
    
   /**
    * Reacts to headset plug broadcasts, which are received only in wired mode. It starts or stops
    * the wired link only when the controller is in service state 2 or 5 and still in wired mode.
    */
   private final BroadcastReceiver mReceiver = new BroadcastReceiver()
   {
       @Override
        public void onReceive(Context context, Intent intent) 
        {    
           String action = intent.getAction();
           if(Intent.ACTION_HEADSET_PLUG.equals(action))
           {
               // service states 2 and 5 are the ones in which the wired link is in use
               if(ADSpinningBikeController.getInstance().getServiceState() == 2 || ADSpinningBikeController.getInstance().getServiceState() == 5)
               {
                   if(ADSpinningBikeController.getInstance().isComWire())
                   {
                       // The broadcast's "state" extra is 1 when a plug is inserted and 0 when
                       // removed; a missing extra counts as removed.
                       if(intent.getIntExtra("state", 0) == 1)
                           ADSpinningBikeController.getInstance().startComwireComm(); // 啟動連接
                       else
                           ADSpinningBikeController.getInstance().stopComwireComm(); // 停止連接
                   }
               }
           }
       }
   };
   
   /**
    * Toggles MapMyFitness login. A logged-out user starts the OAuth flow, whose result comes back
    * to onActivityResult as REQUEST_OAUTH. A logged-in user is logged out at once, and the icon
    * image is refreshed.
    */
   public void mmfBtnPressed(View view){
       
       if (!Mmdk.isUserLoggedIn()) {
           
           // A false return means the login flow could not start, so the error is shown at once
           // and no activity result follows.
           if (!Mmdk.loginUser(REQUEST_OAUTH, this)) {
               userLoginError(getString(R.string.login_error_fail));
           }
           
       } else {
           Mmdk.logoutUser();
           mmfUserLogged();
       }
       
   }
   
   /**
    * Only the icon image follows the MapMyFitness login state; whether the icon is enabled is set
    * separately from the ADSession state.
    */
   private void mmfUserLogged() {

       if (!Mmdk.isUserLoggedIn()) {
           mMMFIcon.setImageResource(R.drawable.profile_mmf);
       } else {
           mMMFIcon.setImageResource(R.drawable.profile_mmf_authed);
       }
       
   }
   
   /**
    * Shows msg in a titled alert whose OK button only closes it.
    */
   private void userLoginError(String msg) {

       DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int whichButton) {
           }
       };

       AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
       alertDialog.setTitle(R.string.login_error).setMessage(msg)
               .setNeutralButton(R.string.ok, okListener).create().show();

   }
    
}
