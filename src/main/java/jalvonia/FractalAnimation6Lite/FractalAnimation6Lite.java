/*
 * Runs the main screen: it hosts a fractalView, builds its menus and dialogs in code, and keeps
 * its parameters in a private file. onCreate picks English or Japanese labels, reads the screen
 * size, builds the view, restores saved values through loadSettings and creates the animation
 * timer, which onResume starts and onPause cancels. The settings dialog shows each parameter on a
 * seek bar as its value minus a per-index minimum. updateControls fills the controls from the
 * view, and readControls, called by ApplyListener, writes them back. saveSettings and loadSettings
 * share one fixed order of ints, so the two must change together.
 */
package jalvonia.FractalAnimation6Lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Locale;

public class FractalAnimation6Lite extends Activity {
	/**
	 * Shared with the listener classes, which reach it through the activity; panImage, the dialogs
	 * and the settings file all read and write its fields directly.
	 */
	fractalView view;
	public int screenWidth;
	public int screenHeight;
    /**
     * Bounds of the area the image is panned within; panImage keeps offset plus scaled size inside
     * this 640 by 480 box.
     */
    int designWidth = 640;
    int designHeight = 480;
    
    // UI
    private String settingsTitle;
    private String helpTitle;
    private String puzzleTitle;
    private String exitTitle;
    private String shuffleTimesTitle;
    
    private LinearLayout rootLayout;
    private LinearLayout[] rowLayouts;
    private ScrollView scrollView;
    
    private RadioGroup directionGroup;
    private TextView directionLabel;
    private RadioButton[] directionButtons;
    
    private TextView[] labelViews;
    private Button[] dialogButtons;
    private CheckBox[] checkBoxes; 
    
    /**
     * The settings dialog has 19 rows: 2 for the direction picker, 14 for seven label and seek bar
     * pairs, 2 for check boxes and 1 for the buttons.
     */
    private static final int rowCount = 19;
    
    /**
     * Indexed like seekBars. A seek bar runs from 0 to max minus min, and the real value is
     * progress plus min; for example, index 0 gives a bar of 0 to 985 for 15 to 1000.
     */
    private int[] maxValues = new int[]{1000, 13, 100, 100, 100, 100, 100};
    private int[] minValues = new int[]{15, 3, 1, 0, 0, 0, 0};
    SeekBar[] seekBars;
    
    /**
     * Flags stored as 0 or 1; loadSettings rejects any other value and readControls only ever
     * writes 0 or 1.
     */
    int colorByTap = 1;
    int autoColor = 1;
    
    /**
     * Indices 0 to 6 label the seek bars in order; index 7 labels the direction radio group
     * instead. onCreate overwrites every entry for the current language.
     */
    private String[] seekBarLabels = new String[]{"Reflesh interval", "Movement", "Change color interval", "Change color left bound", "Change color right bound", "Change color upper bound", "Change color lower bound", 
    		"Direction of image"};
    private String[] checkBoxLabels = new String[]{"Change color by tap", "Auto change color"};
    private String[] dialogButtonLabels = new String[]{"OK", "Cancel"};
    /**
     * Index i matches board code i used by saveSettings and loadSettings, with index 0 meaning no
     * puzzle.
     */
    private String[] shuffleOptions = new String[]{"None", "2*3",  "3*3 not available", "3*4 not available", "4*4 not available", "4*5 not available"};
    
    /**
     * Bundle key under which the help activity gets the language: 1 for Japanese, 0 otherwise.
     */
    public static String paramSetKey = "param_set";
    
    boolean japanese;
    
    /**
     * Multiplies the trackball's relative movement before panning, so a movement of 1.0 pans 60
     * design pixels.
     */
    private int trackballScale = 60;
    
    /**
     * Raw values from the last loadSettings call, kept even when validation rejects them.
     */
    private AnimationSettings settings;
    
