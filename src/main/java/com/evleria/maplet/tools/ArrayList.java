/*
 * Keeps an ordered list of object references in a growable array, with length counting the used
 * front slots and the rest left null. Methods that add grow the array before writing, removals
 * shift later elements left and null the freed slot, and lookups and removals by index return null
 * instead of throwing when out of range.
 */
package com.evleria.maplet.tools;

public class ArrayList {

    /**
     * Backing store; only slots 0 to length-1 hold elements, and the capacity can exceed length.
     */
    private Object[] data;
    private int length;

    public ArrayList(int size) {
        // A floor of 3 keeps the 4/3 growth rule useful: a capacity of 2 would grow to 2*4/3 = 2,
        // but 3 grows to 4.
        data = new Object[size > 3 ? size : 3];
    }

    public int size() {
        return length;
    }

    public void append(Object obj) {
        // Null arguments are skipped here, unlike insert and set, which store them.
        if (null != obj) {
            if (length == data.length) {
                Object[] newdata = new Object[data.length * 4 / 3];
                System.arraycopy(data, 0, newdata, 0, data.length);
                data = newdata;
            }
            data[length] = obj;
            length++;
        }
    }

    public boolean insert(Object obj) {
        if (data.length == length) {
            Object[] newbuffer = new Object[data.length * 4 / 3];
            // Growing and shifting happen in one copy that writes the old elements starting at
            // slot 1; since capacity is at least 3, the new capacity is always at least one
            // larger, e.g. 3 becomes 4.
            System.arraycopy(data, 0, newbuffer, 1, data.length);
            data = newbuffer;
        } else if (length != 0) {
            System.arraycopy(data, 0, data, 1, length);
        }

        data[0] = obj;
        length++;
        return true;
    }

    public void addAll(ArrayList list) {
        if (null != list) {
            if (length + list.length > data.length) {
                // Grows to 1.5 times the combined size, so appending 4 elements to 3 gives
                // capacity (3+4)*3/2 = 10 in one step.
                Object[] newdata = new Object[(length + list.length) * 3 / 2];
                System.arraycopy(data, 0, newdata, 0, length);
                data = newdata;
            }
            System.arraycopy(list.data, 0, data, length, list.length);
            length += list.length;
        }
    }

    public void addAll(Object[] list) {
        if (null != list) {
            if (length + list.length > data.length) {
                Object[] newdata = new Object[(length + list.length) * 3 / 2];
                System.arraycopy(data, 0, newdata, 0, length);
                data = newdata;
            }
            System.arraycopy(list, 0, data, length, list.length);
            length += list.length;
        }
    }

    public Object remove(int index) {
        Object res = null;
        if (index >= 0 && index < length) {
            res = data[index];
            if (index != length - 1) {
                System.arraycopy(data, index + 1, data, index, length - index - 1);
            }
            // Clearing the vacated last slot drops the array's extra reference to the element that
            // moved down.
            data[length - 1] = null;
            length--;
        }
        return res;
    }

    /**
     * Matches by identity (==), not equals, and removes every occurrence; i-- rechecks the element
     * just shifted into slot i. Returns the matched object, or null if none was found.
     */
    public Object remove(Object obj) {
        Object res = null;
        for (int i = 0; i < length; i++) {
            if (data[i] == obj) {
                res = data[i];
                if (i != length - 1) {
                    System.arraycopy(data, i + 1, data, i, length - i - 1);
                }
                data[length - 1] = null;
                length--;
                i--;
            }
        }
        return res;
    }

    public Object get(int index) {
        return index >= 0 && index < length ? data[index] : null;
    }

    public void clear() {
        for (int i = 0; i < length; i++) {
            data[i] = null;
        }
        length = 0;
    }

    public void reverse() {
        int count = length / 2;
        Object temp;
        for (int i = 0; i < count; i++) {
            temp = data[i];
            data[i] = data[length - i - 1];
            data[length - i - 1] = temp;
        }
    }

    /**
     * Selection sort: each pass finds the smallest remaining element with comp and swaps it into
     * place, taking O(n²) comparisons; the strict < keeps the first of equal candidates, but later
     * swaps can still reorder equal elements.
     */
    public void sort(Comparor comp) {
        for (int i = 0; i < length; i++) {
            Object temp;
            int minindex = i;
            Object minobj = data[i];
            for (int j = i + 1; j < length; j++) {
                temp = data[j];
                if (comp.compare(temp, minobj) < 0) {
                    minobj = temp;
                    minindex = j;
                }
            }
            if (minindex != i) {
                temp = data[i];
                data[i] = data[minindex];
                data[minindex] = temp;
            }
        }
    }

    /**
     * 设置该index上所对应的元素为obj
     */
    public void set(int index, Object obj) {
        // Negative indexes are ignored. An index past length extends length to index+1 and leaves
        // the gap null, e.g. length 2 with set(5, x) gives length 6 and null slots 2 to 4.
        if (index >= 0) {
            if (index >= data.length) {
                Object[] newdata = new Object[index * 4 / 3];
                System.arraycopy(data, 0, newdata, 0, length);
                data = newdata;
            }
            data[index] = obj;
            if (index >= length) {
                length = index + 1;
            }
        }
    }

    public ArrayList copy() {
        // Same capacity and same element references: the two lists share their elements but not
        // their arrays.
        ArrayList res = new ArrayList(data.length);
        System.arraycopy(data, 0, res.data, 0, length);
        res.length = length;
        return res;
    }
}
