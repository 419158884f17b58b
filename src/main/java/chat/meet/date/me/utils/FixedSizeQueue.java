package chat.meet.date.me.utils;

import java.util.Collection;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * A help class for providing efficient fixed size queue.<br>
 * When the queue is full, any new item which is added
 * replaces the first item in the queue (FIFO)
 *
 * @param <T> queue content type
 */
public class FixedSizeQueue<T> extends ArrayBlockingQueue<T> {

    private static final long serialVersionUID = -7772085623838075506L;
    private int size;

    public FixedSizeQueue(int size) {
        super(size);
        this.size = size;
    }

    public FixedSizeQueue(int size, boolean fair) {
        super(size, fair);
        this.size = size;
    }

    public FixedSizeQueue(int capacity, boolean fair, Collection<? extends T> c) {
        super(capacity, fair, c);
        this.size = capacity;
    }

    /**
     * Only add evicts. With capacity 3 holding a, b, c, add(d) drops a and leaves b, c, d. offer
     * and put are not overridden and still refuse or block when full.
     */
    @Override
    public synchronized boolean add(T e) {
        if (super.size() == size) {
            remove();
        }
        return super.add(e);
    }

    @SuppressWarnings("unchecked")
    public T getElementAtPosition(int position) throws Exception {
        if (position < 0 || position >= this.size()) {
            throw new Exception("Invalid position " + position);
        }
        return (T) this.toArray()[position];
    }
}
