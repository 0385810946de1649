// Shared by the payment SDK stand-ins: the answer a test's own call sets for the next payment
// only; every other payment gets the stand-in's unpaid answer.
package com.priravan.stubs;

public final class NextResult<T> {

	private final T mUnpaid;

	private T mNext;

	public NextResult(T unpaid) {
		mUnpaid = unpaid;
	}

	public synchronized void set(T result) {
		mNext = result;
	}

	public synchronized T take() {
		T result = mNext != null ? mNext : mUnpaid;
		mNext = null;
		return result;
	}
}
