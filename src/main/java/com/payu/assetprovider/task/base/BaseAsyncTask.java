package com.payu.assetprovider.task.base;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

import com.payu.assetprovider.task.ImageDetailsTask;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Asynchronously performs a task without blocking the UI thread.
 *
 */
public abstract class BaseAsyncTask {
    /**
     * failed is set when doInBackground throws. taskInvoked is set once the worker starts.
     */
    public final AtomicBoolean failed = new AtomicBoolean();
    public final AtomicBoolean taskInvoked = new AtomicBoolean();
    public final Executor executor;
    public final Handler mainHandler;
    public final WorkerCallable worker;
    public final FutureTask<?> future;

    public volatile Status status = Status.PENDING;

    /**
     * Creates a BaseAsyncTask running on a single background thread.
     */
    public BaseAsyncTask() {
        this(null);
    }

    /**
     * Creates a BaseAsyncTask running on a single background thread.
     * @param callbackLooper not used; results are always posted to the main looper.
     */
    public BaseAsyncTask(Looper callbackLooper) {
        // Each task owns its own single-thread executor.
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        worker = new WorkerCallable() {
            public Object call() throws MalformedURLException {
                taskInvoked.set(true);
                Object result = null;
                if (Thread.currentThread().isAlive()) {
                    try {
                        status = Status.RUNNING;
                        // Only ImageDetailsTask subclasses work here. The parameters are copied into
                        // a String[], as a plain varargs call to execute builds an Object[].
                        result = ((ImageDetailsTask) BaseAsyncTask.this).doInBackground(
                                Arrays.copyOf(params, params.length, String[].class));
                        Binder.flushPendingCommands();
                    } catch (Throwable tr) {
                        failed.set(true);
                        throw tr;
                    } finally {
                        // The result is posted even after a failure, with result still null, so
                        // status reaches FINISHED either way.
                        postResult(result);
                    }
                }
                return result;
            }
        };
        future = new FutureTask(worker) {
            @Override
            public void done() {
                try {
                    Object result = get();
                    // The result is posted here only if the worker never ran, because the worker's
                    // finally block has already posted it otherwise.
                    if (!taskInvoked.get()) {
                        postResult(result);
                    }
                } catch (InterruptedException e) {
                    // ignored
                } catch (ExecutionException e) {
                    // A failure in the worker is rethrown on the executor thread, wrapped with its
                    // cause.
                    throw new RuntimeException("An error occurred while executing doInBackground()",
                            e.getCause());
                } catch (final CancellationException e) {
                    // A task cancelled before it started still posts null, so its status is
                    // finished.
                    if (!taskInvoked.get()) {
                        postResult(null);
                    }
                }
            }
        };
    }

    /**
     * This runs on the main thread. The result is ignored and only the status changes.
     */
    private void finish(Object result) {
        status = Status.FINISHED;
    }

    /**
     * Executes the task with the specified parameters on the task's executor. The task returns
     * itself (this) so that the caller can keep a reference to it.
     *
     * @param params The parameters of the task.
     *
     * @return This instance of the task.
     *
     */
    public final BaseAsyncTask execute(Object... params) {
        // A task runs at most once. Any state other than PENDING throws.
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

        // Status is set before the task is submitted, so a second execute call throws even if the
        // worker has not started yet.
        status = Status.RUNNING;

        // params is set before handing the task to the executor, so the worker thread sees it.
        worker.params = params;
        executor.execute(future);
        // The task runs once, so its thread ends once the task is done.
        ((ExecutorService) executor).shutdown();

        return this;
    }

    public final void postResult(final Object result) {
        // Status becomes FINISHED only when the main looper runs this, so until then it stays
        // RUNNING.
        mainHandler.post(new Runnable() {
            public void run() {
                finish(result);
            }
        });
    }

    /**
     * Indicates the current status of the task.
     */
    public enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that the task has finished.
         */
        FINISHED,
    }

    public static abstract class WorkerCallable implements Callable {
        public Object[] params;
    }

}
