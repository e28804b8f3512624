/*
 * Runs tasks on two threads that start when the class loads. Ordinary tasks go into a bounded FIFO
 * queue, are run one at a time, and are deduplicated by taskId. Tasks whose id is "real" skip the
 * queue and use a single slot, so only the latest pending one runs. A RuntimeException from a task
 * is printed and its worker keeps going.
 */
package com.tormetix.task;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.LockSupport;

public class TaskHelper {
	public static abstract class Task implements Runnable {
		public String taskId;

		public Task(String taskId) {
			this.taskId = taskId;
		}
	}

	/**
	 * Capacity 50 with fair ordering; add throws IllegalStateException when full instead of
	 * blocking.
	 */
	private static ArrayBlockingQueue<Task> taskQueue = new ArrayBlockingQueue<>(50, true);
	/**
	 * Holds ids of queued or running tasks, so an id can be queued again only after its task has
	 * finished.
	 */
	private static List<String> taskIds = Collections.synchronizedList(new ArrayList<String>());

	private static Thread queueThread = new Thread() {
		@Override
		public void run() {
			super.run();
			while (true) {
				try {
					Task task = taskQueue.take();
					Log.d("TaskHelper", "process: taskId = " + task.taskId);
					try {
						task.run();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					taskIds.remove(task.taskId);
					Log.d("TaskHelper", "processed: " + taskQueue.size() + ", tasks = " + taskIds.toString());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Volatile so the worker sees a new task after unpark without taking the lock.
	 */
	private static volatile Task immediateTask;

	private static Thread immediateThread = new Thread() {
		@Override
		public void run() {
			super.run();
			while (true) {
				// park can return without a task, so the loop checks the slot again; an unpark
				// that comes before park makes park return at once, so no wakeup is lost.
				if (immediateTask == null) {
					LockSupport.park();
				} else {
					Task task;
					// Reading and clearing under the class lock means a task set by addTask at the
					// same moment is not wiped out unseen.
					synchronized (TaskHelper.class) {
						task = TaskHelper.immediateTask;
						TaskHelper.immediateTask = null;
					}
					try {
						task.run();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	static {
		queueThread.start();
		immediateThread.start();
	}


	public static void addTask(Task task) {
		// "real" tasks skip the queue and run on their own thread, replacing any pending one
		if (task.taskId.equals("real")) {
			synchronized (TaskHelper.class) {
				TaskHelper.immediateTask = task;
			}
			LockSupport.unpark(immediateThread);
		} else {
			if (taskIds.contains(task.taskId)) {
				Log.d("TaskHelper", "addTask: already exists taskId = " + task.taskId);
			} else {
				try {
					taskIds.add(task.taskId);
					boolean add = taskQueue.add(task);
					Log.d("TaskHelper", "addTask: " + add + ", taskId = " + task.taskId);
				} catch (IllegalStateException e) {
					Log.w("TaskHelper", e.getMessage());
					taskQueue.clear();
					taskIds.clear();
				} finally {
					Log.d("TaskHelper", "addTask: tasks = " + taskIds.toString());
				}
			}
		}
	}
}
