/*
 * Fixed-size first-in first-out queue over an array used as a ring: head is the oldest slot, tail
 * the next free one, and count the number held, so tail equals (head + count) mod capacity. When
 * full, offer overwrites the oldest element instead of failing. remove closes gaps by shifting
 * later elements down, keeping the live elements contiguous from head. Slots outside the live
 * range are set to null.
 */
package com.priravan.sdk.ad.widget;

import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;

/**
 * 队列类
 * 
*/
public class RingBuffer<T> implements Queue<T> {
	private Object[] elements;
	private int capacity;
	private int count;
	private int head;
	private int tail;

	public RingBuffer(int capacity) {
		if (capacity < 1) {
			throw new IllegalArgumentException();
		}

		this.elements = new Object[capacity];
		this.capacity = capacity;
		this.count = 0;
		this.head = 0;
		this.tail = 0;
	}
 
	
	/**
	 * 得到下个位置
	 */
	private int nextIndex(int current) {
		current = current + 1;
		// current is at most capacity-1 on entry, so one subtraction wraps it: with capacity 4,
		// nextIndex(3) is 0.
		return current >= this.capacity ? current - this.capacity : current;
	}

	/**
	 * 得到上个位置
	 */
	private int previousIndex(int current) {
		current = current - 1;
		return current < 0 ? current + this.capacity : current;
	}

	/**
	 * 返回大小
	 */
	@Override
	public int size() {
		return this.count;
	}
  
	/**
	 * 移除并且返回队列头
	 */
	@SuppressWarnings("unchecked")
	@Override
	public T poll() {
		if (this.count > 0) {
			Object element = this.elements[this.head];
			this.elements[this.head] = null;
			this.head = this.nextIndex(this.head);
			this.count--;
			return (T) element;
		} else {
			return null;
		}
	}

	/**
	 * 添加对象到尾部，队列已满时覆盖队列头
	 */
	@Override
	public boolean offer(T t) {
		if (null == t) {
			return false;
		}

		this.elements[this.tail] = t;
		// When full, head equals tail, so the write above replaced the oldest element; head moves
		// past it and tail follows. With capacity 2 holding A,B and head 0, offer C writes slot 0,
		// head becomes 1, and the order is B,C.
		if (this.count == this.capacity) {
			this.head = this.nextIndex(this.head);
			this.tail = this.head;
		} else {
			this.count++;
			this.tail = this.nextIndex(this.tail);
		}

		return true;
	}

	/**
	 * 得到指定索引的对象
	 */
	@SuppressWarnings("unchecked")
	public T get(int index) {
		if (index < 0 || index >= this.count) {
			throw new ArrayIndexOutOfBoundsException();
		}

		index = this.head + index;
		index = index >= this.capacity ? index - this.capacity : index;
		return (T) this.elements[index];
	}

	/**
	 * 删除元素
	 */
	@Override
	public boolean remove(Object element) {
		if (null == element || this.count == 0) {
			return false;
		}

		boolean found = false;
		Object[] elements = this.elements;
		int capacity = this.capacity;
		int next = 0;
		int index = this.head;
		for (int i = 0; i < this.count; i++) {
			if (element.equals(elements[index])) {
				found = true;
				next = index + 1;
				int lastIndex;
				int length;
				
				// head < tail means no wrap: live elements run from head to tail-1, so only those
				// after index move down one.
				if (this.head < this.tail) {
					length = this.tail - 1 - index;
					System.arraycopy(elements, next, elements, index, length);
				} else if (index >= this.head) {
					lastIndex = capacity - 1;
					length = lastIndex - index;
					if (length > 0) {
						System.arraycopy(elements, next, elements, index, length);
					}
					
					if (this.tail > 0) {
						elements[lastIndex] = elements[0];
						length = this.tail > 1 ? this.tail - 1 : 0;
						if (length > 0) {
							System.arraycopy(elements, 1, elements, 0, length);
						}
					}
				} else {
					length = this.tail - 1 - index;
					if (length > 0) {
						System.arraycopy(elements, next, elements, index, length);
					}
				}

				// Each branch moved elements one slot down, leaving the old last live slot as a
				// duplicate, so tail steps back and that slot is cleared.
				this.tail = previousIndex(this.tail);
				this.elements[this.tail] = null;
				this.count--;
				// The next element now stands at index, so it is looked at before moving on.
				i--;
				continue;
			}

			index = this.nextIndex(index);
		}

		return found;
	}
 
	/**
	 * 清空
	 */
	@Override
	public void clear() {
		while (this.count > 0) {
			// Advancing head count times leaves it equal to tail, so the buffer ends with head ==
			// tail and count 0, as when new.
			this.elements[this.head] = null;
			this.head = this.nextIndex(this.head);
			this.count--;
		}
	}

	@Override
	public boolean addAll(Collection<? extends T> collection) {
		return false;
	}

	@Override
	public boolean contains(Object object) {
		return false;
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return this.count == 0;
	}

	@Override
	public Iterator<T> iterator() {
		return null;
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		return false;
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		return false;
	}

	@Override
	public Object[] toArray() {
		return null;
	}

	@Override
	public <T> T[] toArray(T[] array) {
		return null;
	}

	@Override
	public boolean add(T object) {
		return false;
	}

	@Override
	public T remove() {
		return null;
	}

	@Override
	public T peek() {
		return null;
	}

	@Override
	public T element() {
		return null;
	}

}
