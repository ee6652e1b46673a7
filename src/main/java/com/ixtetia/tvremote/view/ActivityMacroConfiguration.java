/*
 * Edits one macro, chosen by the index extra, as a title plus an ordered list of action names.
 * onCreate takes the result of copy() on the stored macro, or a new macro with a default title,
 * shows its actions through ActionListAdapter and wires the buttons. Preview plays the macro on a
 * background thread through an IRCC controller for the active device, Save writes the title back
 * and persists all macros, and Discard removes the macro, persists and closes. Each list row edits
 * the macro in place through addAction, removeAction and updateAction, and a row holding an empty
 * string serves as the append row.
 */
package com.ixtetia.tvremote.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixtetia.tvremote.App;
import com.ixtetia.tvremote.R;
import com.ixtetia.tvremote.ServiceManager;
import com.ixtetia.tvremote.control.IRCCController;
import com.ixtetia.tvremote.control.Macro;

import java.util.Arrays;

import org.fourthline.cling.model.meta.Device;

public class ActivityMacroConfiguration extends Activity {

	public static final String INDEX_EXTRA = "index";
	/**
	 * Stays -1 only until onCreate reads the extra; the add and remove handlers act only when it
	 * is zero or more.
	 */
	private int index = -1;
	private Macro macro = null;

	private EditText titleEditor = null;
	private ListView actionList = null;
	private String[] supportedActionList;
	private String[] supportedActionListWithEmpty;
	private Button previewBtn = null;
	private Button backBtn = null;
	private Button saveBtn = null;
	private Button discardBtn = null;

