package br.com.lorvidor.rd.parkingplus.core.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Extends Apache Commons {@link Validate} with the following added methods:
 * <ul>
 * <li>{@link #inRange(String, int, int, int)}</li>
 * <li>{@link #notBlank(String, String)}</li>
 * <li>{@link #match(String, String, String)}</li>
 * <li>{@link #hasSize(List, int, String)}</li>
 * </ul>
 * For other methods, take a look at the {@link Validate} class.
 */
public class Assert extends Validate {

	/**
	 * Matching uses equals, and a null anObject matches a null element; a null aList fails before
	 * the search.
	 */
	public static void contains(String aName, Object anObject, Object[] aList)
			throws IllegalArgumentException {

		notNull(aList);

		if (ArrayUtils.contains(aList, anObject)) {
			return;
		}

		throw new IllegalArgumentException(aName + " value [" + anObject
				+ "] is not valid. Must be one of: "
				+ ArrayUtils.toString(aList));

	}

	public static void containsKey(String aMapName, Object aKey,
			Map<Object, Object> aMap) throws IllegalArgumentException {
		// A null key is rejected even when the map would accept null keys.
		notNull(aKey);
		notNull(aMap);
		if (aMap.containsKey(aKey)) {
			return;
		}

		throw new IllegalArgumentException("Map " + aMapName
				+ " must contain key [" + aKey + "]");
	}

	/**
	 * Use when the value of something must be greater than a given number
	 * 
	 * @param aValue
	 * @param aLowestVale
	 * @throws IllegalArgumentException
	 *             if aValue is smaller than or is equal to aLowestValue
	 */
	public static void greaterThan(int aValue, int aLowestVale)
			throws IllegalArgumentException {
		greaterThan("value", aValue, aLowestVale);
	}

	/**
	 * Use when the value of something must be greater than a given number
	 * 
	 * @param aName
	 *            used in exception message
	 * @param aValue
	 * @param aLowestValue
	 * @throws IllegalArgumentException
	 *             if aValue is smaller than or is equal to aLowestValue
	 */
	public static void greaterThan(String aName, int aValue, int aLowestValue)
			throws IllegalArgumentException {
		// The bound is exclusive: greaterThan("n", 5, 5) throws.
		if (aValue <= aLowestValue) {
			throw new IllegalArgumentException(aName + " value [" + aValue
					+ "] must be greater than " + aLowestValue);
		}
	}

	/**
	 * Use when the value of something must be greater than a given number
	 * 
	 * @param aValue
	 * @param aLowestVale
	 * @throws IllegalArgumentException
	 *             if aValue is smaller than or is equal to aLowestValue
	 */
	public static void greaterThan(long aValue, long aLowestVale)
			throws IllegalArgumentException {
		greaterThan("value", aValue, aLowestVale);
	}

	/**
	 * Use when the value of something must be greater than a given number
	 * 
	 * @param aName
	 *            used in exception message
	 * @param aValue
	 * @param aLowestValue
	 * @throws IllegalArgumentException
	 *             if aValue is smaller than or is equal to aLowestValue
	 */
	public static void greaterThan(String aName, long aValue, long aLowestValue)
			throws IllegalArgumentException {
		if (aValue <= aLowestValue) {
			throw new IllegalArgumentException(aName + " value [" + aValue
					+ "] must be greater than " + aLowestValue);
		}
	}

	/**
	 * Checks that the list size is exactly {@code aSize}.
	 * 
	 * @param aList
	 * @param aSize
	 * @param aName
	 * @throws IllegalArgumentException
	 *             if list size is not {@code aSize}
	 */
	public static void hasSize(List<Object> aList, int aSize, String aName)
			throws IllegalArgumentException {
		// A null list throws NullPointerException, not IllegalArgumentException.
		if (aList.size() != aSize) {
			throw new IllegalArgumentException("List " + aName
					+ " should have exactly " + aSize + " elements, but it has "
					+ aList.size() + " elements");
		}
	}

	/**
	 * Checks that string does not have only white space or is empty
	 * 
	 * @param aName
	 * @param aString
	 */
	public static void notBlank(String aName, String aString)
			throws IllegalArgumentException {
		// Null, "" and whitespace-only strings all fail; a null shows as "null" in the message.
		if (StringUtils.isBlank(aString)) {
			String message = aName + " value [" + aString
					+ "] must not be blank";
			throw new IllegalArgumentException(message);
		}
	}

	public static void inRange(int aValue, int aFrom, int aTill)
			throws IllegalArgumentException {
		inRange("value", aValue, aFrom, aTill);
	}

	public static void inRange(float aValue, float aFrom, float aTill)
			throws IllegalArgumentException {
		inRange("value", aValue, aFrom, aTill);
	}

	public static void inRange(String aName, int aValue, int aFrom, int aTill)
			throws IllegalArgumentException {
		// Both ends are inclusive: inRange(3, 1, 3) passes and inRange(4, 1, 3) throws.
		if (aValue >= aFrom && aValue <= aTill) {
			return;
		}

		throw new IllegalArgumentException(aName + " value [" + aValue
				+ "] is not in range [" + aFrom + ".." + aTill + "]");
	}

	public static void inRange(String aName, float aValue, float aFrom,
			float aTill) throws IllegalArgumentException {
		// A NaN value always fails because every comparison with it is false.
		if (aValue >= aFrom && aValue <= aTill) {
			return;
		}

		throw new IllegalArgumentException(aName + " value [" + aValue
				+ "] is not in range [" + aFrom + ".." + aTill + "]");
	}

	/**
	 * Throws {@link IllegalArgumentException} if {@code object} is not
	 * instance of {@code aTargetType}
	 * 
	 * @param object
	 * @param aTargetType
	 * @param aName
	 * @throws IllegalArgumentException
	 */
	public static void instanceOf(Object object, Class<Object> aTargetType,
			String aName) throws IllegalArgumentException {
		notNull(aTargetType);
		notNull(object);
		// isAssignableFrom lets subclasses and implementations pass; a null object is rejected by
		// notNull, not by this check.
		if (!aTargetType.isAssignableFrom(object.getClass())) {
			throw new IllegalArgumentException("Object " + aName
					+ " value [" + object + "] of type ["
					+ object.getClass().getName() + "] must be instance of "
					+ aTargetType.getName());
		}
	}

	/**
	 * Throws {@link IllegalArgumentException} if {@code object} is not
	 * instance of any one of {@code oneOfTypes}
	 * 
	 * @param object
	 * @param oneOfTypes
	 * @param aName
	 * @throws IllegalArgumentException
	 */
	public static void instanceOf(Object object, Class<Object>[] oneOfTypes,
			String aName) throws IllegalArgumentException {
		// An empty type array is rejected up front, and the first assignable type ends the search.
		notEmpty(oneOfTypes);
		notNull(object);
		for (int i = 0; i < oneOfTypes.length; i++) {
			Class<Object> targetType = oneOfTypes[i];
			if (targetType.isAssignableFrom(object.getClass())) {
				return;
			}
		}
		throw new IllegalArgumentException("Object " + aName
				+ " value [" + object + "] of type ["
				+ object.getClass().getName()
				+ "] must be instance of from at least one of the following types: "
				+ ArrayUtils.toString(oneOfTypes));
	}

	/**
	 * Use when the value of something must be less than a given number
	 * 
	 * @param aValue
	 * @param aTopValue
	 * @throws IllegalArgumentException
	 *             if aValue is greater than or is equal to aTopValue
	 */
	public static void lessThan(int aValue, int aTopValue)
			throws IllegalArgumentException {
		lessThan("value", aValue, aTopValue);
	}

	/**
	 * Use when the value of something must be less than a given number
	 * 
	 * @param aName
	 *            used in exception message
	 * @param aValue
	 * @param aTopValue
	 * @throws IllegalArgumentException
	 *             if aValue is greater than or is equal to aTopValue
	 */
	public static void lessThan(String aName, int aValue, int aTopValue)
			throws IllegalArgumentException {
		// The bound is exclusive: lessThan("n", 5, 5) throws.
		if (aValue >= aTopValue) {
			throw new IllegalArgumentException(aName + " value [" + aValue
					+ "] must be smaller than " + aTopValue);
		}
	}

	/**
	 * Validate that the specified argument is not <code>null</code> and has a
	 * length > 0; otherwise throwing an exception with the specified message.
	 * 
	 * <pre>
	 * Validate.notEmpty(myArray, &quot;The array must not be empty&quot;);
	 * </pre>
	 * 
	 * @param array
	 *            the array to check
	 * @param message
	 *            the exception message
	 * @throws IllegalArgumentException
	 *             if the array is <code>null</code> or empty
	 */
	public static void notEmpty(byte[] array, String message) throws IllegalArgumentException {
		// A byte[] is not an Object[], so it needs its own overload.
		if (array == null || array.length == 0) {
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * Validates that two objects are equal. Object.equals() is used to check.
	 * 
	 * @param a
	 * @param b
	 * @throws IllegalArgumentException
	 *             if objects not equals
	 */
	public static void equals(Object a, Object b) {
		// Two nulls count as equal; a null a with a non-null b falls through and throws.
		if (a == null && b == null) {
			return;
		}

		// Only a.equals(b) is asked, so an asymmetric equals is decided by a.
		if (a != null && a.equals(b)) {
			return;
		}

		throw new IllegalArgumentException(a + " is not equal to " + b);
	}

	/**
	 * Validates that {@code aValue} is less than or equal to
	 * {@code aGreaterOrEqualValue}.
	 * 
	 * @param aStartName
	 * @param aValue
	 * @param anEndName
	 * @param aGreaterOrEqualValue
	 * @throws IllegalArgumentException
	 *             if aValue is greater than aGreaterOrEqualValue
	 */
	public static void lessThanOrEqualTo(String aName, String aStartName,
			Comparable<Object> aValue, String anEndName,
			Comparable<Object> aGreaterOrEqualValue)
			throws IllegalArgumentException {
		notNull(aValue, "aValue null");
		notNull(aGreaterOrEqualValue, "aGreaterOrEqualValue null");

		// Equal values pass; only a strictly greater aValue throws.
		if (aValue.compareTo(aGreaterOrEqualValue) > 0) {
			throw new IllegalArgumentException(aName + " " + aStartName
					+ " value [" + aValue + "] must be less than or equal to "
					+ anEndName + " [" + aGreaterOrEqualValue + "]");
		}
	}

	/**
	 * Checks that name is a valid JPA QL identifier
	 */
	public static void jpaQlName(String aName) throws IllegalArgumentException {
		// Null and "" are rejected before the pattern is applied.
		notEmpty(aName, "aName empty");
		// matches needs the whole name to fit: "p.name_1" passes, "p name" and "p-name" fail.
		if (!aName.matches("[a-zA-Z0-9_.]+")) {
			throw new IllegalArgumentException("JPA QL name " + aName
					+ " contains illegal characters");
		}
	}

	/**
	 * Checks that the Long is != null && longValue() != 0L
	 * 
	 * @throws IllegalArgumentException
	 */
	public static void longHasValue(String aName, Long aLong)
			throws IllegalArgumentException {
		// Null and zero fail; any negative value passes.
		if (aLong != null && aLong.longValue() != 0) {
			return;
		}

		throw new IllegalArgumentException("Variable " + aName
				+ " must have a value (should not be null or 0)");
	}

	/**
	 * Checks that {@code aString} is not null and that it matches the regular
	 * expression {@code aRegex}.
	 * 
	 * @param aParameterName
	 * @param aString
	 * @param aRegex
	 *            the regular expression to apply
	 * @throws IllegalArgumentException
	 */
	public static void match(String aParameterName, String aString, String aRegex)
			throws IllegalArgumentException {
		notNull(aString);
		// The whole string must match, so "ab" fails against "a"; the regex is compiled on every
		// call.
		if (!aString.matches(aRegex)) {
			throw new IllegalArgumentException(aParameterName + " value [" + aString
					+ "] must match pattern [" + aRegex + "]");
		}
	}
	
	/**
	 * Compares two Comparables and throws {@link AssertionError} if comparison test fails
	 * @param expected
	 * @param a
	 * @param b
	 */
	public static <T extends Comparable<T>> void compare(int expected, T a, T b) {
		// Only the sign of compareTo counts, so any positive result satisfies expected 1; an
		// expected value other than -1, 0 or 1 never throws.
		int actual = a.compareTo(b);
		if (expected == 0 && actual != 0) {
			// Throws AssertionError, unlike the other checks, which throw
			// IllegalArgumentException.
			throw new AssertionError(a + " is not equal to " + b);
		}
		if (expected == 1 && actual < 1) {
			throw new AssertionError(a + " is not greater than " + b);
		}
		if (expected == -1 && actual > -1) {
			throw new AssertionError(a + " is not smaller than " + b);
		}
	}
	
	
	/**
	 * Checks if two collections contain exactly same elements by creating an ArrayList from the
	 * collections 
	 * @param a
	 * @param b
	 */
	public static <E> void sameElements(Collection<E> a, Collection<E> b) {
		// List equality makes order and duplicates count: [1, 2] and [2, 1] fail, and for sets the
		// iteration order decides.
		if (new ArrayList<E>(a).equals(new ArrayList<E>(b))) {
			return;
		}
		throw new IllegalArgumentException(a + " is not equal to " + b);
	}
}
