/*
 * Holds a macro's fixed index, which App matches macros by, along with its title and its action
 * list. A new Macro's list holds only the empty add-row entry, and actions are inserted by
 * position ahead of it. copy gives a Macro with its own list, so changing one leaves the other as
 * it is.
 */
package com.ixtetia.tvremote.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A titled list of actions: IRCCController key names and DELAY_ waits. The list ends with one empty
 * entry, the row that adds an action.
 */
public class Macro {
	private final int Index;
	private String Title;
	private final List<String> Actions = new ArrayList<String>();

	public Macro(int index, String title) {
		Index = index;
		Title = title;
		Actions.add("");
	}

	public int getIndex() {
		return Index;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public List<String> getActions() {
		return Actions;
	}

	public void addAction(int position, String action) {
		Actions.add(position, action);
	}

	public void removeAction(int position) {
		Actions.remove(position);
	}

	public void updateAction(int position, String action) {
		Actions.set(position, action);
	}

	public Macro copy() {
		Macro copy = new Macro(Index, Title);
		// Removes the empty entry the constructor added; without this the copy would end in two.
		copy.Actions.clear();
		copy.Actions.addAll(Actions);
		return copy;
	}

	public static String[] GetActionList() {
		List<String> list = new ArrayList<String>(IRCCController.Commands.keySet());
		list.addAll(Arrays.asList("DELAY_1S", "DELAY_2S", "DELAY_5S"));
		return list.toArray(new String[0]);
	}

	public static String[] GetActionListWithEmpty() {
		List<String> list = new ArrayList<String>(Arrays.asList(GetActionList()));
		// The leading empty choice shifts every index by one against GetActionList.
		list.add(0, "");
		return list.toArray(new String[0]);
	}
}
