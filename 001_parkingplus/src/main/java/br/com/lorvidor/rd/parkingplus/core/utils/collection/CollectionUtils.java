package br.com.lorvidor.rd.parkingplus.core.utils.collection;

import br.com.lorvidor.rd.parkingplus.core.utils.NumberUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public final class CollectionUtils {

	private CollectionUtils() {

	}
	
	/**
	 * Método utilizando o Grabber para tirar infromações da coleção.
	 * 
	 *
	 * @param <I>
	 * @param <O>
	 * @param toGrab
	 * @param howToGrab
	 * @return
	 * 
	 */
	public static <I, O> Collection<O> grab(Collection<I> toGrab, Grabber<I, O> howToGrab) {

		// A null input returns null. The result is a new instance of the input's runtime class,
		// made through its no-arg constructor. Classes without one fail, and the failure is
		// wrapped in a RuntimeException. A Set result merges duplicate outputs.
		try {
			if (toGrab == null) {
				return null;
			}

			@SuppressWarnings("unchecked")
			final Collection<O> ret = (Collection<O>) toGrab.getClass().newInstance();

			for (final Iterator<I> i = toGrab.iterator(); i.hasNext();) {
				ret.add(howToGrab.grabFrom(i.next()));
			}

			return ret;
		} catch (Exception e) {
			throw new RuntimeException("grab failed", e);
		}
	}

	/**
	 * Interface responsável por dar match em objeto do tipo T.
	 *
	 * @param <T>
	 */
	public interface Matcher<T> {

		boolean match(T item);
	}

	/**
	 * Método responsável por devorlver o primeiro objeto que bate o match.
	 *
	 *
	 * @param <T>
	 * @param collection
	 * @param matcher
	 * @return Primeiro objeto correpondente do genérico repassado.
	 * 
	 */
	public static <T> T get(Collection<T> collection, Matcher<T> matcher) {
		// Returns the first match in iteration order, or null when none matches; a matching null
		// element is indistinguishable from no match.
		for (T t : collection) {
			if (matcher.match(t)) {
				return t;
			}
		}
		return null;
	}
	
	/**
	 * Método responsável por devorlver o index do objeto que deu *match*.
	 *
	 * @param <T>
	 * @param collection
	 * @param matcher
	 * @return Index do objeto correpondente do genérico repassado.
	 *
	 */
	public static <T> int getIndex(List<T> collection, Matcher<T> matcher) {
		
		// Returns -1 when nothing matches.
		for (int i = 0; i < collection.size(); i++) {
			
			T t = collection.get(i);
			
			if (matcher.match(t)){
				return i;
			}
		}
		
		return -1;
	}

	/**
	 * @return empty list if given list is null
	 */
	public static <E> List<E> nullSafeList(List<E> nullable) {
		// The empty list returned is immutable.
		return nullable == null ? Collections.<E>emptyList() : nullable;
	}

	/**
	 * @return If list is null or empty, return null. Otherwise return its first element.
	 */
	public static <E> E firstOrNull(List<E> list) {
		return list == null || list.isEmpty() ? null : list.get(0);
	}


	/** Add all elements to the supplied collection and return the given collection. */
	@SafeVarargs
	public static <E, C extends Collection<E>> C addAll(C target, E... elements) {
		Collections.addAll(target, elements);
		return target;
	}

	@SafeVarargs
	public static <E> Set<E> asSet(E... elements) {
		// Backed by a HashSet, so duplicates collapse and order is not kept.
		return addAll(new HashSet<E>(), elements);
	}

	/** Returns a list containing first n elements. */
	public static <E> List<E> take(List<E> list, int n) {
		// Returns a subList view, so writes go through to the original list.
		final int end = NumberUtils.coerceIn(n, 0, list.size());
		return list.subList(0, end);
	}

	/** Returns a list containing last n elements. */
	public static <E> List<E> takeLast(List<E> list, int n) {
		final int start = NumberUtils.coerceIn(list.size() - n, 0, list.size());
		return list.subList(start, list.size());
	}

	/** Returns a list resulting from removing last n elements. */
	public static <E> List<E> dropLast(List<E> list, int n) {
		// An n larger than the list size yields an empty list.
		return take(list, list.size() - n);
	}

	/** Returns the last element of the list. */
	public static <E> E last(List<E> list) {
		if (list.isEmpty()) throw new NoSuchElementException("Empty list!");
		return list.get(list.size() - 1);
	}

}
