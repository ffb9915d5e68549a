/*
 * Stand-in for the ISSC BLE library's TransactionQueue (not served): runs one transaction at a
 * time; the head stays in the queue until onConsumed, which starts the next.
 */
package com.issc.util;

import java.util.LinkedList;

public class TransactionQueue<T> {
	public interface Consumer<T> {
		void onTransact(T data);
	}

	private final Consumer<T> mConsumer;
	private final LinkedList<T> mQueue = new LinkedList<T>();
	private boolean mWorking = false;

	public TransactionQueue(Consumer<T> consumer) {
		mConsumer = consumer;
	}

	public synchronized void add(T data) {
		mQueue.add(data);
		process();
	}

	public synchronized void process() {
		if (!mWorking && !mQueue.isEmpty()) {
			mWorking = true;
			mConsumer.onTransact(mQueue.peek());
		}
	}

	public synchronized void onConsumed() {
		if (!mQueue.isEmpty()) {
			mQueue.poll();
		}
		mWorking = false;
		process();
	}

	public synchronized int size() {
		return mQueue.size();
	}

	public synchronized void clear() {
		mQueue.clear();
		mWorking = false;
	}
}
