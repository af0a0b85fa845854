/*
 * Fixed-size circular buffer that keeps the most recent items and overwrites the oldest once it is
 * full. add writes at tail and advances it, while head marks the oldest item and moves only when
 * an add overwrites.
 */
package cyvidor;

import java.util.ArrayList;
import java.util.List;

public final class RingBuffer<T> implements BoundedBuffer<T> {
    public final Object[] buffer;
    public final int capacity;
    public int count;
    public int head;
    public int tail;

    public RingBuffer(int capacity) {
        this.capacity = capacity;
        this.buffer = new Object[capacity];
    }

    /**
     * Needs a capacity of at least one. With capacity 3, adding a, b, c and d puts d in slot 0 and
     * moves head to 1, so toList returns b, c, d.
     */
    @Override
    public void add(T item) {
        Object[] slots = this.buffer;
        int writeIndex = this.tail;
        slots[writeIndex] = item;
        this.tail = (writeIndex + 1) % this.capacity;
        int currentCount = this.count;
        int capacity = this.capacity;
        if (currentCount == capacity) {
            this.head = (this.head + 1) % capacity;
        } else {
            this.count = currentCount + 1;
        }
    }

    @Override
    public boolean isFull() {
        return this.count == this.capacity;
    }

    @Override
    public boolean isEmpty() {
        return this.count == 0;
    }

    @Override
    public int size() {
        return this.count;
    }

    @Override
    public int getCapacity() {
        return this.capacity;
    }

    @Override
    public List<T> toList() {
        // Walks count items starting at head and wraps by capacity, so items come out oldest
        // first.
        ArrayList items = new ArrayList();
        for (int i = 0; i < this.count; i++) {
            int capacity = this.capacity;
            int index = (this.head + i) % capacity;
            Object[] slots = this.buffer;
            items.add(slots[index % capacity]);
        }
        return items;
    }
}
