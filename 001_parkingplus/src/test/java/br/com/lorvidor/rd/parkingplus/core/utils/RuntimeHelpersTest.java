/*
 * Exercises several unrelated runtime helpers, one test each: a backoff value that grows and
 * shrinks within limits, a detector of repeated errors, a rejection handler that makes a full
 * thread pool wait, a cause-chain search, collection shortcuts, and file and manifest reading.
 * Each test builds its own objects, so no state passes between them. The file test gets a fresh
 * temporary directory from JUnit.
 */
package br.com.lorvidor.rd.parkingplus.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.lorvidor.rd.parkingplus.core.utils.collection.CollectionUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runtime helpers of 001.
 */
class RuntimeHelpersTest {

	@Test
	void backoffGrowsToItsCapAndShrinksBack() {
		// The asserted values trace 100, 200, 400, then 800 and 1600 capped at 1000; a decrease
		// then halves 1000 to 500.
		final BackoffHandler backoff = new BackoffHandler(1000, 100, 2.0);
		assertTrue(backoff.isReset());
		backoff.increase();
		backoff.increase();
		assertEquals(400, backoff.getCurrent());
		backoff.increase();
		backoff.increase();
		assertEquals(1000, backoff.getCurrent());
		backoff.decrease();
		assertEquals(500, backoff.getCurrent());
		// After setMin, a decrease stays at the 100 floor, and that floor counts as reset.
		backoff.setMin();
		backoff.decrease();
		assertEquals(100, backoff.getCurrent());
		assertTrue(backoff.isReset());
	}

	@Test
	void errorLoopIsTheSameErrorRepeatedOrErrorsPastTheDeadline() throws Exception {
		// The same class three times in a row is still fine; switching class starts a new count,
		// so the fourth IllegalArgumentException is the first to report a loop.
		final ErrorLoopDetector detector = new ErrorLoopDetector(3, 60_000);
		assertFalse(detector.isLooping(new IllegalStateException()));
		assertFalse(detector.isLooping(new IllegalStateException()));
		assertFalse(detector.isLooping(new IllegalStateException()));
		assertFalse(detector.isLooping(new IllegalArgumentException()));
		assertFalse(detector.isLooping(new IllegalArgumentException()));
		assertFalse(detector.isLooping(new IllegalArgumentException()));
		assertTrue(detector.isLooping(new IllegalArgumentException()));
		// A success clears the count, so the next error starts over.
		detector.clearOnSuccess();
		assertFalse(detector.isLooping(new IllegalArgumentException()));

		// Here the repeat count is out of reach and only time matters: after 60 ms, well past 20,
		// even an error of another class reports a loop.
		final ErrorLoopDetector slow = new ErrorLoopDetector(100, 20);
		assertFalse(slow.isLooping(new IOException()));
		Thread.sleep(60);
		assertTrue(slow.isLooping(new RuntimeException()));
	}

	@Test
	void rejectionHandlerWaitsForQueueSpaceUntilShutdown() throws Exception {
		// One thread and a one-slot queue: the third task finds both busy, and the handler makes
		// execute wait for room instead of dropping the task.
		final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(1), new BlockingTaskExecutorRejectionHandler(10, TimeUnit.MILLISECONDS));
		final AtomicInteger done = new AtomicInteger();
		final CountDownLatch allDone = new CountDownLatch(3);
		for (int i = 0; i < 3; i++) {
			executor.execute(() -> {
				sleep(50);
				done.incrementAndGet();
				allDone.countDown();
			});
		}
		// All three tasks ran, so none was lost while the queue was full.
		assertTrue(allDone.await(5, TimeUnit.SECONDS));
		assertEquals(3, done.get());
		executor.shutdown();
		// After shutdown the handler stops waiting, and the rejection reaches the caller.
		assertThrows(RejectedExecutionException.class, () -> executor.execute(() -> { }));
	}

	@Test
	void exceptionCausesAreSearchedEvenInACycle() {
		final IllegalStateException top = new IllegalStateException("top");
		final IOException middle = new IOException("io");
		// The chain runs top, then IOException, then RuntimeException; the search finds the middle
		// link.
		top.initCause(middle);
		middle.initCause(new RuntimeException("bottom"));
		assertTrue(ExceptionUtils.itOrAnyCause(top, ExceptionUtils.instanceOf(IOException.class)));
		assertFalse(ExceptionUtils.itOrAnyCause(top, ExceptionUtils.instanceOf(InterruptedException.class)));
		// A null throwable matches nothing.
		assertFalse(ExceptionUtils.itOrAnyCause(null, ExceptionUtils.instanceOf(Exception.class)));

		final Exception a = new Exception("a");
		final Exception b = new Exception("b", a);
		// a and b are each other's cause; the search must end and return false instead of looping
		// forever.
		a.initCause(b);
		assertFalse(ExceptionUtils.itOrAnyCause(a, ExceptionUtils.instanceOf(IOException.class)));
		// The formatted trace includes the Caused by section with the cause's class and message.
		assertTrue(ExceptionUtils.formatExceptionStacktrace(top).contains("Caused by: java.io.IOException: io"));
	}

	@Test
	void collectionHelpers() {
		final Collection<Integer> lengths = CollectionUtils.grab(new LinkedList<>(Arrays.asList("a", "bb", "ccc")), String::length);
		// grab returns the same collection class as its input, here LinkedList.
		assertEquals(LinkedList.class, lengths.getClass());
		assertEquals(Arrays.asList(1, 2, 3), lengths);
		final List<Integer> list = Arrays.asList(1, 2, 3, 4);
		assertEquals(Arrays.asList(1, 2), CollectionUtils.take(list, 2));
		assertEquals(Arrays.asList(3, 4), CollectionUtils.takeLast(list, 2));
		// Dropping more elements than the list holds gives an empty list, not an error.
		assertEquals(Arrays.asList(), CollectionUtils.dropLast(list, 9));
		assertEquals(Integer.valueOf(4), CollectionUtils.last(list));
		// The index of the first match: 3 sits at index 2, and no match gives -1.
		assertEquals(2, CollectionUtils.getIndex(list, i -> i > 2));
		assertEquals(-1, CollectionUtils.getIndex(list, i -> i > 9));
	}

	@Test
	void readsFilesAndManifestValues(@TempDir Path dir) throws IOException {
		final File file = dir.resolve("a.txt").toFile();
		Files.write(file.toPath(), "linha 1\nlinha 2".getBytes(StandardCharsets.UTF_8));
		// The file has no trailing newline but the result ends with one, so every line comes back
		// ending in a newline.
		assertEquals("linha 1\nlinha 2\n", FileUtils.getStringFromFile(file.getPath()));
		// 15 bytes: two 7-character lines plus the newline between them.
		assertEquals(15, FileUtils.getFileSize(file.getPath()));
		assertNull(FileUtils.getStringFromFile(dir.resolve("missing.txt").toString()));
		// Read from the manifest reachable through this test class; a missing attribute gives the
		// default passed in.
		assertEquals("1.0", ManifestUtil.getManifestValue(getClass(), "Manifest-Version", "padrao"));
		assertEquals("padrao", ManifestUtil.getManifestValue(getClass(), "No-Such-Attribute", "padrao"));
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that the interrupted sleep cleared, so the pool thread
			// still sees it.
			Thread.currentThread().interrupt();
		}
	}
}
