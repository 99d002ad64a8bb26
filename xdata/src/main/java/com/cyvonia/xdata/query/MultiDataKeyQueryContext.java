/*
 * Keeps query data per category. Keyed categories are stored in superCache, a list indexed by the
 * category with its key bits cleared, where each slot maps a sorted key tuple (MultyKey) to a
 * name-to-value map. Plain categories are passed to the parent class. getOrCreateCategory grows
 * the list and takes maps from the collection pool, while findCatetory and collectData only read.
 * The clear methods empty slots, and clearData also hands inner maps back to the pool. After
 * dispose the cache is gone, so the context must not be used again.
 */
package com.cyvonia.xdata.query;

import com.cyvonia.xdata.IDataFilter;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.XData;
import com.cyvonia.xlib.perfor.ICollectionPool;
import com.cyvonia.xlib.problem.ProblemException;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 多数据键上下文
 */
public abstract class MultiDataKeyQueryContext<TContextData> extends AbstractQueryContext<TContextData> {
	/**
	 * Slots can be null until getOrCreateCategory first writes that index; this list is taken from
	 * the pool when the object is built.
	 */
	private List<Map<MultyKey, Map<String, Object>>> superCache = getPerformanceOptimizer().getCollectionPool()
			.getList(true);

	/**
	 * 创建上下文。<br>
	 * 
	 * @param domain
	 *            命名空间
	 */
	public MultiDataKeyQueryContext(String domain) {
		super(domain);
	}

	/**
	 * 创建上下文
	 * 
	 * @param domain
	 *            命名空间
	 * @param parent
	 *            父上下文
	 */
	public MultiDataKeyQueryContext(String domain, IQueryContext<TContextData> parent) {
		super(domain, parent);
		// A child context shares its parent's context data, compile context, define provider and
		// data factory, so both resolve data the same way.
		if (parent != null) {
			this.setContextData(parent.getContextData());
			this.setCompileContext(parent.getCompileContext());
			this.setDataDefineProvider(parent.getDataDefineProvider());
			this.setDataFactory(parent.getDataFactory());
		}
	}

	public void collectData(Collection<IDataValue> collection, int category, String name, IDataFilter filter)
			throws ProblemException {
		// Any bit of DATA_CATEGORY_WITH_KEYVALUES (0xff00) marks a keyed category. The index is the
		// value with those bits cleared, so 0x0102 reads slot 2.
		if ((category & XData.DATA_CATEGORY_WITH_KEYVALUES) > 0) {
			int rc = category & (~XData.DATA_CATEGORY_WITH_KEYVALUES);
			// A slot past the end of the list means nothing was ever stored for that index.
			if (rc >= this.superCache.size()) {
				return;
			}
			Map<MultyKey, Map<String, Object>> mkMap = this.superCache.get(rc);
			if (mkMap != null) {
				for (Map.Entry<MultyKey, Map<String, Object>> entry : mkMap.entrySet()) {
					if (entry.getValue() != null) {
						// Each key tuple's map is read for the same name and passed on with that
						// tuple's sorted key values, so one name can yield several values.
						this.collectData(collection, entry.getValue().get(name), name, category,
								entry.getKey().keyValues, filter);
					}
				}
				return;
			}
		} else {
			Map<String, Object> map = findCatetory(category, null);
			if (map != null) {
				this.collectData(collection, map.get(name), name, category, null, filter);
			}
		}
	}

	/**
	 * Keys are passed through unchanged here; NonDataKeyQueryContext overrides this to drop them.
	 */
	protected IDataValue[] getDataKeyValues(int category, String name, IDataValue value, IDataValue[] keyValues) {
		return keyValues;
	}

	/**
	 * Hashable wrapper for a key-value array, so the same set of keys always finds the same slot
	 * entry.
	 */
	protected static class MultyKey {
		/**
		 * Stands for "no keys"; it equals any other MultyKey holding a null array, and both hash
		 * to 0.
		 */
		public static final MultyKey NULL = new MultyKey(null);
		public static final Comparator<IDataValue> KEY_COMPARATOR = new Comparator<IDataValue>() {
			@Override
			public int compare(IDataValue o1, IDataValue o2) {
				return o1.getName().compareTo(o2.getName());
			}

		};
		public final IDataValue[] keyValues;

		public MultyKey(IDataValue[] keyValues) {
			this.keyValues = keyValues;
		}

