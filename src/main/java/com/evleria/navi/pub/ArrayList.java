/*
 * Growable array of Object references kept in data[0..length). Out-of-range get and remove return
 * null instead of throwing, and removal compacts the array by shifting later items left.
 */
package com.evleria.navi.pub;

public class ArrayList {
	private int length;
	private Object data[];

	public ArrayList(int arrayNum) {
		// Capacity never starts below 3, so growing by 4/3 always adds at least one slot (3 to 4).
		data = new Object[arrayNum >= 3 ? arrayNum : 3];
	}

	public int size() {
		return length;
	}

	public void append(Object o) {
		// Nulls are ignored here, although insert and set accept them.
		if (o == null)
			return;
		if (length == data.length) {
			Object[] temp = new Object[data.length * 4 / 3];
			System.arraycopy(data, 0, temp, 0, data.length);
			data = temp;
		}
		data[length] = o;
		length++;
	}

	/**
	 * Puts o at index 0 and shifts the existing items right, in place when there is room or while
	 * copying into a larger array.
	 */
	public boolean insert(Object o) {
		if (data.length == length) {
			Object[] temp = new Object[data.length * 4 / 3];
			if (temp == null)
				return false;
			System.arraycopy(data, 0, temp, 1, data.length);
			data = temp;
		} else if (length != 0) {
			System.arraycopy(data, 0, data, 1, length);
		}
		data[0] = o;
		length++;
		return true;
	}

	public void addAll(ArrayList list) {
		if (list == null)
			return;
		if (length + list.length > data.length) {
			// Grows to 1.5 times the combined size; for example, 4 + 4 items with capacity 6 gives
			// 12 slots.
			Object[] temp = new Object[(length + list.length) * 3 / 2];
			System.arraycopy(data, 0, temp, 0, length);
			data = temp;
		}
		System.arraycopy(list.data, 0, data, length, list.length);
		length = length + list.length;
	}

	public void addAll(Object[] objs) {
		if (objs == null)
			return;
		if (length + objs.length > data.length) {
			Object[] temp = new Object[(length + objs.length) * 3 / 2];
			System.arraycopy(data, 0, temp, 0, length);
			data = temp;
		}
		System.arraycopy(objs, 0, data, length, objs.length);
		length = length + objs.length;
	}

	public Object remove(int i) {
		if (i < 0 || i >= length)
			return null;
		Object ret = data[i];
		if (i != length - 1) {
			System.arraycopy(data, i + 1, data, i, length - i - 1);
		}
		data[length - 1] = null;
		length--;
		return ret;
	}

	public Object remove(Object o) {
		Object ret = null;
		for (int i = 0; i < length; i++) {
			// Matching is by identity (==). Every occurrence is removed, i-- rechecks the slot
			// that just received the next item, and the last item removed is returned.
			if (data[i] == o) {
				ret = data[i];
				if (i != length - 1) {
					System.arraycopy(data, i + 1, data, i, length - i - 1);
				}
				data[length - 1] = null;
				length--;
				i--;
			}
		}
		return ret;
	}

	public Object get(int i) {
		if (i < 0 || i >= length)
			return null;
		return data[i];
	}

	public void clear() {
		for (int i = 0; i < length; i++) {
			data[i] = null;
		}
		length = 0;
	}

	public void reverse() {
		int num = length / 2;
		for (int i = 0; i < num; i++) {
			Object t = data[i];
			data[i] = data[length - i - 1];
			data[length - i - 1] = t;
		}
	}

	public void set(int i, Object o) {
		if (i < 0)
			return;
		if (i >= data.length) {
			// i is at least 3 here, so i * 4 / 3 exceeds i; slots between the old length and i
			// stay null.
			Object[] temp = new Object[i * 4 / 3];
			System.arraycopy(data, 0, temp, 0, length);
			data = temp;
		}
		data[i] = o;
		if (i >= length) {
			length = i + 1;
		}
	}

	public ArrayList copy() {
		ArrayList l = new ArrayList(data.length);
		// The copy has the same capacity and shares the same element objects.
		System.arraycopy(data, 0, l.data, 0, length);
		l.length = length;
		return l;
	}
}