	private Device CurrentDevice = null;
	private IRCCController IRCCController = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_macro_configuration);

		titleEditor = (EditText)findViewById(R.id.macro_title);
		actionList = (ListView)findViewById(R.id.macro_action_list);
		previewBtn = (Button)findViewById(R.id.macro_preview_btn);
		backBtn = (Button)findViewById(R.id.macro_back_btn);
		saveBtn = (Button)findViewById(R.id.macro_save_btn);
		discardBtn = (Button)findViewById(R.id.macro_discard_btn);
		
		// getInt returns 0 when the extra is missing, so a caller that omits it edits the macro at
		// index 0.
		index = this.getIntent().getExtras().getInt(INDEX_EXTRA);
		macro = App.getMacro(index);
		if (macro != null) {
			macro = macro.copy();
		}
		else {
			// No stored macro at this index, so a new one is started with that index and a default
			// title.
			macro = new Macro(index, "未命名");
		}
		
		// The add row's spinner uses the list with an extra leading entry and ignores position 0;
		// existing rows use the plain list.
		supportedActionList = Macro.GetActionList();
		supportedActionListWithEmpty = Macro.GetActionListWithEmpty();
		
		titleEditor.setText(macro.getTitle());
		
		CurrentDevice = App.ServiceManager.GetActiveDevice();
		// If the active device lacks the IRCC service, IRCCController stays null and Preview does
		// nothing.
		if (ServiceManager.ContainIRCCService(CurrentDevice)) {
			IRCCController = new IRCCController(CurrentDevice);
		}
		
		// The adapter is backed by macro.getActions() and puts each action's text in the
		// action_desc view of a macro_list_row.
		ActionListAdapter adapter = new ActionListAdapter(R.layout.macro_list_row, R.id.action_desc);
		actionList.setAdapter(adapter);
		
		previewBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Playback runs on a new thread so the UI thread stays free while the macro plays.
			    new Thread() {
    			       @Override
    			       public void run() {
    			    	   if (IRCCController != null) {
    			    		   IRCCController.PlayMacro(macro);
    			    	   }
    			       }
    			}.start();				
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Save does not close the screen; the title is taken from the editor only at this
			    // point.
			    macro.setTitle(titleEditor.getText().toString());
			    App.updateMacro(macro);
			    App.SaveMacros();
			}
		});
		
		discardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Discard persists the removal and closes without asking for confirmation.
			    App.removeMacro(macro);
			    App.SaveMacros();
			    ActivityMacroConfiguration.this.finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		finish();
	}

    private int getActionIndex(String Action) {
		// Position of the action in supportedActionList, or -1 when the name is not in it.
		return Arrays.asList(supportedActionList).indexOf(Action);	
    }
    
    public class ActionListAdapter extends ArrayAdapter<String> {

		public ActionListAdapter(int RowLayoutResId, int LabelTextViewResId) {
			super(ActivityMacroConfiguration.this, RowLayoutResId, LabelTextViewResId, macro.getActions());
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View RowView = super.getView(position, convertView, parent);
			final ImageView action_type_image = (ImageView)RowView.findViewById(R.id.action_type_image);
			final Spinner actionSpinner = (Spinner)RowView.findViewById(R.id.action_spinner);
			final TextView actionDesc = (TextView)RowView.findViewById(R.id.action_desc);
			final ImageButton action_add_btn = (ImageButton)RowView.findViewById(R.id.action_add);
			final ImageButton action_remove_btn = (ImageButton)RowView.findViewById(R.id.action_remove);
			
			// Rows are recycled through convertView, so visibility and all three listeners are
			// reset before each bind; otherwise a listener left from another position could edit
			// the wrong action.
			action_add_btn.setVisibility(View.GONE);
			action_remove_btn.setVisibility(View.VISIBLE);
			action_type_image.setVisibility(View.VISIBLE);
			actionSpinner.setVisibility(View.VISIBLE);
			action_add_btn.setOnClickListener(null);
			action_remove_btn.setOnClickListener(null);
			actionSpinner.setOnItemSelectedListener(null);
			
			final String currentAction = getItem(position);
			// an empty action marks the row used to append a new action
			if (currentAction.equals("")) {
				action_type_image.setImageResource(R.drawable.icon_clock);
				action_add_btn.setVisibility(View.VISIBLE);
				action_remove_btn.setVisibility(View.INVISIBLE);
				action_type_image.setVisibility(View.INVISIBLE);
				actionSpinner.setVisibility(View.INVISIBLE);
				actionSpinner.setAdapter(new ArrayAdapter<String>(ActivityMacroConfiguration.this, 
						android.R.layout.simple_spinner_item, supportedActionListWithEmpty));
				
				action_add_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (index >= 0) {
							// The selection listener is attached only after add is tapped, so the
							// spinner's initial selection when the adapter is set never adds an
							// action.
							actionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {		
								@Override
								public void onItemSelected(AdapterView<?> parent, View view,
										int position, long id) {
									if (position > 0) {
										// Uses the append row's position looked up at selection
										// time, e.g. with three actions plus the append row this
										// is 3, which is passed to addAction.
										int currentIndex = actionList.getPositionForView((View)view.getParent());
										macro.addAction(currentIndex, supportedActionListWithEmpty[position]);
										 ((ArrayAdapter)actionList.getAdapter()).notifyDataSetChanged();
										 // Detaching the listener stops later selections on this
										 // spinner from adding a second action.
										 actionSpinner.setOnItemSelectedListener(null);
										 
										 //make sure scroll to the end
										 actionList.setSelection(actionList.getAdapter().getCount() - 1);
									}
								}
								
								@Override
								public void onNothingSelected(AdapterView<?> parent) {
								}
							});
							
							actionSpinner.performClick();
						}
					}
				});
			}
			else {			
				// Names starting with DELAY_ get the clock icon and all others the action icon.
				if (currentAction.startsWith("DELAY_")) {
					action_type_image.setImageResource(R.drawable.icon_clock);
				}
				else {
					action_type_image.setImageResource(R.drawable.icon_action);
				}
				actionSpinner.setAdapter(new ArrayAdapter<String>(ActivityMacroConfiguration.this, 
						android.R.layout.simple_spinner_item, supportedActionList));
				// Selects the row's current action in the spinner before this row's new selection
				// listener is attached below.
				actionSpinner.setSelection(getActionIndex(getItem(position)));
				
				action_remove_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row's position is read at click time from the clicked view's parent,
						// not taken from the position captured when the row was bound.
						int currentIndex = actionList.getPositionForView((View)v.getParent());
						if (index >= 0) {
							macro.removeAction(currentIndex);
							((ArrayAdapter)actionList.getAdapter()).notifyDataSetChanged();
						}
					}
				});				
				actionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						int currentIndex = actionList.getPositionForView((View)view.getParent());
						// Replaces the action at this row with the chosen name; the row's text is
						// refreshed only when the adapter is next notified.
						macro.updateAction(currentIndex, supportedActionList[position]);
					}
		
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}
			return RowView;
		}
    }
}
