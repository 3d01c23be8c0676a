/*
 * Gives each new thread a fixed prefix plus an atomic counter starting at 0, so one factory never
 * repeats a number.
 */
package com.soldador.iwifi.network;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 自定义线程工厂,用于创建命名的线程
 */
final class NamedThreadFactory implements ThreadFactory {

	private final AtomicInteger threadCount = new AtomicInteger();

	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r, "Acme ThreadPool thread:" + this.threadCount.getAndIncrement());
	}

}
