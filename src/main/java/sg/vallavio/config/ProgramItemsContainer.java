/*
 * Holds a tree of ProgramItem objects: items directly in this container plus nested
 * ProgramItemsContainers, built by the base container through the two parse hooks below.
 * loadFromJSON accepts either an object or a bare array and gives null for empty or invalid input.
 * getProgramsPlaying walks the whole tree to collect every program on air at a given time and day.
 */
package sg.vallavio.config;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.vallavio.utils.json.JSONUtils;

public class ProgramItemsContainer extends ConfigItemsContainer {

	private static final long serialVersionUID = 1802733783906986899L;

	public ProgramItemsContainer(JSONObject json) {
		super(json);
	}

	public ProgramItemsContainer(JSONArray json) {
		// A bare array is wrapped as the "items" member of a new object, so both forms go through
		// the same parsing.
		this(JSONUtils.createJSONObject("items", json));
	}

	public ProgramItemsContainer(ProgramItemsContainer ref) {
		super(ref);
	}

	public ProgramItemsContainer(ProgramItemsContainer ref, boolean bCopyItems) {
		super(ref, bCopyItems);
	}

	@Override
	public ConfigItem parseItemFromJSON(JSONObject json) {
		// An empty or null object yields null instead of an empty program.
		return json != null && json.length() > 0 ? new ProgramItem(json) : null;
	}

	@Override
	public ConfigItemsContainer parseItemsContainerFromJSON(JSONObject json) {
		return json != null && json.length() > 0 ? new ProgramItemsContainer(json) : null;
	}

	@Override
	public Object getChildrenObjectFromJSON(JSONObject json) { return ProgramItemsContainer.GetChildrenObjectFromJSON(json); }

	public static Object GetChildrenObjectFromJSON(JSONObject json) {
		return ProgramItemsContainer.GetChildrenObjectFromJSON(json, GetChildrenTags());
	}

	public static ConfigItemsContainer loadFromJSON(Object json) {
		ConfigItemsContainer c = null;
		if(json != null) {
			// Non-empty objects and arrays are parsed, and anything else, including empty input or
			// another type, gives null. A container that fails isValid is also turned into null.
			if(json instanceof JSONObject && ((JSONObject) json).length() > 0) {
				c = new ProgramItemsContainer((JSONObject) json);
				if(!c.isValid()) c = null;
			} else if(json instanceof JSONArray && ((JSONArray) json).length() > 0) {
				c = new ProgramItemsContainer((JSONArray) json);
				if(!c.isValid()) c = null;
			}
		}
		return c;
	}

	public static ArrayList<String> GetChildrenTags() {
		final ArrayList<String> tags = ConfigItemsContainer.GetChildrenTags();
		// "programs" is put at index 0, so it comes ahead of the base tags in the returned list.
		tags.add(0, "programs");
		return tags;
	}

	/**
	 * Returns a new list, empty when nothing matches. Direct items are added first, then the
	 * results of each nested container in list order, gathered by calling this method on it.
	 */
	public ArrayList<ProgramItem> getProgramsPlaying(int timeToCheck, int dayToCheck) {
		final ArrayList<ProgramItem> programs = new ArrayList<ProgramItem>();

		// parse items list
		if(!itemsList.isEmpty()) {
			for(ConfigItem item : itemsList) {
				// The cast relies on parseItemFromJSON creating only ProgramItem objects for this
				// container.
				final ProgramItem program = (ProgramItem) item;
				if(program.isPlaying(timeToCheck, dayToCheck)) {
					programs.add(program);
				}
			}
		}

		// parse items containers lists
		if(!itemsContainerList.isEmpty()) {
			for(ConfigItemsContainer itemsContainer : itemsContainerList) {
				final ProgramItemsContainer container = (ProgramItemsContainer) itemsContainer;
				final ArrayList<ProgramItem> m_programs = container.getProgramsPlaying(timeToCheck, dayToCheck);
				if(!m_programs.isEmpty()) programs.addAll(m_programs);
			}
		}

		return programs;
	}
	public ArrayList<ProgramItem> getProgramsPlayingNow(Calendar calNow) {
		final ProgramDayTime dt = ProgramDayTime.now(calNow);
		return getProgramsPlaying(dt.time, dt.dayOfWeek);
	}
	public ArrayList<ProgramItem> getProgramsPlayingNow() {
		final ProgramDayTime dt = ProgramDayTime.now();
		return getProgramsPlaying(dt.time, dt.dayOfWeek);
	}
}
