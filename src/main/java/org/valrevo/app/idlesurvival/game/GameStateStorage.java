/*
 * Holds one level's saved game state (Data) and the cross-level meta state (DataMeta), and
 * converts each to and from a flat text format. Data entries are written as "id!value" joined by
 * '|'. Meta entries are written as "id^value" joined by '*', with '~' between sub-fields, and an
 * older meta layout using '|', '!' and ';' can still be read. The constructor parses a saved Data
 * string and falls back to defaults if parsing fails. It then fills in visibility, state and level
 * for each object type from Const.getObjExist that is missing, and recomputes button levels from
 * the object state strings. The instance accessors read and change the Data held in m_data, which
 * save() turns back into text.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.ui.WindowCraftBuild;
import org.valrevo.utils.Utils;

public class GameStateStorage {
	
	/**
	 * Per-level state written by save(Data) and read by load, with each field stored under its own
	 * numeric entry key.
	 */
	public static class Data {
		public final ArrayList<WorkerObject.State> m_workerStates    = new ArrayList<WorkerObject.State>();
		/**
		 * Upgrade level per object type. After load and after construction, calcMapButtons
		 * replaces the value for every type except Axe whose map id resolves, so a level saved
		 * under key 2 is kept only for the other types.
		 */
		private final java.util.Map<Const.ObjType, Integer> m_mapButtons = new HashMap<Const.ObjType, Integer>();
		/**
		 * Visibility by map id; isVisible reports false for ids that are absent.
		 */
		private final java.util.Map<Integer, Boolean> m_mapVisibleObj = new HashMap<Integer, Boolean>();
		/**
		 * State text by map id, made of '#'-separated "key=value" pairs whose key 1 is read as the
		 * level. The text is written unescaped, so it must not contain ';', '|' or '!', or load
		 * rejects the save.
		 */
		public final java.util.Map<Integer, String> m_mapStateObj = new HashMap<Integer, String>();
		
		/**
		 * Character ids, each written as its own key 14 entry; being a set, duplicates collapse to
		 * one.
		 */
		private final Set<Integer> m_arrCharacters = new HashSet<Integer>();
		
		/**
		 * Timers are written with Float.toString and read with Float.parseFloat; an unparsable
		 * value leaves the field at 0 without failing the load.
		 */
		public float m_timeRewardSpeedUp = 0;
		public float m_timeRewardSpeedUp5 = 0;
		public float m_timeMGWoodcutter = 0;
		public float m_timeMGFisherman = 0;
		public float m_timeRewardInvite = 0;
		public float m_timeRewardInvite5 = 0;
		public float m_timeRewardFastProduction = 0;
		public float m_timeRewardX3Capacity = 0;
		public boolean m_levelIsComplete = false;
		
		private String m_craftObjectState = null;
		private String m_TutorialState    = null;
		
		public int m_woodWorkerCount = 0;
		public int m_goldWorkerCount = 0;
		public int m_foodWorkerCount = 0;
		public int m_oreWorkerCount  = 0;
		/**
		 * Written as 1 or 0 under key 19; on load any nonzero number reads as true.
		 */
		public boolean m_autoWorkerCount = true;
	}
	
	public final Data m_data;
	
	public static class DataMeta {
		/**
		 * Five slots written as one key 2 entry such as "3~0~1~0~0~". On load, values past the
		 * fifth are ignored and missing ones keep 0.
		 */
		public int[] m_currentUpdateIndex = new int[5];
		public final java.util.Map<String, String> m_mapCustomData = new HashMap<>();
		public final java.util.Map<Integer, String> m_mapLocationData = new HashMap<Integer, String>();
		/**
		 * Linked map, so saveMeta writes unit levels in the order they were first put.
		 */
		public final java.util.Map<Integer, Integer> m_mapUnitLevels = new java.util.LinkedHashMap<Integer, Integer>();
		public final java.util.Map<Integer, Integer> m_mapUnitReplace = new HashMap<Integer, Integer>();
		public final ArrayList<Utils.Pair<Integer, Boolean>> m_dropListUpgrade = new ArrayList<Utils.Pair<Integer, Boolean>>();
		public final ArrayList<DiffRequest> m_diffRequests = new ArrayList<DiffRequest>();
		public java.util.Map<Integer,Integer> m_foodPart = new HashMap<>();

		/**
		 * Five offer slots; saveMeta writes "0" for an empty slot so each slot keeps its position.
		 */
		public final WindowCraftBuild.HeroUpgradeOffer[] m_offerHeroUpgrade = new WindowCraftBuild.HeroUpgradeOffer[5];
		
		/**
		 * Only chest types whose ordinal lies between ChestsBig and ChestsBase are restored by the
		 * loaders; others are dropped silently.
		 */
		public final LinkedList<Const.ShopType> m_chestQueue = new LinkedList<Const.ShopType>();
		public final LinkedList<Utils.Pair<Integer, Integer>> m_rewardQueue = new LinkedList<Utils.Pair<Integer, Integer>>();

		public int m_foodCount = 0;
		
		public int m_miniGameComplete = 0;
		
		public long m_dungeonTimer = 0;

		public int m_location = 0;
		
		public final java.util.Map<Integer, Utils.Pair<Integer, Long>> m_mapRewardTimer = new HashMap<>();
	}
	
	/**
	 * Serialized as "typeOrdinal;specializationOrdinal;1|0"; a null enum field is written as an
	 * empty position so the part count stays three.
	 */
	public static class DiffRequest {
		public final Const.CharacterType     type;
		public final Const.Specialization specialization;
		public final boolean owned;
		
		public DiffRequest(final Const.CharacterType type, final Const.Specialization specialization, final boolean owned) {
			this.type    = type;
			this.specialization = specialization;
			this.owned   = owned;
		}
		
		/**
		 * Needs exactly three ';' parts, otherwise returns null, which both meta loaders treat as
		 * an error. An ordinal outside its enum yields a null field rather than a failure.
		 */
		public static DiffRequest fromString(final String text) {
			final String[] parts = text.split(";");
			if (parts.length == 3) {
				final int index0 = Utils.parseInt(parts[0]);
				final Const.CharacterType type = (index0 < 0 || index0 >= Const.CharacterType.values().length) ? null : Const.CharacterType.values()[index0];
				final int index1 = Utils.parseInt(parts[1]);
				final Const.Specialization specialization = (index1 < 0 || index1 >= Const.Specialization.values().length) ? null : Const.Specialization.values()[index1];
				final boolean owned = Utils.parseInt(parts[2]) != 0;
				return new DiffRequest(type, specialization, owned);
			}
			return null;
		}
		
		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			if (type != null)
				sb.append(type.ordinal());
			sb.append(";");
			if (specialization != null)
				sb.append(specialization.ordinal());
			sb.append(";");
			sb.append(owned ? "1" : "0");
			return sb.toString();
		}
	}
	
	/**
	 * Parses "ordinal;level". It returns false on a wrong part count, non-numeric text, or an
	 * ordinal outside ObjType, and load then rejects the whole string.
	 */
	private static boolean addButton(final Data data, final String value) {
		final String[] values = value.split(";");
		if (values.length == 2) {
			final int id;
			final int level;
			try {
				final int idIndex = Integer.parseInt(values[0]);
				// Checked before indexing values() in order to avoid an
				// ArrayIndexOutOfBoundsException on a stale ordinal.
				if (idIndex < 0 || idIndex >= Const.ObjType.values().length)
					return false;
				id = idIndex;
				level = Integer.parseInt(values[1]);
			} catch (NumberFormatException e) {
				return false;
			}
			data.m_mapButtons.put(Const.ObjType.values()[id], level);
			return true;
		}
		return false;
	}
	
	/**
	 * Boolean.parseBoolean does not throw, so any text other than "true" (ignoring case) gives
	 * false; only a non-numeric id fails.
	 */
	private static boolean addVisible(final Data data, final String value) {
		final String[] values = value.split(";");
		if (values.length == 2) {
			final int id;
			final boolean level;
			try {
				id = Integer.parseInt(values[0]);
				level = Boolean.parseBoolean(values[1]);
			} catch (NumberFormatException e) {
				return false;
			}
			data.m_mapVisibleObj.put(id, level);
			return true;
		}
		return false;
	}
	
	/**
	 * String.split drops trailing empty strings, so "4;" has one part and fails, while
	 * "4;2=10#1=1#" stores state "2=10#1=1#" under id 4.
	 */
	private static boolean addState(final Data data, final String value) {
		final String[] values = value.split(";");
		if (values.length == 2) {
			final int id;
			final String level;
			try {
				id = Integer.parseInt(values[0]);
				level = values[1];
			} catch (NumberFormatException e) {
				return false;
			}
			data.m_mapStateObj.put(id, level);
			return true;
		}
		return false;
	}
	
	// entries have the form "id!value" and are separated by '|'
	public static Data load(final String value) {
		final Data data = new Data();
		// A string made only of '|' characters splits into zero elements and counts as an error.
		boolean error = value.split("\\|").length == 0;
		for (String elem : value.split("\\|")) {
			final String[] params = elem.split("!");
			if (params.length == 2) {
				final int id;
				try {
					id = Integer.parseInt(params[0]);
				} catch (NumberFormatException e) {
					error = true;
					// Leaves the loop at the first malformed entry; later entries are not read.
					break;
				}
				switch (id) {
				case 1:
					{
						final WorkerObject.State state = WorkerObject.State.fromString(params[1]);
						if (state != null)
							data.m_workerStates.add(state);
						else
							error = true;
					}
					break;
				case 2:
					if (!addButton(data, params[1]))
						error = true;
					break;
				case 3:
					if (!addVisible(data, params[1]))
						error = true;
					break;
				case 5:
					if (!addState(data, params[1]))
						error = true;
					break;
				case 6:
					data.m_craftObjectState = params[1];
					break;
				case 7:
					try {
						data.m_timeRewardSpeedUp = Float.parseFloat(params[1]);
					} catch (NumberFormatException e) {}
					break;
				case 8:
					try {
						data.m_timeRewardInvite = Float.parseFloat(params[1]);
					} catch (NumberFormatException e) {}
					break;
				case 9:
					data.m_TutorialState = params[1];
					break;
				case 10:
					try {
						data.m_timeRewardInvite5 = Float.parseFloat(params[1]);
					} catch (NumberFormatException e) {}
					break;
				case 11:
					try {
						data.m_timeRewardFastProduction = Float.parseFloat(params[1]);
					} catch (NumberFormatException e) {}
					break;
				case 12:
					try {
						data.m_timeRewardX3Capacity = Float.parseFloat(params[1]);
					} catch (NumberFormatException e) {}
					break;
				case 13:
					try {
						data.m_levelIsComplete = Boolean.parseBoolean(params[1]);
					} catch (NumberFormatException e) {}
					break;
				case 14:
					try {
						final int value2 = Integer.parseInt(params[1]);
						data.m_arrCharacters.add(value2);
					} catch (NumberFormatException e) {}
					break;
				
				case 15:
					data.m_woodWorkerCount = Utils.parseInt(params[1]);
					break;
					
				case 16:
					data.m_goldWorkerCount = Utils.parseInt(params[1]);
					break;
				
				case 17:
					data.m_foodWorkerCount = Utils.parseInt(params[1]);
					break;

				case 18:
					data.m_oreWorkerCount = Utils.parseInt(params[1]);
					break;

				case 19:
					data.m_autoWorkerCount = Utils.parseInt(params[1]) != 0;
					break;
					
				case 20:
					try {
						data.m_timeRewardSpeedUp5 = Float.parseFloat(params[1]);
					} catch (NumberFormatException e) {}
					break;
					
				case 21:
					try {
						data.m_timeMGWoodcutter = Float.parseFloat(params[1]);
					} catch (NumberFormatException e) {}
					break;
					
				case 22:
					try {
						data.m_timeMGFisherman = Float.parseFloat(params[1]);
					} catch (NumberFormatException e) {}
					break;

				// Unknown keys are skipped without marking an error.
				default:
					break;
				}
			} else {
				error = true;
				break;
			}
		}
		if (error)
			return null;
		else {
			// Runs after every entry is read, so key 5 state entries may appear before or after
			// key 2 entries.
			calcMapButtons(data);
			return data;
		}
	}
	
	/**
	 * Derives each button level from its object state. For example, "2=10#1=1#" splits on '#' into
	 * "2=10" and "1=1", and key 1 gives level 1. A missing state or a state without key 1 gives 0.
	 * Axe, and types whose objToMapId throws, keep their current value. Only values of existing
	 * keys are replaced, so the map's structure is unchanged while its entry set is iterated.
	 */
	private static void calcMapButtons(final Data data) {
		for (final java.util.Map.Entry<Const.ObjType, Integer> entry : data.m_mapButtons.entrySet()) {
			if (entry.getKey() == Const.ObjType.Axe)
				continue;
			
			int level = 0;
			int id;
			try {
				id = Const.objToMapId(entry.getKey());
			} catch (Exception e) {
				continue;
			}
			final String state = data.m_mapStateObj.get(id);
			if (state != null) {
				for (final String value : state.split("#")) {
					final String[] values = value.split("=");
					if (values.length == 2) {
						final int id2;
						try {
							id2 = Integer.parseInt(values[0]);
						} catch (NumberFormatException e) {
							// A non-numeric pair key stops scanning this state, keeping any level
							// already found.
							break;
						}
						if (id2 == 1)
							level = Utils.parseInt(values[1]);
					}
				}
			}
			data.m_mapButtons.put(entry.getKey(), level);
		}
	}
	
	/**
	 * If the saved text fails to parse, the constructor starts from loadDefault. Either way,
	 * defaults for missing objects are added before levels are recomputed.
	 */
	public GameStateStorage(final String value) {
		final Data tmpData = load(value);
		if (tmpData == null) {
			m_data = new Data();
			m_data.m_arrCharacters.clear(); // load only default
			loadDefault();
		} else
			m_data = tmpData;
		
		// Tools and Axe get only a button level. Every other existing type also gets visibility
		// true and a state whose key 1 is its level, unless these are already present.
		for (final java.util.Map.Entry<Const.ObjType, Integer> entry : Const.getObjExist().entrySet()) {
			final int value2 = entry.getValue();
			final boolean isTool = Const.isTool(entry.getKey(), value2) || (entry.getKey() == Const.ObjType.Axe);
			if (!isTool) {
				// init objects
				final int id = Const.objToMapId(entry.getKey());
				if (!m_data.m_mapVisibleObj.containsKey(id))
					m_data.m_mapVisibleObj.put(id, true);
				if (!m_data.m_mapStateObj.containsKey(id)) {
					// Both resource variants put key 1 at 1, so calcMapButtons yields level 1 for
					// id 4 whatever value2 is. Any other variant stores value2.
					if (id == 4) {
						switch (Customization.getDefaultRes()) {
						case 0:
							m_data.m_mapStateObj.put(id, "2=10#1=1#");
							break;
						case 1:
							m_data.m_mapStateObj.put(id, "2=30#1=1#");
							break;
						default:
							m_data.m_mapStateObj.put(id, "1="+value2+"#");
							break;
						}
					} else {
						m_data.m_mapStateObj.put(id, "1="+value2+"#");
					}
				}
			}
			// For non-tool types this default is replaced in the next step by key 1 of the state,
			// which was seeded with value2 when no state existed.
			if (!m_data.m_mapButtons.containsKey(entry.getKey()))
				m_data.m_mapButtons.put(entry.getKey(), value2);
		}
		
		calcMapButtons(m_data);
	}
	
	public String save() {
		return save(m_data);
	}
	
	/**
	 * Scalars are always written; craft and tutorial state only when non-null. Map entries come
	 * out in HashMap iteration order, which load does not depend on. Booleans are written as
	 * "true"/"false" under keys 3 and 13 but as 1/0 under key 19, matching how each is parsed. The
	 * trailing '|' yields no empty element when load splits the text.
	 */
	public static String save(final Data data) {
		String out = "";
		
		for (final WorkerObject.State state : data.m_workerStates) {
			out += "1!"+state.toString()+"|";
		}
		for (final java.util.Map.Entry<Const.ObjType, Integer> entry : data.m_mapButtons.entrySet()) {
			out += "2!"+entry.getKey().ordinal()+";"+entry.getValue()+"|";
		}
		for (final java.util.Map.Entry<Integer, Boolean> entry : data.m_mapVisibleObj.entrySet()) {
			out += "3!"+entry.getKey()+";"+entry.getValue()+"|";
		}
		for (final java.util.Map.Entry<Integer, String> entry : data.m_mapStateObj.entrySet()) {
			out += "5!"+entry.getKey()+";"+entry.getValue()+"|";
		}
		if (data.m_craftObjectState != null)
			out += "6!"+data.m_craftObjectState+"|";
		out += "7!"+data.m_timeRewardSpeedUp+"|";
		out += "8!"+data.m_timeRewardInvite+"|";
		if (data.m_TutorialState != null)
			out += "9!"+data.m_TutorialState+"|";
		
		out += "10!"+data.m_timeRewardInvite5+"|";
		out += "11!"+data.m_timeRewardFastProduction+"|";
		out += "12!"+data.m_timeRewardX3Capacity+"|";
		out += "13!"+data.m_levelIsComplete+"|";
		for (final int value : data.m_arrCharacters) {
			out += "14!"+value+"|";
		}
		out += "15!"+data.m_woodWorkerCount+"|";
		out += "16!"+data.m_goldWorkerCount+"|";
		out += "17!"+data.m_foodWorkerCount+"|";
		out += "18!"+data.m_oreWorkerCount+"|";
		out += "19!"+(data.m_autoWorkerCount ? "1" : "0")+"|";
		out += "20!"+data.m_timeRewardSpeedUp5+"|";
		out += "21!"+data.m_timeMGWoodcutter+"|";
		out += "22!"+data.m_timeMGFisherman+"|";
		return out;
	}
	
	// entries have the form "id^value" and are separated by '*'
	public static DataMeta loadMeta(final String value) {
		boolean error = false;
		final DataMeta data = new DataMeta();
		final String[] stringBlocks = value.split("\\*");
		if (stringBlocks.length == 0)
			error = true;
		for (final String v : stringBlocks) {
			final String[] params = v.split("\\^");
			if (params.length == 2) {
				final int id;
				try {
					id = Integer.parseInt(params[0]);
				} catch (NumberFormatException e) {
					error = true;
					break;
				}
				switch (id) {
				case 1: {
						final String[] values = params[1].split("~");
						if (values.length == 2) {
							try {
								final int id2 = Integer.parseInt(values[0]);
								final int level2 = Integer.parseInt(values[1]);
								data.m_mapUnitLevels.put(id2, level2);
							} catch (NumberFormatException e) {
								error = true;
								// This break leaves only the switch, so the loop goes on, but
								// error is already set and the result will be null.
								break;
							}
						} else
							error = true;
					}
					break;
				case 2: {
						final String[] values = params[1].split("~");
						// For example, "2^4~1~0~0~0~" sets the five indexes to 4, 1, 0, 0, 0.
						for (int i = 0; i < data.m_currentUpdateIndex.length && i < values.length; ++i)
							data.m_currentUpdateIndex[i] = Utils.parseInt(values[i]);
					}
					break;
				case 3: {
						final String[] values = params[1].split("~");
						if (values.length == 2) {
							try {
								final int id2 = Integer.parseInt(values[0]);
								final boolean level2 = Boolean.parseBoolean(values[1]);
								data.m_dropListUpgrade.add(new Utils.Pair<Integer, Boolean>(id2, level2));
							} catch (NumberFormatException e) {
								error = true;
								break;
							}
						} else
							error = true;
					}
					break;
				case 4: {
						final String[] values = params[1].split("~");
						if (values.length == 2) {
							try {
								final int id2 = Integer.parseInt(values[0]);
								final int level2 = Integer.parseInt(values[1]);
								data.m_mapUnitReplace.put(id2, level2);
							} catch (NumberFormatException e) {
								error = true;
								break;
							}
						} else
							error = true;
					}
					break;
					
				case 6:
					final DiffRequest diff = DiffRequest.fromString(params[1]);
					if (diff != null)
						data.m_diffRequests.add(diff);
					else
						error = true;
					break;

				case 7:
					{
						final String[] values = params[1].split("~");
						// Each '~' part fills one offer slot in order; parts past the fifth are
						// ignored.
						for (int i = 0; i < values.length && i < data.m_offerHeroUpgrade.length; ++i) {
							data.m_offerHeroUpgrade[i] = WindowCraftBuild.HeroUpgradeOffer.fromString(values[i]);
						}
					}
					break;
					
				case 8:
					final int chest = Utils.parseInt(params[1]);
					if (chest >= Const.ShopType.ChestsBig.ordinal() && chest <= Const.ShopType.ChestsBase.ordinal())
						data.m_chestQueue.add(Const.ShopType.values()[chest]);
					break;

				case 11:
					data.m_miniGameComplete = Utils.parseInt(params[1]);
					break;
				
				case 14:
					data.m_foodCount = Utils.parseInt(params[1]);
					break;
					
				case 15: {
						final String[] values = params[1].split("~");
						if (values.length == 2) {
							data.m_rewardQueue.add(new Utils.Pair<Integer, Integer>(Utils.parseInt(values[0]), Utils.parseInt(values[1])));
						}
					}
					break;
					
				case 16:
					data.m_dungeonTimer = Utils.parseLong(params[1]);
					break;
					
				case 17:
					data.m_location = Utils.parseInt(params[1]);
					break;
					
				case 18: {
						final String[] values = params[1].split("~");
						if (values.length == 3) {
							try {
								final int id2 = Integer.parseInt(values[0]);
								final int id3 = Integer.parseInt(values[1]);
								final long id4 = Long.parseLong(values[2]);
								data.m_mapRewardTimer.put(id2, new Utils.Pair<Integer, Long>(id3, id4));
							} catch (NumberFormatException e) {
								// A malformed reward timer is dropped without setting error.
								break;
							}
						}
					}
					break;

				case 19: {
						final String[] values = params[1].split("~");
						if (values.length == 2) {
							try {
								final int id2 = Integer.parseInt(values[0]);
								data.m_mapLocationData.put(id2, values[1]);
							} catch (NumberFormatException e) {
								error = true;
								break;
							}
						} else
							error = true;
					}
					break;
					
				case 20: {
						final String[] values = params[1].split("~");
						if (values.length == 2) {
							// The key and value are split on '~', so neither may contain '~', '*'
							// or '^' for the entry to load back.
							data.m_mapCustomData.put(values[0], values[1]);
						} else
							error = true;
					}
					break;
					
				case 21: {
					final String[] values = params[1].split("~");
					if (values.length == 2) {
						try {
							final int id2 = Integer.parseInt(values[0]);
							final int id3 = Integer.parseInt(values[1]);
							data.m_foodPart.put(id2, id3);
						} catch (NumberFormatException e) {
							// A malformed food part is dropped without setting error.
							break;
						}
					}
				} break;
				default:
					break;
				}
			} else {
				error = true;
				break;
			}
		}
		
		if (error)
			return null;
		return data;
	}
	
	/**
	 * Keys 2 and 7 are always written, even when every slot is zero or empty, and every entry ends
	 * with '*'.
	 */
	public static String saveMeta(final DataMeta data) {
		String out = "";
		for (final java.util.Map.Entry<Integer, Integer> entry : data.m_mapUnitLevels.entrySet()) {
			out += "1^"+entry.getKey()+"~"+entry.getValue()+"*";
		}
		
		out += "2^";
		for (final int value : data.m_currentUpdateIndex) {
			// The trailing '~' produces no extra value when loadMeta splits it.
			out += value+"~";
		}
		out += "*";
		
		for (final Utils.Pair<Integer, Boolean> value : data.m_dropListUpgrade) {
			out += "3^"+value.fst+"~"+value.snd+"*";
		}
		for (final java.util.Map.Entry<Integer, Integer> entry : data.m_mapUnitReplace.entrySet()) {
			out += "4^"+entry.getKey()+"~"+entry.getValue()+"*";
		}
		for (final DiffRequest diff : data.m_diffRequests) {
			out += "6^"+diff.toString()+"*";
		}
		out+="7^";
		for (final WindowCraftBuild.HeroUpgradeOffer upgrade : data.m_offerHeroUpgrade) {
			if (upgrade != null)
				out += upgrade;
			else
				out += "0";
			out += "~";
		}
		out+="*";
		
		for (final Const.ShopType type : data.m_chestQueue) {
			out += "8^"+type.ordinal()+"*";
		}
		
		out += "11^"+data.m_miniGameComplete+"*";
		out += "14^"+data.m_foodCount+"*";
		
		for (final Utils.Pair<Integer, Integer> el : data.m_rewardQueue) {
			out += "15^"+el.fst+"~"+el.snd+"*";
		}
		out += "16^"+data.m_dungeonTimer+"*";
		out += "17^"+data.m_location+"*";
		for (final java.util.Map.Entry<Integer, Utils.Pair<Integer, Long>> entry : data.m_mapRewardTimer.entrySet()) {
			out += "18^"+entry.getKey()+"~"+entry.getValue().fst+"~"+entry.getValue().snd+"*";
		}
		
		for (final java.util.Map.Entry<Integer, String> entry : data.m_mapLocationData.entrySet()) {
			// Empty values are skipped because "5~" splits into a single part, and loadMeta would
			// then reject the whole string.
			if (entry.getValue().isEmpty())
				continue;
			
			out += "19^"+entry.getKey()+"~"+entry.getValue()+"*";
		}
		
		for (final java.util.Map.Entry<String, String> entry : data.m_mapCustomData.entrySet()) {
			if (entry.getValue().isEmpty())
				continue;
			
			out += "20^"+entry.getKey()+"~"+entry.getValue()+"*";
		}

		for (final java.util.Map.Entry<Integer, Integer> entry : data.m_foodPart.entrySet()) {
			out += "21^"+entry.getKey()+"~"+entry.getValue()+"*";
		}
		
		return out;
	}
	
	/**
	 * Only level index 0 gets a starting worker. Ids 200 to 229, thirty in all, start visible, and
	 * states and buttons are left for the constructor to fill.
	 */
	private void loadDefault() {
		m_data.m_workerStates.clear();
		if (Customization.get().getGame().getLevelIndex() == 0)
			m_data.m_workerStates.add(new WorkerObject.State(new Vector2(0.534f, 0.967f), 200, null, 0, 101, -100, 0));
		m_data.m_mapButtons.clear();
		m_data.m_mapVisibleObj.clear();
		m_data.m_mapStateObj.clear();
		for (int i = 200; i <= 229; ++i)
			m_data.m_mapVisibleObj.put(i, true);
	}
	
	public boolean isVisible(final int id) {
		if (m_data.m_mapVisibleObj.containsKey(id))
			return m_data.m_mapVisibleObj.get(id);
		return false;
	}
	
	public void clearVisible() {
		m_data.m_mapVisibleObj.clear();
	}
	
	public void setVisible(final int id, final boolean visible) {
		m_data.m_mapVisibleObj.put(id, visible);
	}
	
	/**
	 * Returns 0 for a type with no stored level.
	 */
	public int getLevel(final Const.ObjType type) {
		if (m_data.m_mapButtons.containsKey(type))
			return m_data.m_mapButtons.get(type);
		return 0;
	}
	
	/**
	 * Returns null for an id with no stored state.
	 */
	public String getState(final int id) {
		return m_data.m_mapStateObj.get(id);
	}
	
	public void clearState() {
		m_data.m_mapStateObj.clear();
	}
	
	/**
	 * Changing states does not update m_mapButtons; levels change only through setLevel or when
	 * the storage is next constructed from text.
	 */
	public void setState(final int id, final String state) {
		m_data.m_mapStateObj.put(id, state);
	}
	
	public void setCraftObjectState(final String value) {
		m_data.m_craftObjectState = value;
	}
	
	public String getCraftObjectState() {
		return m_data.m_craftObjectState;
	}
	
	public void setLevel(final Const.ObjType type, final int level) {
		m_data.m_mapButtons.put(type, level);
	}

	public String getTutorialState() {
		return m_data.m_TutorialState;
	}
	
	public void setTutorialState(final String TutorialState) {
		this.m_data.m_TutorialState = TutorialState;
	}
	
	/**
	 * Reads the older layout with '|', '!' and ';', covering keys 1 to 8, 11 and 14 to 18. On any
	 * error it returns an empty DataMeta instead of null, so callers always get an object.
	 */
	public static DataMeta loadMeta_oldFormat(final String value) {
		boolean error = false;
		final DataMeta data = new DataMeta();
		final String[] stringBlocks = value.split("\\|");
		if (stringBlocks.length == 0)
			error = true;
		for (final String v : stringBlocks) {
			final String[] params = v.split("!");
			if (params.length == 2) {
				final int id;
				try {
					id = Integer.parseInt(params[0]);
				} catch (NumberFormatException e) {
					error = true;
					break;
				}
				switch (id) {
				case 1: {
					final String[] values = params[1].split(";");
					if (values.length == 2) {
						try {
							final int id2 = Integer.parseInt(values[0]);
							final int level2 = Integer.parseInt(values[1]);
							data.m_mapUnitLevels.put(id2, level2);
						} catch (NumberFormatException e) {
							error = true;
							break;
						}
					} else
						error = true;
				}
				break;
				case 2: {
					final String[] values = params[1].split(";");
					for (int i = 0; i < data.m_currentUpdateIndex.length && i < values.length; ++i)
						data.m_currentUpdateIndex[i] = Utils.parseInt(values[i]);
				}
				break;
				case 3: {
					final String[] values = params[1].split(";");
					if (values.length == 2) {
						try {
							final int id2 = Integer.parseInt(values[0]);
							final boolean level2 = Boolean.parseBoolean(values[1]);
							data.m_dropListUpgrade.add(new Utils.Pair<Integer, Boolean>(id2, level2));
						} catch (NumberFormatException e) {
							error = true;
							break;
						}
					} else
						error = true;
				}
				break;
				case 4: {
					final String[] values = params[1].split(";");
					if (values.length == 2) {
						try {
							final int id2 = Integer.parseInt(values[0]);
							final int level2 = Integer.parseInt(values[1]);
							data.m_mapUnitReplace.put(id2, level2);
						} catch (NumberFormatException e) {
							error = true;
							break;
						}
					} else
						error = true;
				}
				break;
				case 6:
					final DiffRequest diff = DiffRequest.fromString(params[1]);
					if (diff != null)
						data.m_diffRequests.add(diff);
					else
						error = true;
					break;

				case 7: {
					final String[] values = params[1].split(";");
					for (int i = 0; i < values.length && i < data.m_offerHeroUpgrade.length; ++i) {
						data.m_offerHeroUpgrade[i] = WindowCraftBuild.HeroUpgradeOffer.fromString(values[i]);
					}
				}
				break;

				case 8:
					final int chest = Utils.parseInt(params[1]);
					// Same chest range check as in loadMeta; out-of-range values are dropped
					// silently.
					if (chest >= Const.ShopType.ChestsBig.ordinal() && chest <= Const.ShopType.ChestsBase.ordinal())
						data.m_chestQueue.add(Const.ShopType.values()[chest]);
					break;

				case 11:
					data.m_miniGameComplete = Utils.parseInt(params[1]);
					break;

				case 14:
					data.m_foodCount = Utils.parseInt(params[1]);
					break;

				case 15: {
					final String[] values = params[1].split(";");
					if (values.length == 2) {
						data.m_rewardQueue.add(new Utils.Pair<Integer, Integer>(Utils.parseInt(values[0]), Utils.parseInt(values[1])));
					}
				}
				break;

				case 16:
					data.m_dungeonTimer = Utils.parseLong(params[1]);
					break;

				case 17:
					data.m_location = Utils.parseInt(params[1]);
					break;

				case 18: {
					final String[] values = params[1].split(";");
					if (values.length == 3) {
						try {
							final int id2 = Integer.parseInt(values[0]);
							final int id3 = Integer.parseInt(values[1]);
							final long id4 = Long.parseLong(values[2]);
							data.m_mapRewardTimer.put(id2, new Utils.Pair<Integer, Long>(id3, id4));
						} catch (NumberFormatException e) {
							// A malformed reward timer is dropped without marking an error.
							break;
						}
					}
				}
				break;
				default:
					break;
				}
			} else {
				error = true;
				break;
			}
		}

		if (error)
			return new DataMeta();
		return data;
	}
}