    // create options menu
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The items appear in the order they are added, so Puzzle comes first although its id is
    	// 4; the ids are what onMenuItemSelected switches on.
    	menu.add(Menu.NONE, 4, Menu.NONE, puzzleTitle);
    	menu.add(Menu.NONE, 1, Menu.NONE, settingsTitle);
    	menu.add(Menu.NONE, 3, Menu.NONE, helpTitle);
    	menu.add(Menu.NONE, 5, Menu.NONE, "Copyright");
    	menu.add(Menu.NONE, 101, Menu.NONE, exitTitle);
    	return (super.onCreateOptionsMenu(menu));
    }

    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
        case 4:
        	showShuffleDialog();
        	return true;
        // The settings dialog is rebuilt from scratch on each opening, so the control arrays
        // always belong to the dialog most recently shown.
        case 1:
        	// Create dialog to set parameters 
        	AlertDialog dialog = new AlertDialog.Builder(this).create();

        	// Create layout
        	rootLayout = new LinearLayout(this);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setGravity(Gravity.CENTER);
            // Taller screens get 3 pixels of vertical padding per row instead of 1, which matters
            // because the dialog stacks 19 rows.
            int heightMargin = 1;
            if (screenHeight > 400) heightMargin = 3;
            rootLayout.setPadding(10, heightMargin, 10, heightMargin);

            rowLayouts = new LinearLayout[rowCount];
            for (int i = 0; i < rowCount; i++) {
            	rowLayouts[i] = new LinearLayout(this);
            	rowLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            	rowLayouts[i].setPadding(10, heightMargin, 10, heightMargin);
            	rowLayouts[i].setGravity(Gravity.CENTER);
            	rootLayout.addView(rowLayouts[i]);
            }
            
            // Create controls
            directionLabel = new TextView(this);
            directionLabel.setText(seekBarLabels[7]);
            directionGroup = new RadioGroup(this);
            directionGroup.setOrientation(LinearLayout.HORIZONTAL);
            // Ids 10 to 13 let readControls turn the checked button back into mirrorIndex 0 to 3
            // by subtracting 10.
            directionButtons = new RadioButton[4];
            for (int i = 0; i < 4; i++) {
            	directionButtons[i] = new RadioButton(this);
            	directionGroup.addView(directionButtons[i]);
            	directionButtons[i].setPadding(0, 0, 8, 0);
            	directionButtons[i].setId(i + 10);
            	// The blank text keeps a clickable area; the image for each direction comes from
            	// the background set below.
            	directionButtons[i].setText("    ");
            	if (i == 0) directionButtons[i].setChecked(true);
            	else directionButtons[i].setChecked(false);
            }
            directionButtons[0].setBackgroundResource(R.drawable.drct0);
            directionButtons[1].setBackgroundResource(R.drawable.drct1);
            directionButtons[2].setBackgroundResource(R.drawable.drct2);
            directionButtons[3].setBackgroundResource(R.drawable.drct3);
            
            dialogButtons = new Button[2];
            for (int i = 0; i < 2; i++) {
            	dialogButtons[i] = new Button(this);
            	dialogButtons[i].setWidth(screenWidth / 3);
            	dialogButtons[i].setText(dialogButtonLabels[i]);
            }

            // Seven labels and bars, one per entry of minValues and maxValues.
            labelViews = new TextView[7];
            seekBars = new SeekBar[7];
            checkBoxes = new CheckBox[2];
            
            // Place controls 
            int checkBoxIndex = 0;
            int labelIndex = 0;
            int seekBarIndex = 0;
        	// Row 2 gets label 0 and row 3 bar 0, up to row 16 with label 6 and row 17 with bar 6;
        	// even rows take labels and odd rows take bars.
        	for (int i = 0; i < rowCount; i++) {
        		if (i < 2) {
        			if (i == 0) rowLayouts[i].addView(directionLabel, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        			else if(i == 1) rowLayouts[i].addView(directionGroup);
        		} else if (i == 6 || i == 7) {
        			checkBoxes[checkBoxIndex] = new CheckBox(this);
        			checkBoxes[checkBoxIndex].setMinimumWidth(screenWidth / 2);
        			checkBoxes[checkBoxIndex].setText(checkBoxLabels[checkBoxIndex]);
        			rowLayouts[i].addView(checkBoxes[checkBoxIndex], LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        			checkBoxIndex++;
        		} else if (i == rowCount - 1) {
            		for (int j = 0; j < 2; j++) {
            			rowLayouts[i].addView(dialogButtons[j], LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            		}
        		} else {
        			// Rows 6 and 7 are skipped here, so the labels and seek bars stay paired.
        			// The label index matches the seek bar index.
        			if ((i & 1) == 0) {
        				labelViews[labelIndex] = new TextView(this);
                		labelViews[labelIndex].setText(seekBarLabels[labelIndex]);
                		rowLayouts[i].addView(labelViews[labelIndex], LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                		labelIndex++;
        			} else {
        				seekBars[seekBarIndex] = new SeekBar(this);
                		// Setting the max before updateControls runs matters, since a progress
                		// above the current max would be cut down to it.
                		seekBars[seekBarIndex].setMax(maxValues[seekBarIndex] - minValues[seekBarIndex]);
                		seekBars[seekBarIndex].setMinimumWidth(screenWidth / 2);
                		seekBars[seekBarIndex].setPadding(screenWidth / 4, 0, 0, 0);
                		rowLayouts[i].addView(seekBars[seekBarIndex], LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                		seekBarIndex++;
        			}
        		}
            }

        	// Set parameters obtained from main program to control 
            updateControls();
        	
            // Set listeners
            ApplyListener applyListener = new ApplyListener(this, dialog);
            CancelListener cancelListener = new CancelListener(dialog);
            dialogButtons[0].setOnClickListener(applyListener);
            dialogButtons[1].setOnClickListener(cancelListener);
            
            // The listeners are built with the activity, so they can reach seekBars, which holds
            // the bars of this dialog.
            SyncSlider4Listener sync4 = new SyncSlider4Listener(this);
            SyncSlider3Listener sync3 = new SyncSlider3Listener(this);
            SyncSlider6Listener sync6 = new SyncSlider6Listener(this);
            SyncSlider5Listener sync5 = new SyncSlider5Listener(this);
            
            // Bars 3 to 6 hold the color bounds minX, maxX, maxY and minY; each gets its own
            // listener object.
            seekBars[3].setOnSeekBarChangeListener(sync4);
            seekBars[4].setOnSeekBarChangeListener(sync3);
            seekBars[5].setOnSeekBarChangeListener(sync6);
            seekBars[6].setOnSeekBarChangeListener(sync5);
            
        	// A scroll view wraps the rows so the 19 rows can still be reached on short screens.
        	scrollView = new ScrollView(this);
        	scrollView.addView(rootLayout);
        	
        	dialog.setTitle(settingsTitle);
            dialog.setView(scrollView);
            dialog.show(); 
        	return true;
        case 3:
        	// Move to help activity
        	try {
        		// Settings are written before the help activity starts, so what is on file matches
        		// the screen if this activity is ended while help is open.
        		saveSettings();
            	// Help intent
            	Intent help = new Intent();
            	// The target class is named by string as the package of this class plus ".help",
            	// so it must be declared under that name.
            	help.setClassName(this.getPackageName(), this.getClass().getPackage().getName() + ".help");
            	Bundle settingBundle = new Bundle();
            	// Language setting
            	if (japanese) settingBundle.putInt(paramSetKey, 1);
            	else settingBundle.putInt(paramSetKey, 0);
            	help.putExtras(settingBundle);
            	startActivity(help);
            	return true;
        	} catch (Exception e) {
        		return true;
        	}
        case 5:
        	Button closeButton = new Button(this);
        	closeButton.setText("   OK   ");
        	AlertDialog.Builder rightsBuilder = new AlertDialog.Builder(this);
        	LinearLayout rightsRoot = new LinearLayout(this);
        	LinearLayout rowRightsRoot = new LinearLayout(this);
        	LinearLayout rowRightsChild = new LinearLayout(this);
        	TextView rightsLabel = new TextView(this);
        	rightsRoot.setOrientation(LinearLayout.VERTICAL);
        	rowRightsRoot.setOrientation(LinearLayout.HORIZONTAL);
        	rowRightsChild.setOrientation(LinearLayout.HORIZONTAL);
        	rowRightsRoot.addView(rightsLabel, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	rowRightsChild.addView(closeButton, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	// Both rows get a fixed height of 52 pixels.
        	rightsRoot.addView(rowRightsRoot, LinearLayout.LayoutParams.FILL_PARENT, 52);
        	rightsRoot.addView(rowRightsChild, LinearLayout.LayoutParams.FILL_PARENT, 52);
        	AlertDialog rightsDialog = rightsBuilder.create();
        	rightsDialog.setTitle("Copyright");
        	rightsDialog.setView(rightsRoot);
        	CloseDialogClickListener closeDialog = new CloseDialogClickListener(rightsDialog);
        	rightsLabel.setText("Copyright (C) 2010 Sample Works. All Rights Reserved.");
        	closeButton.setOnClickListener(closeDialog);
    		rightsDialog.show(); 
        	return true;
        case 101:
           	// Save setting parameters and finish
    		saveSettings();
    		System.exit(0);
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Only the default locale's language code is compared, so any Japanese locale, whatever
        // its region, picks the Japanese labels.
        String language = Locale.getDefault().getLanguage();
        if (Locale.JAPANESE.getLanguage().equals(language)) {
        	japanese = true;
        } else {
        	japanese = false;
        }
        
        if (japanese) {
        	settingsTitle = "設定";
            helpTitle = "ヘルプ";
            puzzleTitle = "パズル";
            exitTitle = "終了";
            shuffleTimesTitle = "シャッフル回数";
            seekBarLabels[0] = "描画間隔";
            seekBarLabels[1] = "最小動作";
            seekBarLabels[2] = "色変更　間隔";
            seekBarLabels[3] = "色変更 左端";
            seekBarLabels[4] = "色変更 右端";
            seekBarLabels[5] = "色変更 下端";
            seekBarLabels[6] = "色変更 上端";
            seekBarLabels[7] = "画像の向き";
            checkBoxLabels[0] = "タップで色変更";
            checkBoxLabels[1] = "色変更 自動";
        } else {
        	settingsTitle = "Setting";
            helpTitle = "Help";
            puzzleTitle = "Puzzle";
            exitTitle = "Exit";
            shuffleTimesTitle = "Shaffle times";
            seekBarLabels[0] = "Refresh interval";
            seekBarLabels[1] = "Minimum move";
            seekBarLabels[2] = "Change color interval";
            seekBarLabels[3] = "Change color left bound";
            seekBarLabels[4] = "Change color right bound";
            seekBarLabels[5] = "Change color lower bound";
            seekBarLabels[6] = "Change color upper bound";
            seekBarLabels[7] = "Direction of image";
            checkBoxLabels[0] = "Change color by tap";
            checkBoxLabels[1] = "Automatic change color";
        }
        
        // Screen size in pixels is taken once here and used later to size the dialog controls.
        Resources resourceSettings = getResources();
        screenHeight = resourceSettings.getDisplayMetrics().heightPixels;
        screenWidth = resourceSettings.getDisplayMetrics().widthPixels;
        // Initialize root layout
        rootLayout = new LinearLayout(this);

		// Create main view
		view = new fractalView(getApplication(), this);
		// Load settings
		loadSettings();
		// loadSettings runs before this, so the view's first frames already use the restored
		// parameters.
		setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Create animation timer; onResume starts it
		view.createAnimTimer();
	}
	
	/**
	 * Cancelling the timer here and starting it in onResume keeps drawing stopped while the
	 * activity is hidden; saving here keeps the file current whenever the activity leaves the
	 * screen.
	 */
	public void onPause() {
		super.onPause();
		// Pause drawing timer
		view.animTimer.cancel();
		// Save settings
		saveSettings();
	}
	
	public void onResume() {
		super.onResume();
		// Restart drawing timer
		view.animTimer.start();
	}
	
	/**
	 * The result of super.onKeyUp is ignored; only the four D-pad keys report the event as
	 * handled.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    super.onKeyUp(keyCode, event);
	    boolean returnValue = false;
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_DPAD_RIGHT:
	    	// Each D-pad press pans 60 design pixels; up is negative y because y grows downward.
	    	panImage(60, 0);
	    	returnValue = true;
	        break;
	    case KeyEvent.KEYCODE_DPAD_LEFT:
	    	panImage(-60, 0);
	    	returnValue = true;
	        break;
	    case KeyEvent.KEYCODE_DPAD_UP:
	    	panImage(0, -60);
	    	returnValue = true;
	        break;
	    case KeyEvent.KEYCODE_DPAD_DOWN:
	    	panImage(0, 60);
	    	returnValue = true;
	        break;
	    }
	    return returnValue;
	}
	
	public boolean onTrackballEvent(MotionEvent event) {
	    // Only move events pan; the trackball's x and y are relative movements, scaled up by
	    // trackballScale.
	    if (event.getAction() == MotionEvent.ACTION_MOVE) {
	    	panImage(event.getX() * trackballScale, event.getY() * trackballScale);
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Clamps each axis so the scaled image stays inside the design area. For example, offsetX 500,
	 * scaledWidth 100 and x 60 give 660, which is over 640, so offsetX becomes 540; offsetX 30
	 * with x -60 gives -30, so it becomes 0.
	 */
	private void panImage(float x, float y) {
		// The cast drops the fraction of trackball input, so a scaled movement below one pixel
		// does nothing.
		if (view.offsetX + (int)x < 0) view.offsetX = 0;
		else if (view.offsetX + view.scaledWidth + (int)x > designWidth) view.offsetX = designWidth - view.scaledWidth;
		else view.offsetX += (int)x;
		if (view.offsetY + (int)y < 0) view.offsetY = 0;
		else if (view.offsetY + view.scaledHeight + (int)y > designHeight) view.offsetY = designHeight - view.scaledHeight;
		else view.offsetY += (int)y;
	}
	
	/**
	 * Runs only after the settings dialog has built its controls. Any value out of range is first
	 * reset in the view to a default, so the controls and the view agree after this call.
	 */
	private void updateControls() {
        // An index outside 0 to 3 would match no radio button, so it falls back to the first
        // direction.
        if (view.mirrorIndex < 0 || view.mirrorIndex >= 4) view.mirrorIndex = 0;
		for (int i = 0; i < 4; i++) {
		    directionButtons[i].setChecked(i == view.mirrorIndex);
		}

		// For example, refreshMillis 70 sets progress 70 - 15 = 55 on a bar of 0 to 985.
		if (view.refreshMillis < minValues[0] || view.refreshMillis > maxValues[0]) {
			view.refreshMillis = 70;
			seekBars[0].setProgress(view.refreshMillis - minValues[0]);
		} else {
			seekBars[0].setProgress(view.refreshMillis - minValues[0]);
		}
		if (view.moveLimit < minValues[1] || view.moveLimit > maxValues[1]) {
			view.moveLimit = 7;
			seekBars[1].setProgress(view.moveLimit - minValues[1]);
		} else {
			seekBars[1].setProgress(view.moveLimit - minValues[1]);
		}
		
    	if (colorByTap == 0) checkBoxes[0].setChecked(false);
    	else checkBoxes[0].setChecked(true);
    	
    	if (autoColor == 0) checkBoxes[1].setChecked(false);
    	else checkBoxes[1].setChecked(true);
    	
		// The defaults below are 50 for the interval, 0 and 100 for the left and right bounds, 100
		// for maxY and 0 for minY.
		if (view.pan.frameCount < minValues[2] || view.pan.frameCount > maxValues[2]) {
			view.pan.frameCount = 50;
			seekBars[2].setProgress(view.pan.frameCount - minValues[2]);
		} else {
			seekBars[2].setProgress(view.pan.frameCount - minValues[2]);
		}
		if (view.pan.minX < minValues[3] || view.pan.minX > maxValues[3]) {
			view.pan.minX = 0;
			seekBars[3].setProgress(view.pan.minX - minValues[3]);
		} else {
			seekBars[3].setProgress(view.pan.minX - minValues[3]);
		}
		if (view.pan.maxX < minValues[4] || view.pan.maxX > maxValues[4]) {
			view.pan.maxX = 100;
			seekBars[4].setProgress(view.pan.maxX - minValues[4]);
		} else {
			seekBars[4].setProgress(view.pan.maxX - minValues[4]);
		}
		if (view.pan.maxY < minValues[5] || view.pan.maxY > maxValues[5]) {
			view.pan.maxY = 100;
			seekBars[5].setProgress(view.pan.maxY - minValues[5]);
		} else {
			seekBars[5].setProgress(view.pan.maxY - minValues[5]);
		}
		if (view.pan.minY < minValues[6] || view.pan.minY > maxValues[6]) {
			view.pan.minY = 0;
			seekBars[6].setProgress(view.pan.minY - minValues[6]);
		} else {
			seekBars[6].setProgress(view.pan.minY - minValues[6]);
		}
	}
	
	/**
	 * Writes 44 ints in a fixed order: the header idLimit, ten parameters, mirrorIndex, state,
	 * shuffleCount, a board code from 1 to 5, then 30 tile orders. loadSettings reads back the
	 * same order, and it only accepts the shuffle block when the header equals idLimit.
	 */
	private void saveSettings() {
		DataOutputStream dos = null;
		try {
			// MODE_PRIVATE replaces any earlier file, so each save leaves one full record.
			dos = new DataOutputStream(openFileOutput("svdata", MODE_PRIVATE));
			// idLimit is written as the header so loadSettings can tell this layout apart from
			// others.
			dos.writeInt(view.idLimit);
			dos.writeInt(view.refreshMillis);
			dos.writeInt(view.moveLimit);
			dos.writeInt(colorByTap);
			dos.writeInt(autoColor);

			dos.writeInt(view.pan.frameCount);
			dos.writeInt(view.pan.minX);
			dos.writeInt(view.pan.maxX);
			dos.writeInt(view.pan.maxY);
			dos.writeInt(view.pan.minY);
			dos.writeInt(view.mirrorIndex);
			
			// Save shuffling information
			dos.writeInt(view.state);
			dos.writeInt(view.shuffleCount);
			// The order block always takes 30 ints whatever the board, so the file length stays
			// fixed: a 2*3 board writes code 1, six tile orders and 24 zeros.
			int i;
			if (view.board == view.board2x3) {
				dos.writeInt(1);
				for (i = 0; i < 6; i++) dos.writeInt(view.board.shuffled[i].order);
				for (; i < 30; i++) dos.writeInt(0);
			} else if (view.board == view.board3x3) {
				dos.writeInt(2);
				for (i = 0; i < 9; i++) dos.writeInt(view.board.shuffled[i].order);
				for (; i < 30; i++) dos.writeInt(0);	
			} else if (view.board == view.board3x4) {
				dos.writeInt(3);
				for (i = 0; i < 12; i++) dos.writeInt(view.board.shuffled[i].order);
				for (; i < 30; i++) dos.writeInt(0);	
			} else if (view.board == view.board4x4) {
				dos.writeInt(4);
				for (i = 0; i < 16; i++) dos.writeInt(view.board.shuffled[i].order);
				for (; i < 30; i++) dos.writeInt(0);	
			} else {
				dos.writeInt(5);
				for (i = 0; i < 20; i++) dos.writeInt(view.board.shuffled[i].order);
				for (; i < 30; i++) dos.writeInt(0);
			}
			dos.close();
		} catch (Exception e) {
			try {
				if (dos != null) dos.close();
			} catch (IOException e2) {
			}
		}
	}
	
	/**
	 * Reads into a fresh AnimationSettings and copies to the view only when every field passes the
	 * checks, so a bad or partial file never changes a parameter. Any exception, such as a missing
	 * file or one too short, ends the method with the current values in place.
	 */
	private void loadSettings() {
		DataInputStream dis = null;
		settings = new AnimationSettings();
		try {
			dis = new DataInputStream(openFileInput("svdata"));
			settings.header = dis.readInt();
			settings.refreshMillis = dis.readInt();
			settings.moveLimit = dis.readInt();
			settings.colorByTap = dis.readInt();
			settings.autoColor = dis.readInt();

			settings.frameCount = dis.readInt();
			settings.minX = dis.readInt();
			settings.maxX = dis.readInt();
			settings.maxY = dis.readInt();
			settings.minY = dis.readInt();
			settings.mirrorIndex = dis.readInt();
			
			// The shuffle block is read only when the first int equals view.idLimit. Any other
			// header stops after the eleven settings ints, and settings.state keeps its default.
			if (settings.header == view.idLimit) {
				// Read shuffling information
				settings.state = dis.readInt();
				settings.shuffleCount = dis.readInt();
				settings.boardCode = dis.readInt();
				for (int i = 0; i < 30; i++) settings.orders[i] = dis.readInt();
			}
			
			boolean valid = false;
			// A header of idOffset is also accepted, but in that case the shuffle block was not
			// read above, so only the parameters are restored.
			if (settings.header == view.idLimit || settings.header == view.idOffset) {
				// The first two limits come from the view, while the others use the same minValues
				// and maxValues as the seek bars.
				if (settings.refreshMillis <= view.maxRefreshMillis && settings.refreshMillis >= view.minRefreshMillis) {
					if (settings.moveLimit <= view.maxMoveLimit && settings.moveLimit >= view.minMoveLimit) {
						if (settings.colorByTap == 0 || settings.colorByTap == 1) {
							if (settings.autoColor == 0 || settings.autoColor == 1) {
								if (settings.frameCount <= maxValues[2] && settings.frameCount >= minValues[2]) {
									if (settings.minX <= maxValues[3] && settings.minX >= minValues[3]) {
										if (settings.maxX <= maxValues[4] && settings.maxX >= minValues[4]) {
											if (settings.maxY <= maxValues[5] && settings.maxY >= minValues[5]) {
												if (settings.minY <= maxValues[6] && settings.minY >= minValues[6]) {
													// The bounds must also be ordered: a file with minX
													// 80 and maxX 20 fails here even though each value
													// is in range.
													if (settings.minX <= settings.maxX) {
														// The file holds maxY before minY, the other way
														// round from the horizontal pair.
														if (settings.maxY >= settings.minY) {
															if (settings.mirrorIndex >= 0 && settings.mirrorIndex <= 3) valid = true;
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			if (valid) {
				view.refreshMillis = settings.refreshMillis;
				view.moveLimit = settings.moveLimit;
				colorByTap = settings.colorByTap;
				autoColor = settings.autoColor;

				view.pan.frameCount = settings.frameCount;
				view.pan.minX = settings.minX;
				view.pan.maxX = settings.maxX;
				view.pan.maxY = settings.maxY;
				view.pan.minY = settings.minY;
				view.mirrorIndex = settings.mirrorIndex;
				
				// Mode 2 is loaded as mode 1 with the tiles in order
				if (settings.state == 2) {
					settings.state = 1;
					for (int i = 0; i < 30; i++) settings.orders[i] = i; 
				}

				// shuffleCount is copied whether or not a puzzle is active.
				view.shuffleCount = settings.shuffleCount;
				if (settings.state == 0) view.state = settings.state;
				else {
					view.state = settings.state;
					// Each saved order indexes the board's tiles, so shuffled[i] gets back the
					// tile that was at position i when the file was written.
					if (settings.boardCode == 1) {
						view.board = view.board2x3;
						for (int i = 0; i < 6; i++) {
							view.board.shuffled[i] = view.board.tiles[settings.orders[i]];
						}
					} else if (settings.boardCode == 2) {
						view.board = view.board3x3;
						for (int i = 0; i < 9; i++) {
							view.board.shuffled[i] = view.board.tiles[settings.orders[i]];
						}
					} else if (settings.boardCode == 3) {
						view.board = view.board3x4;
						for (int i = 0; i < 12; i++) {
							view.board.shuffled[i] = view.board.tiles[settings.orders[i]];
						}
					} else if (settings.boardCode == 4) {
						view.board = view.board4x4;
						for (int i = 0; i < 16; i++) {
							view.board.shuffled[i] = view.board.tiles[settings.orders[i]];
						}
					} else if (settings.boardCode == 5) {
						view.board = view.board4x5;
						for (int i = 0; i < 20; i++) {
							view.board.shuffled[i] = view.board.tiles[settings.orders[i]];
						}
					} else view.state = 0;
				}
			}
			dis.close();
		} catch (Exception e) {
			try {
				if (dis != null) dis.close();
			} catch (Exception e2) {
			}
		}
	}
	
	/**
	 * The inverse of updateControls: each value is progress plus the per-index minimum, so bar 1
	 * at progress 4 gives moveLimit 7. Called by ApplyListener before the dialog closes and the
	 * timer is rebuilt.
	 */
	final void readControls() {
		// Parameters of main program 
		view.mirrorIndex = directionGroup.getCheckedRadioButtonId() - 10;
		view.refreshMillis = seekBars[0].getProgress() + minValues[0];
		view.moveLimit = seekBars[1].getProgress() + minValues[1];
		
		if (checkBoxes[0].isChecked()) this.colorByTap = 1;
    	else this.colorByTap = 0;
		if (checkBoxes[1].isChecked()) this.autoColor = 1;
    	else this.autoColor = 0;

		view.pan.frameCount = seekBars[2].getProgress() + minValues[2];
		view.pan.minX = seekBars[3].getProgress() + minValues[3];
		view.pan.maxX = seekBars[4].getProgress() + minValues[4];
		view.pan.maxY = seekBars[5].getProgress() + minValues[5];
		view.pan.minY = seekBars[6].getProgress() + minValues[6];
	}
	
	/**
	 * Builds the puzzle dialog in code each time. The chosen radio button, the seek bar and the
	 * dialog all go to ApplyPresetClickListener, which reads them when OK is pressed.
	 */
	private void showShuffleDialog() {
    	// Create select shuffle dialog
    	RadioGroup shuffleGroup = new RadioGroup(this);
    	shuffleGroup.setOrientation(LinearLayout.VERTICAL);
        RadioButton[] shuffleButtons = new RadioButton[6];
        for (int i = 0; i < 6; i++) {
        	shuffleButtons[i] = new RadioButton(this);
        	shuffleGroup.addView(shuffleButtons[i]);
        	// Ids 20 to 25 follow the order of shuffleOptions, so id minus 20 equals the board
        	// code, with 0 meaning none.
        	shuffleButtons[i].setId(i + 20);
        	shuffleButtons[i].setText(shuffleOptions[i]);
        }
        // With no puzzle active, or a board that matches none of the five, the "None" option is
        // checked.
        if (view.state != 0) {
        	if (view.board == view.board2x3) shuffleButtons[1].setChecked(true);
        	else if (view.board == view.board3x3) shuffleButtons[2].setChecked(true);
        	else if (view.board == view.board3x4) shuffleButtons[3].setChecked(true);
        	else if (view.board == view.board4x4) shuffleButtons[4].setChecked(true);
        	else if (view.board == view.board4x5) shuffleButtons[5].setChecked(true);
        	else shuffleButtons[0].setChecked(true);
        } else shuffleButtons[0].setChecked(true);
        // Only "None" and 2*3 stay selectable, though a larger board can still show as checked
        // when it is the current one.
        shuffleButtons[2].setEnabled(false);
        shuffleButtons[3].setEnabled(false);
        shuffleButtons[4].setEnabled(false);
        shuffleButtons[5].setEnabled(false);
    	
        // Create time selection layout
        TextView label = new TextView(this);
        label.setText(shuffleTimesTitle);
        SeekBar shuffleSeeker = new SeekBar(this);
        // The shuffle count range is offset by minShuffleCount, in the same way as the settings seek bars.
        shuffleSeeker.setMax(view.maxShuffleCount - view.minShuffleCount);
        shuffleSeeker.setProgress(view.shuffleCount - view.minShuffleCount);
        
    	AlertDialog shuffleDialog = new AlertDialog.Builder(this).create();
        
        // Create buttons
        Button applyButton = new Button(this);
        Button cancelButton = new Button(this);
        applyButton.setWidth(screenWidth / 3);
        applyButton.setText(dialogButtonLabels[0]);
        cancelButton.setWidth(screenWidth / 3);
        cancelButton.setText(dialogButtonLabels[1]);
        // Set listeners
        ApplyPresetClickListener applyListener = new ApplyPresetClickListener(this, shuffleButtons, shuffleSeeker, shuffleDialog);
        CancelDialogClickListener cancelListener = new CancelDialogClickListener(shuffleDialog);
        applyButton.setOnClickListener(applyListener);
        cancelButton.setOnClickListener(cancelListener);
        // Place buttons
        LinearLayout shuffleRoot = new LinearLayout(this);
        shuffleRoot.setOrientation(LinearLayout.VERTICAL);
        shuffleRoot.setGravity(Gravity.CENTER);
        LinearLayout frameButtons = new LinearLayout(this);
        frameButtons.setOrientation(LinearLayout.HORIZONTAL);
        frameButtons.setPadding(10, 1, 10, 1);
        frameButtons.setGravity(Gravity.CENTER);
        frameButtons.addView(applyButton);
        frameButtons.addView(cancelButton);
        
        LinearLayout labelRow = new LinearLayout(this);
        labelRow.setOrientation(LinearLayout.HORIZONTAL);
        labelRow.setPadding(10, 0, 10, 0);
        labelRow.setGravity(Gravity.CENTER);
		labelRow.addView(label);
        LinearLayout seekerRow = new LinearLayout(this);
        seekerRow.setOrientation(LinearLayout.HORIZONTAL);
        seekerRow.setPadding(10, 0, 10, 0);
        seekerRow.setGravity(Gravity.CENTER);
        seekerRow.addView(shuffleSeeker, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        shuffleRoot.addView(shuffleGroup);
        shuffleRoot.addView(labelRow);
        shuffleRoot.addView(seekerRow);
        shuffleRoot.addView(frameButtons);
    	
        // Wrapping in a scroll view keeps the buttons reachable when the six options and the bar
        // exceed the screen height.
        ScrollView shuffleScroller = new ScrollView(this);
        shuffleScroller.addView(shuffleRoot);
        
        shuffleDialog.setTitle(puzzleTitle);
        shuffleDialog.setView(shuffleScroller);
        shuffleDialog.show();
	}
	
}
