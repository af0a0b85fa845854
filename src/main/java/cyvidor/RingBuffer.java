package cyvidor;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed-capacity FIFO. When full, each add overwrites the oldest entry.
 */
public final class RingBuffer<T> implements BoundedBuffer<T> {
    public final Object[] buffer;
    public final int capacity;
    public int count;
    public int head;
    public int tail;

    /**
     * Capacity must be positive: a negative value throws here, and zero makes add throw on the
     * array write.
     */
    public RingBuffer(int i) {
        this.capacity = i;
        this.buffer = new Object[i];
    }

    @Override
    public void add(T t) {
        Object[] objArr = this.buffer;
        int i = this.tail;
        objArr[i] = t;
        this.tail = (i + 1) % this.capacity;
        int i2 = this.count;
        int i3 = this.capacity;
        // When full, the write has just replaced the oldest item, so head moves past it and count
        // stays at capacity. Example: with capacity 3, adding a, b, c, d leaves [d,b,c] with head
        // 1, and toList gives b, c, d.
        if (i2 == i3) {
            this.head = (this.head + 1) % i3;
        } else {
            this.count = i2 + 1;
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
        // Returns a new list, oldest first.
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < this.count; i++) {
            int i2 = this.capacity;
            int i3 = (this.head + i) % i2;
            Object[] objArr = this.buffer;
            arrayList.add(objArr[i3 % i2]);
        }
        return arrayList;
    }
}
