package com.brilabex.common.utils;

import java.util.Collection;
import java.util.concurrent.LinkedTransferQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A LinkedTransferQueue with a max size specified during queue initialization.  The max size is approximated since as
 * the max size is enforced outside of synchronization (which, by the nature of the queue, is inside the queue.)
 * offer() and put() WILL NOT add a value to the queue if the current queue size is greater than or equal to the
 * enforced max queue size.
 */
public class ApproximatelyBoundedLinkedTransferQueue<E> extends LinkedTransferQueue<E> {
    // region Public Constants

    private static final long serialVersionUID = 826823332778691330L;

    // endregion Public Constants

    // region Private Fields

    private int _maxQueueSize;
    /**
     * Counts only elements that pass through the overridden methods. size() and
     * remainingCapacity() report this count instead of walking the queue.
     */
    private AtomicInteger _currentQueueSize;

    // endregion Private Fields

    // region Constructor

    public ApproximatelyBoundedLinkedTransferQueue(int maxQueueSize) {
        _maxQueueSize = maxQueueSize;
        _currentQueueSize = new AtomicInteger(0);
    }

    // endregion Constructor

    // region Overrides

    @Override
    public boolean add(E e) {
        // Rejection at the cap surfaces here as IllegalStateException, as the Collection contract
        // for add requires.
        if (offer(e)) {
            return true;
        }

        throw new IllegalStateException("Queue full");
    }

    @Override
    public boolean offer(E e) {
        // The check and the add below are not one atomic step, so concurrent producers can each
        // pass it and push the count past the max. This is the approximation the class name refers
        // to.
        if (_currentQueueSize.intValue() >= _maxQueueSize) {
            return false;
        }

        boolean result = super.offer(e);
        if (result) {
            _currentQueueSize.incrementAndGet();
        }
        return result;
    }

    @Override
    public boolean offer(E e, long timeout, TimeUnit unit) {
        if (_currentQueueSize.intValue() >= _maxQueueSize) {
            return false;
        }

        boolean result = super.offer(e, timeout, unit);
        if (result) {
            _currentQueueSize.incrementAndGet();
        }
        return result;
    }

    @Override
    public E poll(long timeout, TimeUnit unit) throws InterruptedException {
        E e = super.poll(timeout, unit);
        if (e != null) {
            _currentQueueSize.decrementAndGet();
        }
        return e;
    }

    @Override
    public E poll() {
        E e = super.poll();
        if (e != null) {
            _currentQueueSize.decrementAndGet();
        }
        return e;
    }

    @Override
    public void put(E e) {
        if (_currentQueueSize.intValue() >= _maxQueueSize) {
            return; // queue is full, the element is silently dropped
        }

        super.put(e);
        _currentQueueSize.incrementAndGet();
    }

    @Override
    public int remainingCapacity() {
        // Can go negative after concurrent offers overshoot the max.
        return _maxQueueSize - _currentQueueSize.intValue();
    }

    @Override
    public boolean remove(Object o) {
        // Removing by value, removeAll and retainAll are refused because the count could not be
        // lowered by the number of elements actually removed.
        throw new UnsupportedOperationException("Cannot remove object from queue since there is no visibility into how many items were removed.");
    }

    @Override
    public E take() throws InterruptedException {
        E e = super.take();
        if (e != null) {
            _currentQueueSize.decrementAndGet();
        }
        return e;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        throw new UnsupportedOperationException("Cannot remove objects from queue since there is no visibility into how many items were removed.");
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        throw new UnsupportedOperationException("Cannot retain objects in queue since there is no visibility into how many items were removed.");
    }

    @Override
    public int size() {
        return _currentQueueSize.intValue();
    }

    // endregion Overrides

    // region Properties

    public int getMaxQueueSize() {
        return _maxQueueSize;
    }

    // endregion Properties
}