		@Override
		public int hashCode() {
			// Each name is folded in with factor 31, and a value's hash is added only when that
			// value is valid.
			int h = 0;
			if (this.keyValues != null) {
				for (int i = 0; i < this.keyValues.length; i++) {
					h = 31 * h + this.keyValues[i].getName().hashCode();
					if (this.keyValues[i].isValid()) {
						h += this.keyValues[i].getValue().hashCode();
					}
				}
				return h;
			} else {
				return h;
			}
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj instanceof MultyKey) {
				MultyKey other = (MultyKey) obj;
				// Matching array references, including two null arrays, count as equal before any
				// element is compared.
				if (other.keyValues == this.keyValues) {
					return true;
				}

				if (other.keyValues == null || this.keyValues == null) {
					return false;
				}
				if (other.keyValues.length == this.keyValues.length) {
					for (int i = this.keyValues.length - 1; i >= 0; i--) {
						if (!this.keyValues[i].equals(other.keyValues[i])) {
							return false;
						}
					}
					return true;
				}
			}
			return false;
		}
	}

	protected MultyKey getMultyKey(IDataValue[] keyValues) {
		if (keyValues == null) {
			return MultyKey.NULL;
		} else {
			// The clone keeps the caller's array in its own order; sorting by name makes keys {b,
			// a} and {a, b} one key.
			keyValues = keyValues.clone();
			Arrays.sort(keyValues, MultyKey.KEY_COMPARATOR);
			return new MultyKey(keyValues);
		}
	}

	@SuppressWarnings("unchecked")
	protected Map<String, Object> getOrCreateCategory(int category, IDataValue[] keyValues) {
		if ((category & XData.DATA_CATEGORY_WITH_KEYVALUES) > 0) {
			int rc = category & (~XData.DATA_CATEGORY_WITH_KEYVALUES);

			// Pads with nulls so set(rc) is in range, e.g. size 0 and rc 2 adds three nulls.
			while (this.superCache.size() <= rc) {
				this.superCache.add(null);
			}
			Map<MultyKey, Map<String, Object>> mkMap = this.superCache.get(rc);
			if (mkMap == null) {
				mkMap = (Map<MultyKey, Map<String, Object>>) this.getPerformanceOptimizer().getCollectionPool()
						.getMap();
				this.superCache.set(rc, mkMap);
			}
			MultyKey mk = getMultyKey(keyValues);
			Map<String, Object> map = mkMap.get(mk);
			if (map == null) {
				map = this.getPerformanceOptimizer().getCollectionPool().getMap();
				mkMap.put(mk, map);
			}
			return map;
		} else {
			return super.getOrCreateCategory(category, keyValues);
		}
	}

	/**
	 * Unlike getOrCreateCategory, this never creates anything: it returns null for an out-of-range
	 * index, an empty slot or an unknown key tuple.
	 */
	protected Map<String, Object> findCatetory(int category, IDataValue[] keyValues) {
		if ((category & XData.DATA_CATEGORY_WITH_KEYVALUES) > 0) {
			int rc = category & (~XData.DATA_CATEGORY_WITH_KEYVALUES);
			if (rc >= this.superCache.size()) {
				return null;
			}
			Map<MultyKey, Map<String, Object>> mkMap = this.superCache.get(rc);
			if (mkMap == null) {
				return null;
			}
			return mkMap.get(this.getMultyKey(keyValues));
		} else {
			return super.findCatetory(category, keyValues);
		}
	}

	public void clearData(int category) {
		if ((category & XData.DATA_CATEGORY_WITH_KEYVALUES) > 0) {
			category = category & (~XData.DATA_CATEGORY_WITH_KEYVALUES);
		}
		// The stripped index is used for both the parent clear and the slot, so 0x0102 clears
		// parent category 2 as well as slot 2.
		super.clearData(category);
		ICollectionPool pool = this.getPerformanceOptimizer().getCollectionPool();
		if (category < this.superCache.size()) {

			Map<MultyKey, Map<String, Object>> map = this.superCache.get(category);

			if (map != null) {
				if (map.size() == 0) {
					return;
				}
				for (Map.Entry<MultyKey, Map<String, Object>> entry : map.entrySet()) {
					Map<String, Object> om = entry.getValue();
					if (om != null) {
						// Inner maps are emptied before going back to the pool, and the slot map
						// stays in the list for reuse.
						om.clear();
						pool.putMap(om);
					}
				}
				map.clear();
			}
		}
	}

	public void clearDataWithout(int category) {
		if ((category & XData.DATA_CATEGORY_WITH_KEYVALUES) > 0) {
			category = category & (~XData.DATA_CATEGORY_WITH_KEYVALUES);
		}
		super.clearDataWithout(category);

		for (int i = 0; i < category; i++) {
			// Returning here also skips the second loop safely: with size at most category, that
			// loop would start below category and do nothing.
			if (i >= this.superCache.size()) {
				return;
			}
			Map<MultyKey, Map<String, Object>> map = this.superCache.get(i);
			if (map != null) {
				map.clear();
			}
		}
		for (int i = this.superCache.size() - 1; i > category; i--) {
			Map<MultyKey, Map<String, Object>> map = this.superCache.get(i);
			if (map != null) {
				map.clear();
			}
		}
	}

	public void clearAllData() {
		super.clearAllData();
		for (int i = 0; i < this.superCache.size(); i++) {
			// Going through clearData sends every inner map back to the pool before the slots
			// themselves are dropped.
			clearData(i);
		}
		this.superCache.clear();
	}

	public void dispose() {
		super.dispose();
		this.superCache = null;
	}

}
